/*
 * Shows a chat's media messages in a RecyclerView, grouped under date titles, with an optional
 * multi-select mode. updateData rebuilds the record list from the message database and adds a
 * title record before the first message of each short date. The selection list is shared by the
 * adapter's public selection methods and the picture holder, which draws a checkbox from it while
 * select mode is on. Taps go to the listener: in select mode as a state-change action with the
 * record, otherwise as a browser action with no record. The holder never changes the selection
 * itself; only the adapter's add, remove and toggle methods do.
 */
package com.zennono.hula.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.MediaRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRecordMediaAdapter extends RecyclerView.Adapter<BaseViewHolder<MediaRecord>> {

    /**
     * Action codes that picture row taps send to the listener.
     */
    public static final int ON_PICTURE_STATE_CHANGED = 1;
    public static final int ON_START_PICTURE_BROWSER = 2;

    private SimpleViewListener mListener;

    /**
     * List in display order: each title record is followed by the media records of its date.
     */
    private List<MediaRecord> mRecordList;
    /**
     * Selected records; contains and remove match them through MediaRecord's equality.
     */
    private List<MediaRecord> mSelectedList;

    private boolean mSelectMode;

    public ChatRecordMediaAdapter(SimpleViewListener listener) {
        mListener = listener;
        mRecordList = new ArrayList<>();
        mSelectedList = new ArrayList<>();
    }

    /**
     * Clears both lists, including any selection, before loading. There is one title per date, at
     * its first message in query order: messages dated A, A, B give title A, two items, title B,
     * one item.
     */
    public void updateData(String groupId) {
        mRecordList.clear();
        mSelectedList.clear();
        Map<String, Integer> dateMap = new HashMap<>();
        List<IMMessage> msgList = IMMessageDBManager.getInstance().searchMedia(AppData.getUid(), groupId);
        for (IMMessage item : msgList) {
            String date = DateTime.getShortDate(item.getTime());
            if (!dateMap.containsKey(date)) {
                // Used only as a set of dates that already have a title; the value is never read.
                dateMap.put(date, 1);
                MediaRecord media = new MediaRecord();
                media.setTitle(true);
                media.setTime(date);
                mRecordList.add(media);
            }
            MediaRecord media = new MediaRecord(item);
            media.setTime(date);
            mRecordList.add(media);
        }
    }

    public boolean isSelected(MediaRecord record) {
        return mSelectedList.contains(record);
    }

    public void addSelected(MediaRecord record) {
        mSelectedList.add(record);
    }

    public void removeSelected(MediaRecord record) {
        mSelectedList.remove(record);
    }

    public List<MediaRecord> getSelectedList() {
        // Returns the adapter's own list object, so a caller's changes show in the adapter.
        return mSelectedList;
    }

    /**
     * Toggles select mode rather than setting it, and drops the whole selection on every toggle in
     * either direction.
     */
    public void setSelectMode() {
        mSelectMode = !mSelectMode;
        mSelectedList.clear();
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    public int getSelectCount() {
        return mSelectedList.size();
    }

    public MediaRecord getRecord(int position) {
        return mRecordList.get(position);
    }

    public List<MediaRecord> getDataList() {
        return mRecordList;
    }

    @Override
    public BaseViewHolder<MediaRecord> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<MediaRecord> holder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_chat_record_picture_title_layout, parent, false);
                holder = new ChatRecordTitleViewHolder(view, mListener);
                break;
            // Every type other than 1 gets a picture row; getItemViewType returns 2 for these.
            default:
                view = inflater.inflate(R.layout.item_chat_record_picture_layout, parent, false);
                holder = new ChatRecordPictureViewHolder(view, mListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<MediaRecord> holder, int position) {
        holder.bind(mRecordList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mRecordList.size();
    }

    @Override
    public int getItemViewType(int position) {
        MediaRecord record = getRecord(position);
        return record.isTitle() ? 1 : 2;
    }

    class ChatRecordTitleViewHolder extends BaseViewHolder<MediaRecord> {
        private TextView tv;

        ChatRecordTitleViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);
            tv = (TextView) itemView;
        }

        @Override
        public void bind(MediaRecord item, int position) {
            tv.setText(item.getTime());
        }
    }

    class ChatRecordPictureViewHolder extends BaseViewHolder<MediaRecord> implements View.OnClickListener {

        private ImageView mImageView;
        private ImageView mVideoView;
        private ImageView mCheckView;
        private TextView mTimeView;
        private MediaRecord mRecord;

        ChatRecordPictureViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);
            mImageView = (ImageView) itemView.findViewById(R.id.chat_record_picture_iv);
            mCheckView = (ImageView) itemView.findViewById(R.id.chat_record_check_iv);
            mVideoView = (ImageView) itemView.findViewById(R.id.chat_record_video_view);
            mTimeView = (TextView) itemView.findViewById(R.id.chat_record_time_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(MediaRecord item, int position) {
            // Kept so onClick can report the record that was bound last.
            mRecord = item;
            if (isSelectMode()) {
                mCheckView.setVisibility(View.VISIBLE);
                if (mSelectedList.contains(mRecord)) {
                    mCheckView.setImageResource(R.drawable.item_checkbox_checked);
                } else {
                    mCheckView.setImageResource(R.drawable.item_checkbox_normal);
                }
            } else {
                mCheckView.setVisibility(View.GONE);
            }
            // Type 2 shows the video overlay and the formatted duration; every other type hides
            // both, because holders are reused.
            if (item.getType() == 2) {
                mVideoView.setVisibility(View.VISIBLE);
                mTimeView.setVisibility(View.VISIBLE);
                mTimeView.setText(TimeUtils.format(item.getDuration()));
            } else {
                mVideoView.setVisibility(View.GONE);
                mTimeView.setVisibility(View.GONE);
            }
            String url = item.getUrl();
            // A non-empty local cache path for the URL is loaded from disk; otherwise the image is
            // loaded from the URL.
            String localCache = LocalCache.image(url);
            if (!StringUtils.isEmpty(localCache)) {
                ImageLoader.loadLocal(getContext(), localCache, mImageView);
            } else {
                ImageLoader.loadChatRecordImage(getContext(), url, mImageView);
            }
        }

        @Override
        public void onClick(View v) {
            // Reads mSelectMode at tap time, so the action sent follows the current mode.
            if (mSelectMode) {
                onViewAction(ON_PICTURE_STATE_CHANGED, mRecord);
            } else {
                onViewAction(ON_START_PICTURE_BROWSER);
            }
        }
    }
}
