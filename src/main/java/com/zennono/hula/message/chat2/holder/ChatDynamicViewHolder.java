/*
 * Binds a chat row that shows an image from the message's IMExtendD extension together with a
 * short date for the message time. Taps on its content view are reported as action 6. The image
 * comes from the local cache when LocalCache.image returns a non-empty path, and is otherwise
 * loaded from the remote URL.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.IMExtendD;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatDynamicViewHolder extends ChatMessageViewHolder {

    private ImageView mImageView;
    private TextView mTimeView;

    public ChatDynamicViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mImageView = itemView.findViewById(R.id.chat_item_dynamic_image_iv);
        mTimeView = itemView.findViewById(R.id.chat_item_dynamic_time_tv);
        // Only the content view gets this holder as its click listener, so onClick below is
        // reached only by taps on it.
        itemView.findViewById(R.id.chat_item_dynamic_content_view).setOnClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        mTimeView.setText(DateTime.getShortDate(message.getTime()));
        IMExtendD extendD = message.getIMExtend(IMExtendD.class);
        if (extendD != null) {
            MediaInfo mediaInfo = extendD.getImageInfo();
            if (mediaInfo != null) {
                String url = mediaInfo.getUrl();
                String cache = LocalCache.image(mediaInfo.getUrl());
                // A cached copy is used before the network. The remote load passes the "_256x256"
                // suffix to ImageLoader.loadImage.
                if (!StringUtils.isEmpty(cache)) {
                    ImageLoader.loadLocal(mImageView.getContext(), cache, mImageView);
                } else {
                    ImageLoader.loadImage(mImageView.getContext(), url, "_256x256", mImageView);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chat_item_dynamic_content_view) {
            onViewAction(6);
        }
    }
}
