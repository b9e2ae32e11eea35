/*
 * A floating window for the active voice room that shows the room's icon and title, runs two
 * looping playing animations, and can be dragged within its parent. onTouchEvent consumes every
 * gesture, moves the view by rewriting its end and top margins, and treats the gesture as a click
 * only if no move went beyond 10 pixels. The close view exits the room and removes the window; a
 * click anywhere else removes the window and reopens the room whose id bindData read from the
 * intent. updateView reads the title and icon from VoiceLiveManager, not from the intent.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.GlobalWindow;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

public class VoiceRoomFloatingWindow extends GlobalWindow implements View.OnClickListener {

    /**
     * Touch-down position inside the view, used as the reference for each move's offset; reset to
     * (0,0) on release.
     */
    private Point mPoint;
    private int mRoomId;
    private ViewGroup.MarginLayoutParams mParams;
    private ImageView mImageView;
    private TextView mTextView;

    public VoiceRoomFloatingWindow(Context context) {
        super(context);
        mPoint = new Point();
    }

    public VoiceRoomFloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPoint = new Point();
    }

    public VoiceRoomFloatingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPoint = new Point();
    }

    public VoiceRoomFloatingWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPoint = new Point();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImageView = findViewById(R.id.voice_room_floating_window_icon_iv);
        mTextView = findViewById(R.id.voice_room_floating_window_text_view);

        View playing1 = findViewById(R.id.voice_room_floating_window_playing1_view);
        View playing2 = findViewById(R.id.voice_room_floating_window_playing2_view);
        ((AnimationDrawable) playing1.getBackground()).start();
        ((AnimationDrawable) playing2.getBackground()).start();

        findViewById(R.id.voice_room_floating_window_close_view).setOnClickListener(this);
        setOnClickListener(this);

        // Cached once so every drag edits the same params object; while it is null, the position
        // getters return 0 and setViewXY does nothing.
        mParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        setClickable(true);
    }

    @Override
    public void bindData(Intent intent) {
        super.bindData(intent);
        // A missing extra gives room id 0.
        mRoomId = intent.getIntExtra("rid", 0);
    }

    @Override
    public void updateView(Context context) {
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            ImageLoader.loadLive(context.getApplicationContext(), info.getIcon(), "_128x128", mImageView);
            mTextView.setText(info.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_room_floating_window_close_view) {
            VoiceLiveManager.getInstance().exitLiveRoom();
            App.removeFloatingWindow(getContext());
        } else {
            App.removeFloatingWindow(getContext());
            Navigation.startVoiceLiveActivity(getContext(), mRoomId);
        }
    }

    /**
     * Set once a move passes the 10-pixel threshold; that suppresses the click on release.
     */
    private boolean mMoved;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                int clickX = (int) event.getX();
                int clickY = (int) event.getY();
                mPoint.set(clickX, clickY);
                // The offset is 0 at this point, so this call never moves the view.
                moveView(clickX, clickY);
                break;

            case MotionEvent.ACTION_MOVE:
                moveView(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                mPoint.set(0, 0);
                if (!mMoved) {
                    performClick();
                }
                break;
        }
        // Returning true keeps the whole gesture on this view, so clicks come only from the
        // performClick call on ACTION_UP.
        return true;
    }

    /**
     * Offsets are measured from the down point inside the view. X is the distance from the
     * parent's end edge, so in left-to-right layouts a rightward drag lowers it, and in RTL
     * layouts the sign flips. For example, dragging 30px right from an end margin of 100 gives 70.
     * The result is clamped to between 0 and the parent size minus the view size.
     */
    private void moveView(float x, float y) {
        int distanceX = (int) (x - mPoint.x);
        int distanceY = (int) (y - mPoint.y);
        if (Math.abs(distanceX) > 10 || Math.abs(distanceY) > 10) {
            mMoved = true;

            int tempRight = ApolloUtils.isRtl() ? -distanceX : distanceX;
            int newX = getViewX() - tempRight;
            int newY = getViewY() + distanceY;
            int maxX = getMaxX();
            int maxY = getMaxY();
            if (newX < 0) newX = 0;
            else if (newX > maxX) newX = maxX;
            if (newY < 0) newY = 0;
            else if (newY > maxY) newY = maxY;
            setViewXY(newX, newY);
        }
    }

    private int getViewX() {
        if (mParams == null) return 0;
        return mParams.getMarginEnd();
    }

    private int getViewY() {
        if (mParams == null) return 0;
        return mParams.topMargin;
    }

    private int getMaxX() {
        View parent = (View) getParent();
        if (parent == null) return 0;
        return parent.getWidth() - getWidth();
    }

    private int getMaxY() {
        View parent = (View) getParent();
        if (parent == null) return 0;
        return parent.getHeight() - getHeight();
    }

    /**
     * setLayoutParams re-applies the margins so the parent lays the view out at its new position.
     */
    private void setViewXY(int x, int y) {
        if (mParams != null) {
            mParams.setMarginEnd(x);
            mParams.topMargin = y;
            setLayoutParams(mParams);
        }
    }
}
