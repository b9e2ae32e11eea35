/*
 * Binds an incoming call record row: the unread dot, an icon chosen by call type, and a text
 * chosen by the result code. The type and code are both read from the message's IMExtendC
 * extension. A finished call also shows its duration, formatted by TimeUtils. Taps and long taps
 * on the bubble, and taps on the row, become numbered actions.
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

public class ChatLeftCallViewHolder extends ChatMessageViewHolder {

    private ImageView mIconView;
    private TextView mTextView;
    private View mRedPoint;

    public ChatLeftCallViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        // The bubble gets both click and long-click listeners, but the row itself only gets a
        // click listener.
        View textView = itemView.findViewById(R.id.chat_item_left_call_view);
        mIconView = itemView.findViewById(R.id.chat_item_left_call_icon_iv);
        mTextView = itemView.findViewById(R.id.chat_item_left_call_text_tv);
        mRedPoint = itemView.findViewById(R.id.chat_item_left_call_red_point_view);
        textView.setOnClickListener(this);
        textView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        mRedPoint.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        IMExtendC extend = message.getIMExtend(IMExtendC.class);
        // Without an extension, the icon and the text keep the values they had from the layout or
        // from an earlier bind.
        if (extend != null) {
            setCallType(extend.getType());
            setCallText(extend.getCode(), extend.getTime());
        }
    }

    private void setCallType(int type) {
        // Type 1 sets the video icon and type 2 sets the audio icon. Any other value leaves the
        // icon untouched.
        switch (type) {
            case 1:
                mIconView.setImageResource(R.drawable.icon_call_left_video);
                break;
            case 2:
                mIconView.setImageResource(R.drawable.icon_call_left_audio);
                break;
            default:
                break;
        }
    }

    private void setCallText(int state, long time) {
        // Codes 1 to 8 each pick a string resource. Codes 5 and 6 both show the finish text with
        // the time passed through TimeUtils.format. Any other code leaves the text as it was.
        switch (state) {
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
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Bubble taps give action 6. Other views except chat_item_icon_iv give action 5, and this
        // includes taps on the row itself.
        if (view.getId() == R.id.chat_item_left_call_view) {
            onViewAction(6);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_call_view) {
            onViewAction(7);
        }
        return super.onLongClick(view);
    }

}
