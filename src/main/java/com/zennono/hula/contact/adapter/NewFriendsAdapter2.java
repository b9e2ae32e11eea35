/*
 * Builds a sectioned friend list on top of BaseViewAdapter. Each row is a ViewData carrying a view
 * type (1 section title, 2 friend request, 3 suggested user) and a group id, "request" or
 * "selected". updateApplyList rebuilds the request section from the apply database and hands it to
 * addList at index 0, while updateSelectedList appends the suggested section row by row.
 * getItemViewType passes each row's type straight through, so onCreateViewHolder creates the
 * matching holder. Each holder reports taps to the shared SimpleViewListener through onViewAction
 * with a numeric code: 1 carries a user id from an avatar tap, 2 accepts a request, 3 is a long
 * press on a request, 4 is the request section's more link and 5 adds a suggested user.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.R;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.SelectedUserData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsAdapter2 extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    public NewFriendsAdapter2(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    /**
     * Calls deleteGroup for "request" before rebuilding, then reads requests for the current
     * AppData uid. A null or empty result adds no rows at all, not even the title. Otherwise the
     * title row goes first, each Apply follows it, and the whole batch is given to addList at
     * index 0.
     */
    public void updateApplyList() {
        deleteGroup("request");

        List<Apply> applyList = ApplyDBManager.getInstance().getApplyList(AppData.getUid().intValue(), 3);
        if (applyList != null && !applyList.isEmpty()) {
            List<ViewData> list = new ArrayList<>();
            list.add(new ViewData(null, 1, "request"));
            for (Apply apply : applyList) {
                list.add(new ViewData(apply, 2, "request"));
            }
            addList(0, list);
        }
    }

    /**
     * Adds one title row tagged "selected", then one type-3 row per user through addItem. A null
     * or empty list adds nothing, not even the title, and unlike updateApplyList no deleteGroup
     * call comes first.
     */
    public void updateSelectedList(List<SelectedUserData> list) {
        if (list != null && !list.isEmpty()) {
            addItem(new ViewData(null, 1, "selected"));
            for (SelectedUserData user : list) {
                addItem(new ViewData(user, 3, "selected"));
            }
        }
    }


    /**
     * Collects the user id of every request row (the Apply fid) and every suggested row (the
     * SelectedUserData uid) in list order and skips title rows. A user present in both sections
     * appears twice.
     */
    public List<Integer> getTempList() {
        List<Integer> list = new ArrayList<>();
        for (ViewData data : mDataList) {
            if (data.getType() == 2) {
                list.add(((Apply) data.getData()).getFid());
            } else if (data.getType() == 3){
                list.add(((SelectedUserData)data.getData()).getUid());
            }
        }
        return list;
    }

    /**
     * The ViewData type is used directly as the RecyclerView view type, so the values 1, 2 and 3
     * used when building rows must match the cases in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 1, 2 and 3 are given a holder, each with its own layout and the adapter's
        // shared listener.
        BaseViewHolder holder = null;
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend_title_layout, parent, false);
                holder = new TitleViewHolder(view, mListener);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend_layout, parent, false);
                holder = new ApplyViewHolder(view, mListener);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_people_layout, parent, false);
                holder = new PeopleViewHolder(view, mListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
        holder.bind(getItem(position), position);
    }

    private class TitleViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private TextView new_friend_title_view, new_friend_more_view;
        /**
         * Stores the group id of the row bound last, so onClick can tell which section's title was
         * tapped.
         */
        private String mGroupId;

        TitleViewHolder(View view, SimpleViewListener listener) {
            super(view, listener);
            new_friend_title_view = view.findViewById(R.id.new_friend_title_view);
            new_friend_more_view = view.findViewById(R.id.new_friend_more_view);
            new_friend_more_view.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData data, int position) {
            mGroupId = data.getGroupId();

            // Only the "request" section shows the more link and the new-friend title. Every other
            // group id gets the recommendation title with the link hidden.
            if (StringUtils.equals(data.getGroupId(), "request")) {
                new_friend_more_view.setVisibility(View.VISIBLE);
                new_friend_title_view.setText(R.string.new_friend_title);
            } else {
                new_friend_more_view.setVisibility(View.GONE);
                new_friend_title_view.setText(R.string.recommend_friend_title);
            }
        }

        @Override
        public void onClick(View v) {
            // Action 4 is sent only for the request section, which is the only case where the more
            // link is visible.
            if (StringUtils.equals(mGroupId, "request")) {
                onViewAction(4);
            }
        }
    }

    private class ApplyViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener, View
            .OnLongClickListener {

        private ImageView icon_iv;
        private TextView name_tv;
        private TextView desc_tv, accept_tv;
        private TextView state_tv;

        ApplyViewHolder(View itemView, SimpleViewListener listener) {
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
        public void bind(ViewData data, int position) {
            Apply apply = (Apply) data.getData();
            // When the requester is not in the user cache, the row shows the default avatar and
            // default nickname.
            UserObject userObject = Cache.getUserRepository().get(apply.getFid());
            if (userObject != null) {
                ImageLoader.loadNormal(mContext, userObject.getAvatarUrl(), icon_iv);
                name_tv.setText(Users.getName(userObject));
            } else {
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }

            // A null or empty request message is replaced by the default apply text.
            if(StringUtils.isNullOrEmpty(apply.getContent())){
                desc_tv.setText(R.string.default_apply_content);
            } else {
                desc_tv.setText(apply.getContent());
            }

            // The stored time is rounded to a whole number and compared with the current time in
            // seconds, so it works as an expiry in epoch seconds. For example, a time of 1000 with
            // the clock at 1001 seconds shows overdue whatever the state.
            long time = Math.round(apply.getTime());
            if ((System.currentTimeMillis() / 1000) > time) {
                //已过期
                accept_tv.setVisibility(View.GONE);
                state_tv.setVisibility(View.VISIBLE);
                state_tv.setText(R.string.overdue);
            } else {
                // State 1 shows the accept button, 2 shows added, -2 shows overdue, and -1 or 0
                // hide both views. Any other state leaves both views as an earlier binding of this
                // recycled holder set them.
                switch(apply.getState()) {
                    case 1:
                        accept_tv.setVisibility(View.VISIBLE);
                        state_tv.setVisibility(View.GONE);
                        accept_tv.setText(R.string.accept);
                        break;
                    case 2:
                        accept_tv.setVisibility(View.GONE);
                        state_tv.setVisibility(View.VISIBLE);
                        state_tv.setText(R.string.added);
                        break;
                    case -2:
                        accept_tv.setVisibility(View.GONE);
                        state_tv.setVisibility(View.VISIBLE);
                        state_tv.setText(R.string.overdue);
                        break;
                    case -1:
                    case 0:
                        accept_tv.setVisibility(View.GONE);
                        state_tv.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Both targets read the row again at click time and ignore the click when the adapter
            // position is negative. Accept sends action 2 with the whole Apply, and the avatar
            // sends action 1 with the requester's id.
            if (v.getId() == R.id.new_friend_accept_tv) {
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    onViewAction(2, (Apply) getItem(pos).getData());
                }
            } else if (v.getId() == R.id.new_friend_icon_iv) {
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    Apply apply = (Apply) getItem(pos).getData();
                    onViewAction(1, apply.getFid());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A negative position returns false, so the long press is not consumed. Otherwise
            // action 3 carries the requester's id, and returning true marks the event as handled.
            int pos = getAdapterPosition();
            if (pos < 0) {
                return false;
            }
            Apply apply = (Apply) getItem(pos).getData();
            onViewAction(3, apply.getFid());
            return true;
        }
    }

    private class PeopleViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private ImageView people_item_icon_iv;
        private TextView people_item_name_tv, people_item_from_tv, people_item_add_tv;

        PeopleViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);
            people_item_icon_iv = itemView.findViewById(R.id.people_item_icon_iv);
            people_item_name_tv = itemView.findViewById(R.id.people_item_name_tv);
            people_item_from_tv = itemView.findViewById(R.id.people_item_from_tv);
            people_item_add_tv = itemView.findViewById(R.id.people_item_add_tv);

            people_item_icon_iv.setOnClickListener(this);
            people_item_add_tv.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData data, int position) {
            SelectedUserData userData = (SelectedUserData) data.getData();
            // Uses the same cache lookup and default avatar and name fallback as request rows.
            UserObject userObject = Cache.getUserRepository().get(userData.getUid());
            if (userObject != null) {
                ImageLoader.loadNormal(mContext, userObject.getAvatarUrl(), people_item_icon_iv);
                people_item_name_tv.setText(Users.getName(userObject));
            } else {
                ImageLoader.loadDefaultAvatar(mContext, people_item_icon_iv);
                people_item_name_tv.setText(R.string.default_nick_name);
            }

            setFromType(userData.getType(), userData.getCount());
        }

        /**
         * Type 1 puts the mutual friend count into its text. A type other than 1, 2 or 3 leaves
         * the text from an earlier binding in place.
         */
        private void setFromType(int type, int count) {
            //共同好友(1),通讯录好友(2)，Facebook好友(3)
            switch (type) {
                case 1:
                    String text = StringUtils.format(R.string.mutual_friend, count);
                    people_item_from_tv.setText(text);
                    break;
                case 2:
                    people_item_from_tv.setText(R.string.address_book_friend);
                    break;
                case 3:
                    people_item_from_tv.setText(R.string.face_book_friend);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Rows without a known position are ignored. Add sends action 5 with the user's id
            // and, as the greeting value, their nickname from Users.getNickName. The avatar sends
            // action 1 with the id, the same code request rows use for avatar taps.
            int pos = getAdapterPosition();
            if (pos < 0) {
                return;
            }
            SelectedUserData userData = (SelectedUserData) getItem(pos).getData();
            if (v.getId() == R.id.people_item_add_tv) {
                String greet = Users.getNickName(userData.getUid());
                onViewAction(5, userData.getUid(), greet);
            } else if (v.getId() == R.id.people_item_icon_iv) {
                onViewAction(1, userData.getUid());
            }
        }
    }
}
