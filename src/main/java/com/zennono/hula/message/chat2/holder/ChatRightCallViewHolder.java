/*
 * Shows a call record in the right-side bubble. bindData reads the call extension on the message,
 * then sets an icon by call type and a text by result code. Taps and long presses on the call
 * bubble become actions 6 and 7, while the base class still handles the avatar and its own row
 * listener.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendC;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatRightCallViewHolder extends ChatMessageViewHolder {


    /**
     * Separate from the base class's private avatar field; this one holds the call-type icon.
     */
    private ImageView mIconView;
    private TextView mTextView;

    public ChatRightCallViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);

        View mCallView = itemView.findViewById(R.id.chat_item_right_call_view);
        mTextView = itemView.findViewById(R.id.chat_item_right_call_text_tv);
        mIconView = itemView.findViewById(R.id.chat_item_right_call_icon_iv);

        mCallView.setOnClickListener(this);
        mCallView.setOnLongClickListener(this);
    }


    public void bindData(int position, IMMessage message) {
        IMExtendC extend = message.getIMExtend(IMExtendC.class);
        // With no extension, the icon and text keep what the view last showed.
        if (extend != null) {
            setCallType(extend.getType());
            setCallText(extend.getCode(), extend.getTime());
        }
    }

    private void setCallType(int type) {
        // Type 1 gets the video icon and type 2 the audio icon; other values leave the image as it
        // was.
        switch (type) {
            case 1:
                mIconView.setImageResource(R.drawable.icon_call_right_video);
                break;
            case 2:
                mIconView.setImageResource(R.drawable.icon_call_right_audio);
                break;
        }
    }

    private void setCallText(int code, long time) {
        switch (code) {
            case 1:
                mTextView.setText(R.string.call_msg_self_cancel);
                break;
            case 2:
                mTextView.setText(R.string.call_msg_user_cancel);
                break;
            case 3:
                mTextView.setText(R.string.call_msg_self_refuse);
                break;
            case 4:
                mTextView.setText(R.string.call_msg_user_refuse);
                break;
            // Codes 5 and 6 share one text that includes the duration formatted from time. Codes
            // outside 1 to 8 leave the text as it was.
            case 5:
            case 6:
                mTextView.setText(StringUtils.format(R.string.call_msg_call_finish, TimeUtils.format(time)));
                break;
            case 7:
                mTextView.setText(R.string.call_msg_user_no_answer);
                break;
            case 8:
                mTextView.setText(R.string.call_msg_call_failed);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The base handles the avatar first. A tap on the row, meaning anything other than the
        // bubble or the avatar, then reports action 5.
        super.onClick(v);
        if (v.getId() == R.id.chat_item_right_call_view) {
            onViewAction(6);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_call_view) {
            onViewAction(7);
        }
        // Action 7 is sent before the base check, which returns true, so the press is always
        // consumed.
        return super.onLongClick(v);
    }
}
