/*
 * Shows at most five of a user's items as cells with an icon and a count. Each item's icon is
 * looked up in the item database when its cell is bound. No click listeners are set. updateList
 * copies the leading entries, and the caller must notify the adapter afterwards.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.data.UserItemData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.GiftItemViewHolder> {

    private Context mContext;

    private List<UserItemData> mDataList;

    public GiftListAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    /**
     * Keeps only the first five entries in input order: 8 items give the first 5, 3 items give all
     * 3, and null or empty input leaves the list empty.
     */
    public void updateList(@Nullable List<UserItemData> items) {
        mDataList.clear();
        if (items != null && !items.isEmpty()) {
            int size = Math.min(5, items.size());
            for (int i = 0; i < size; i++) {
                mDataList.add(items.get(i));
            }
        }
    }

    private UserItemData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public GiftItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_user_gift_layout, parent, false);
        return new GiftItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftItemViewHolder holder, int position) {
        UserItemData data = getItem(position);
        holder.bind(data);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class GiftItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mGiftIconView;

        private TextView mGiftNumberView;

        GiftItemViewHolder(View itemView) {
            super(itemView);
            mGiftIconView = itemView.findViewById(R.id.user_gift_item_icon_iv);
            mGiftNumberView = itemView.findViewById(R.id.user_gift_item_number_tv);
        }

        public void bind(UserItemData data) {
            ItemDBManager itemDBManager = ItemDBManager.getInstance();
            // Icon data comes from the item database by the entry's item id, while the count comes
            // from the user entry itself.
            Item item = itemDBManager.getItem(data.getIid());
            // When the id is not found in the database, neither view is set, so a recycled cell
            // keeps what it showed before.
            if (item != null) {
                String key = "icon1";
                // The URL is read from the item's icon stored under the "icon1" key.
                String url = item.getIcon(key);
                ImageLoader.loadHomeGift(mContext, url, mGiftIconView);

                int count = data.getCount();
                String value = String.valueOf(count);
                // The count is turned into text and placed into the number_content string, so a
                // count of 12 shows as that string with "12" filled in.
                String result = StringUtils.format(R.string.number_content, value);
                mGiftNumberView.setText(result);
            }
        }
    }
}
