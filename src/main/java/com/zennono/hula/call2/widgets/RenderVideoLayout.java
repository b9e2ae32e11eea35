/*
 * Lays out up to nine RenderVideoView tiles for a group call inside a square area, either as a
 * grid of members or with one member enlarged to full width. Each tile is tagged with its user id,
 * and the call's "video" setting holds the enlarged user's id, or 0 for the grid. Tapping a tile
 * with live video toggles that setting and re-runs updateVideo, which reads the member list and
 * states from CallManager's current call.
 */
package com.zennono.hula.call2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.core.ui.widgets.SquareFrameLayout;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.List;

public class RenderVideoLayout extends SquareFrameLayout implements View.OnClickListener {

    public RenderVideoLayout(Context context) {
        super(context);
    }

    public RenderVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every inflated child gets this layout as click listener; onClick and updateVideo cast
        // children to RenderVideoView, and updateVideo reads children 0 to 8, so the layout must
        // hold at least nine of them.
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            child.setOnClickListener(this);
        }
    }

    /**
     * 更新音量
     */
    public void updateVolume(int uid, int volume) {
        // The uid is boxed to an Integer and matched against the tiles' tags; an unknown uid is
        // ignored.
        RenderVideoView videoView = findViewWithTag(uid);
        if (videoView != null) {
            videoView.updateVolume(volume);
        }
    }

    /**
     * 更新视频
     */
    public void updateVideo() {
        ICall call = CallManager.getInstance().getCall();
        if (call == null) {
            return;
        }
        int video = call.getSetting("video");
        if (video != 0) {
//            放大一个人
            RenderVideoView videoView = findViewWithTag(video);
            if (videoView == null) {
                // No tile carries that uid yet, so the first tile is reused for it.
                videoView = (RenderVideoView) getChildAt(0);
            }
            setScreenParams(videoView);
            // updateVideo retags the tile with the uid before the loop below, so the loop keeps it
            // visible while hiding every other tile.
            videoView.updateVideo(video);
            videoView.setVisibility(View.VISIBLE);
//            隐藏其他人
            for (int index = 0; index < 9; index++) {
                RenderVideoView child = (RenderVideoView) getChildAt(index);
                int uid = getUserId(child);
                if (uid != video) {
                    child.clearData();
                    child.removeSurfaceView();
                    child.setVisibility(View.GONE);
                }
            }
        } else {
//            显示所有人
            List<Integer> members = call.getMemberList();
            if (members == null) {
                return;
            }
            // Only the first nine members get a tile; tiles past the member count are cleared,
            // lose their surface and are hidden.
            for (int index = 0; index < 9; index++) {
                RenderVideoView videoView = (RenderVideoView) getChildAt(index);
                if (index < members.size()) {
                    int uid = members.get(index);
                    setGridParams(videoView, index, members.size());
                    // A member state or video state of 1 is what turns on the member and video
                    // display of the tile.
                    boolean hasMember = call.getMemberState(uid) == 1;
                    boolean hasVideo = call.getVideoState(uid) == 1;
                    videoView.updateView(uid, hasMember, hasVideo);
                    videoView.setVisibility(View.VISIBLE);
                } else {
                    videoView.clearData();
                    videoView.removeSurfaceView();
                    videoView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setScreenParams(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = params.height = ScreenUtils.getScreenWidth(getContext());
        params.setMargins(0, 0, 0, 0);
        params.setMarginStart(0);
        params.setMarginEnd(0);
        view.setLayoutParams(params);
    }

    private void setGridParams(View view, int index, int count) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = 0;
        params.height = 0;
        // Five to nine members all use the 3 x 3 layout.
        if (count > 4) {
            count = 9;
        }
        // With a screen 1080 wide: two members get 540 squares side by side, pushed down 270; with
        // three, the third 540 square sits at top 540, start 270, centred under the first two;
        // four form a 2 x 2 grid, index 3 at top 540, start 540; otherwise cells are 360, so index
        // 5 lands at top 360, start 720.
        switch (count) {
            case 1:
                params.width = params.height = ScreenUtils.getScreenWidth(getContext());
                params.setMargins(0, 0, 0, 0);
                params.setMarginStart(0);
                break;
            case 2:
                params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 2;
                params.setMargins(0, params.height / 2, 0, 0);
                params.setMarginStart(index == 0 ? 0 : params.width);
                break;
            case 3:
                if (index == 2) {
                    params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 2;
                    params.setMargins(0, params.height, 0, 0);
                    params.setMarginStart(params.width / 2);
                } else {
                    params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 2;
                    params.setMargins(0, 0, 0, 0);
                    params.setMarginStart(index == 0 ? 0 : params.width);
                }
                break;
            case 4:
                params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 2;
                params.setMargins(0, index / 2 == 0 ? 0 : params.height, 0, 0);
                params.setMarginStart(index % 2 == 0 ? 0 : params.width);
                break;
            default:
                params.width = params.height = ScreenUtils.getScreenWidth(getContext()) / 3;
                params.setMargins(0, index / 3 * params.height, 0, 0);
                params.setMarginStart(index % 3 * params.width);
                break;
        }
        view.setLayoutParams(params);
    }

    /**
     * 点击放大
     */
    @Override
    public void onClick(View v) {
        // Only tiles showing live video can be enlarged; the cast relies on every child being a
        // RenderVideoView.
        RenderVideoView videoView = (RenderVideoView) v;
        if (!videoView.canScreen()) {
            return;
        }
        int uid = getUserId(videoView);
        if (uid != 0) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                int current = call.getSetting("video");
                // Tapping the enlarged tile returns to the grid; tapping any other video tile
                // enlarges it instead.
                if (current == uid) {
                    call.setSetting("video", 0);
                } else {
                    call.setSetting("video", uid);
                }
            }
            updateVideo();
        }
    }

    private int getUserId(View view) {
        // Tags are set as int uids; an untagged view maps to 0, the same value clearData stores.
        return view.getTag() != null ? (int) view.getTag() : 0;
    }
}
