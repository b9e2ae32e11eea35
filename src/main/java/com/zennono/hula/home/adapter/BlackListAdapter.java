/*
 * Shows a list of user ids as rows of avatar and nickname, turning each id into a user from the
 * shared cache each time a row is bound instead of storing user objects. Callers fill the list
 * through updateList or addList. None of these methods notify the adapter, so the caller must
 * refresh it afterwards. Taps and long presses on a row reach the two listeners as the row's
 * adapter position, which getItem maps back to an id.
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

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleOnItemLongClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * BlackListAdapter
 * 黑名单列表适配器
 */
public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.BlackListViewHolder> {

    private Context mContext;

    /**
     * User ids, one per row, kept in the order they were added; onBindViewHolder looks each one up
     * in the user cache.
     */
    private List<Integer> mDataList;

    private SimpleOnItemClickListener mClickListener;
    private SimpleOnItemLongClickListener mLongClickListener;

    public BlackListAdapter(Context context,
                            SimpleOnItemClickListener clickListener,
                            SimpleOnItemLongClickListener longClickListener) {
        mContext = context;
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
        mDataList = new ArrayList<>();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it also change the rows
     * shown and getItemCount.
     */
    public List<Integer> getList() {
        return mDataList;
    }

    /**
     * 数据更新
     *
     * @param list 新的数据
     */
    public void updateList(@Nullable List<Integer> list) {
        clearData();
        addList(list);
    }

    public void clearData() {
        mDataList.clear();
    }

    /**
     * Appends after the ids already held; null or empty input is ignored and duplicate ids are
     * kept as separate rows.
     */
    public void addList(@Nullable List<Integer> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        mDataList.addAll(list);
    }

    public Integer getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public BlackListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_blacklist_layout, parent, false);
        return new BlackListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BlackListViewHolder holder, int position) {
        // The user is fetched again on every bind, so a cache entry that shows up later appears
        // once the row is rebound.
        Integer uid = getItem(position);
        UserObject user = Cache.getUserRepository().get(uid);
        holder.bind(user);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class BlackListViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnClickListener {

        private ImageView icon_iv;

        private TextView name_tv;

        BlackListViewHolder(View itemView) {
            super(itemView);
            icon_iv = itemView.findViewById(R.id.blacklist_item_icon_iv);
            name_tv = itemView.findViewById(R.id.blacklist_item_name_tv);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(UserObject user) {
            // A null user, such as an id missing from the cache, still gets a complete row with
            // the default avatar and nickname, so a recycled row never keeps the previous user's
            // picture or name.
            if (user != null) {
                ImageLoader.loadNormal(BlackListAdapter.this.mContext, user.getAvatarUrl(), icon_iv);
                name_tv.setText(user.getNickName());
            } else {
                ImageLoader.loadDefaultAvatar(BlackListAdapter.this.mContext, icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, and the listener receives it unchanged.
                mClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press, so the same gesture does not also trigger
            // onClick.
            return true;
        }
    }
}
