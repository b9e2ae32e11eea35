/*
 * Shows nearby users, each with an avatar, a name and a distance. The avatar border colour is
 * taken from the gender value. The name and avatar come from the user cache, so a user who is not
 * cached yet shows a default avatar and blank text. A tap on a row reports its adapter position to
 * the SimpleOnItemClickListener.
 */
package com.zennono.hula.merge1.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.merge1.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PlayerBarAdapterV2 extends RecyclerView.Adapter<PlayerBarAdapterV2.PlayerViewHolder> {
    private List<NearbyUserData> mDataList = new ArrayList<>();
    private SimpleOnItemClickListener mListener;

    public PlayerBarAdapterV2(SimpleOnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the contents without notifying the RecyclerView, so the caller has to refresh it. A
     * null or empty argument leaves the list empty.
     */
    public void updateList(List<NearbyUserData> objects) {
        mDataList.clear();

        if (objects != null && !objects.isEmpty()) {
            mDataList.addAll(objects);
        }
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_ranking_layout, parent, false);
        return new PlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public NearbyUserData getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Not static, so the click handler can reach the adapter's mListener.
     */
    class PlayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundedImageView mAvatarView;
        private TextView mNameView;
        private TextView mDisView;

        public PlayerViewHolder(View view) {
            super(view);

            mAvatarView = view.findViewById(R.id.item_player_icon_iv);
            mNameView = view.findViewById(R.id.item_player_name_tv);
            mDisView = view.findViewById(R.id.item_player_dis_tv);

            view.setOnClickListener(this);
        }

        public void bind(NearbyUserData data) {
            // Gender 1 gets the male colour, and every other value gets the female colour.
            if (data.getGender() == 1) {
                mAvatarView.setBorderColorId(R.color.colorNearbyMale);
            } else {
                mAvatarView.setBorderColorId(R.color.colorNearbyFemale);
            }

            // bind user object
            UserObject userObject = Cache.getUserRepository().get(data.getUid());
            // On a cache miss, every field is reset, so a recycled view does not keep showing the
            // previous user.
            if (userObject != null) {
                ImageLoader.loadMedium(itemView.getContext(), userObject.getAvatarUrl(), mAvatarView);
                mNameView.setText(Users.getName(userObject));

                // The clamp to 1.0 picks the branch and also stands in for an unknown distance
                // in the metre text.
                double dis = data.getDis() > 0 ? data.getDis() : 1.0;

                // Below 1000 the value is shown in whole metres, truncated toward zero. For
                // example, 250.7 becomes 250, and a distance of 0 or less shows as 1.
                if(dis < 1000){
                    int meters = Double.valueOf(dis).intValue();
                    mDisView.setText(StringUtils.format(R.string.within_meter, meters));
                } else {
                    // Uses the raw distance, rounded up to whole kilometres. For example, 1200
                    // gives ceil(1.2) = 2.0, which "#.0" prints as "2.0".
                    double kilometres = Math.ceil(data.getDis() / 1000);
                    DecimalFormat decimalFormat = new DecimalFormat("#.0");
                    String kilometresText = decimalFormat.format(kilometres);

                    mDisView.setText(StringUtils.format(R.string.within_kilometre, kilometresText));
                }



            } else {
                ImageLoader.loadDefaultAvatar(itemView.getContext(), mAvatarView);

                mNameView.setText("");
                mDisView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or laid out.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
