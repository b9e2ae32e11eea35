/*
 * Shows the current voice room's menu as a small dialog pinned to the top of the screen, with a
 * vertical list of icon-and-title rows. updateList asks VoiceLiveManager for the room, refills the
 * adapter from the user's role and the room's audio state, and then refreshes the list. Each row's
 * holder keeps the title string resource of its entry, and that resource doubles as the menu id.
 * Tapping a row closes the dialog and hands that id to the MenuItemListener given at construction.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomMenuWindow extends AppCompatDialog {

    private MenuItemListener mListener;

    private VoiceRoomMenuAdapter mAdapter;

    public VoiceRoomMenuWindow(Context context, MenuItemListener listener) {
        super(context, R.style.MenuWindow);
        mListener = listener;
        // 设置界面布局
        setContentView(R.layout.window_voice_room_menu_layout);

        // 初始化菜单列表
        RecyclerView menuList = (RecyclerView) findViewById(R.id.voice_room_menu_list_rv);
        // The adapter is created only inside this branch, so it exists only when the layout
        // contains the list view.
        if (menuList != null) {
            menuList.setLayoutManager(new LinearLayoutManager(getContext()));
            menuList.setItemAnimator(new DefaultItemAnimator());
            menuList.setHasFixedSize(true);
            mAdapter = new VoiceRoomMenuAdapter();
            menuList.setAdapter(mAdapter);
        }

        // 初始化窗口
        Window window = getWindow();
        if (window != null) {
            // The horizontal side is START when ApolloUtils.isRtl() is true and END otherwise,
            // combined with TOP.
            int gravity = Gravity.TOP;
            if (ApolloUtils.isRtl()) {
                gravity |= Gravity.START;
            } else {
                gravity |= Gravity.END;
            }
            window.setGravity(gravity);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is fixed at 168dp and height wraps the rows. With gravity set, x and y act as
            // offsets of 12dp and 50dp from the chosen edges; all three values are converted to
            // pixels by dipToPx.
            lp.width = ScreenUtils.dipToPx(getContext(), 168);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.x = ScreenUtils.dipToPx(getContext(), 12);
            lp.y = ScreenUtils.dipToPx(getContext(), 50);
            window.setAttributes(lp);
        }
    }

    /**
     * Rebuilds the entries from the current room, so call it before showing the menu. With no room
     * the list is cleared, shown empty, and nothing is added.
     */
    public void updateList() {
        // Clearing first means repeated calls rebuild the list instead of appending duplicate
        // rows.
        mAdapter.clearList();
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        if (room != null) {
            // Role 1 gets four entries (setting, member, themes, upgrade); any other role gets
            // only member.
            if (room.getSelfRole() == 1) {
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_setting, R.string.voice_room_menu_setting));
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_member, R.string.voice_room_menu_member));
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_themes, R.string.voice_room_menu_themes));
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_upgrade, R.string.voice_room_menu_upgrade));
            } else {
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_member, R.string.voice_room_menu_member));
            }
            // The sound entry offers the opposite of the current state. For example, role 1 with
            // audio enabled yields five rows ending in sound off, and another role with audio
            // disabled yields member then sound on.
            if (room.isDisableAudio()) {
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_sound_on, R.string.voice_room_menu_sound_on));
            } else {
                mAdapter.addItem(new VoiceRoomMenuItem(R.drawable.voice_room_menu_sound_off, R.string.voice_room_menu_sound_off));
            }
        }
        // clearList and addItem do not notify the RecyclerView, so this single full refresh is
        // what makes the changes visible.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the title string resource id of the tapped entry, which serves as the menu id.
     */
    public interface MenuItemListener {

        void onMenuItemClick(int menuId);

    }

    /**
     * Pairs a drawable resource for the icon with a string resource for the title.
     */
    class VoiceRoomMenuItem {

        public int mImageId;

        public int mTitleId;

        VoiceRoomMenuItem(int imageId, int titleId) {
            mImageId = imageId;
            mTitleId = titleId;
        }

    }

    /**
     * Holds the entries in an in-memory list; changes made through clearList and addItem must be
     * followed by a notify call from the caller.
     */
    class VoiceRoomMenuAdapter extends RecyclerView.Adapter<VoiceRoomMenuViewHolder> {

        List<VoiceRoomMenuItem> mList;

        VoiceRoomMenuAdapter() {
            mList = new ArrayList<>();
        }

        void clearList() {
            mList.clear();
        }

        void addItem(VoiceRoomMenuItem item) {
            mList.add(item);
        }

        @Override
        public VoiceRoomMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without attaching, because the RecyclerView adds the row itself.
            View itemView = inflater.inflate(R.layout.item_voice_room_menu_layout, parent, false);
            return new VoiceRoomMenuViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(VoiceRoomMenuViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        public VoiceRoomMenuItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

    }

    class VoiceRoomMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIconView;

        private TextView mTitleView;

        /**
         * Title string resource of the entry last bound to this row; it is reported on click.
         */
        private int mItemId;

        VoiceRoomMenuViewHolder(View itemView) {
            super(itemView);
            mIconView = (ImageView) itemView.findViewById(R.id.widget_popup_item_icon_iv);
            mTitleView = (TextView) itemView.findViewById(R.id.widget_popup_item_title_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(VoiceRoomMenuItem item) {
            mItemId = item.mTitleId;
            mIconView.setImageResource(item.mImageId);
            mTitleView.setText(item.mTitleId);
        }

        @Override
        public void onClick(View v) {
            // The dialog closes before the callback runs, so a tap always dismisses the menu even
            // when no listener is set.
            dismiss();
            if (mListener != null) {
                mListener.onMenuItemClick(mItemId);
            }
        }

    }

}
