/*
 * Shows a sign-up list of suggested users and at most one group, taken from a GetFeatureRespData,
 * and posts those choices to the server when the next button is pressed. onCreate splits the users
 * into friend and follow rows and fills FeatureAdapter with title, group and user rows. It then
 * starts three loads (user profiles into the cache, the game list into GameDBManager, and the
 * group details), and each result or CacheEvent redraws the list. A click starts a request chain
 * run through onReceiveResult: the friend/follow request, then the group request if a group id
 * exists, then a profile update, and finally EntryManager.syncData. A failed friend or group step
 * jumps straight to syncData, and the back key is swallowed, so the chain is the only way forward.
 */
package com.zennono.hula.entry2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.FeatureGroupData;
import com.zennono.hula.core.data.FeatureUserData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetFeatureRespData;
import com.zennono.hula.core.data.GetGameListRespData;
import com.zennono.hula.core.data.GetGroupInfoRespData;
import com.zennono.hula.core.data.UpdateUserInfoReqData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.worker.NotifyController30;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeatureActivity extends BaseActivity implements HttpReceiver, View.OnClickListener {
    /**
     * View types stored in each ViewData and read by onCreateViewHolder; friend and follow rows
     * share one layout and holder, and the two values only keep the two sections apart.
     */
    private static final int FEATURE_TITLE = 1;
    private static final int FEATURE_FRIEND = 2;
    private static final int FEATURE_FOLLOW = 3;
    private static final int FEATURE_GROUP = 4;

    /**
     * Holds the group list and the female and male user lists; it is kept in saved state so a
     * recreated activity can rebuild the same rows.
     */
    private GetFeatureRespData mFeatureData;
    private View mNextButton;
    private RecyclerView mRecyclerView;
    private FeatureAdapter mAdapter;
    private EntryManager mEntryManager;
    /**
     * Gid of the first suggested group, or null when there is none; it decides whether
     * getGroupInfo sends a request and whether the click chain includes the group step.
     */
    private String mGroupId;
    /**
     * Set by the group info reply together with mGroupNotice and read by FeatureGroupHolder at
     * bind time; while it is null the group row stays unfilled.
     */
    private ChatGroup mChatGroup;
    private String mGroupNotice;
    /**
     * Uids of the users placed in the friend and follow rows, in row order; they are sent as the
     * fuid and follow arrays and passed to NotifyController30 after the profile update.
     */
    private List<Integer> mFriendList;
    private List<Integer> mFollowList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_layout);
        // The order matters: initFeatureData needs the adapter from initView and the data from
        // getBundle, getUserList reads the uid lists that initFeatureData creates, and
        // getGroupInfo needs the mGroupId it sets.
        getBundle(savedInstanceState);
        initView();
        initFeatureData();
        getUserList();
        getGameList();
        getGroupInfo();
        // Registering lets profiles cached later trigger redraws through onCacheEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    private void getBundle(Bundle savedInstanceState) {
        // A fresh start reads the intent extra, while a recreated activity reads the copy that
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            mFeatureData = (GetFeatureRespData) getIntent().getSerializableExtra("data");
        } else {
            mFeatureData = (GetFeatureRespData) savedInstanceState.getSerializable("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mFeatureData);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mNextButton = findView(R.id.entry_next_step_button);
        mNextButton.setOnClickListener(this);
        mRecyclerView = findView(R.id.feature_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FeatureActivity.this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new FeatureAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds the rows in a fixed order: group title and group, friend title and friend rows, then
     * follow title and follow rows; a section with no entries gets no title, and only the first
     * group of the list is used.
     */
    private void initFeatureData() {
        // Created before the null check so that getUserList and addFeatureFriend still work, on
        // empty lists, when no data arrived.
        mFriendList = new ArrayList<>();
        mFollowList = new ArrayList<>();
        if (mFeatureData == null) return;
        List<FeatureGroupData> groupList = mFeatureData.getGroupList();
        if (groupList != null && !groupList.isEmpty()) {
            FeatureGroupData groupData = groupList.get(0);
            mGroupId = groupData.getGid();
            String title = getString(R.string.feature_list_group);
            mAdapter.addItem(new ViewData(title, FEATURE_TITLE, null));
            mAdapter.addItem(new ViewData(groupData, FEATURE_GROUP, null));
        }
        List<ViewData> friendList = new ArrayList<>();
        List<ViewData> followList = new ArrayList<>();
        // Female users are split before male ones, so each section lists its female share first.
        List<FeatureUserData> list = mFeatureData.getFemaleList();
        if (list != null && !list.isEmpty()) {
            addSubList(list, friendList, followList);
        }
        list = mFeatureData.getMaleList();
        if (list != null && !list.isEmpty()) {
            addSubList(list, friendList, followList);
        }
        if (!friendList.isEmpty()) {
            String title = getString(R.string.feature_list_friend);
            mAdapter.addItem(new ViewData(title, FEATURE_TITLE, null));
            mAdapter.addList(friendList);
        }
        if (!followList.isEmpty()) {
            String title = getString(R.string.feature_list_follow);
            mAdapter.addItem(new ViewData(title, FEATURE_TITLE, null));
            mAdapter.addList(followList);
        }
        mAdapter.notifyDataSetChanged();
    }

    // The first half of each list is added as friends, the rest as follows.
    private void addSubList(List<FeatureUserData> list, List<ViewData> friendList, List<ViewData> followList) {
        FeatureUserData featureUser;
        ViewData viewData;
        // Integer division rounds the friend share down: with 5 users center is 2, so indices 0
        // and 1 become friends and 2 to 4 follows; a list of one user gives center 0, making that
        // user a follow.
        int size = list.size();
        int center = size / 2;
        for (int i = 0; i < size; i++) {
            featureUser = list.get(i);
            if (i < center) {
                mFriendList.add(featureUser.getUid());
                viewData = new ViewData(featureUser, FEATURE_FRIEND, null);
                friendList.add(viewData);
            } else {
                mFollowList.add(featureUser.getUid());
                viewData = new ViewData(featureUser, FEATURE_FOLLOW, null);
                followList.add(viewData);
            }
        }
    }

    /**
     * Asks the user cache to load every listed uid; the callback only redraws, because
     * FeatureUserHolder reads each profile from the cache at bind time.
     */
    private void getUserList() {
        List<Integer> uidList = new ArrayList<>();
        uidList.addAll(mFriendList);
        uidList.addAll(mFollowList);
        Cache.getUserRepository().checkList(result -> {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }, uidList);
    }

    private void getGameList() {
        // The dialog stays up until the reply handled under 90 in onReceiveResult dismisses it,
        // whether the request succeeded or not.
        showLoadingDialog(R.string.get_game_list_now);
        API.gameApi(this, (byte) 90, GeneralReqData.newInstance());
    }

    private void getGroupInfo() {
        // Without a group id there is no group row to fill, so nothing is requested.
        if (!StringUtils.isEmpty(mGroupId)) {
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.putString("gid", mGroupId);
            API.msgApi(this, (byte) 61, data);
        }
    }

    /**
     * First request of the click chain; its reply is handled under -46 in onReceiveResult.
     */
    private void addFeatureFriend() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("fuid", JsonUtils.toJsonArr(mFriendList));
        data.put("follow", JsonUtils.toJsonArr(mFollowList));
        API.userApi(this, (byte) -46, data);
    }

    /**
     * Runs only after the friend step succeeded and a group id exists; its reply is handled under
     * -45.
     */
    private void addFeatureGroup() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("gid", mGroupId);
        API.msgApi(this, (byte) -45, data);
    }

    /**
     * Last server step of the chain: writes an extend JSON with feature set to 1 into the user's
     * info, and its reply ends the chain.
     */
    private void updateFeatureInfo() {
        UpdateUserInfoReqData data = new UpdateUserInfoReqData();
        data.setExtend(JsonUtils.buildJson("feature", 1).toString());
        API.userApi(this, (byte) 19, data);
    }

    private void startEnterMain() {
        // Created lazily and then reused, so repeated calls share one EntryManager; every path
        // through the click chain ends here.
        if (mEntryManager == null) {
            mEntryManager = new EntryManager(this);
        }
        mEntryManager.syncData(8);
    }

    @Override
    public void onReceiveResult(int apiType, BaseRespData resp) {
        // -46, -45 and 19 form the click chain in that order, while 90 and 61 are the replies to
        // the loads started in onCreate.
        switch (apiType) {
            case -46:
                if (resp.isSuccess()) {
                    // On success the group step follows only when a group id exists, otherwise the
                    // profile update comes next; on failure both remaining steps are skipped.
                    if (StringUtils.isEmpty(mGroupId)) {
                        updateFeatureInfo();
                    } else {
                        addFeatureGroup();
                    }
                } else {
                    startEnterMain();
                }
                break;
            case -45:
                if (resp.isSuccess()) {
                    updateFeatureInfo();
                } else {
                    startEnterMain();
                }
                break;
            case 19:
                // The response is not checked, so the profile update reply always leads to the
                // notification, clearing the current uid's session and syncData.
                NotifyController30.notify30(mFollowList, mFriendList);
                AppData.clearSession(AppData.getUid());
                startEnterMain();
                break;
            case 90:
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    GetGameListRespData gameData = (GetGameListRespData) resp;
                    // The stored games are replaced wholesale so that getGameInfo resolves game
                    // ids against this reply; the redraw then shows the game names.
                    GameDBManager.getInstance().clearAll();
                    GameDBManager.getInstance().insertList(gameData.getList());
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the server description is shown and the game table is left as it
                    // was.
                    showToast(resp.getDesc());
                }
                break;
            case 61:
                if (resp.isSuccess()) {
                    GetGroupInfoRespData groupInfoData = (GetGroupInfoRespData) resp;
                    // The notice arrives as JSON, and only its notice field is kept for the group
                    // row's info line.
                    mGroupNotice = JsonUtils.getString(groupInfoData.getNotice(), "notice");
                    mChatGroup = groupInfoData.getGroup();
                    if (mChatGroup != null) {
                        // The group is saved under the current uid before the redraw that lets
                        // FeatureGroupHolder show it.
                        mChatGroup.update();
                        IMGroupDBManager.getInstance().insertItem(AppData.getUid(), mChatGroup);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            // Only event 501 with a positive userId redraws, which lets user rows pick up profiles
            // that were cached after their first bind.
            case 501:
                int uid = event.getInt("userId");
                if (uid > 0) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key so it is consumed and this screen cannot be left that way;
        // every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            showLoadingDialog();
            addFeatureFriend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FeatureAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

        FeatureAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(FeatureActivity.this);
            BaseViewHolder<ViewData> holder = null;
            View view;
            switch (viewType) {
                case FEATURE_TITLE:
                    view = inflater.inflate(R.layout.item_feature_title_layout, parent, false);
                    holder = new FeatureTitleHolder(view);
                    break;
                case FEATURE_FRIEND:
                case FEATURE_FOLLOW:
                    view = inflater.inflate(R.layout.item_feature_user_layout, parent, false);
                    holder = new FeatureUserHolder(view);
                    break;
                case FEATURE_GROUP:
                    view = inflater.inflate(R.layout.item_feature_group_layout, parent, false);
                    holder = new FeatureGroupHolder(view);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
            holder.bind(getItem(position), position);
        }
    }

    private class FeatureTitleHolder extends BaseViewHolder<ViewData> {
        private TextView mTitleView;

        FeatureTitleHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.feature_item_title_tv);
        }

        @Override
        public void bind(ViewData viewData, int position) {
            // Title rows carry the section string from initFeatureData as their data.
            mTitleView.setText((String) viewData.getData());
        }
    }

    private class FeatureUserHolder extends BaseViewHolder<ViewData> {
        private ImageView mIconView;
        private TextView mNameView;
        private TextView mInfoView;
        private TextView mDescView;
        private TextView mAreaView;
        private View mLineView;

        FeatureUserHolder(View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.feature_user_icon_iv);
            mNameView = itemView.findViewById(R.id.feature_user_name_iv);
            mInfoView = itemView.findViewById(R.id.feature_user_age_tv);
            mAreaView = itemView.findViewById(R.id.feature_user_location_tv);
            mDescView = itemView.findViewById(R.id.feature_user_desc_iv);
            mLineView = itemView.findViewById(R.id.feature_user_line_view);
        }

        @Override
        public void bind(ViewData viewData, int position) {
            FeatureUserData userData = (FeatureUserData) viewData.getData();

            // The user may not be cached yet. These views are then cleared until a cache
            // callback or event triggers a redraw.
            UserObject userObject = Cache.getUserRepository().get(userData.getUid());
            if (userObject != null) {
                ImageLoader.loadNormal(getContext(), userObject.getAvatarUrl(), mIconView);
                mNameView.setText(userObject.getNickName());
                HulaTools.setUserGenderAge(mInfoView, userObject);
                String locationInfo = AreaManager.getName(userObject.getRegion(), true);
                mAreaView.setText(locationInfo);
                mAreaView.setVisibility(StringUtils.isEmpty(locationInfo) ? View.GONE : View.VISIBLE);
            } else {
                ImageLoader.loadDefaultAvatar(getContext(), mIconView);
                mNameView.setText("");
                mInfoView.setVisibility(View.GONE);
                mAreaView.setText("");
                mAreaView.setVisibility(View.GONE);
            }

            // The game line comes from the suggestion data rather than the cache, so it is shown
            // even before the profile loads.
            String gameInfo = getGameInfo(userData.getGame());
            if (!StringUtils.isEmpty(gameInfo)) {
                String gameDesc = StringUtils.format(R.string.feature_list_like, gameInfo);
                mDescView.setText(gameDesc);
            } else {
                mDescView.setText("");
            }
            // The divider is hidden only under the last row of the whole list, not under the last
            // row of each section.
            if (position == mAdapter.getItemCount() - 1) {
                mLineView.setVisibility(View.GONE);
            } else {
                mLineView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Joins the names of the given game ids with the 、 separator, each name looked up in
         * GameDBManager and then passed through LanguageManager; ids {3, 7} give the two looked-up
         * names joined as name、name. A null or empty array gives an empty string, which clears the
         * description.
         */
        private String getGameInfo(int[] gameGroup) {
            if (gameGroup != null) {
                StringBuilder gameInfo = new StringBuilder();
                int len = gameGroup.length;
                String game;
                for (int i = 0; i < len; i++) {
                    if (i > 0) {
                        gameInfo.append("、");
                    }
                    game = GameDBManager.getInstance().getName(gameGroup[i]);
                    gameInfo.append(LanguageManager.getValue(LanguageManager.CONFIG_GAME, game));
                }
                return gameInfo.toString();
            }
            return "";
        }
    }

    private class FeatureGroupHolder
            extends BaseViewHolder<ViewData> {
        private GroupImageView mIconView;
        private TextView mNameView;
        private TextView mInfoView;
        private TextView mDescView;

        FeatureGroupHolder(View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.feature_group_icon_iv);
            mNameView = itemView.findViewById(R.id.feature_group_name_iv);
            mInfoView = itemView.findViewById(R.id.feature_group_info_iv);
            mDescView = itemView.findViewById(R.id.feature_group_desc_iv);
        }

        @Override
        public void bind(ViewData viewData, int position) {
            // Until the group info reply sets mChatGroup, the views keep whatever the layout or a
            // recycled row left in them; the redraw after that reply fills them.
            if (mChatGroup != null) {
                mIconView.load(mChatGroup.getGroupIcon(), true);
                mNameView.setText(mChatGroup.getGroupName());
                mInfoView.setText(mGroupNotice);
                mDescView.setText(StringUtils.format(R.string.chat_member_count, mChatGroup.getMemberCount()));
            }
        }
    }
}
