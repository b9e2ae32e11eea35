package com.zennono.hula.message.chat2;

import android.content.Intent;
import android.os.Bundle;

/**
 * Logic of the chat screen; the activity forwards its lifecycle here.
 */
public interface IChatRoomPresenter {

    void setViewModel(IChatRoomViewModel viewModel);

    void setRepository(IChatDataRepository repository);

    void setBundle(Bundle bundle);

    void onSaveBundle(Bundle bundle);

    void onCreate();

    void onStart();

    void onResume();

    /**
     * Events of the view model, numbered as in ChatMessageContract.
     */
    void onEvent(int action, Object... obj);

    int getScrollPosition();

    boolean isLastFlag();

    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onKeyBack();

    void onHomeBtnClick();

    void onMenuItemClick();

    void onStop();

    void onDestroy();
}
