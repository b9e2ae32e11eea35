/*
 * Static helpers for common view jobs: mirroring images for right-to-left layouts, sizing status
 * bar placeholders and top margins to the status bar height, and setting a view's width or height.
 * Others find views and root fragments and read a view's bounds on screen. No method keeps state;
 * each works only on what it is given.
 */
package com.zennono.hula.core.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;

public class ViewTools {

    /**
     * 图片左右反转（RTL布局时）
     *
     * @param view
     */
    public static void setViewFlip(ImageView view) {
        // A 180-degree turn about the Y axis mirrors the image horizontally, and 0 restores it, so
        // repeated calls give the same result.
        view.setRotationY(ApolloUtils.isRtl() ? 180f : 0f);
    }

    /**
     * 宽高均为MATCH_PARENT的布局参数
     *
     * @return
     */
    public static ViewGroup.LayoutParams getMatchParentParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Expects the decor view to contain a view with id status_bar_view, which is sized to the
     * status bar height and shown. Returns with no change when the activity has no window.
     */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        ViewGroup mTopView = (ViewGroup) window.getDecorView();
        View view = mTopView.findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(activity);
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
    }

    public static void setStatusBarHeight(View statusBarView) {
        if (statusBarView != null) {
            // The params must be MarginLayoutParams or the cast fails; a null view is ignored.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusBarView.getLayoutParams();
            params.height = ScreenUtils.getStatusBarHeight(statusBarView.getContext());
            statusBarView.setLayoutParams(params);
        }
    }

    public static void setStatusBarTop(View view) {
        if (view != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Adds to the existing top margin instead of setting it, so two calls on one view push
            // it down by two status bar heights.
            params.topMargin += ScreenUtils.getStatusBarHeight(view.getContext());
            view.setLayoutParams(params);
        }
    }

    public static void setViewWidth(View view, int px) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = px;
        // Setting the params back makes the view lay out again with the new width.
        view.setLayoutParams(layoutParams);
    }

    public static void setViewHeight(View view, int px) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = px;
        view.setLayoutParams(layoutParams);
    }

    public static View getView(View view, int viewId) {
        return view != null ? (view.findViewById(viewId)) : null;
    }

    /**
     * Climbs parent fragments until one has no parent. A top-level fragment returns itself and
     * null returns null.
     */
    public static Fragment getRootFragment(Fragment fragment) {
        if (fragment != null) {
            Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment != null) {
                return getRootFragment(parentFragment);
            }
        }
        return fragment;
    }

    /**
     * Depth-first search that tests the view before its children and children in index order,
     * returning the first match or null.
     */
    public static View findView(View view, Class<?> clazz) {
        if (clazz.isInstance(view)) {
            return view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View view1 = findView(group.getChildAt(i), clazz);
                if (view1 != null) {
                    return view1;
                }
            }
        }
        return null;
    }

    /**
     * 获取控件在屏幕中的范围
     */
    public static Rect getViewRect(View view) {
        // Screen-pixel bounds from getLocationOnScreen plus the current width and height. Example:
        // a 100x50 view at (20,300) gives left 20, top 300, right 120 and bottom 350. A null view
        // gives null.
        if (view != null) {
            Rect rect = new Rect();
            int[] l = new int[2];
            view.getLocationOnScreen(l);
            rect.left = l[0];
            rect.right = rect.left + view.getWidth();
            rect.top = l[1];
            rect.bottom = rect.top + view.getHeight();
            return rect;
        }
        return null;
    }

}
