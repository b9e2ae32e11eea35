package com.zennono.hula.message.chat2;

import android.text.Editable;

/**
 * Callbacks from the chat screen's parts to the view model.
 */
public interface IChatRoomViewAdapter {

    void onInputTextChanged(int length, String text);

    void onSendButtonClick(Editable text);

    void onFriendAvatarClick();

    void onAddFriendBtnClick();

    void setRecordAudioCanceled(boolean cancel);

    void onRecordBtnActionDown();

    void onRecordBtnActionUp();

    void onCallRoomBarClick();

    void onJoinCallBtnClick();

    void showSmiliesView(boolean visible);

    void showOptionView(boolean visible);

    void scrollToBottom();
}
