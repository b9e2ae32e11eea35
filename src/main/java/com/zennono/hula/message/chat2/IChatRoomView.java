package com.zennono.hula.message.chat2;

/**
 * A part of the chat screen (input bar, call bar, friend bar, recorder, fight panel) that reports
 * to the view model through its adapter.
 */
public interface IChatRoomView {

    void setAdapter(IChatRoomViewAdapter adapter);

    void show();

    void hide();

    void onStop();

    /**
     * @return true when back was not used by this view
     */
    boolean onKeyBack();
}
