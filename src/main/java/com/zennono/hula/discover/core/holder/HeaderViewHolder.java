package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DynamicCompat;

/**
 * Album header (row 1): the owner (data: uid); a tap opens the owner's page (102).
 */
public class HeaderViewHolder extends BaseViewHolder<ViewData> {

    private final ImageView mAvatarView;
    private final TextView mNameView;
    private int mUid;

    public HeaderViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mAvatarView = itemView.findViewById(R.id.album_header_avatar_iv);
        mNameView = itemView.findViewById(R.id.album_header_name_tv);
        itemView.setOnClickListener(v -> onViewAction(102, mUid));
    }

    @Override
    public void bind(ViewData data, int position) {
        mUid = (Integer) data.getData();
        UserObject user = Cache.getUserRepository().get(mUid);
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);
        } else {
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
        }
        mNameView.setText(DynamicCompat.getName(mUid));
    }
}
