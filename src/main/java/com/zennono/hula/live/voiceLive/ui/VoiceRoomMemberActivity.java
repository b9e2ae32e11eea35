/*
 * Shows the members of one voice room as a paged list, with a keyword search and per-row actions
 * to open a profile, expand a row, remove a member or change a role. The room id, owner and level
 * come from the intent or from saved state and drive the header count and adapter setup. Every
 * network reply returns through onReceiveResult, keyed by the byte tag used in the request: -64
 * for a page, -65 for a delete, -66 for a role change and 75 for a search. Deletes and role
 * changes take effect in both adapters and in the current live room. mTargetId and mTargetRole
 * carry the affected user from the request to its reply. Cache checks and EventBus cache events
 * only redraw the lists.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetVoiceRoomMemberListRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.data.VoiceRoomMemberData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.config.LiveConfig;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceRoomApi;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomMemberAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 语音直播间成员界面
 */
public class VoiceRoomMemberActivity extends BaseActivity implements HttpReceiver, XSwipeLoadMoreListener {

    /**
     * Paging state. mFromStart stays true until the first successful page, so that page replaces
     * the list and later pages append. mHaveMore turns false once the loaded count reaches the
     * server count. mRequesting blocks overlapping page requests and is also raised by deletes and
     * role changes.
     */
    private boolean mFromStart = true;
    private boolean mHaveMore = true;
    private boolean mRequesting = false;

    private int mRoomId;
    private int mRoomOwner;
    private int mRoomLevel;

    /**
     * User and role of the latest delete or role request, read back when its reply arrives. A
     * second request sent before that reply overwrites them.
     */
    private int mTargetId;
    private int mTargetRole;

    /**
     * Total from the last page reply, lowered by one on each successful delete, and shown in red
     * in the header.
     */
    private int mMemberCount;

    private TextView mMemberView;
    private VoiceRoomMemberAdapter mMemberAdapter;
    /**
     * mMemberAdapter holds the paged list and mResultAdapter holds search results. Both get the
     * owner, and both are changed by deletes and role updates.
     */
    private VoiceRoomMemberAdapter mResultAdapter;

    private EditText mEditText;
    private EmptyTipView mEmptyTipView;
    private RecyclerView mResultView;

