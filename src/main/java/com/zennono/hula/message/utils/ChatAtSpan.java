package com.zennono.hula.message.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zennono.hula.smilies.view.StickerSpan;

/**
 * An "@name " mention in the chat input, drawn as one image so it is deleted as a whole, and
 * holding the uid that goes into the message's at list.
 */
public class ChatAtSpan extends StickerSpan {

    private final int mUid;

    public ChatAtSpan(Context context, Bitmap bitmap, int uid) {
        super(context, bitmap);
        mUid = uid;
    }

    public int getUid() {
        return mUid;
    }
}
