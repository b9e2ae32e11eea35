/*
 * Base fragment for one ranking page. Subclasses supply the ranked entries, the hint and time
 * values passed to the adapter, and the value shown in the current user's own row. When the view
 * is created, the list and the self row are filled from those values. Cached user data is then
 * checked for the uid of each entry, and the list is redrawn when that check calls back. Tapping
 * an entry opens that user's home page, and tapping the self row opens the current user's home
 * page.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomRankingAdapter;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.List;

public abstract class VoiceRoomRankingFragment
        extends BaseFragment
        implements View.OnClickListener, SimpleOnItemClickListener {

    /*列表*/
    private VoiceRoomRankingAdapter mAdapter;

    /*视图*/
    private ImageView mAvatarView;
    private ImageView mMedalView;
    private TextView mNameView;
    private TextView mCharmView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView creates the adapter and finds the views that initSelfInfo
        // and checkUserList then use.
        setContentView(inflater, R.layout.fragment_voice_room_ranking_layout, container);
        initView();
        initSelfInfo();
        checkUserList();
        return getContentView();
    }

    private void initView() {
        View emptyView = findView(R.id.voice_room_ranking_empty_view);

        RecyclerView listView = findView(R.id.voice_room_ranking_list_view);
        listView.setHasFixedSize(true);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        // Subclass values are read once, when the view is created; any later change needs a new
        // adapter or an explicit refresh.
        mAdapter = new VoiceRoomRankingAdapter(getBaseActivity(), this,
                getRankingList(), getRankingHints(), getRankingTime());
        listView.setAdapter(mAdapter);

        mAvatarView = findView(R.id.voice_room_ranking_self_avatar_iv);
        mMedalView = findView(R.id.voice_room_ranking_self_medal_iv);
        mNameView = findView(R.id.voice_room_ranking_self_name_tv);
        mCharmView = findView(R.id.voice_room_ranking_self_charm_tv);

        View selfView = findView(R.id.voice_room_ranking_self_view);
        selfView.setOnClickListener(this);

        int count = mAdapter.getItemCount();
        // The empty view is decided only here, from the count at creation.
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    private void initSelfInfo() {
        UserObject userModel = AppData.getUserModel();
        // Without a user model, the avatar, medal and name are left as the layout has them, but
        // the charm value below is still set.
        if (userModel != null) {
            ImageLoader.loadNormal(getBaseActivity(), userModel.getAvatarUrl(), mAvatarView);
            VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, userModel.getVip());
            VoiceRoomViews.setVoiceRoomUserGender(mNameView, userModel.getSex(), 4);
            mNameView.setText(userModel.getNickName());
        }

        //魅力值
        mCharmView.setText(NumUtils.getNumber(getSelfHints()));
    }

    private void checkUserList() {
        // Passes the ranking list and a uid extractor to the user repository. The callback ignores
        // the success flag and redraws the rows, and it skips the redraw if the adapter is null.
        Cache.getUserRepository().checkList(success -> {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }, getRankingList(), RankingItemData::getUid);
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored; 118 is passed to the home page navigation together with
        // the entry's uid.
        if (position >= 0) {
            RankingItemData rankingData = mAdapter.getItem(position);
            Navigation.startHomePageActivity(getBaseActivity(),
                    118, rankingData.getUid());
        }
    }

    @Override
    public void onClick(View v) {
        //查看个人信息
        Navigation.startHomePageActivity(getBaseActivity(), 118, AppData.getUid());
    }

    /**
     * Used both to build the adapter and for the user cache check.
     */
    public abstract List<RankingItemData> getRankingList();

    public abstract int getRankingHints();

    public abstract int getSelfHints();

    public abstract long getRankingTime();
}
