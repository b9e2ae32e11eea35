/*
 * Scrolling-view behavior for a CoordinatorLayout child placed below an AppBarLayout; both
 * overrides defer to the parent, so it acts exactly as AppBarLayout.ScrollingViewBehavior. The
 * (Context, AttributeSet) constructor is the one needed when the behavior is named in a layout
 * file.
 */
package com.zennono.hula.discover.core.widgets;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class DiscoverViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public DiscoverViewBehavior() {}

    public DiscoverViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return super.onDependentViewChanged(parent, child, dependency);
    }

}
