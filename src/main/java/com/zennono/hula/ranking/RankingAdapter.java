/*
 * Binds a list of ranking entries to RecyclerView rows, showing either rooms or users in one of
 * two visual styles. The constructor's type and subclass values are fixed per adapter, and
 * getItemViewType uses them plus the row position to pick a view type. onCreateViewHolder maps
 * that type to a layout and one of six inner holders. Each holder looks up the room or user for
 * its entry in the Cache repositories when it binds, and falls back to a placeholder when the
 * lookup returns null. Every holder forwards row clicks to the shared listener with the row's
 * adapter position.
 */
package com.zennono.hula.ranking;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<BaseViewHolder<RankingItemData>> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder: 1 to 3 are
     * the room variants and 4 to 6 are the matching user variants, in the order header, item,
     * cell.
     */
    private static final int TYPE_ROOM_HEADER = 1;
    private static final int TYPE_ROOM_ITEM = 2;
    private static final int TYPE_ROOM_CELL = 3;
    private static final int TYPE_USER_HEADER = 4;
    private static final int TYPE_USER_ITEM = 5;
    private static final int TYPE_USER_CELL = 6;

    /**
     * Selects the data kind for every row: the value 1 shows rooms, and any other value shows
     * users.
     */
    private int mType;
    /**
     * Selects the row style: the value 1 uses the cell layout for every row with no header, and
     * any other value uses a header at position 0 followed by item rows.
     */
    private int mSubclass;
    private Context mContext;
    private SimpleOnItemClickListener mListener;
    /**
     * Backing list owned by the adapter; it is created once in the constructor and never set to
     * null, and updateList only replaces its contents.
     */
    private List<RankingItemData> mDataList;

    RankingAdapter(Context context, SimpleOnItemClickListener listener, int type, int subclass) {
        this.mContext = context;
        this.mListener = listener;
        this.mType = type;
        this.mSubclass = subclass;
        mDataList = new ArrayList<>();

    }

    /**
     * Replaces the rows with a copy of the given entries; only the backing list changes here, so
     * the displayed rows follow whenever the RecyclerView next asks for the count and binds.
     */
    public void updateList(List<RankingItemData> items) {
        mDataList.clear();
        // A null or empty argument leaves the adapter with zero rows rather than keeping the old
        // entries, because the clear above has already run.
        if (items == null || items.isEmpty()) {
            return;
        }
        mDataList.addAll(items);
    }

    @Override
    public BaseViewHolder<RankingItemData> onCreateViewHolder(final ViewGroup viewGroup, int i) {

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        BaseViewHolder<RankingItemData> holder = null;

        // Room and user variants of the same style share a layout file and differ only in the
        // holder class; headers and items use the two style1 layouts, and cells use the style2
        // layout.
        switch (i) {

            case TYPE_ROOM_HEADER: {
                View view = inflater.inflate(
                        R.layout.item_ranking_style1_header_layout, viewGroup, false);
                holder = new RankingRoomHeaderViewHolder(view);
                break;
            }

            case TYPE_ROOM_ITEM: {
                View view = inflater.inflate(
                        R.layout.item_ranking_style1_layout, viewGroup, false);
                holder = new RankingRoomItemViewHolder(view);
                break;
            }

            case TYPE_ROOM_CELL: {
                View view = inflater.inflate(
                        R.layout.item_ranking_style2_layout, viewGroup, false);
                holder = new RankingRoomCellViewHolder(view);
                break;
            }

            case TYPE_USER_HEADER: {
                View view = inflater.inflate(
                        R.layout.item_ranking_style1_header_layout, viewGroup, false);
                holder = new RankingUserHeaderViewHolder(view);
                break;
            }

            case TYPE_USER_ITEM: {
                View view = inflater.inflate(
                        R.layout.item_ranking_style1_layout, viewGroup, false);
                holder = new RankingUserItemViewHolder(view);
                break;
            }

            case TYPE_USER_CELL: {
                View view = inflater.inflate(
                        R.layout.item_ranking_style2_layout, viewGroup, false);
                holder = new RankingUserCellViewHolder(view);
                break;
            }

            default: {
                View view = inflater.inflate(
                        R.layout.item_ranking_style2_layout, viewGroup, false);
                holder = new RankingUserCellViewHolder(view);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<RankingItemData> holder, int i) {
        // The position is passed on as well, but each holder's bind reads only the entry's own
        // fields.
        holder.bind(getItem(i), i);
    }

    /**
     * Position must lie in 0 to getItemCount() - 1; List.get throws IndexOutOfBoundsException
     * otherwise.
     */
    public RankingItemData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // Example: mType 2, mSubclass 0, position 3 gives TYPE_USER_ITEM; with mType 1 and
        // mSubclass 1, every position gives TYPE_ROOM_CELL.
        if (mType == 1) {

            // The cell style has no header, so the check runs before the position test and
            // position 0 is a cell too.
            if (mSubclass == 1) {
                return TYPE_ROOM_CELL;
            }

            if (position == 0) {
                return TYPE_ROOM_HEADER;
            } else {
                return TYPE_ROOM_ITEM;
            }

        } else {

            if (mSubclass == 1) {
                return TYPE_USER_CELL;
            }

            if (position == 0) {
                return TYPE_USER_HEADER;
            } else {
                return TYPE_USER_ITEM;
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Header row for the user ranking, bound from the first entry: its score, avatar, name, gender
     * and VIP medal.
     */
    private class RankingUserHeaderViewHolder extends BaseViewHolder<RankingItemData>
            implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;
        private TextView mCharmView;

        RankingUserHeaderViewHolder(View view) {
            super(view);
            mAvatarView = (ImageView) view.findViewById(R.id.ranking_item_avatar_tv);
            mNameView = (TextView) view.findViewById(R.id.ranking_item_name_tv);
            mGenderView = (ImageView) view.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = (ImageView) view.findViewById(R.id.ranking_item_medal_iv);
            mCharmView = (TextView) view.findViewById(R.id.ranking_item_charm_tv);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData result, int position) {

            // The hits count is shown first and doesn't depend on the user lookup, so it appears
            // even when the user isn't cached.
            mCharmView.setText(NumUtils.getNumber(result.getHits()));

            // The entry carries only a user id; name, avatar, sex and VIP level come from the
            // cached UserObject, which may be null.
            UserObject userObject = Cache.getUserRepository().get(result.getUid());
            if (userObject != null) {
                ImageLoader.loadNormal(mContext, userObject.getAvatarUrl(), mAvatarView);
                mNameView.setText(Users.getName(userObject));
                HulaTools.setUserVipMedal(mMedalView, userObject.getVip());
                HulaTools.setUserGenderImage2(mGenderView, userObject.getSex());
                // INVISIBLE keeps the medal's space in the layout so the row's alignment stays the
                // same whether or not the user has VIP.
                mMedalView.setVisibility(userObject.getVip() > 0 ? View.VISIBLE : View.INVISIBLE);

            } else {
                // Every view the found-user branch fills is reset here, so a recycled holder
                // doesn't keep the previous user's avatar, name, gender or medal.
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mGenderView.setVisibility(View.GONE);
                mMedalView.setVisibility(View.GONE);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View view) {
            // The listener receives the holder's current adapter position, which RecyclerView
            // reports as NO_POSITION while the row is being removed or laid out.
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Regular user row in the header style, showing a rank badge, avatar, name, gender, VIP medal
     * and score.
     */
    private class RankingUserItemViewHolder extends BaseViewHolder<RankingItemData>
            implements View.OnClickListener {

        private RoundedImageView mAvatarView;
        private ImageView mRankMarkView;
        private ImageView mRankTopView;
        private TextView mRankTextView;
        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;
        private TextView mCharmView;

        RankingUserItemViewHolder(View view) {
            super(view);
            mAvatarView = (RoundedImageView) view.findViewById(R.id.ranking_item_avatar_iv);
            mRankMarkView = (ImageView) view.findViewById(R.id.ranking_item_rank_mark_iv);
            mRankTopView = (ImageView) view.findViewById(R.id.ranking_item_rank_title_iv);
            mRankTextView = (TextView) view.findViewById(R.id.ranking_item_rank_title_tv);
            mNameView = (TextView) view.findViewById(R.id.ranking_item_name_tv);
            mGenderView = (ImageView) view.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = (ImageView) view.findViewById(R.id.ranking_item_medal_iv);
            mCharmView = (TextView) view.findViewById(R.id.ranking_item_charm_tv);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData result, int position) {

            // Hands the avatar and all three rank views to RankingViews together with the entry's
            // rank, so the rank decoration is set in one place shared with the room item holder.
            RankingViews.setRanking2(mAvatarView, mRankMarkView, mRankTopView,
                    mRankTextView, result.getRank());

            mCharmView.setText(NumUtils.getNumber(result.getHits()));

            // Same null-tolerant user lookup as in the header holder, keyed by the entry's uid.
            UserObject user = Cache.getUserRepository().get(result.getUid());

            if (user != null) {
                ImageLoader.loadNormal(mContext, user.getAvatarUrl(), mAvatarView);
                mNameView.setText(Users.getName(user));
                HulaTools.setUserVipMedal(mMedalView, user.getVip());
                HulaTools.setUserGenderImage2(mGenderView, user.getSex());
                // Medal visibility is set after setUserVipMedal, so the VIP check here decides
                // whether the medal shows.
                mMedalView.setVisibility(user.getVip() > 0 ? View.VISIBLE : View.INVISIBLE);

            } else {
                // Resets each field the found-user branch sets, so a recycled row shows a
                // placeholder and no stale user data.
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mGenderView.setVisibility(View.GONE);
                mMedalView.setVisibility(View.GONE);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * User row in the cell style, used for every position when mSubclass is 1; it shows a rank
     * number instead of a score.
     */
    private class RankingUserCellViewHolder extends BaseViewHolder<RankingItemData>
            implements View.OnClickListener {

        private TextView mRankTextView;
        private ImageView mAvatarView;
        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;

        RankingUserCellViewHolder(View view) {
            super(view);
            mRankTextView = (TextView) view.findViewById(R.id.ranking_item_rank_tv);
            mAvatarView = (ImageView) view.findViewById(R.id.ranking_item_avatar_iv);
            mNameView = (TextView) view.findViewById(R.id.ranking_item_name_tv);
            mGenderView = (ImageView) view.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = (ImageView) view.findViewById(R.id.ranking_item_medal_iv);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData result, int position) {
            // The rank number is formatted through the ranking_number string resource.
            mRankTextView.setText(StringUtils.format(
                    R.string.ranking_number, result.getRank()));

            UserObject userObject = Cache.getUserRepository().get(result.getUid());
            if (userObject != null) {

                // The size suffix grows with placement: rank 1 passes "_1024x1024", ranks 2 and 3
                // pass "_512x512", and rank 4 or any other value passes "_256x256".
                switch (result.getRank()) {
                    case 1: {
                        ImageLoader.loadRankingUser(mContext, userObject.getAvatarUrl(),
                                "_1024x1024", mAvatarView);
                        break;
                    }

                    case 2: {
                        ImageLoader.loadRankingUser(mContext, userObject.getAvatarUrl(),
                                "_512x512", mAvatarView);
                        break;
                    }

                    case 3: {
                        ImageLoader.loadRankingUser(mContext, userObject.getAvatarUrl(),
                                "_512x512", mAvatarView);
                        break;
                    }

                    default: {
                        ImageLoader.loadRankingUser(mContext, userObject.getAvatarUrl(),
                                "_256x256", mAvatarView);
                        break;
                    }
                }

                mNameView.setText(Users.getName(userObject));
                HulaTools.setUserGenderImage2(mGenderView, userObject.getSex());
                HulaTools.setUserVipMedal(mMedalView, userObject.getVip());
                // Unlike the item rows, GONE lets the cell layout close up the medal's space when
                // the user has no VIP.
                mMedalView.setVisibility(userObject.getVip() > 0 ? View.VISIBLE : View.GONE);

            } else {
                // Without a cached user the cell still shows its rank number, set above, but
                // clears the avatar, name, gender and medal.
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mGenderView.setVisibility(View.GONE);
                mMedalView.setVisibility(View.GONE);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Header row for the room ranking; rooms have no gender or VIP, so those views stay hidden.
     */
    private class RankingRoomHeaderViewHolder extends BaseViewHolder<RankingItemData>
            implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;
        private TextView mCharmView;

        RankingRoomHeaderViewHolder(View view) {
            super(view);
            mAvatarView = (ImageView) view.findViewById(R.id.ranking_item_avatar_tv);
            mNameView = (TextView) view.findViewById(R.id.ranking_item_name_tv);
            mGenderView = (ImageView) view.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = (ImageView) view.findViewById(R.id.ranking_item_medal_iv);
            mCharmView = (TextView) view.findViewById(R.id.ranking_item_charm_tv);
            // Hidden once here because bind never touches these two views, so they stay hidden for
            // the life of the holder and across recycling.
            mMedalView.setVisibility(View.GONE);
            mGenderView.setVisibility(View.GONE);
            view.setOnClickListener(this);

        }

        @Override
        public void bind(RankingItemData result, int position) {

            mCharmView.setText(NumUtils.getNumber(result.getHits()));

            // Room rows are keyed by the entry's rid and read from the room repository; a null
            // room falls back to a placeholder icon and an empty title.
            RoomObject room = Cache.getRoomRepository().get(result.getRid());
            if (room != null) {
                ImageLoader.loadNormal(mContext, room.getIcon(), mAvatarView);
                mNameView.setText(room.getTitle());
            } else {
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Regular room row in the header style: rank badge, room icon, title and score.
     */
    private class RankingRoomItemViewHolder extends BaseViewHolder<RankingItemData>
            implements View.OnClickListener {

        private RoundedImageView mAvatarView;
        private ImageView mRankMarkView;
        private ImageView mRankTopView;
        private TextView mRankTextView;
        private TextView mNameView;
        private ImageView mGenderView;
        private ImageView mMedalView;
        private TextView mCharmView;

        RankingRoomItemViewHolder(View view) {
            super(view);
            mAvatarView = (RoundedImageView) view.findViewById(R.id.ranking_item_avatar_iv);
            mRankMarkView = (ImageView) view.findViewById(R.id.ranking_item_rank_mark_iv);
            mRankTopView = (ImageView) view.findViewById(R.id.ranking_item_rank_title_iv);
            mRankTextView = (TextView) view.findViewById(R.id.ranking_item_rank_title_tv);
            mNameView = (TextView) view.findViewById(R.id.ranking_item_name_tv);
            mGenderView = (ImageView) view.findViewById(R.id.ranking_item_gender_iv);
            mMedalView = (ImageView) view.findViewById(R.id.ranking_item_medal_iv);
            mCharmView = (TextView) view.findViewById(R.id.ranking_item_charm_tv);
            // Hidden once at creation because bind never touches gender or medal for rooms.
            mGenderView.setVisibility(View.GONE);
            mMedalView.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData result, int position) {

            // The icon and title come from the cached RoomObject; a null room leaves the
            // placeholder and an empty name.
            RoomObject room = Cache.getRoomRepository().get(result.getRid());
            if (room != null) {
                ImageLoader.loadNormal(mContext, room.getIcon(), mAvatarView);
                mNameView.setText(room.getTitle());
            } else {
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mNameView.setText("");
            }

            // Same rank decoration call as in the user item holder, made with the room row's views
            // and the entry's rank.
            RankingViews.setRanking2(mAvatarView, mRankMarkView, mRankTopView,
                    mRankTextView, result.getRank());

            mCharmView.setText(NumUtils.getNumber(result.getHits()));
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Room row in the cell style, used for every position when mType is 1 and mSubclass is 1.
     */
    private class RankingRoomCellViewHolder extends BaseViewHolder<RankingItemData>
            implements View.OnClickListener {

        private TextView mRankTextView;
        private ImageView mAvatarView;
        private TextView mNameView;
        private ImageView mMedalView;
        private ImageView mGenderView;

        RankingRoomCellViewHolder(View view) {
            super(view);
            mRankTextView = (TextView) view.findViewById(R.id.ranking_item_rank_tv);
            mAvatarView = (ImageView) view.findViewById(R.id.ranking_item_avatar_iv);
            mNameView = (TextView) view.findViewById(R.id.ranking_item_name_tv);
            mMedalView = (ImageView) view.findViewById(R.id.ranking_item_medal_iv);
            mGenderView = (ImageView) view.findViewById(R.id.ranking_item_gender_iv);
            // Gender and medal don't apply to rooms and are never changed in bind, so hiding them
            // here is enough.
            mMedalView.setVisibility(View.GONE);
            mGenderView.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(RankingItemData result, int position) {
            mRankTextView.setText(StringUtils.format(
                    R.string.ranking_number, result.getRank()));

            RoomObject room = Cache.getRoomRepository().get(result.getRid());
            if (room != null) {


                // Picks the icon size suffix by placement: rank 1 uses "_1024x1024", ranks 2 and 3
                // use "_512x512", and any other rank uses "_256x256".
                switch (result.getRank()) {
                    case 1: {
                        ImageLoader.loadRankingRoom(mContext, room.getIcon(),
                                "_1024x1024", mAvatarView);
                        break;
                    }

                    case 2: {
                        ImageLoader.loadRankingRoom(mContext, room.getIcon(),
                                "_512x512", mAvatarView);
                        break;
                    }

                    case 3: {
                        ImageLoader.loadRankingRoom(mContext, room.getIcon(),
                                "_512x512", mAvatarView);
                        break;
                    }

                    default: {
                        ImageLoader.loadRankingRoom(mContext, room.getIcon(),
                                "_256x256", mAvatarView);
                        break;
                    }
                }

                mNameView.setText(room.getTitle());
            } else {
                // Clears the icon and title when the room isn't cached, while the rank number set
                // above stays visible.
                ImageLoader.loadPlaceHolder(mContext, mAvatarView);
                mNameView.setText("");
            }

        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
