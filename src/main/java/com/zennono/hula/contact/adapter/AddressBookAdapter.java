/*
 * Shows the current user's contact ids from the contact database as rows with avatar, name,
 * nickname and either a friend-state label or an add button, and can narrow the list to a keyword.
 * updateData loads mDataList. startSearch filters it into mSearchList and switches getItem and
 * getItemCount to that list until clearSearch switches back. Rows hold only uids; names, avatars
 * and friend state are read from the database and user cache at bind time. Taps on the add button
 * are reported to the listener as adapter positions.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.R;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ContactDBManager;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.AddressBookViewHolder> {

    private Context mContext;
    /**
     * Full list of contact uids. updateData replaces its contents in place, and getData hands out
     * the live list.
     */
    private List<Integer> mDataList;
    /**
     * Uids from mDataList that matched the last keyword; it is read only while mSearching is true.
     */
    private List<Integer> mSearchList;
    private boolean mSearching;
    private SimpleOnItemClickListener mListener;

    public AddressBookAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mSearchList = new ArrayList<>();
        mDataList = new ArrayList<>();
    }

    @Override
    public AddressBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_address_book_layout, parent, false);
        return new AddressBookViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AddressBookViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Clears and refills the same list object rather than replacing it, so a list obtained earlier
     * from getData sees the new contents. A null or empty result leaves the list empty. No notify
     * call is made here, so the view must be refreshed separately.
     */
    public void updateData() {
        List<Integer> uidList = ContactDBManager.getInstance().getIdList(AppData.getUid(), true, true);
        mDataList.clear();
        if (uidList != null && !uidList.isEmpty()) {
            mDataList.addAll(uidList);
        }
    }

    public List<Integer> getData() {
        return mDataList;
    }

    /**
     * Returns getItem and getItemCount to the full list.
     */
    public void clearSearch() {
        mSearching = false;
        if (mSearchList != null) {
            mSearchList.clear();
        }
    }

    public void startSearch(String keyword) {
        mSearchList.clear();
        mSearching = true;
        // Pattern.quote makes the keyword literal, so "a.b" matches the text a.b regardless of
        // case and never matches axb. The parentheses only add a group.
        String key = "(" + Pattern.quote(keyword) + ")";
        Pattern pattern = Pattern.compile(key, Pattern.CASE_INSENSITIVE);
        // Only uids loaded by updateData are searched, and they keep their order. The contact name
        // is tested first and the cached nickname only when that fails, so a uid matching both is
        // added once. A uid with no cached user can still match by name alone.
        for (int uid : mDataList) {
            String remark = ContactDBManager.getInstance().getName(AppData.getUid(), uid);
            if (StringUtils.matcher(pattern, remark)) {
                mSearchList.add(uid);
            } else {
                UserObject userObject = Cache.getUserRepository().get(uid);
                if (userObject != null && StringUtils.matcher(pattern, userObject.getNickName())) {
                    mSearchList.add(uid);
                }
            }
        }
    }

    /**
     * The position indexes whichever list mSearching selects, so it must come from the same mode
     * as getItemCount.
     */
    public Integer getItem(int position) {
        if (mSearching) {
            return mSearchList.get(position);
        } else {
            return mDataList.get(position);
        }
    }

    @Override
    public int getItemCount() {
        if (mSearching) {
            return mSearchList.size();
        } else {
            return mDataList.size();
        }
    }

    public class AddressBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView name_tv, nick_tv, add_tv, state_tv;

        AddressBookViewHolder(View itemView) {
            super(itemView);

            icon_iv = itemView.findViewById(R.id.address_book_item_icon_iv);
            name_tv = itemView.findViewById(R.id.address_book_item_name_tv);
            nick_tv = itemView.findViewById(R.id.address_book_item_nick_tv);
            add_tv = itemView.findViewById(R.id.address_book_item_add_tv);
            state_tv = itemView.findViewById(R.id.address_book_item_state_tv);

            add_tv.setOnClickListener(this);
        }

        public void bind(int uid) {
            String name = ContactDBManager.getInstance().getName(AppData.getUid(), uid);
            UserObject userObject = Cache.getUserRepository().get(uid);
            // Friend state is read fresh on each bind, so a state change shows on the next rebind.
            int friendState = ContactDBManager.getInstance().getFriend(AppData.getUid(), uid);
            if (userObject != null) {
                String url = userObject.getAvatarUrl();
                ImageLoader.loadNormal(mContext, url, icon_iv);
                String nickName = userObject.getNickName();
                nickName = StringUtils.format(R.string.nickname_prefix, nickName);
                nick_tv.setText(nickName);
                nick_tv.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                nick_tv.setVisibility(View.GONE);
            }

            name_tv.setText(name);

            // State 0 shows the add button; states 1 and 2 hide it and show the waiting or added
            // text instead. Any other value changes neither view, leaving whatever a previous bind
            // of this recycled holder set.
            switch (friendState) {
                case 0:
                    state_tv.setVisibility(View.GONE);
                    add_tv.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    state_tv.setVisibility(View.VISIBLE);
                    add_tv.setVisibility(View.GONE);
                    state_tv.setText(R.string.waiting_for_validation);
                    break;
                case 2:
                    state_tv.setVisibility(View.VISIBLE);
                    add_tv.setVisibility(View.GONE);
                    state_tv.setText(R.string.added);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
