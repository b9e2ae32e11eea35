/*
 * Shows the ongoing call as a small floating overlay window above other apps, built as one shared
 * Dialog on the application context. The static entry points check the overlay permission, create
 * the single instance, and refresh it from CallManager's current call. updateState switches
 * between a waiting label and a live remote-video SurfaceView, and updateTime writes the elapsed
 * call time. Touch handling lets the user drag the window, clamping it vertically. On release it
 * animates the window sideways to the nearest edge, and a tap without dragging opens the call
 * screen.
 */
package com.zennono.hula.call2.widgets;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.core.App;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.rtc.RtcManager;

public class CallAlertWindow extends Dialog implements View.OnClickListener {

    /**
     * Allowed range for the window's x and y offsets, filled in updateParams; left and right are
     * also the two snap targets used on release.
     */
    private Rect mRect;
    /**
     * Window x offset that centres the window on screen; on release, an x below it snaps left and
     * anything else snaps right.
     */
    private int mBisector;
    /**
     * True once the current gesture has moved more than 2px in one step; reset on each ACTION_DOWN
     * and used to swallow the gesture so it does not also click.
     */
    private boolean mMove;
    private TextView mTextView;

    /**
     * Last raw touch position in screen coordinates, so each MOVE applies only the step since the
     * previous event.
     */
    private Point mPoint;
    private Window mWindow;
    private View mContentView;
    private SurfaceView mSurfaceView;
    private WindowManager.LayoutParams mParams;
    /**
     * Parent of the content view; the render SurfaceView is added to and removed from it.
     */
    private FrameLayout mRootView;
    private ValueAnimator mAnimator;
    /**
     * The single shared instance; cleared when showing fails so the next show builds a new one.
     */
    private static CallAlertWindow sWindow;

    /**
     * Lazily creates the shared window on the application context, so the dialog is not tied to an
     * Activity; updateParams gives it an overlay window type for that reason.
     */
    public static CallAlertWindow getWindow(Context context) {
        if (sWindow == null) {
            sWindow = new CallAlertWindow(context.getApplicationContext());
        }
        return sWindow;
    }

