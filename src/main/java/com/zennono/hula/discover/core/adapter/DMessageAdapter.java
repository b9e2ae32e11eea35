/*
 * Lists the current user's comment and like messages, read from DMessageDBManager in pages of
 * PAGE_COUNT. initData loads the first page, and nextPage loads the following one using the time
 * of the last loaded message as its cursor. addItem puts a single new message at the front. Each
 * load passes the senders to the user repository's check, and onBindViewHolder reads the sender's
 * UserObject from that cache for the holder. Clicks and long clicks go to the two listeners with
 * the adapter position, and the data methods never notify the RecyclerView themselves.
 */
package com.zennono.hula.discover.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.model.DMExtend;
import com.zennono.hula.core.db.model.DMessage;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleOnItemLongClickListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.smilies.factory.SmiliesFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态消息适配器
 */

public class DMessageAdapter extends RecyclerView.Adapter<DMessageAdapter.DynamicMessageViewHolder> {

    /**
     * Page size shared by the initData and nextPage queries.
     */
    private static final int PAGE_COUNT = 50;

    /**
     * 列表项点击事件
     */
    private SimpleOnItemClickListener mClickListener;

    /**
     * 列表项长按事件
     */
    private SimpleOnItemLongClickListener mLongClickListener;

    /**
     * activity上下文
     */
    private BaseActivity mActivity;

    /**
     * 消息数据列表
     */
    private List<DMessage> mDataList;

    /**
     * Becomes false the first time a nextPage query returns no rows, after which nextPage returns
     * false without querying.
     */
    private boolean mHaveMore = true;

    public DMessageAdapter(BaseActivity activity,
                           SimpleOnItemClickListener clickListener,
                           SimpleOnItemLongClickListener longClickListener) {

        mActivity = activity;
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
        mDataList = new ArrayList<>();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Appends to whatever is already loaded; a null or empty result leaves the list unchanged.
        List<DMessage> list = DMessageDBManager.getInstance().getList(AppData.getUid(),PAGE_COUNT);
        if(list != null && !list.isEmpty()){
            mDataList.addAll(list);
            Cache.getUserRepository().checkList(list, DMessage::getFrom);
        }
    }

    /**
     * 下一页数据
     */
    public boolean nextPage() {
        boolean result = false;

        int size = mDataList.size();
        // The last loaded item is needed as the cursor, so nothing is queried while the list is
        // empty; the method returns true only when rows were added.
        if (mHaveMore && size > 0) {
            DMessage message = getItem(size - 1);
            if(message!=null){
                // Uses the time of the last message in the list as the cursor for the next page.
                List<DMessage> list = DMessageDBManager.getInstance().getList(AppData.getUid(),PAGE_COUNT,message.getTime());
                if(!list.isEmpty()){
                    mDataList.addAll(list);
                    Cache.getUserRepository().checkList(list, DMessage::getFrom);
                    result = true;
                }else{
                    mHaveMore = false;
                }
            }
        }

        return result;
    }

    /**
     * Looks the message up by id for the current user and places it at index 0; if it is not found
     * the list is unchanged.
     */
    public void addItem(String mid){
        DMessage message = DMessageDBManager.getInstance().getItem(AppData.getUid(),mid);
        if(message!=null){
            mDataList.add(0,message);
            Cache.getUserRepository().check(message.getFrom());
        }
    }

    public void remove(int position) {
        mDataList.remove(position);
    }


    public void clearData() {
        mDataList.clear();
    }

