package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift sheet: the gifts of the item catalogue (type 1, subclass 2), the seated users as targets,
 * the balance and the send and recharge buttons. One gift is sent at a time.
 */
public class VoiceRoomGiftWindow extends VoiceRoomWindow implements View.OnClickListener {

    private TextView mDiamondView;
    private TextView mGoldView;

    private List<Item> mGiftList = new ArrayList<>();
    private List<Integer> mTargetList = new ArrayList<>();
    private GiftAdapter mGiftAdapter = new GiftAdapter();
    private TargetAdapter mTargetAdapter = new TargetAdapter();

    private int mGiftId;
    private int mTarget;

    private WindowListener mListener;

    public VoiceRoomGiftWindow(Context context) {
        super(context, R.layout.window_voice_room_gift_layout);
        mDiamondView = findView(R.id.voice_room_gift_window_diamond_tv);
        mGoldView = findView(R.id.voice_room_gift_window_gold_tv);
        RecyclerView targetView = findView(R.id.voice_room_gift_window_target_rv);
        targetView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        targetView.setAdapter(mTargetAdapter);
        RecyclerView giftView = findView(R.id.voice_room_gift_window_gift_rv);
        giftView.setLayoutManager(new GridLayoutManager(context, 4));
        giftView.setAdapter(mGiftAdapter);
        findView(R.id.voice_room_gift_window_send_btn).setOnClickListener(this);
        findView(R.id.voice_room_gift_window_recharge_btn).setOnClickListener(this);
    }

    public void setListener(WindowListener listener) {
        mListener = listener;
    }

    public void setSendTarget(int uid) {
        mTarget = uid;
        updateTargetAdapter();
    }

    /**
     * Reloads the catalogue and the balance; the first gift is picked when none is.
     */
    public void updateInfo() {
        mGiftList.clear();
        List<Item> items = ItemDBManager.getInstance().getList(1, 2);
        if (items != null) {
            mGiftList.addAll(items);
        }
        if (mGiftId == 0 && !mGiftList.isEmpty()) {
            mGiftId = mGiftList.get(0).getIid();
        }
        mGiftAdapter.notifyDataSetChanged();
        mDiamondView.setText(String.valueOf(AppData.getDiamond()));
        mGoldView.setText(String.valueOf(AppData.getGold()));
        updateTargetAdapter();
    }

    /**
     * Targets are the seated users but me; a target who left the seats is dropped.
     */
    public void updateTargetAdapter() {
        mTargetList.clear();
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            mTargetList.addAll(liveRoom.getInSeatList(false));
        }
        if (mTarget > 0 && !mTargetList.contains(mTarget)) {
            mTargetList.add(0, mTarget);
        }
        mTargetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.voice_room_gift_window_send_btn) {
            mListener.onSendButtonClick(mTarget, mGiftId, 1);
        } else if (v.getId() == R.id.voice_room_gift_window_recharge_btn) {
            mListener.onRechargeButtonClick();
        }
    }

    public interface WindowListener {

        void onSendButtonClick(int uid, int giftId, int count);

        void onRechargeButtonClick();
    }

    private class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder> {

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voice_room_gift_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            holder.bind(mGiftList.get(position));
        }

        @Override
        public int getItemCount() {
            return mGiftList.size();
        }
    }

    private class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIconView;
        private ImageView mPriceIconView;
        private TextView mPriceView;

        GiftViewHolder(View view) {
            super(view);
            mIconView = view.findViewById(R.id.voice_room_gift_icon_iv);
            mPriceIconView = view.findViewById(R.id.voice_room_gift_price_iv);
            mPriceView = view.findViewById(R.id.voice_room_gift_price_tv);
            view.setOnClickListener(this);
        }

        void bind(Item item) {
            itemView.setSelected(item.getIid() == mGiftId);
            ImageLoader.load(getContext(), item.getIcon("icon1"), "_256x256", mIconView);
            HulaTools.setItemPrice(mPriceIconView, mPriceView, item.getPrice());
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0) {
                mGiftId = mGiftList.get(position).getIid();
                mGiftAdapter.notifyDataSetChanged();
            }
        }
    }

    private class TargetAdapter extends RecyclerView.Adapter<TargetViewHolder> {

        @Override
        public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TargetViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voice_room_gift_target_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(TargetViewHolder holder, int position) {
            holder.bind(mTargetList.get(position));
        }

        @Override
        public int getItemCount() {
            return mTargetList.size();
        }
    }

    private class TargetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mNameView;
        private int mUid;

        TargetViewHolder(View view) {
            super(view);
            mAvatarView = view.findViewById(R.id.voice_room_gift_target_avatar_iv);
            mNameView = view.findViewById(R.id.voice_room_gift_target_name_tv);
            view.setOnClickListener(this);
        }

        void bind(int uid) {
            mUid = uid;
            itemView.setSelected(uid == mTarget);
            UserObject user = Cache.getUserRepository().get(uid);
            if (user != null) {
                ImageLoader.loadSmall(getContext(), user.getAvatarUrl(), mAvatarView);
            } else {
                ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
                Cache.getUserRepository().update(uid);
            }
            mNameView.setText(Users.getName(uid));
        }

        @Override
        public void onClick(View v) {
            mTarget = mUid;
            mTargetAdapter.notifyDataSetChanged();
        }
    }
}
