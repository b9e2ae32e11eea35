/*
 * Positions an indicator over a sibling tab that is found in the parent by the tag "tab_item_"
 * plus the position. It scales the indicator horizontally to the tab's width and translates it to
 * the tab's left. The work is posted so that it runs after the views have been measured.
 * setPosition sets pivotX to 0 and jumps. startWriggle animates for 200 ms and relies on that
 * pivot already being set.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * @ClassName CaterpillarLine2
 * @Description 一个缩放效果的动画图
 */
public class CaterpillarLine2 extends View {

    public CaterpillarLine2(Context context) {
        super(context);
    }

    public CaterpillarLine2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaterpillarLine2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CaterpillarLine2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPosition(int position){
        ViewGroup viewGroup = (ViewGroup) this.getParent();
        if (viewGroup != null){
            this.post(() -> {
                View view = viewGroup.findViewWithTag("tab_item_" + position);
                // For example, a 200 px tab under a 100 px line gives scaleX = 2.
                float scaleX = view.getWidth() * 1.0f / this.getWidth();
                // With the pivot at the left edge, scaling leaves the left edge in place, so
                // translating by the tab's left lines up the left edges.
                this.setPivotX(0);
                this.setScaleX(scaleX);
                this.setTranslationX(view.getLeft());
            });
        }
    }

    public void startWriggle(int oldPosition, int newPosition) {
        if (oldPosition == newPosition){
            return;
        }
        ViewGroup viewGroup = (ViewGroup) this.getParent();
        if (viewGroup != null){
            this.post(() -> {
                // Cancelling the running animation lets the new one start from the current scale
                // and translation.
                this.animate().cancel();
                View view = viewGroup.findViewWithTag("tab_item_" + newPosition);
                float scaleX = view.getWidth() * 1.0f / this.getWidth();
                float translateX = view.getLeft();
                this.animate().translationX(translateX).scaleX(scaleX).setDuration(200).start();
            });
        }
    }
}
