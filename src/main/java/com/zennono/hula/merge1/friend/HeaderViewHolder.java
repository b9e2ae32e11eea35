/*
 * Renders the contact list's header row. It has a new-request section that shows the new-friends
 * image and text when there are no requests, a detail row for a single request, or a horizontal
 * list for several. It also has fixed entries for new friends, chat groups, following, followers
 * and nearby users. The constructor sends every entry's click to this holder and sets up the
 * horizontal request list with its own adapter. bind reads a HeaderItem and redraws only when its
 * changed flag is set; onClick turns each tapped view into a numeric action passed to
 * onViewAction.
 */
package com.zennono.hula.merge1.friend;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.contact.adapter.ApplyAdapter;
import com.zennono.hula.contact.data.ApplyItem;
import com.zennono.hula.contact.data.HeaderItem;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.merge1.R;

import java.util.List;

public class HeaderViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

    private View mNewApplyView;

    private LinearLayout mApplyTipView;
    private RecyclerView mApplyListView;

    private TextView mApplyPointView;
    private ImageView mApplyIconView;
    private TextView mApplyNameView;
    private TextView mApplyDescView;

    private ImageView mFriendImageView;
    private TextView mFriendTextView;

    /**
     * Adapter for the horizontal request list. It is built with this holder as its second
     * argument, and bind hands it the header's request list in every case.
     */
    private ApplyAdapter mApplyAdapter;

    public HeaderViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mNewApplyView = itemView.findViewById(R.id.contact_new_apply_view);
        mApplyTipView = itemView.findViewById(R.id.contact_new_apply_tip_view);
        mApplyListView = itemView.findViewById(R.id.contact_new_apply_list_rv);
        mApplyPointView = itemView.findViewById(R.id.contact_new_red_point_tv);
        mApplyIconView = itemView.findViewById(R.id.contact_new_apply_icon_iv);
        mApplyNameView = itemView.findViewById(R.id.contact_new_apply_name_tv);
        mApplyDescView = itemView.findViewById(R.id.contact_new_apply_desc_tv);
        mNewApplyView.setOnClickListener(this);

        mFriendImageView = itemView.findViewById(R.id.contact_new_friends_iv);
        mFriendTextView = itemView.findViewById(R.id.contact_new_friends_tv);
        itemView.findViewById(R.id.contact_new_friends_view).setOnClickListener(this);

        itemView.findViewById(R.id.contact_chat_group_view).setOnClickListener(this);
        itemView.findViewById(R.id.contact_following_view).setOnClickListener(this);
        itemView.findViewById(R.id.contact_followers_view).setOnClickListener(this);
        itemView.findViewById(R.id.contact_nearby_user_view).setOnClickListener(this);

        mApplyAdapter = new ApplyAdapter(getContext(), this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // A gap of 6 dp, converted to pixels for the current screen, separates the horizontal
        // request items.
        mApplyListView.addItemDecoration(new SpacingDecoration(ScreenUtils.dipToPx(getContext(), 6f), 0));
        mApplyListView.setHasFixedSize(true);
        mApplyListView.setLayoutManager(manager);
        mApplyListView.setAdapter(mApplyAdapter);
    }

    @Override
    public void bind(ViewData dataSource, int position) {
        HeaderItem data = (HeaderItem) dataSource.getData();
        // The flag gates the whole redraw, so binding the same header again does nothing. It is
        // cleared before updating, so the next redraw happens only after the flag is set again.
        if (data.isChanged()) {
            data.setChanged(false);
            List<ApplyItem> list = data.getApplyList();
            // The adapter gets the list in every branch, including null or empty, but only the
            // multi-item branch calls notifyDataSetChanged.
            mApplyAdapter.updateList(list);
            // With no requests, the new-friends image and text come back and the apply section is
            // hidden; the tip and list views keep whatever visibility they had.
            if (list == null || list.isEmpty()) {
                mFriendImageView.setVisibility(View.VISIBLE);
                mFriendTextView.setVisibility(View.VISIBLE);
                mNewApplyView.setVisibility(View.GONE);
            } else if (list.size() == 1) {
                mFriendImageView.setVisibility(View.GONE);
                mFriendTextView.setVisibility(View.GONE);
                mNewApplyView.setVisibility(View.VISIBLE);
                mApplyListView.setVisibility(View.GONE);
                mApplyTipView.setVisibility(View.VISIBLE);
                mApplyPointView.setText("1");
                setApplyItem(list.get(0));
            } else {
                mFriendImageView.setVisibility(View.GONE);
                mFriendTextView.setVisibility(View.GONE);
                mNewApplyView.setVisibility(View.VISIBLE);
                mApplyListView.setVisibility(View.VISIBLE);
                mApplyTipView.setVisibility(View.GONE);
                int size = list.size();
                // Counts above 99 show the more_num string instead of a number: 150 requests show
                // that string, while 42 show "42".
                String countText = size > 99 ? getContext().getString(R.string.more_num) : String.valueOf(size);
                mApplyPointView.setText(countText);
                mApplyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the single-request row: the avatar comes from the item, and the name and message are
     * looked up by the requester's fid.
     */
    private void setApplyItem(ApplyItem item) {
        ImageLoader.loadNormal(getContext(), item.getAvatar(), mApplyIconView);
        mApplyNameView.setText(getName(item.getFid()));
        mApplyDescView.setText(getContent(item.getFid()));
    }

    private String getContent(int fid) {
        // The message is stored per current user and requester; when StringUtils reports it empty,
        // the default_apply_content string is shown instead.
        String content = ApplyDBManager.getInstance().getContent(AppData.getUid(), fid);
        return StringUtils.isEmpty(content) ? getContext().getString(R.string.default_apply_content) : content;
    }

    private String getName(int fid) {
        return Users.getName(fid);
    }

    @Override
    public void onClick(View v) {
        // The apply section and the new-friends entry both map to action 2; chat groups,
        // following, followers and nearby users map to 3 through 6 in that order.
        int id = v.getId();
        // This id is not wired in the constructor, so it is reached only through a view elsewhere
        // that was given this holder as its listener; it triggers the same action 2.
        if (id == R.id.item_new_apply_iv) {
            onViewAction(2);
        } else if (id == R.id.contact_new_apply_view) {
            onViewAction(2);
        } else if (id == R.id.contact_new_friends_view) {
            onViewAction(2);
        } else if (id == R.id.contact_chat_group_view) {
            onViewAction(3);
        } else if (id == R.id.contact_following_view) {
            onViewAction(4);
        } else if (id == R.id.contact_followers_view) {
            onViewAction(5);
        } else if (id == R.id.contact_nearby_user_view) {
            onViewAction(6);
        }
    }
}
