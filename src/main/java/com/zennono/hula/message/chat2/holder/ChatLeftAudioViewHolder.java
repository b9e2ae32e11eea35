/*
 * Binds an incoming audio message row. It shows an unread dot and a bubble whose width follows the
 * audio length. A three-frame animation plays on the icon, and the icon is hidden while IM reports
 * the message as downloading. Playing state is read from the repository by adapter position on
 * every bind, so the animation starts or stops as rows are rebound.
 */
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
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.ChatAudioAnimation;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatLeftAudioViewHolder extends ChatMessageViewHolder {

    private View mContentView;
    private ImageView mIconView;
    private TextView mTimeView;
    private View mRedPoint;
    private ChatAudioAnimation mAudioAnim;

    public ChatLeftAudioViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mContentView = itemView.findViewById(R.id.chat_item_left_audio_view);
        mIconView = itemView.findViewById(R.id.chat_item_left_audio_icon_iv);
        mTimeView = itemView.findViewById(R.id.chat_item_left_audio_time_tv);
        mRedPoint = itemView.findViewById(R.id.chat_item_left_audio_red_point_view);
        mContentView.setOnClickListener(this);
        mContentView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
        // ChatAudioAnimation cycles these three frames on the icon view, with a duration of 300
        // passed to it.
        Drawable[] drawables = {
                ContextCompat.getDrawable(getContext(), R.drawable.left_audio_playing_1),
                ContextCompat.getDrawable(getContext(), R.drawable.left_audio_playing_2),
                ContextCompat.getDrawable(getContext(), R.drawable.left_audio_playing_3)
        };
        mAudioAnim = new ChatAudioAnimation(drawables)
                .bind(mIconView).duration(300);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        mRedPoint.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        setAudioTime(message);
        setPlaying(position);
        setState(message);
    }

    private void setState(IMMessage message) {
        if (IM.isDownloading(message.getMoid())) {
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setVisibility(View.VISIBLE);
        }
    }

    private void setAudioTime(IMMessage message) {
        // Width and text are recomputed only when isChanged returns true for this message's moid,
        // so rebinding the same message skips the layout work.
        if (isChanged("moId", message.getMoid())) {
            IMExtendM extend = message.getIMExtend(IMExtendM.class);
            if (extend != null) {
                // Bubble width grows with the audio length, starting from a minimum width
                float marginW = ScreenUtils.dipToPx(getContext(), 180);
                float minW = ScreenUtils.dipToPx(getContext(), 66);
                // Example on a 1080px screen at 3px per dip: marginW is 540 and minW is 198, so dw
                // = (1080 - 540 - 198) / 60 = 5.7. An audio time of 10 then gives 198 + 57 =
                // 255px, and a time of 60 fills all the width left after marginW.
                float dw = (ScreenUtils.getScreenWidth(getContext()) - marginW - minW) / 60;
                ViewGroup.LayoutParams params = mContentView.getLayoutParams();
                params.width = (int) (minW + extend.getAudioTime() * dw);
                mContentView.setLayoutParams(params);
                mTimeView.setText(StringUtils.format(R.string.audio_time_mark, extend.getAudioTime()));
            }
        }
    }

    private void setPlaying(int position) {
        if (mRepository.isAudioPlaying(position)) {
            // The isPlaying check keeps a rebind from restarting an animation that is already
            // running.
            if (!mAudioAnim.isPlaying()) {
                mAudioAnim.start();
            }
        } else {
            mAudioAnim.stop(2);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chat_item_left_audio_view) {
            onViewAction(6);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_audio_view) {
            // Only the bubble maps a long tap to action 7. The return value still comes from the
            // superclass.
            onViewAction(7);
        }
        return super.onLongClick(view);
    }

}
