/*
 * Fills one page of the smilies grid and turns cell taps into callbacks. The constructor takes the
 * page's items once from SmiliesFactory. getView then binds each cell by the page's type: type 1
 * shows only an image whose icon is a drawable resource id, and type 2 shows a GIF icon loaded by
 * ImageLoader plus the item name. Each cell is tagged with its position so the shared click
 * handlers can look the item back up and pass it, with the page, to the GridItemListener.
 */
package com.zennono.hula.smilies.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;
import com.zennono.hula.smilies.factory.SmiliesFactory;
import com.zennono.hula.smilies.listener.GridItemListener;

import java.util.List;

class SGridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;
    private SmiliesPage mPageInfo;
    private List<SmiliesItem> mDataList;
    private GridItemListener mlistener;

    SGridAdapter(Context context, SmiliesPage page, GridItemListener listener) {
        this.mContext = context;
        this.mPageInfo = page;
        this.mlistener = listener;
        // The item list is fetched once here, so getCount, getItem and the click handlers all
        // index into this same list.
        this.mDataList = SmiliesFactory.getItemList(page);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public SmiliesItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmiliesItem item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_smilie_layout, parent, false);
        }
        // A page type other than 1 or 2 leaves the cell as it was inflated or recycled, unbound.
        switch (this.mPageInfo.getPageType()) {
            case 1: // Default Emoji
                bindDefault(convertView, item);
                break;
            case 2: // Custom GIF Smilies
                bindCommon(convertView, item);
                break;
        }
        // onClick and onLongClick read this position tag back. It is set again on every bind
        // because convertView may be a recycled cell that came from another position.
        convertView.setTag(position);
        convertView.setOnClickListener(this);
        convertView.setOnLongClickListener(this);
        return convertView;
    }

    private void bindDefault(View view, SmiliesItem item) {
        ImageView mEmojiIV = (ImageView) view.findViewById(R.id.smilies_icon_iv);
        TextView mEmojiTV = (TextView) view.findViewById(R.id.smilies_text_tv);
        // An empty icon marks a blank cell. Both views are hidden and the image is cleared so a
        // recycled cell shows nothing left over.
        if (StringUtils.isEmpty(item.getIcon())) {
            mEmojiIV.setVisibility(View.GONE);
            mEmojiTV.setVisibility(View.GONE);
            mEmojiIV.setImageResource(R.color.transparent);
        } else {
            mEmojiIV.setVisibility(View.VISIBLE);
            mEmojiTV.setVisibility(View.GONE);
            // Icon holds a drawable resource id
            mEmojiIV.setImageResource(Integer.parseInt(item.getIcon()));
        }
    }

    private void bindCommon(View view, SmiliesItem item) {
        ImageView mEmojiIV = (ImageView) view.findViewById(R.id.smilies_icon_iv);
        TextView mEmojiTV = (TextView) view.findViewById(R.id.smilies_text_tv);
        mEmojiIV.setVisibility(View.VISIBLE);
        mEmojiTV.setVisibility(View.VISIBLE);
        // Loading icon
        ImageLoader.loadGifIcon(mEmojiIV.getContext(), item.getIcon(), mEmojiIV);
        // Loading name
        mEmojiTV.setText(item.getName());
    }

    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        if (mlistener != null)
            mlistener.onItemClick(mPageInfo, mDataList.get(index));
    }

    @Override
    public boolean onLongClick(View view) {
        int index = (int) view.getTag();
        if (mlistener != null)
            mlistener.onItemLongClick(mPageInfo, mDataList.get(index));
        // Returning true consumes the long press, so Android does not also fire onClick for the
        // same touch.
        return true;
    }

}
