/*
 * Lists friend applications with the applicant's avatar, name and message, plus a status shown as
 * an accept button, a status text or nothing. The owner fills the list with updateList and edits
 * it by applicant id through updateState and removeItem. The holder reports accept taps, avatar
 * taps and long presses to the SimpleViewListener as numbered actions. User details come from the
 * user cache at bind time, keyed by each application's fid.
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
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplyListAdapter extends RecyclerView.Adapter<ApplyListAdapter.NewFriendsViewHolder> {

    private Context mContext;
    private List<Apply> mDataList;
    private SimpleViewListener mListener;

    public ApplyListAdapter(Context context, SimpleViewListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * Copies into the existing list, so the object returned by getList stays current; null or
     * empty input clears it.
     */
    public void updateList(List<Apply> list) {
        mDataList.clear();
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    public List<Apply> getList() {
        return mDataList;
    }

    /**
     * Changes only the first application whose fid equals id, and ids of 0 or less are ignored.
     * The view is not notified here.
     */
    public void updateState(int id, int state) {
        if (id > 0) {
            for (Apply apply : mDataList) {
                if (apply.getFid() == id) {
                    apply.setState(state);
                    break;
                }
            }
        }
    }

    /**
     * Removes at most the first entry with that fid.
     */
    public void removeItem(int id) {
        Iterator<Apply> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getFid() == id) {
                iterator.remove();
                break;
            }
        }
    }

    public Apply getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public NewFriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend_layout, parent, false);
        return new NewFriendsViewHolder(itemView, mListener);
    }

    @Override
    public void onBindViewHolder(NewFriendsViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class NewFriendsViewHolder extends BaseViewHolder<Apply> implements View.OnClickListener, View.OnLongClickListener {

        private ImageView icon_iv;
        private TextView name_tv, desc_tv, accept_tv, state_tv;

        NewFriendsViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);

            icon_iv = itemView.findViewById(R.id.new_friend_icon_iv);
            name_tv = itemView.findViewById(R.id.new_friend_name_tv);
            desc_tv = itemView.findViewById(R.id.new_friend_desc_tv);
            accept_tv = itemView.findViewById(R.id.new_friend_accept_tv);
            state_tv = itemView.findViewById(R.id.new_friend_state_tv);

            accept_tv.setOnClickListener(this);
            icon_iv.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void bind(Apply apply, int position) {
            UserObject userObject = Cache.getUserRepository().get(apply.getFid());
            if (userObject != null) {
                ImageLoader.loadNormal(mContext, userObject.getAvatarUrl(), icon_iv);
                name_tv.setText(Users.getName(userObject));
            } else {
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }
            if (StringUtils.isNullOrEmpty(apply.getContent())) {
                desc_tv.setText(R.string.default_apply_content);
            } else {
                desc_tv.setText(apply.getContent());
            }
            // The application time is rounded and compared with the current time in seconds. Once
            // now passes it (for example time 1000, now 1001), the row shows the overdue text and
            // the state switch below is skipped, whatever the state is.
            long time = Math.round(apply.getTime());
            long now = System.currentTimeMillis() / 1000;
            if (now > time) {
                accept_tv.setVisibility(View.GONE);
                state_tv.setVisibility(View.VISIBLE);
                state_tv.setText(R.string.overdue);
                return;
            }
            // States 0 and -1 hide both views, -2 shows the overdue text, 2 shows the added text,
            // and only 1 shows the accept button. Other values change neither view.
            switch (apply.getState()) {
                case 0:
                    accept_tv.setVisibility(View.GONE);
                    state_tv.setVisibility(View.GONE);
                    break;
                case -2:
                    accept_tv.setVisibility(View.GONE);
                    state_tv.setVisibility(View.VISIBLE);
                    state_tv.setText(R.string.overdue);
                    break;
                case -1:
                    accept_tv.setVisibility(View.GONE);
                    state_tv.setVisibility(View.GONE);
                    break;
                case 2:
                    accept_tv.setVisibility(View.GONE);
                    state_tv.setVisibility(View.VISIBLE);
                    state_tv.setText(R.string.added);
                    break;
                case 1:
                    accept_tv.setVisibility(View.VISIBLE);
                    state_tv.setVisibility(View.GONE);
                    accept_tv.setText(R.string.accept);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION (-1) occurs while the row is being removed or rebound; ignoring the tap
            // avoids indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // An accept tap sends action 2 with the whole Apply; an avatar tap sends action 1 with
            // just the fid.
            if (v.getId() == R.id.new_friend_accept_tv) {
                onViewAction(2, getItem(position));
            } else if (v.getId() == R.id.new_friend_icon_iv) {
                onViewAction(1, getItem(position).getFid());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            // A long press sends action 3 with the fid and returns true to consume the event.
            onViewAction(3, getItem(position).getFid());
            return true;
        }
    }
}
