/*
 * An adapter for received gift records. addList appends GiftRecordData rows and updateList
 * replaces them. Each row is bound by looking up the record's item in ItemDBManager for its icon
 * and localized name, and by building a title from the name for the record's uid, the count and
 * the item name. The hits and the time are shown even when the item is missing. Rows take no
 * clicks, and neither list method notifies the RecyclerView.
 */
package com.zennono.hula.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.GiftRecordData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.ranking.R;

import java.util.ArrayList;
import java.util.List;

public class GiftRecordAdapter extends RecyclerView.Adapter<GiftRecordAdapter.GiftRecordViewHolder> {

    private Context mContext;
    /**
     * This list is never null. getList returns this same instance.
     */
    private List<GiftRecordData> mDataList;

    GiftRecordAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    /**
     * A null or empty argument is ignored. Otherwise the rows are appended after the existing
     * ones.
     */
    public void addList(List<GiftRecordData> giftRecordDataList) {
        if (giftRecordDataList != null && !giftRecordDataList.isEmpty()) {
            mDataList.addAll(giftRecordDataList);
        }
    }

    /**
     * The list is cleared before appending, so a null or empty argument leaves the adapter with no
     * rows.
     */
    public void updateList(List<GiftRecordData> giftRecordDataList) {
        mDataList.clear();
        addList(giftRecordDataList);
    }

    private GiftRecordData getItem(int position) {
        return mDataList.get(position);
    }

    public List<GiftRecordData> getList() {
        return mDataList;
    }

    @Override
    public GiftRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_gift_record_layout, parent, false);
        return new GiftRecordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GiftRecordViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class GiftRecordViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIconView;
        private TextView mNameView;
        private TextView mTitleView;
        private TextView mScoreView;
        private TextView mTimeView;

        GiftRecordViewHolder(View itemView) {
            super(itemView);
            mIconView = (ImageView) itemView.findViewById(R.id.gift_record_icon_iv);
            mNameView = (TextView) itemView.findViewById(R.id.gift_record_name_tv);
            mTitleView = (TextView) itemView.findViewById(R.id.gift_record_title_tv);
            mScoreView = (TextView) itemView.findViewById(R.id.gift_record_score_tv);
            mTimeView = (TextView) itemView.findViewById(R.id.gift_record_time_tv);
        }

        public void bind(GiftRecordData data) {
            // If the local table has no item for this iid, the row shows a placeholder icon and
            // blank name and title texts.
            Item item = ItemDBManager.getInstance().getItem(data.getIid());
            if (item != null) {
                String url = item.getIcon("icon1");
                ImageLoader.load(mContext, url, "_256x256", mIconView);
                // The item's name is localized through the CONFIG_ITEM table with "code" as the
                // third argument. The result serves as both the row's name and the last argument
                // of the title.
                String title = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, item.getName(), "code");
                mNameView.setText(title);
                String name = Users.getName(data.getUid());
                // gift_record_title is filled with three arguments in this order: the name for the
                // record's uid, data.getCount(), then the localized item name.
                String desc = StringUtils.format(R.string.gift_record_title, name, data.getCount(), title);
                mTitleView.setText(desc);
            } else {
                ImageLoader.loadPlaceHolder(mContext, mIconView);
                mTitleView.setText("");
                mNameView.setText("");
            }

            // Both lines are set outside the item check, so they show even for an unknown item.
            // The time is formatted with DateTime.getShortDateTime.
            mScoreView.setText(StringUtils.format(R.string.increase_content, data.getHits()));
            mTimeView.setText(DateTime.getShortDateTime(data.getTime()));
        }
    }

}
