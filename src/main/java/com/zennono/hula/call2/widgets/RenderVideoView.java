/*
 * Renders one group-call member as a square tile: an avatar image with an optional mask, a
 * speaking indicator, or a video SurfaceView obtained lazily from RtcManager and bound to the
 * local or a remote stream. The tag holds the member's uid, and the two flags record whether the
 * tile shows a present member and live video. updateView and updateVideo set them, clearData
 * resets them, and canScreen and updateVolume read them.
 */
package com.zennono.hula.call2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.call.R;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.SquareFrameLayout;
import com.zennono.hula.rtc.RtcManager;

public class RenderVideoView extends SquareFrameLayout {

    private View mMaskView;
    private ImageView mAvatarView;
    private SurfaceView mVideoView;
    private View mTrumpetView;
    private boolean mMember;
    private boolean mVideo;

    public RenderVideoView(Context context) {
        super(context);
    }

    public RenderVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RenderVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up once inflation finishes; the other methods assume this has
        // run.
        mAvatarView = findViewById(R.id.group_call_user_avatar_iv);
        mMaskView = findViewById(R.id.group_call_user_mask_view);
        mTrumpetView = findViewById(R.id.group_call_audio_trumpet_view);
    }

    /**
     * 获取视频绘制View
     */
    private SurfaceView getSurfaceView() {
        // Created and added on first use, then reused until removeSurfaceView clears it.
        if (mVideoView == null) {
            mVideoView = RtcManager.getRenderView();
            mVideoView.setId(R.id.call_group_render_view);
            addView(mVideoView);
        }
        return mVideoView;
    }

    /**
     * 移除视频通道
     */
    public void removeSurfaceView() {
        // Nulling the field makes getSurfaceView create a fresh surface next time.
        if (mVideoView != null) {
            removeView(mVideoView);
            mVideoView = null;
        }
    }

    /**
     * 更新音量
     */
    public void updateVolume(int volume) {
        // The indicator shows only for a member without video whose volume is above 0.
        if (mMember && !mVideo && volume > 0) {
            mTrumpetView.setVisibility(View.VISIBLE);
        } else {
            mTrumpetView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新显示
     */
    public void updateView(int uid, boolean member, boolean video) {
        setTag(uid);
        mMember = member;
        mVideo = video;
        // Three cases: a non-member shows the avatar under the mask, a member without video shows
        // the avatar alone, and a member with video switches to the surface; both avatar cases
        // drop the surface.
        if (!mMember) {
            mAvatarView.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.VISIBLE);
            removeSurfaceView();
            loadUserAvatar(uid);
        } else if (!mVideo) {
            mAvatarView.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.GONE);
            removeSurfaceView();
            loadUserAvatar(uid);
        } else {
            updateVideo(uid);
        }
    }

    /**
     * 加载头像
     */
    public void loadUserAvatar(int uid) {
        // Without a cached user the default avatar is loaded.
        UserObject user = Cache.getUserRepository().get(uid);
        if (user != null) {
            ImageLoader.loadAvatar(getContext(), user.getAvatarUrl(), "_256x256", mAvatarView);
        } else {
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
        }
    }

    /**
     * 更新视频
     */
    public void updateVideo(int uid) {
        setTag(uid);
        mMember = true;
        mVideo = true;
        mAvatarView.setVisibility(View.GONE);
        mMaskView.setVisibility(View.GONE);
        SurfaceView videoView = getSurfaceView();
        videoView.setVisibility(View.VISIBLE);
        // For the own uid the local stream is unbound, rebound to this surface and the preview
        // started; any other uid binds that user's remote stream.
        if (uid == AppData.getUid()) {
            RtcManager.unBindLocalVideo();
            RtcManager.bindLocalVideo(videoView);
            RtcManager.startPreview();
        } else {
            RtcManager.bindRemoteVideo(videoView, uid);
        }
    }

    /**
     * 是否可以放大
     */
    public boolean canScreen() {
        return mMember && mVideo;
    }

    /**
     * 清除数据
     */
    public void clearData() {
        // 0 is the no-user value that getUserId in the layout also returns.
        setTag(0);
        mMember = false;
        mVideo = false;
    }
}
