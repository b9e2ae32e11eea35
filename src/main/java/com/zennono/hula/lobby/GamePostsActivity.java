/*
 * Shows one game post with its comments, and lets the user like the post, reply, copy comments and
 * delete their own comments. onCreate reads the post id and requests the post detail. When that
 * request succeeds, onReceiveResult stores the post in mDynamic and asks for the first page of
 * comments. Each comment request takes its own HttpReceiver, so the first page, load-more, newly
 * added comments and event-driven refreshes each merge their results into the adapter differently.
 * The adapter's first and last comment times are turned into the start and end bounds of later
 * comment requests. mDynamic is shared by all result handlers and stays null until the detail
 * arrives.
 */
package com.zennono.hula.lobby;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetGamePostsRespData;
import com.zennono.hula.core.data.LikeRespData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewLayout;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MediaView;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.topic.GamePostsAdapter;
import com.zennono.hula.lobby.widgets.CommentPanel3;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamePostsActivity extends BaseActivity implements XSwipeRefreshListener, XSwipeLoadMoreListener,
        HttpReceiver, CommentPanel3.CommentPanelListener {
    /**
     * Read from the "id" entry of the saved state or the intent extras, sent as "did" in every
     * request, and matched against the dynamic id carried by incoming events.
     */
    private String mDynamicId;
    /**
     * Null until the detail request succeeds; the like, delete and add handlers update its counts
     * only once it is set, and every comment receiver passes it to the adapter.
     */
    private Dynamic mDynamic;
    private CommentPanel3 mCommentPanel;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private GamePostsAdapter mAdapter;
    private CenterMenuDialog mMenuDialog;
    /**
     * Last scrolling state seen, so that the comment panel is reset once when scrolling begins
     * rather than on every state change.
     */
    private boolean mScrolling;

    /**
     * Order matters here: the id must be read before getGamePosts, which sends it, and the adapter
     * must exist before any result can arrive and write to it; the EventBus registration is undone
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_posts_layout);
        getBundle(savedInstanceState);
        initActionBar(true, R.string.game_strategy_list_title);
        initView();
        initAdapter();
        getGamePosts();
        EventBus.getDefault().register(this);
    }

    /**
     * A saved state takes priority over the launching intent; if both are null, mDynamicId stays
     * null.
     */
    private void getBundle(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mDynamicId = bundle.getString("id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("id", mDynamicId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewLayout.bind(this);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mCommentPanel = (CommentPanel3) findView(R.id.posts_comment_panel);
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) findView(R.id.game_info_topic_rv);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Reacts only to changes between idle and moving, and calls normal() on the comment panel
        // when the list starts to move.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // RecyclerView's idle state is 0, so both dragging and settling count as
                // scrolling.
                boolean scrolling = newState != 0;
                if (scrolling != mScrolling) {
                    mScrolling = scrolling;
                    if (mScrolling) {
                        mCommentPanel.normal();
                    }
                }
            }
        });
        mCommentPanel.init(this, mSwipeLayout);
        mCommentPanel.setListener(this);
    }

    private void initAdapter() {
        mAdapter = new GamePostsAdapter(this, mItemListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Only the post detail is requested here; its success branch in onReceiveResult then loads the
     * comments, so a swipe refresh reloads both in sequence.
     */
    private void getGamePosts() {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putString("did", mDynamicId);
        reqData.putString("code", Language.getLanguage());
        // -91: game post detail
        API.dynamicApi(this, (byte) -91, reqData);
    }

    /**
     * The receiver parameter lets each caller route the comment list response to its own handler
     * instead of onReceiveResult; start and end come from the adapter's comment times.
     */
    private void getCommentList(HttpReceiver receiver, double start, double end) {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.setStart(start);
        reqData.setEnd(end);
        reqData.putString("did", mDynamicId);
        reqData.putString("code", Language.getLanguage());
        // 82: comment list
        API.dynamicApi(receiver, (byte) 82, reqData);
    }

    private void deleteComment(String did, String cid) {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putString("did", did);
        reqData.putString("cid", cid);
        // 81: delete comment
        API.dynamicApi(this, (byte) 81, reqData);
    }

    private void likeDynamic(String did) {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putString("did", did);
        // 89: like
        API.dynamicApi(this, (byte) 89, reqData);
    }

    @Override
    public void onSwipeRefresh() {
        getGamePosts();
    }

    /**
     * Asks for comments older than the oldest one shown, with an end of 0; the result is appended
     * by mCommentReceiver1.
     */
    @Override
    public void onSwipeLoadMore() {
        getCommentList(mCommentReceiver1, getCommentEnd(), 0);
    }

    /**
     * Worked example: for position 3 in a list of 10 items, item 4 is placed at an offset equal to
     * the list height, which brings item 3 to the bottom edge; for the last item there is no next
     * item, so that item is scrolled to the top instead.
     */
    public void scrollToPosition(final int position, int delay) {
        if (mRecyclerView != null) {
            mRecyclerView.postDelayed(() -> {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    if ((position + 1) < layoutManager.getItemCount()) {
                        layoutManager.scrollToPositionWithOffset(position + 1, layoutManager.getHeight());
                    } else {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }, delay);
        }
    }

    /**
     * Sets the post, the reply id and the target user on the panel before showing it, so a reply
     * is sent with the right ids.
     */
    public void showCommentPanel(String rid, int target, String name) {
        if (mCommentPanel != null) {
            mCommentPanel.setDid(mDynamicId);
            mCommentPanel.setRid(rid);
            mCommentPanel.setTarget(target, name);
            mCommentPanel.show();
        }
    }

    /**
     * The panel is reset before sending; the target user is added as an "extend" JSON value only
     * when target is above 0. The result comes back under code 80.
     */
    @Override
    public void onAddComment(String did, String tid, String rid, int target, String text) {
        mCommentPanel.normal();
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putString("did", did);
        reqData.putString("rid", rid);
        reqData.putInt("owner", AppData.getUid());
        reqData.putString("content", text);
        if (target > 0) {
            reqData.putString("extend", JsonUtils.buildJson("target", target).toString());
        }
        reqData.putString("code", Language.getLanguage());
        // 80: add comment
        API.dynamicApi(this, (byte) 80, reqData);
    }

    /**
     * One dialog is reused across calls, but its item list and listener are rebuilt each time, so
     * the listener captures the current comment. Index 0 is always copy, and index 1 exists only
     * when the current user owns the comment, so every other index means delete.
     */
    public void showMenuDialog(CommentData data) {
        if (mMenuDialog == null) {
            mMenuDialog = new CenterMenuDialog(this);
        }
        List<Integer> menuItems = new ArrayList<>();
        menuItems.add(R.string.mm_item_copy);
        if (data.getOwner() == AppData.getUid()) {
            menuItems.add(R.string.mm_item_delete);
        }
        mMenuDialog.setIntData(menuItems).refreshItem();
        mMenuDialog.setListener((which, item) -> {
            if (which == 0) {
                copyComment(data.getContent());
            } else {
                deleteComment(data.getDid(), data.getCid());
            }
        });
        mMenuDialog.show();
    }

    private void copyComment(String comment) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.hula_label), comment));
            showToast(R.string.copy_ok);
        }
    }

    /**
     * The dialog is cleared after dismissal, so the next showMenuDialog creates a new one.
     */
    private void dismissMenuDialog() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    /**
     * Handles the detail, like, delete and add requests, telling them apart by request code;
     * comment list responses go to the separate receivers instead.
     */
    @Override
    public void onReceiveResult(int requestCode, BaseRespData result) {
        if (requestCode == -91) {
            if (result.isSuccess()) {
                mDynamic = ((GetGamePostsRespData) result).getDynamic();
                mAdapter.setGamePosts(mDynamic);
                mAdapter.notifyDataSetChanged();
                mCommentPanel.visible().setDid(mDynamicId);
                // Requests the first page with start and end both 0; the refresh and load-more
                // indicators are stopped by mCommentReceiver1 once comments arrive.
                getCommentList(mCommentReceiver1, 0, 0);
            } else {
                // No comment request follows a failure, so both indicators are stopped here.
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                showToast(result.getDesc());
            }
        } else if (requestCode == 89) {
            if (result.isSuccess()) {
                LikeRespData respData = (LikeRespData) result;
                if (respData.isResult() && mDynamic != null) {
                    mDynamic.setLike(respData.isLike());
                    mDynamic.setLike(respData.getCount());
                    mAdapter.updateInteract(mDynamic);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                showToast(result.getDesc());
            }
        } else if (requestCode == 81) {
            if (result.isSuccess()) {
                DeleteDynamicRespData respData = (DeleteDynamicRespData) result;
                if (respData.isResult()) {
                    // The comment count is updated only once the post has loaded, but the comment
                    // is removed from the adapter either way.
                    if (mDynamic != null) {
                        mDynamic.setComment(respData.getCount());
                        mAdapter.updateComment(mDynamic);
                    }
                    mAdapter.deleteComment(respData.getCid());
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                showToast(result.getDesc());
            }
        } else if (requestCode == 80) {
            if (result.isSuccess()) {
                DynamicResultRespData respData = (DynamicResultRespData) result;
                if (respData.isResult()) {
                    if (mDynamic != null) {
                        mDynamic.setComment(respData.getCount());
                    }
                    // Asks for comments newer than the newest one shown, including the one just
                    // posted; mCommentReceiver3 then inserts them and scrolls to them.
                    getCommentList(mCommentReceiver3, 0, getCommentStart());
                } else {
                    showToast(R.string.operation_failed);
                }
            } else {
                showToast(result.getDesc());
            }
        }
    }

    /**
     * Worked example: a first comment time of 1000 gives 1001.
     */
    private double getCommentStart() {
        return mAdapter.getFirstCommentTime() + 1;
    }

    /**
     * Worked example: a last comment time of 1000 gives 999, while a time of 0 or less is passed
     * on unchanged.
     */
    private double getCommentEnd() {
        double lastTime = mAdapter.getLastCommentTime();
        return (lastTime > 0) ? lastTime - 1 : lastTime;
    }

    /**
     * Serves both the first page and load-more. It stops both indicators whatever the outcome,
     * appends the comments, and turns load-more off once the server sets the last-page flag.
     */
    private HttpReceiver mCommentReceiver1 = (code, result) -> {
        mSwipeLayout.stopRefresh();
        mSwipeLayout.stopLoadMore();
        if (result.isSuccess()) {
            CommentListData data = ((GetCommentRespData) result).getData();
            mAdapter.appendComments(mDynamic, data);
            mAdapter.notifyDataSetChanged();
            mSwipeLayout.setLoadMoreEnabled(!data.isLastFlag());
        } else {
            showToast(result.getDesc());
        }
    };

    /**
     * Serves comment events from other screens: it inserts newer comments without moving the list.
     */
    private HttpReceiver mCommentReceiver2 = (code, result) -> {
        if (result.isSuccess()) {
            GetCommentRespData respData = (GetCommentRespData) result;
            mAdapter.insertComments(mDynamic, respData.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(result.getDesc());
        }
    };

    /**
     * Serves the user's own new comment: it inserts the newer comments, then scrolls to the first
     * comment after a 200 ms delay.
     */
    private HttpReceiver mCommentReceiver3 = (code, result) -> {
        if (result.isSuccess()) {
            GetCommentRespData respData = (GetCommentRespData) result;
            mAdapter.insertComments(mDynamic, respData.getData());
            mAdapter.notifyDataSetChanged();
            CommentData data = mAdapter.getFirstComment();
            if (data != null) {
                scrollToPosition(mAdapter.getCommentIndex(data.getCid()), 200);
            }
        } else {
            showToast(result.getDesc());
        }
    };

    /**
     * Dispatches taps from the adapter by type code; what params holds depends on the type.
     */
    private SimpleViewListener mItemListener = (type, position, view, params) -> {
        if (type == 1) {
            if (mDynamic != null) {
                // params[0] is the tapped media index. The screen rectangle of each MediaView
                // child in the content layout is collected and passed along with the post images.
                int viewPosition = (Integer) params[0];
                ArrayList<Rect> positions = new ArrayList<>();
                ViewGroup mediaLayout = (ViewGroup) view.findViewById(R.id.game_posts_content_layout);
                final int childCount = mediaLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mediaLayout.getChildAt(i);
                    if (child instanceof MediaView) {
                        positions.add(ViewTools.getViewRect(child));
                    }
                }
                Navigation.startMediaDisplayActivity(this, "_512x512",
                        viewPosition, positions, mDynamic.getImages());
            }
        } else if (type == 2) {
            likeDynamic(mDynamicId);
        } else if (type == 3) {
            // params[0] is read as an Integer and passed to the home page screen.
            Navigation.startHomePageActivity(this, 118, (Integer) params[0]);
        } else if (type == 4) {
            // Tapping your own comment does nothing; tapping someone else's opens a reply
            // addressed to that comment's owner and scrolls to the comment.
            CommentData data = (CommentData) params[0];
            if (data.getOwner() != AppData.getUid()) {
                String nickname = Users.getName(data.getOwner());
                showCommentPanel(data.getCid(), data.getOwner(), nickname);
                int commentIndex = mAdapter.getCommentIndex(data.getCid());
                scrollToPosition(commentIndex, 200);
            }
        } else if (type == 5) {
            CommentData id = (CommentData) params[0];
            showMenuDialog(id);
        }
    };

    /**
     * Delivered on the main thread; only events for the post shown here trigger a fetch of
     * comments newer than the newest one displayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        if (event.getId() == 1002) {
            String id = event.getString("dynamicId");
            if (StringUtils.equals(mDynamicId, id)) {
                getCommentList(mCommentReceiver2, 0, getCommentStart());
            }
        }
    }

    /**
     * Unregisters the EventBus subscriber added in onCreate and closes any open menu dialog before
     * the activity goes away.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        dismissMenuDialog();
        super.onDestroy();
    }
}