    private CallAlertWindow(Context context) {
        super(context, R.style.FloatingDialog);
        // Window attributes are set before the content is inflated; requestWindowFeature must also
        // come before setContentView, or the framework throws.
        updateParams();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_floating_call_layout);
        mContentView = findViewById(R.id.floating_call_content_view);
        mTextView = findViewById(R.id.floating_call_text_tv);
        mRootView = (FrameLayout) mContentView.getParent();
        mContentView.setOnClickListener(this);
    }

    /**
     * 设置相关布局和属性
     */
    private void updateParams() {
        mRect = new Rect();
        mPoint = new Point();
        mWindow = getWindow();
        if (mWindow == null) {
            return;
        }
        int padding = ScreenUtils.dipToPx(getContext(), 8);
        int width = getWindowWidth();
        int height = getWindowHeight();
        int statusBar = ScreenUtils.getStatusBarHeight(getContext());
        // Taking a screen 1080 wide, width is 216, so the bisector is (1080 - 216) / 2 = 432; with
        // a padding of 24 the x range becomes 24 to 840.
        mBisector = (ScreenUtils.getScreenWidth(getContext()) - width) / 2;

        mRect.left = padding;
        mRect.right = ScreenUtils.getScreenWidth(getContext()) - width - padding;
        mRect.top = statusBar + padding;
        // The bottom limit subtracts the window height, the padding and the status bar height;
        // with screen height 1920, status bar 72, height 324 and padding 24, y runs from 96 to
        // 1500.
        mRect.bottom = ScreenUtils.getScreenHeight(getContext()) - height - padding - statusBar;

        mParams = mWindow.getAttributes();
        mParams.type = getParamsType();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the small window reach whatever is behind it,
        // and FLAG_NOT_FOCUSABLE keeps it from taking key input; assigning replaces any flags set
        // before.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With TOP | START gravity, x and y are offsets from the top-left corner, so the window
        // starts at the top-right corner of the allowed range.
        mParams.gravity = Gravity.TOP | Gravity.START;
        mParams.x = mRect.right;
        mParams.y = mRect.top;
        mParams.width = width;
        mParams.height = height;
        mWindow.setAttributes(mParams);
    }

    /**
     * 显示通话时间
     */
    private void updateTime() {
        ICall call = CallManager.getInstance().getCall();
        if (call == null || mTextView == null) {
            return;
        }
        // Call time is shown only in states 4 and 6. The waiting states 1, 2, 3 and 5 keep their
        // text. Every other state clears the text.
        int state = call.getState();
        if (state == 4 || state == 6) {
            mTextView.setText(TimeUtils.format(call.getCallTime()));
        } else if (state != 1 && state != 2 && state != 3 && state != 5) {
            mTextView.setText("");
        }
    }

    /**
     * 根据通话状态改版显示
     */
    private void updateState() {
        ICall call = CallManager.getInstance().getCall();
        if (call == null) {
            return;
        }
        // States not listed here leave the views as they are; their text is handled by updateTime.
        switch (call.getState()) {
            case 1:
            case 2:
            case 3:
            case 5:
                // In the waiting states the label is visible and any video surface is dropped.
                mContentView.setVisibility(View.VISIBLE);
                mTextView.setText(R.string.call_wating_for_answer);
                removeRenderView();
                break;
            case 4:
                // Type 1 shows remote video: the label is hidden and the old surface is removed
                // before a fresh one is added, so the root never holds two render views; other
                // types keep the label.
                if (call.getType() == 1) {
                    mContentView.setVisibility(View.GONE);
                    removeRenderView();
                    addRenderView();
                    setupVideoView();
                } else {
                    removeRenderView();
                    mContentView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 移除渲染视图
     */
    private void removeRenderView() {
        // Nulling the field makes a second call a no-op and lets addRenderView start from an empty
        // slot.
        if (mSurfaceView != null) {
            mRootView.removeView(mSurfaceView);
            mSurfaceView = null;
        }
    }

    /**
     * 添加渲染视图
     */
    private void addRenderView() {
        // A surface is fetched from RtcManager on every add; clicks on it open the call screen
        // just like clicks on the label.
        mSurfaceView = RtcManager.getRenderView();
        mSurfaceView.setId(R.id.call_window_render_view);
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.setZOrderMediaOverlay(false);
        mRootView.addView(mSurfaceView);
        mSurfaceView.setOnClickListener(this);
    }

    /**
     * 设置视频显示
     */
    private void setupVideoView() {
        ICall call = CallManager.getInstance().getCall();
        if (call == null) {
            return;
        }
        // Local video is unbound first, then the call target's remote stream is bound to the
        // surface just added.
        RtcManager.unBindLocalVideo();
        RtcManager.bindRemoteVideo(mSurfaceView, call.getTarget());
    }

    /**
     * 获取弹窗类型
     */
    private int getParamsType() {
        // Android O and later only accept TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // releases use the phone or system-alert types.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    /**
     * 窗口宽度：屏幕宽度五分之一
     */
    private int getWindowWidth() {
        // With a 1080-wide screen this gives 216.
        return ScreenUtils.getScreenWidth(getContext()) / 5;
    }

    /**
     * 窗口高度：为屏幕宽度十分之三
     */
    private int getWindowHeight() {
        // Divides before multiplying, so the result is rounded down to a multiple of 3: 1080 gives
        // 108 * 3 = 324, and 1085 gives the same.
        return ScreenUtils.getScreenWidth(getContext()) / 10 * 3;
    }

    /**
     * 打开页面
     */
    @Override
    public void onClick(View v) {
        // Reached from both the label and the render surface; with no current call the tap does
        // nothing.
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            call.startActivity(getContext());
        }
    }

    /**
     * 移除渲染视图
     */
    @Override
    public void hide() {
        // Dropping the surface on hide means the next updateState in video mode adds a new one
        // from RtcManager.
        removeRenderView();
        super.hide();
    }

    /**
     * 拖动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the window itself moves under the finger, which
        // would shift view-local coordinates.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMove = false;
                // Cancelling here stops a running snap animation from fighting the new drag.
                stopAnimator();
                mPoint.set((int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow(event);
                // The reference point is reset after every MOVE, even when moveWindow ignored a
                // step of 2px or less, so such small steps are not added up.
                mPoint.set((int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                mPoint.set(0, 0);
                // Cancel first so only one snap animation runs at a time.
                stopAnimator();
                startAnimator();
                break;
        }
        // mMove stays set through ACTION_UP, so a dragged gesture is consumed entirely and no
        // click reaches the content; a plain tap passes through to the views.
        if (mMove) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 移动
     */
    private void moveWindow(MotionEvent event) {
        int dx = (int) (event.getRawX() - mPoint.x);
        int dy = (int) (event.getRawY() - mPoint.y);
        if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
            mMove = true;
            if (mParams != null && mWindow != null) {
                // x is not limited while dragging and is brought back to an edge by the snap
                // animation on release, whereas y is clamped to the rect here.
                mParams.x = mParams.x + dx;
                int y = mParams.y + dy;
                if (y < mRect.top) {
                    y = mRect.top;
                } else if (y > mRect.bottom) {
                    y = mRect.bottom;
                }
                mParams.y = y;
                mWindow.setAttributes(mParams);
            }
        }
    }

    /**
     * 移动
     */
    private void startAnimator() {
        // With bisector 432, releasing at x 500 animates to the right edge 840 over 200ms, and
        // releasing at 300 animates to 24.
        int target = getMoveTarget();
        // 0 means the window already sits on its edge, so no animation is started.
        if (target != 0) {
            mAnimator = ValueAnimator.ofInt(mParams.x, target).setDuration(200);
            mAnimator.addUpdateListener(animation -> {
                if (mWindow != null && mParams != null) {
                    mParams.x = (int) (animation.getAnimatedValue());
                    mWindow.setAttributes(mParams);
                }
            });
            mAnimator.start();
        }
    }

    /**
     * 停止动画
     */
    private void stopAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * 获取移动终点
     */
    private int getMoveTarget() {
        if (mParams != null) {
            // Only x is checked; y was already clamped while dragging.
            if (mParams.x < mBisector) {
                if (mParams.x != mRect.left) {
                    return mRect.left;
                }
            } else {
                if (mParams.x != mRect.right) {
                    return mRect.right;
                }
            }
        }
        return 0;
    }

    /**
     * 启动弹窗
     */
    public static void startAlertWindow(Context context) {
        // Unlike checkAlertWindow, a missing permission leads to a prompt.
        if (canAlertWindow(context)) {
            showAlertWindow(context);
        } else {
            requestPermission();
        }
    }

    /**
     * 申请权限
     */
    private static void requestPermission() {
        // Below Android M nothing is asked here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                BaseActivity aty = App.getActivity(1);
                if (aty != null) {
                    String title = aty.getString(R.string.call_system_alert_permission_title);
                    String content = aty.getString(R.string.call_system_alert_permission_content);
                    String btnText = aty.getString(R.string.call_system_alert_permission_btn);
                    // The tip dialog's action opens the system overlay-permission screen for this
                    // app's package, started as a new task.
                    aty.showTipDialog(title, content, btnText, () -> {
                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                        intent.setData(Uri.parse("package:" + aty.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        aty.startActivity(intent);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示弹窗
     */
    private static void showAlertWindow(Context context) {
        try {
            // getWindow fills sWindow, which the next two lines rely on.
            getWindow(context);
            sWindow.updateState();
            sWindow.show();
        } catch (Exception e) {
            // Any failure while building or showing drops the instance so the next attempt starts
            // over; the error itself is not reported.
            sWindow = null;
        }
    }

    /**
     * 检查弹窗
     */
    public static void checkAlertWindow(Context context) {
        // Shows the window only when the permission is already granted, never prompting.
        if (canAlertWindow(context)) {
            showAlertWindow(context);
        }
    }

    /**
     * 更新弹窗
     */
    public static void updateAlertWindow() {
        try {
            if (sWindow != null) {
                // Order matters: updateState may set the waiting label, and updateTime then keeps
                // it in those states while writing the time or clearing the text in the others.
                sWindow.updateState();
                sWindow.updateTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新时间
     */
    public static void updateAlertTime() {
        try {
            if (sWindow != null) {
                sWindow.updateTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏弹窗
     */
    public static void hideAlertWindow() {
        try {
            if (sWindow != null) {
                sWindow.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭弹窗
     */
    public static void dismissAlertWindow() {
        try {
            if (sWindow != null) {
                // Same as hideAlertWindow: the instance is only hidden and kept, so a later show
                // reuses it.
                sWindow.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否可以弹窗
     */
    private static boolean canAlertWindow(Context context) {
        // Android M and later check the overlay setting; older releases check the
        // SYSTEM_ALERT_WINDOW permission through Permissions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return Permissions.have(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }
}
