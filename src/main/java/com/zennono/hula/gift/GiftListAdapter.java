/*
 * An adapter for gift items read from the local ItemDBManager. updateList clears the rows and
 * reloads them with getList(1, 2). Each row shows the item's icon, a hits line, its localized name
 * and its price. A tap on a row's send button reports that row's position to the listener.
 * updateList does not notify the RecyclerView, so the caller must follow it with
 * notifyDataSetChanged.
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
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.ranking.R;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.GiftItemViewHolder> {

    private Context mContext;
    private List<Item> mDataList;

    private SimpleOnItemClickListener mListener;

    GiftListAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * The rows are reloaded from the database on each call, not merged. A null or empty result
     * from getList leaves the adapter with no rows.
     */
    public void updateList() {
        mDataList.clear();
        List<Item> dataList = ItemDBManager.getInstance().getList(1, 2);
        if (dataList != null && !dataList.isEmpty()) {
            mDataList.addAll(dataList);
        }
    }

    public Item getItem(int position) {
        // This throws IndexOutOfBoundsException for any position outside the current list.
        return mDataList.get(position);
    }

    @Override
    public GiftItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View giftItemView = LayoutInflater.from(mContext).inflate(R.layout.item_gift_item_layout, parent, false);
        return new GiftItemViewHolder(giftItemView);
    }

    @Override
    public void onBindViewHolder(GiftItemViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class GiftItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;
        private TextView mPriceView;
        private TextView mScoreView;
        private ImageView mIconView;
        private TextView mDescView;
        private TextView mSendView;

        GiftItemViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.gift_item_price_icon_iv);
            mPriceView = (TextView) itemView.findViewById(R.id.gift_item_price_num_tv);
            mScoreView = (TextView) itemView.findViewById(R.id.gift_item_score_tv);
            mIconView = (ImageView) itemView.findViewById(R.id.gift_item_icon_iv);
            mDescView = (TextView) itemView.findViewById(R.id.gift_item_desc_tv);
            mSendView = (TextView) itemView.findViewById(R.id.gift_item_send_tv);
            // Only the send view takes clicks. The rest of the row is not clickable, unlike the
            // rows in GiftFriendAdapter.
            mSendView.setOnClickListener(this);
        }

        public void bind(Item item) {
            // The URL is taken from the item's "icon1" entry and passed to ImageLoader with the
            // "_256x256" suffix.
            String url = item.getIcon("icon1");
            ImageLoader.load(mContext, url, "_256x256", mIconView);
            // The hits value is formatted through the increase_content string, the same format
            // GiftRecordAdapter uses.
            mScoreView.setText(StringUtils.format(R.string.increase_content, item.getHits()));

            // The displayed name is looked up by the item's name in the CONFIG_ITEM table, with
            // "code" as the third argument.
            String title = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, item.getName(), "code");
            mDescView.setText(title);

            // One call fills both the price icon and the price text from the item's single price
            // value.
            HulaTools.setItemPrice(mImageView, mPriceView, item.getPrice());
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can return -1 while a row is being removed, and that value is
                // passed on unchanged.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
