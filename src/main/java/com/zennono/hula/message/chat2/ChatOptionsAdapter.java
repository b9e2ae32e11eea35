/*
 * Lists the options for a chat type as cells of icon and label, and reports taps by position.
 * updateData fetches an int array from ChatOptions, and each entry serves both as the drawable for
 * the icon and as the key for its label.
 */
package com.zennono.hula.message.chat2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.message.R;

class ChatOptionsAdapter extends RecyclerView.Adapter<ChatOptionsAdapter.OptionViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mListener;
    /**
     * Null until updateData runs. getItemCount then reports 0, but getItem and onBindViewHolder
     * index the array directly.
     */
    private int[] mOptions;

    ChatOptionsAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Replaces the array only; nothing in this class notifies the RecyclerView.
     */
    public void updateData(int type) {
        mOptions = ChatOptions.getOptions(type);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_more_option_layout, parent, false);
        return new OptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        holder.bind(mOptions[position]);
    }

    @Override
    public int getItemCount() {
        return mOptions == null ? 0 : mOptions.length;
    }

    public Integer getItem(int position) {
        return mOptions[position];
    }

    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View mRootView;
        private ImageView mImageView;
        private TextView mTextView;

        OptionViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.chat_option_item_root_view);
            mImageView = (ImageView) itemView.findViewById(R.id.chat_option_item_icon_iv);
            mTextView = (TextView) itemView.findViewById(R.id.chat_option_item_name_tv);
            // The listener is set on the root view found inside the item, not on the item view
            // itself.
            mRootView.setOnClickListener(this);
        }

        /**
         * The option value goes to setImageResource, so it has to be a drawable resource id.
         */
        public void bind(Integer option) {
            mImageView.setImageResource(option);
            mTextView.setText(ChatOptions.getName(option));
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
