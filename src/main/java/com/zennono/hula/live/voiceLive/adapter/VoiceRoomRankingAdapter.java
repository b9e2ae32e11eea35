package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.live.R;

import java.util.List;

/**
 * One contribution ranking of the room: rank, user and points, over the room's own list.
 */
public class VoiceRoomRankingAdapter extends RecyclerView.Adapter<VoiceRoomRankingAdapter.RankingViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mListener;
    private List<RankingItemData> mDataList;

    public VoiceRoomRankingAdapter(Context context, SimpleOnItemClickListener listener,
                                   List<RankingItemData> list, int hints, long time) {
        mContext = context;
        mListener = listener;
        mDataList = list;
    }

    public RankingItemData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankingViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_voice_room_ranking_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RankingViewHolder holder, int position) {
        RankingItemData item = getItem(position);
        holder.mRankView.setText(String.valueOf(item.getRank()));
        UserObject user = Cache.getUserRepository().get(item.getUid());
        if (user != null) {
            ImageLoader.loadSmall(mContext, user.getAvatarUrl(), holder.mAvatarView);
        } else {
            ImageLoader.loadDefaultAvatar(mContext, holder.mAvatarView);
        }
        holder.mNameView.setText(Users.getName(item.getUid()));
        holder.mHitsView.setText(NumUtils.getNumber(item.getHits()));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class RankingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mRankView;
        private ImageView mAvatarView;
        private TextView mNameView;
        private TextView mHitsView;

        RankingViewHolder(View view) {
            super(view);
            mRankView = view.findViewById(R.id.voice_room_ranking_rank_tv);
            mAvatarView = view.findViewById(R.id.voice_room_ranking_avatar_iv);
            mNameView = view.findViewById(R.id.voice_room_ranking_name_tv);
            mHitsView = view.findViewById(R.id.voice_room_ranking_hits_tv);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onItemClick(getAdapterPosition());
        }
    }
}
