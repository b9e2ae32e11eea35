package com.zennono.hula.message.chat2;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.db.model.IMMessage;

/**
 * Views of the chat screen.
 */
public interface IChatRoomViewModel {

    void onCreate();

    void setPresenter(IChatRoomPresenter presenter);

    void setMessageAdapter(RecyclerView.Adapter adapter);

    void setOptionsAdapter(RecyclerView.Adapter adapter);

    void setGamesAdapter(RecyclerView.Adapter adapter);

    void setCallAdapter(RecyclerView.Adapter adapter);

    LinearLayoutManager getLayoutManager();

    void setBackground(int resId);

    void setBackground(String path);

    void scrollToPosition();

    void postToBottom();

    boolean isListLastItem();

    void inputChatDraft(CharSequence draft);

    void showCallView();

    void hideCallView();

    void updateCallView(int size);

    void showRecordView();

    void hideRecordView(boolean isRelease, boolean giveup);

    void showFriendView(String avatar);

    void hideFriendView();

    void showInputView();

    void hideInputView();

    void showFightButton();

    void hideFightButton();

    void updateAudioVolume(int volume);

    CharSequence getInputContent();

    void inputAtResult(int uid, String nickname);

    void updateFightSelf(String icon, String name);

    void updateFightTarget(String icon, String name);

    void updateFightTarget(String[] icon, String name);

    void showNameCardDialog(int type, int uid, String ncard, Object target);

    void showFriendApplyDialog(int uid);

    void showMessageMenuDialog(int position, IMMessage message);

    void restoreInputState();

    /**
     * @return true when no view used back, so the screen may close
     */
    boolean onKeyBack();

    void onHomeBtnClick();

    void onMenuItemClick();

    void onStop();

    void onDestroy();
}