    private XSwipeLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_room_member_layout);

        // Must run before initViewData and updateMemberCount, which read the owner and level it
        // sets.
        getBundle(savedInstanceState);
        initView();
        initActionBar(true, R.string.voice_room_title_member);
        initViewData();
        updateMemberCount();
        // Closed when the -64 reply arrives, whether it succeeds or fails.
        showLoadingDialog(R.string.loading_now);
        getMemberList();
        EventBus.getDefault().register(this);
    }

    private void initView() {

        ViewTools.initStatusBar(this); // 透明状态栏
        ScreenUtils.setStatusBarTransparent(this);

        mMemberView = findView(R.id.voice_room_member_number_tv);
        mResultView = findView(R.id.voice_room_member_search_rv);

        mResultAdapter = new VoiceRoomMemberAdapter(this, mResultListListener);
        mResultView.setAdapter(mResultAdapter);
        mResultView.setHasFixedSize(true);
        mResultView.setItemAnimator(new DefaultItemAnimator());
        mResultView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView recyclerView = findView(R.id.swipe_content_view);
        mMemberAdapter = new VoiceRoomMemberAdapter(this, mMemberListListener);
        recyclerView.setAdapter(mMemberAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mSwipeLayout = findView(R.id.swipe_layout);
        mSwipeLayout.setOverScrollEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(false);
        mSwipeLayout.setScrollContentOnLoaded(false);
        mSwipeLayout.setFollowContentOnFinished(false);
        mSwipeLayout.setLockContentOnSwiping(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        // Pull-to-refresh is off; only the bottom load-more fetches, through onSwipeLoadMore.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setIXFooter();

        mEmptyTipView = findView(R.id.common_empty_tip_view);

        mEditText = findView(R.id.common_search_bar_et);
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Searches only on the IME search action with a non-blank keyword. The keyboard hides
            // either way, and returning false keeps the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = mEditText.getText().toString().trim();
                if (!StringUtils.isEmpty(keyword)) {
                    searchMemberList(keyword);
                }
                KeyboardTools.hideKeyboard(mEditText);
                mEditText.clearFocus();
            }
            return false;
        });
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = mEditText.getText().toString().trim();
                // Blanking the box empties and hides the results and the empty tip, so only the
                // member list shows.
                if (StringUtils.isEmpty(keyword)) {
                    mResultAdapter.clearList();
                    mResultAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.GONE);
                    mEmptyTipView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state wins over the intent so the values survive recreation; a missing key gives
        // 0.
        if (savedInstanceState != null) {
            mRoomId = savedInstanceState.getInt("id", 0);
            mRoomOwner = savedInstanceState.getInt("room_owner", 0);
            mRoomLevel = savedInstanceState.getInt("room_level", 0);
        } else {
            mRoomId = getIntent().getIntExtra("id", 0);
            mRoomOwner = getIntent().getIntExtra("room_owner", 0);
            mRoomLevel = getIntent().getIntExtra("room_level", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", mRoomId);
        outState.putInt("room_owner", mRoomOwner);
        outState.putInt("room_level", mRoomLevel);
        super.onSaveInstanceState(outState);
    }

    private void initViewData() {
        mMemberAdapter.setOwner(mRoomOwner);
        mMemberAdapter.notifyDataSetChanged();

        mResultAdapter.setOwner(mRoomOwner);
        mResultAdapter.notifyDataSetChanged();
    }

    private void updateMemberCount() {
        // The formatted text holds a "#" placeholder for the count next to the member limit for
        // this room level. The "#" is then swapped for a red span. With a count of 12 and a limit
        // of 50, the "#" becomes a red "12" beside "50".
        int limit = LiveConfig.Privileges.getMemberLimit(mRoomLevel);
        String text = StringUtils.format(R.string.voice_room_member_count, "#", String.valueOf(limit));
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        SpannableString span = new SpannableString(String.valueOf(mMemberCount));
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = text.indexOf("#");
        ssb.replace(index, index + 1, span);
        mMemberView.setText(ssb);
    }

    @Override
    public void onSwipeLoadMore() {
        // Fetches only while the server reported more and the list is non-empty. Otherwise
        // load-more is switched off and the footer stopped.
        if (mHaveMore && mMemberAdapter.getDataList() > 0) {
            getMemberList();
        } else {
            mSwipeLayout.setLoadMoreEnabled(false);
            mSwipeLayout.stopLoadMore();
        }
    }

    // 1: 打开主页 2: 展开/收起操作 3: 删除成员 4、5: 修改角色
    private SimpleViewListener mMemberListListener = (type, position, view, object) -> {
        if (type == 1) {
            Navigation.startHomePageActivity(this, 118,
                    mMemberAdapter.getItem(position).getUid());
        } else if (type == 2) {
            VoiceRoomMemberData data = mMemberAdapter.getItem(position);
            if (data.getRole() != 0) {
                mMemberAdapter.toggleAction(position);
                mMemberAdapter.notifyDataSetChanged();
            }
        } else if (type == 3) {
            VoiceRoomMemberData data = mMemberAdapter.getItem(position);
            if (data.getRole() != 0) {
                deleteMember(data.getUid());
            }
        } else if (type == 4) {
            VoiceRoomMemberData data = mMemberAdapter.getItem(position);
            if (data.getRole() != 2) {
                updateMember(data.getUid(), 2);
            }
        } else if (type == 5) {
            VoiceRoomMemberData data = mMemberAdapter.getItem(position);
            if (data.getRole() != 4) {
                updateMember(data.getUid(), 4);
            }
        }
    };

    /**
     * Same dispatch as the member listener, but positions index into the search results.
     */
    private SimpleViewListener mResultListListener = (type, position, view, object) -> {
        if (type == 1) {
            Navigation.startHomePageActivity(this, 118,
                    mResultAdapter.getItem(position).getUid());
        } else if (type == 2) {
            VoiceRoomMemberData data = mResultAdapter.getItem(position);
            if (data.getRole() != 0) {
                mResultAdapter.toggleAction(position);
                mResultAdapter.notifyDataSetChanged();
            }
        } else if (type == 3) {
            VoiceRoomMemberData data = mResultAdapter.getItem(position);
            if (data.getRole() != 0) {
                deleteMember(data.getUid());
            }
        } else if (type == 4) {
            VoiceRoomMemberData data = mResultAdapter.getItem(position);
            if (data.getRole() != 2) {
                updateMember(data.getUid(), 2);
            }
        } else if (type == 5) {
            VoiceRoomMemberData data = mResultAdapter.getItem(position);
            if (data.getRole() != 4) {
                updateMember(data.getUid(), 4);
            }
        }
    };

    /**
     * The offset is 0 for the first page and the loaded count afterwards; with 20 loaded, start is
     * 20. While any request is in flight this only stops the footer.
     */
    private void getMemberList() {
        if (!mRequesting) {
            mRequesting = true;
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.setStart(mFromStart ? 0 : mMemberAdapter.getDataList());
            reqData.put("lrid", mRoomId);
            API.liveApi(this, (byte) -64, reqData);
        } else {
            mSwipeLayout.stopLoadMore();
        }
    }

    /**
     * Search sends type 4 with the room id and keyword. It neither checks nor sets mRequesting.
     */
    private void searchMemberList(String keyword) {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putInt("type", 4);
        data.putInt("lrid", mRoomId);
        data.putString("keyword", keyword);
        API.searchApi(this, (byte) 75, data);
    }

    @Override
    public void onReceiveResult(int tag, BaseRespData data) {
        switch (tag) {
            // 成员列表
            case -64: {
                dismissLoadingDialog();
                mRequesting = false;
                if (data.isSuccess()) {
                    GetVoiceRoomMemberListRespData resp = (GetVoiceRoomMemberListRespData) data;
                    mMemberCount = resp.getCount();
                    // Only a successful page clears mFromStart. After a failure the next request
                    // retries from offset 0.
                    if (mFromStart) {
                        mFromStart = false;
                        mMemberAdapter.updateList(resp.getList());
                    } else {
                        mMemberAdapter.addList(resp.getList());
                    }
                    // With a count of 45, pages of 20 and 20 leave 40 < 45, so more remain; at 45
                    // paging stops.
                    mHaveMore = mMemberAdapter.getDataList() < mMemberCount;
                    mMemberAdapter.notifyDataSetChanged();
                    // The page's users are checked against the user cache; its callback redraws
                    // the list.
                    checkMemberList(resp.getList());
                    updateMemberCount();
                } else {
                    showToast(data.getDesc());
                }
                // Stops the footer on both success and failure.
                mSwipeLayout.stopLoadMore();
                break;
            }
            // 删除成员
            case -65: {
                dismissLoadingDialog();
                mRequesting = false;
                if (data.isSuccess()) {
                    ResultRespData resp = (ResultRespData) data;
                    // Only a true result removes the member from both lists, lowers the count by
                    // one and sets role 0 in the live room. mRequesting is reset even when the
                    // result is false.
                    if (resp.isResult()) {
                        mResultAdapter.removeMember(mTargetId);
                        mResultAdapter.notifyDataSetChanged();
                        mMemberAdapter.removeMember(mTargetId);
                        mMemberAdapter.notifyDataSetChanged();
                        mMemberCount--;
                        updateMemberCount();
                        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                        if (liveRoom != null) {
                            liveRoom.updateMemberRole(mTargetId, 0);
                        }
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            }
            // 修改成员角色
            case -66: {
                dismissLoadingDialog();
                mRequesting = false;
                if (data.isSuccess()) {
                    ResultRespData resp = (ResultRespData) data;
                    if (resp.isResult()) {
                        // A true result applies the stored target and role to both lists and to
                        // the live room.
                        mMemberAdapter.updateMember(mTargetId, mTargetRole);
                        mMemberAdapter.notifyDataSetChanged();
                        mResultAdapter.updateMember(mTargetId, mTargetRole);
                        mResultAdapter.notifyDataSetChanged();
                        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                        if (liveRoom != null) {
                            liveRoom.updateMemberRole(mTargetId, mTargetRole);
                        }
                        showToast(R.string.set_success);
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            }
            // 搜索成员
            case 75: {
                if (data.isSuccess()) {
                    SearchRespData resp = (SearchRespData) data;
                    // Results replace the search list. The empty tip is checked against the
                    // current keyword, then room-member details are fetched for the found users.
                    mResultAdapter.updateResults(resp.getList());
                    mResultAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.VISIBLE);
                    checkResultList(resp.getList());
                    checkSearchResult();
                    getMemberInfo(resp.getList());
                } else {
                    showToast(data.getDesc());
                }
                break;
            }
        }
    }

    /**
     * Builds a JSON array of the found uids; a null or empty list sends nothing. The reply is
     * applied only if the results view is still shown, so clearing the search first leaves the
     * cleared list untouched.
     */
    private void getMemberInfo(List<SearchResultData> list) {
        if (list != null && !list.isEmpty()) {
            JSONArray uidArray = new JSONArray();
            for (SearchResultData sub : list) {
                uidArray.put(sub.getUid());
            }
            VoiceRoomApi.getMemberList((success, data) -> {
                if (success && mResultView.isShown()) {
                    for (VoiceRoomMemberData member : data) {
                        mResultAdapter.updateMember(member);
                    }
                    mResultAdapter.notifyDataSetChanged();
                }
            }, uidArray);
        }
    }

    private void checkMemberList(List<VoiceRoomMemberData> list) {
        // The callback ignores isSuccess and redraws either way.
        Cache.getUserRepository().checkList(isSuccess -> {
            if (mMemberAdapter != null) {
                mMemberAdapter.notifyDataSetChanged();
            }
        }, list, VoiceRoomMemberData::getUid);
    }

    private void checkResultList(List<SearchResultData> list) {
        Cache.getUserRepository().checkList(isSuccess -> {
            if (mResultAdapter != null) {
                mResultAdapter.notifyDataSetChanged();
            }
        }, list, SearchResultData::getUid);
    }

    private void deleteMember(int uid) {
        // Set before the request so a load-more during the delete only stops the footer; the -65
        // reply resets it.
        mRequesting = true;
        mTargetId = uid;
        showLoadingDialog(R.string.delete_now);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("lrid", mRoomId);
        reqData.putInt("uid", uid);
        API.liveApi(this, (byte) -65, reqData);
    }

    private void updateMember(int targetId, int targetRole) {
        mRequesting = true;
        mTargetId = targetId;
        mTargetRole = targetRole;
        showLoadingDialog(R.string.setting_now);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("lrid", mRoomId);
        reqData.putInt("role", targetRole);
        reqData.putInt("uid", targetId);
        API.liveApi(this, (byte) -66, reqData);
    }

    private void checkSearchResult() {
        // Uses the adapter's item count with the current keyword, so the tip can name the searched
        // text.
        int count = mResultAdapter.getItemCount();
        String keyword = mEditText.getText().toString().trim();
        mEmptyTipView.checkResult(count, R.string.search_text_result_empty, keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 118 matches the profile launches from both lists, so both redraw on return.
        if (requestCode == 118) {
            mMemberAdapter.notifyDataSetChanged();
            mResultAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Redraws only for cache event id 501 carrying a positive userId.
        if (event.getId() == 501 && event.getInt("userId") > 0) {
            mMemberAdapter.notifyDataSetChanged();
            mResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
