/*
 * Supplies product cells for an AdapterView, each showing the product amount with a gold or
 * diamond icon, the product name as a price, and a promotion label. Products are added one at a
 * time with addItem and ordered with sortList. The caller must then call notifyDataSetChanged for
 * the view to update. getView reuses convertView when one is given and looks up its three text
 * views on every call rather than caching them.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennono.hula.core.data.ProductData;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreAdapter extends BaseAdapter {

    private Context mContext;

    private List<ProductData> mList;

    public StoreAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * Null products are skipped. Duplicates are kept and stay at the end until sortList runs.
     */
    public void addItem(ProductData item) {
        if (item != null) {
            mList.add(item);
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<ProductData> getList() {
        return mList;
    }

    /**
     * Sorts in ascending order of each product's sort value. Products with equal values keep their
     * current relative order, because Collections.sort is stable.
     */
    public void sortList() {
        Collections.sort(mList, (o1, o2) -> {
            int value1 = o1.getSort();
            int value2 = o2.getSort();
            return Integer.compare(value1, value2);
        });
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ProductData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when the list is sorted or grows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_store_item_layout, parent, false);
        }

        TextView mCountView = convertView.findViewById(R.id.store_item_count_tv);
        TextView mPriceView = convertView.findViewById(R.id.store_item_price_tv);
        TextView mDiscountView = convertView.findViewById(R.id.store_item_discounts_tv);

        ProductData data = getItem(position);
        // 价格背景
        int subclass = data.getSubclass();
        // Subclass 1 gets the gold price background and gold icon; any other value gets the
        // diamond ones.
        if (subclass == 1) {
            mDiscountView.setBackgroundResource(R.drawable.store_gold_price);
            // 获取内部图标
            int resId = R.drawable.icon_item_gold;
            // The icon is drawn at the start of the count text, 12dp square, converted to pixels
            // for the current screen.
            int size = ScreenUtils.dipToPx(mContext, 12f);
            CompatUtils.setDrawableStart(mContext, resId, mCountView, 0, 0, size, size);
        } else {
            mDiscountView.setBackgroundResource(R.drawable.store_diamond_price);
            // 获取内部图标
            int resId = R.drawable.icon_item_diamond;
            int size = ScreenUtils.dipToPx(mContext, 12f);
            CompatUtils.setDrawableStart(mContext, resId, mCountView, 0, 0, size, size);
        }

        int count = data.getCount();
        mCountView.setText(NumUtils.getNumber(count));

        // The product name is what appears as the price, placed into the product_dollar string.
        String price = data.getProductName();
        String content = StringUtils.format(R.string.product_dollar, price);
        mPriceView.setText(content);

        String promotion = data.getPromotion();
        // When StringUtils.isEmpty reports no promotion, the pay_no_discounts text is set, so a
        // reused view never keeps an old label.
        if (!StringUtils.isEmpty(promotion)) {
            mDiscountView.setText(promotion);
        } else {
            String text = mContext.getString(R.string.pay_no_discounts);
            mDiscountView.setText(text);
        }

        return convertView;
    }
}