    public DMessage getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public DynamicMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_dynamic_message_layout, parent, false);
        return new DynamicMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DynamicMessageViewHolder holder, int position) {
        DMessage message = mDataList.get(position);
        // A null message is bound with a null user, and the holder then shows its defaults.
        holder.bind(message, message == null ? null:Cache.getUserRepository().get(message.getFrom()));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * ItemViewHolder
     */
    class DynamicMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {

        private ImageView mIconView;

        private TextView mFromView;

        private ImageView mLikeView;

        private TextView mCommentView;

        private TextView mTimeView;

        private ImageView mImageView;

        private DMessage mMessage;

        private int mTextSize;

        DynamicMessageViewHolder(View itemView) {
            super(itemView);
            mIconView = (ImageView) itemView.findViewById(R.id.message_dynamic_item_icon_iv);
            mFromView = (TextView) itemView.findViewById(R.id.message_dynamic_item_from_tv);
            mLikeView = (ImageView) itemView.findViewById(R.id.message_dynamic_item_like_iv);
            mCommentView = (TextView) itemView.findViewById(R.id.message_dynamic_item_comment_tv);
            mTimeView = (TextView) itemView.findViewById(R.id.message_dynamic_item_time_tv);
            mImageView = (ImageView) itemView.findViewById(R.id.message_dynamic_item_image_iv);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Emoji size is 1.2 times the comment text size and truncated to int, for example 40
            // px text gives 48.
            mTextSize = (int)(mCommentView.getTextSize()*1.2f);
        }

        public void bind(DMessage message, UserObject object) {
            mMessage = message;
            if (message != null) {
                if (object == null) {
                    ImageLoader.loadDefaultAvatar(mActivity,mIconView);
                    mFromView.setText(R.string.default_nick_name);
                } else {
                    ImageLoader.loadNormal(mActivity,object.getAvatarUrl(),mIconView);
                    mFromView.setText(Users.getName(object));
                }

                int type = message.getType();
                // Type 20 (comment) renders the content through SmiliesFactory and hides the like
                // icon, and type 21 (like) does the reverse. Any other type leaves both views as
                // the recycled row had them.
                switch (type){
                    case 20: //类型为评论
                        mCommentView.setVisibility(View.VISIBLE);
                        mLikeView.setVisibility(View.GONE);
                        mCommentView.setText(SmiliesFactory.build(mActivity,mTextSize,message.getContent()));
                        break;
                    case 21: //类型为赞
                        mCommentView.setVisibility(View.GONE);
                        mLikeView.setVisibility(View.VISIBLE);
                        break;
                }

                mTimeView.setText(DateTime.getDateTime(message.getTime()));

                // The placeholder is set first, so a recycled row never keeps the previous
                // message's image when this one has no attachment or while it loads.
                mImageView.setImageResource(R.drawable.default_place_holder);
                DMExtend extend = mMessage.getDMExtend();
                if (extend != null) {
                    MediaInfo info = extend.getImageInfo();
                    if (info != null) {
                        // A non-empty cache path is loaded from local storage; otherwise the URL
                        // is loaded with the "_256x256" suffix.
                        String path = LocalCache.image(info.getUrl());
                        if(!StringUtils.isEmpty(path)){
                            ImageLoader.loadLocal(mImageView.getContext(),path,mImageView);
                        }else{
                            ImageLoader.loadImage(mImageView.getContext(),info.getUrl(),"_256x256",mImageView);
                        }
                    }
                }
            } else {
                // A null message resets every view to its default, so nothing from the row's
                // previous use stays visible.
                ImageLoader.loadDefaultAvatar(mActivity,mIconView);
                mFromView.setText(R.string.default_nick_name);
                mLikeView.setVisibility(View.GONE);
                mCommentView.setText("");
                mTimeView.setText("");
                mImageView.setImageResource(R.drawable.default_place_holder);
            }
        }

        @Override
        public void onClick(View v) {
            if(mMessage!=null) {
                // getAdapterPosition gives the row's current position in the adapter, which can be
                // RecyclerView.NO_POSITION (-1) while a layout is pending.
                if (mClickListener != null) mClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(mMessage!=null) {
                if (mLongClickListener != null) mLongClickListener.onItemLongClick(getAdapterPosition());
            }
            // Returns true even when there is no message or listener, so the long press is always
            // consumed.
            return true;
        }
    }

}
