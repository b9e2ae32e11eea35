package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DynamicCompat;
import com.zennono.hula.discover.core.adapter.PhotoGridAdapter;
import com.zennono.hula.discover.core.widgets.NineGridViewV2;

/**
 * A dynamic (row 11): owner, text, pictures and its buttons. Moments (type 1) are liked and
 * commented; topics (type 2) show their subject and take flowers; in a list a topic opens its page.
 */
public class DynamicItemViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener, View.OnLongClickListener {

    private static final String SUFFIX = "_256x256";

    private final boolean mDetail;
    private final ImageView mAvatarView, mLockView, mTopicImageView;
    private final TextView mNameView, mTimeView, mSubjectView, mContentView, mLinkView;
    private final TextView mLikeView, mCommentView, mFlowerView, mForwardView, mDeleteView;
    private final NineGridViewV2 mGridView;
    private final PhotoGridAdapter mGridAdapter;
    private Dynamic mDynamic;

    public DynamicItemViewHolder(View itemView, SimpleViewListener listener, boolean detail) {
        super(itemView, listener);
        mDetail = detail;
        mAvatarView = itemView.findViewById(R.id.dynamic_item_avatar_iv);
        mLockView = itemView.findViewById(R.id.dynamic_item_lock_iv);
        mNameView = itemView.findViewById(R.id.dynamic_item_name_tv);
        mTimeView = itemView.findViewById(R.id.dynamic_item_time_tv);
        mSubjectView = itemView.findViewById(R.id.dynamic_item_subject_tv);
        mContentView = itemView.findViewById(R.id.dynamic_item_content_tv);
        mLinkView = itemView.findViewById(R.id.dynamic_item_link_tv);
        mTopicImageView = itemView.findViewById(R.id.topic_item_image_iv);
        mGridView = itemView.findViewById(R.id.moment_item_image_group_gv);
        mLikeView = itemView.findViewById(R.id.dynamic_item_like_tv);
        mCommentView = itemView.findViewById(R.id.dynamic_item_comment_tv);
        mFlowerView = itemView.findViewById(R.id.dynamic_item_flower_tv);
        mForwardView = itemView.findViewById(R.id.dynamic_item_forward_tv);
        mDeleteView = itemView.findViewById(R.id.dynamic_item_delete_tv);
        mGridAdapter = new PhotoGridAdapter(getContext());
        mGridAdapter.setSuffix(SUFFIX);
        mGridAdapter.setListener((view, position) -> onViewAction(106, SUFFIX, mDynamic, position));
        mGridView.setViewSize(itemView.getResources().getDisplayMetrics().widthPixels * 3 / 4);
        mGridView.setAdapter(mGridAdapter);
        for (View view : new View[]{mAvatarView, mNameView, mSubjectView, mContentView, mLinkView, mTopicImageView,
                mLikeView, mCommentView, mFlowerView, mForwardView, mDeleteView}) {
            view.setOnClickListener(this);
        }
        mContentView.setOnLongClickListener(this);
    }

    @Override
    public void bind(ViewData data, int position) {
        mDynamic = (Dynamic) data.getData();
        boolean topic = mDynamic.getType() == Dynamic.TYPE_TOPIC;
        boolean own = mDynamic.getOwner() == AppData.getUid();
        UserObject user = Cache.getUserRepository().get(mDynamic.getOwner());
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);
        } else {
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
        }
        mNameView.setText(DynamicCompat.getName(mDynamic.getOwner()));
        mTimeView.setText(DateTime.getRelativeTime(getContext(), (long) mDynamic.getTime()));
        mLockView.setVisibility(mDynamic.getPermission() != 0 ? View.VISIBLE : View.GONE);
        mSubjectView.setVisibility(topic && !mDynamic.isHideLabel() && !StringUtils.isEmpty(mDynamic.getTid()) ? View.VISIBLE : View.GONE);
        mSubjectView.setText(topic ? "#" + mDynamic.getTitle() : "");
        mContentView.setText(mDynamic.getContent());
        mContentView.setVisibility(StringUtils.isEmpty(mDynamic.getContent()) ? View.GONE : View.VISIBLE);
        DyExtend extend = mDynamic.getDyExtend();
        boolean link = extend != null && (mDynamic.getSubclass() > 0 || extend.fromSource());
        mLinkView.setVisibility(link ? View.VISIBLE : View.GONE);
        mLinkView.setText(link ? (extend.fromSource() ? extend.getSource() : extend.getOriginTitle()) : "");
        if (topic) {
            mGridView.setVisibility(View.GONE);
            boolean image = mDynamic.getImageCount() > 0;
            mTopicImageView.setVisibility(image ? View.VISIBLE : View.GONE);
            if (image) ImageLoader.loadDynamic(getContext(), mDynamic.getImages().get(0).getUrl(), "_512x512", mTopicImageView);
        } else {
            mTopicImageView.setVisibility(View.GONE);
            mGridAdapter.setDataList(mDynamic.getImages());
            mGridAdapter.notifyDataSetChanged();
        }
        mLikeView.setVisibility(topic ? View.GONE : View.VISIBLE);
        mLikeView.setText(String.valueOf(mDynamic.getLike()));
        mLikeView.setSelected(mDynamic.isLike());
        mCommentView.setText(String.valueOf(mDynamic.getComment()));
        mFlowerView.setVisibility(topic ? View.VISIBLE : View.GONE);
        mFlowerView.setText(String.valueOf(mDynamic.getFlower()));
        mForwardView.setVisibility(topic && mDetail ? View.VISIBLE : View.GONE);
        mForwardView.setText(String.valueOf(mDynamic.getForward()));
        mDeleteView.setVisibility(own ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean topic = mDynamic.getType() == Dynamic.TYPE_TOPIC;
        if (id == R.id.dynamic_item_avatar_iv || id == R.id.dynamic_item_name_tv) {
            onViewAction(102, mDynamic.getOwner());
        } else if (id == R.id.dynamic_item_subject_tv) {
            onViewAction(101, mDynamic.getTid());
        } else if (topic && !mDetail && (id == R.id.dynamic_item_content_tv || id == R.id.topic_item_image_iv)) {
            onViewAction(116, mDynamic.getDid());
        } else if (id == R.id.topic_item_image_iv) {
            onViewAction(106, "_512x512", mDynamic);
        } else if (id == R.id.dynamic_item_content_tv) {
            onViewAction(113, mDynamic.getContent());
        } else if (id == R.id.dynamic_item_link_tv) {
            onViewAction(mDynamic.getDyExtend().fromSource() ? 123 : 122, mDynamic);
        } else if (id == R.id.dynamic_item_like_tv) {
            onViewAction(112, mDynamic.getDid());
        } else if (id == R.id.dynamic_item_comment_tv) {
            onViewAction(107, mDynamic.getDid());
        } else if (id == R.id.dynamic_item_flower_tv) {
            onViewAction(119, ViewTools.getViewRect(v), mDynamic);
        } else if (id == R.id.dynamic_item_forward_tv) {
            onViewAction(108, mDynamic);
        } else if (id == R.id.dynamic_item_delete_tv) {
            if (topic) {
                onViewAction(121, mDynamic);
            } else {
                onViewAction(104, mDynamic.getDid());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        onViewAction(109, mDynamic.getContent());
        return true;
    }
}
