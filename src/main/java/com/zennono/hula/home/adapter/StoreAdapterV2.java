/*
 * RecyclerView version of the store list. One type, fixed at construction, picks both the row
 * layout and the gold or diamond icon set for every row. Products are added with addItem and
 * ordered with sortList, after which the caller must notify the adapter. Each row shows the
 * product amount, the product name formatted as a price, a promotion label or the no-discount
 * text, and an icon chosen by the product's icon number. Row taps report the adapter position,
 * which getItem maps back to a product.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.data.ProductData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreAdapterV2 extends RecyclerView.Adapter<StoreAdapterV2.StoreItemViewHolder> {

    private List<ProductData> mList;

    private SimpleOnItemClickListener mListener;

    /**
     * A value of 1 selects the first layout and gold icons; any other value selects the second
     * layout and diamond icons. It never changes after construction, so all rows share one view
     * type.
     */
    private int mType;

    public StoreAdapterV2(int type, SimpleOnItemClickListener listener) {
        mType = type;
        mListener = listener;
        mList = new ArrayList<>();
    }

    /**
     * Null items are skipped; all others are appended unsorted until sortList is called.
     */
    public void addItem(ProductData item) {
        if (item != null) {
            mList.add(item);
        }
    }

    /**
     * Returns the live backing list; changes made through it affect getItemCount and binding
     * directly.
     */
    public List<ProductData> getList() {
        return mList;
    }

    /**
     * Sorts in ascending order of each product's sort value; ties keep their relative order
     * because the sort is stable.
     */
    public void sortList() {
        Collections.sort(mList, (o1, o2) -> {
            int value1 = o1.getSort();
            int value2 = o2.getSort();
            return Integer.compare(value1, value2);
        });
    }

    public ProductData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public StoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, since this adapter keeps no Context of its own.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (mType == 1) {
            View view = inflater.inflate(R.layout.item_store_item_layout1_v2, parent, false);
            return new StoreItemViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_store_item_layout2_v2, parent, false);
            return new StoreItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(StoreItemViewHolder holder, int position) {
        ProductData data = getItem(position);
        holder.bind(data);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class StoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mCountView;
        private TextView mPriceView;
        private TextView mDiscountView;
        private ImageView mImageView;

        StoreItemViewHolder(View view) {
            super(view);
            mCountView = view.findViewById(R.id.store_item_count_tv);
            mPriceView = view.findViewById(R.id.store_item_price_tv);
            mDiscountView = view.findViewById(R.id.store_item_discounts_tv);
            mImageView = view.findViewById(R.id.store_item_icon_iv);

            view.setOnClickListener(this);
        }

        public void bind(ProductData data) {
            int count = data.getCount();
            mCountView.setText(NumUtils.getNumber(count));

            // The product name is shown as the price through the product_dollar format string.
            String price = data.getProductName();
            String content = StringUtils.format(R.string.product_dollar, price);
            mPriceView.setText(content);

            String promotion = data.getPromotion();
            // When StringUtils.isEmpty reports no promotion, the pay_no_discounts text is read
            // from the row's own context.
            if (!StringUtils.isEmpty(promotion)) {
                mDiscountView.setText(promotion);
            } else {
                Context context = itemView.getContext();
                String text = context.getString(R.string.pay_no_discounts);
                mDiscountView.setText(text);
            }

            // Clearing first means a recycled row that showed an icon before shows none when the
            // new product's icon number matches no case.
            mImageView.setImageDrawable(null);
            if (mType == 1) {
                // Icon values 1–6 map to drawables. Any other value leaves the image cleared.
                switch (data.getIcon()) {
                    case 1: {
                        mImageView.setImageResource(R.drawable.store_gold_icon1);
                        break;
                    }

                    case 2: {
                        mImageView.setImageResource(R.drawable.store_gold_icon2);
                        break;
                    }

                    case 3: {
                        mImageView.setImageResource(R.drawable.store_gold_icon3);
                        break;
                    }

                    case 4: {
                        mImageView.setImageResource(R.drawable.store_gold_icon4);
                        break;
                    }

                    case 5: {
                        mImageView.setImageResource(R.drawable.store_gold_icon5);
                        break;
                    }

                    case 6: {
                        mImageView.setImageResource(R.drawable.store_gold_icon6);
                        break;
                    }
                }
            } else {
                // Diamond counterpart of the gold switch above, using the same icon numbers.
                switch (data.getIcon()) {
                    case 1: {
                        mImageView.setImageResource(R.drawable.store_diamond_icon1);
                        break;
                    }

                    case 2: {
                        mImageView.setImageResource(R.drawable.store_diamond_icon2);
                        break;
                    }

                    case 3: {
                        mImageView.setImageResource(R.drawable.store_diamond_icon3);
                        break;
                    }

                    case 4: {
                        mImageView.setImageResource(R.drawable.store_diamond_icon4);
                        break;
                    }

                    case 5: {
                        mImageView.setImageResource(R.drawable.store_diamond_icon5);
                        break;
                    }

                    case 6: {
                        mImageView.setImageResource(R.drawable.store_diamond_icon6);
                        break;
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during removal; passing that
            // to getItem would throw IndexOutOfBoundsException.
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
