package com.zennono.hula.message.chat2.holder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.ChatAudioAnimation;
import com.zennono.hula.message.chat2.IChatDataRepository;

/**
 * Outgoing voice message; the bubble grows with the clip length as on the left side.
 */
public class ChatRightAudioViewHolder extends ChatBubbleViewHolder {

    private View mContentView;
    private TextView mTimeView;
    private ChatAudioAnimation mAudioAnim;

    public ChatRightAudioViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_right_audio_view);
        mContentView = itemView.findViewById(R.id.chat_item_right_audio_view);
        mTimeView = itemView.findViewById(R.id.chat_item_right_audio_time_tv);
        ImageView iconView = itemView.findViewById(R.id.chat_item_right_audio_icon_iv);
        Drawable[] drawables = {
                ContextCompat.getDrawable(getContext(), R.drawable.right_audio_playing_1),
                ContextCompat.getDrawable(getContext(), R.drawable.right_audio_playing_2),
                ContextCompat.getDrawable(getContext(), R.drawable.right_audio_playing_3)
        };
        mAudioAnim = new ChatAudioAnimation(drawables).bind(iconView).duration(300);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        if (isChanged("moId", message.getMoid())) {
            IMExtendM extend = message.getIMExtend(IMExtendM.class);
            if (extend != null) {
                float marginW = ScreenUtils.dipToPx(getContext(), 180);
                float minW = ScreenUtils.dipToPx(getContext(), 66);
                float dw = (ScreenUtils.getScreenWidth(getContext()) - marginW - minW) / 60;
                ViewGroup.LayoutParams params = mContentView.getLayoutParams();
                params.width = (int) (minW + extend.getAudioTime() * dw);
                mContentView.setLayoutParams(params);
                mTimeView.setText(StringUtils.format(R.string.audio_time_mark, extend.getAudioTime()));
            }
        }
        if (mRepository.isAudioPlaying(position)) {
            if (!mAudioAnim.isPlaying()) {
                mAudioAnim.start();
            }
        } else {
            mAudioAnim.stop(2);
        }
        setState(message);
    }
}
