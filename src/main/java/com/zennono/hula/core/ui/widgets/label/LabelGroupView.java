/*
 * Lays out label chips in wrapped rows, keeping dataList parallel to the children so that child i
 * shows dataList[i]. Children come from LabelFactory for the current labelType, and the group is
 * their click listener. onMeasure counts rows and derives minHeight (the first minRows rows) and
 * maxHeight (all rows). It then sets its height by state: NORMAL uses min, TILED uses max, and
 * EXPENDING or SHRINKING use the animated newHeight. expand and shrink drive newHeight with a
 * ValueAnimator that requests a layout on each frame, then settle the state and call their
 * listener.
 */
package com.zennono.hula.core.ui.widgets.label;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.simple.SimpleAnimatorListener;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签容器
 */
public class LabelGroupView extends ViewGroup implements View.OnClickListener{
    /**
     * The four margins start as dp values. The constructor converts them to px, and setMargin
     * converts its arguments the same way. New values apply at the next measure and layout pass.
     */
    private int child_margin_left = 4;
    private int child_margin_right = 4;
    private int child_margin_top = 6;
    private int child_margin_bottom = 6;
    private List<LabelItemInfo> dataList;
    private int labelType;
    /**
     * minHeight and maxHeight are recomputed on every onMeasure. newHeight is read only while an
     * animation is running.
     */
    private int minRows = 0, minHeight = 0,maxHeight = 0,newHeight = 0;
    private long duration = 100;
    private OnLabelItemClickListener mOnLabelItemClickListener;
    private OnLabelGroupExpendListener mOnLabelGroupExpendListener;
    private OnLabelGroupShrinkListener mOnLabelGroupShrinkListener;
    /**
     * Only the state decides which height onMeasure reports.
     */
    private int currentState = State.NORMAL;


    /**
     * 当前标签容器的状态： 正常 展开 收缩 平铺
     * */
    public class State{
        public final static int NORMAL = 0;
        public final static int EXPENDING = 1;
        public final static int SHRINKING = 2;
        public final static int TILED = 3;
    }


    /**
     * Length of the expand and shrink animations in ms, 100 by default.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 收缩之后需要显示行数
     * */
    public void setMinRows(int minRows) {
        // 0 means no limit, so the collapsed height equals the full height. The same happens when
        // the content has fewer rows than minRows.
        this.minRows = minRows;
    }

    /**
     * 结束展开后回调
     * */
    public interface OnLabelGroupExpendListener {
        public void onLabelGroupExpend();
    }

    /**
     * 结束收缩后回调
     * */
    public interface OnLabelGroupShrinkListener{
        public void onLabelGroupShrink();
    }


    /**
     * 执行收起动画
     */
    public void shrink() {
        // If there is nothing to collapse, the state and the callback are applied at once with no
        // animation.
        if(minHeight<maxHeight){
            currentState = State.SHRINKING;
            ValueAnimator animator = ValueAnimator.ofInt(maxHeight, minHeight);
            // Each frame stores the value and requests a layout. Because the state is SHRINKING,
            // onMeasure then reports newHeight.
            animator.addUpdateListener(animation -> {
                newHeight = (int) animation.getAnimatedValue();
                requestLayout();
            });
            animator.addListener(new SimpleAnimatorListener() {
                @Override public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Back to NORMAL, so from now on onMeasure reports minHeight.
                    currentState = State.NORMAL;
                    if(mOnLabelGroupShrinkListener != null){
                        mOnLabelGroupShrinkListener.onLabelGroupShrink();
                    }
                }
            });
            animator.setDuration(duration);
            animator.start();
        }else{
            currentState = State.NORMAL;
            if(mOnLabelGroupShrinkListener != null){
                mOnLabelGroupShrinkListener.onLabelGroupShrink();
            }
        }

    }

    /**
     * 执行展开动画
     */
    public void expand() {
        // Mirror of shrink. With nothing to expand, it becomes TILED straight away.
        if(maxHeight>minHeight){
            currentState = State.EXPENDING;
            ValueAnimator animator = ValueAnimator.ofInt(minHeight, maxHeight);
            animator.addUpdateListener(animation -> {
                newHeight = (int) animation.getAnimatedValue();
                requestLayout();
            });
            animator.addListener(new SimpleAnimatorListener() {
                @Override public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // TILED keeps the full height after the animation ends.
                    currentState = State.TILED;
                    if(mOnLabelGroupExpendListener != null){
                        mOnLabelGroupExpendListener.onLabelGroupExpend();
                    }
                }
            });
            animator.setDuration(duration);
            animator.start();
        }else{
            currentState = State.TILED;
            if(mOnLabelGroupExpendListener != null){
                mOnLabelGroupExpendListener.onLabelGroupExpend();
            }
        }
    }


    public void setMargin(int left, int right, int top, int bottom) {
        this.child_margin_left =  ScreenUtils.dipToPx(getContext(),left);
        this.child_margin_right =  ScreenUtils.dipToPx(getContext(),right );
        this.child_margin_top =  ScreenUtils.dipToPx(getContext(),top );
        this.child_margin_bottom =  ScreenUtils.dipToPx(getContext(),bottom );
    }


    /**
     * 标签被点击的回调
     * */
    public interface OnLabelItemClickListener{
        public void onLabelItemClick(LabelItemView view);
    }


    public void setOnLabelItemClickListener(OnLabelItemClickListener mOnLabelItemClickListener) {
        this.mOnLabelItemClickListener = mOnLabelItemClickListener;
    }

    public void setOnLabelGroupExpendListener(
        OnLabelGroupExpendListener onLabelGroupExpendListener) {
        this.mOnLabelGroupExpendListener = onLabelGroupExpendListener;
    }

    public void setOnLabelGroupShrinkListener(OnLabelGroupShrinkListener mOnLabelGroupShrinkListener) {
        this.mOnLabelGroupShrinkListener = mOnLabelGroupShrinkListener;
    }

    /**
     * Every child must be a LabelItemView, because both this cast and refreshLabel rely on it.
     */
    @Override public void onClick(View view) {
        LabelItemView temp_view = (LabelItemView) view;
        if(mOnLabelItemClickListener!=null) mOnLabelItemClickListener.onLabelItemClick(temp_view);
    }

    /**
     * 刷新标签
     * */
    public void refreshAllLabels() {
        refreshAfterLabels(0);
    }

    /**
     * Rebinds every child from position to the end, which updates each child's stored index after
     * an insert or removal.
     */
    public void refreshAfterLabels(int position) {
        refreshLabels(position, dataList.size());
    }

    public void refreshLastLabel() {
        refreshLabel(dataList.size() - 1);
    }

    public void refreshLabels(int begin, int end) {
        for (int i = begin; i < end; i++) {
            refreshLabel(i);
        }
    }

    /**
     * Requires index to be valid for both the children and dataList. It sets the index and the
     * data first, so onInitData can read them.
     */
    private void refreshLabel(int index) {
        LabelItemView label = (LabelItemView) getChildAt(index);
        label.setPosition(index);
        label.setLabelInfo(dataList.get(index));
        label.onInitData();
    }

    /**
     * 设置标签的样式
     * */
    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    /**
     * 删除标签s
     * */
    public void removeLabel(int index) {
        // Indices at or beyond the size are ignored. The labels that shift left are rebound so
        // that their stored positions match. Example: removing index 1 of 4 rebinds the new 1 and
        // 2.
        int size = dataList.size();
        if (index >= size) {
            return;
        }
        dataList.remove(index);
        removeViewAt(index);
        refreshLabels(index, dataList.size());
    }

    public void removeLabels(int begin, int end) {
        int size = dataList.size();
        // end is exclusive. Removing at begin repeatedly works because the list shifts left each
        // time. Example: [a,b,c,d] with begin 1 and end 3 removes b, then c, leaving [a,d].
        if (begin < 0 || end == 0 || end > size) return;
        for (int i = begin; i < end; i++) dataList.remove(begin);
        removeViews(begin, end - begin);
        refreshLabels(begin, dataList.size());
    }

    public void removeAfter(int begin) {
        removeLabels(begin, dataList.size());
    }

    public void removeBefore(int end) {
        removeLabels(0, end);
    }

    public void removeAllLabels() {
        dataList.clear();
        removeAllViews();
    }

    /**
     * 更新标签内容
     * */
    public void updateLabel(int index, LabelItemInfo info) {
        // Replaces the data in place, and only that one child is rebound.
        dataList.remove(index);
        dataList.add(index, info);
        refreshLabel(index);
    }

    /**
     * Reuses the existing children by trimming extra views or creating missing ones, then rebinds
     * all of them. Example: 5 children and 3 items removes the 2 views from index 3; 2 children
     * and 4 items creates 2.
     */
    public void updateAllLabels(List<LabelItemInfo> list) {
        dataList.clear();
        dataList.addAll(list);
        int size = list.size();
        int count = getChildCount();
        if (count > size) {
            removeViews(size, count - size);
        } else if (size > count) {
            for (int i = count; i < size; i++) {
                View label = LabelFactory.createLabel(getContext(), labelType);
                label.setOnClickListener(this);
                addView(label);
            }
        }
        refreshAllLabels();
    }

    /**
     * 添加标签
     * */
    public void addLabel(LabelItemInfo info) {
        // A null label is ignored, and nothing is added.
        if (info==null) {
            return ;
        }
        dataList.add(info);
        View label = LabelFactory.createLabel(getContext(), labelType);
        label.setOnClickListener(this);
        addView(label);
        refreshLastLabel();
    }

    public void addLabels(List<LabelItemInfo> list) {
        addLabels(dataList.size(), list);
    }

    public void addLabels(int index, List<LabelItemInfo> list) {
        // New views are appended at the end, but every child from index on is rebound, so the
        // display follows dataList. Example: [a,b,c] with x,y inserted at 1 gives [a,x,y,b,c], and
        // children 1 to 4 are bound to x, y, b, c.
        if (index<0||index>dataList.size()) return;
        if(list==null) return;
        int size = list.size();
        if (size == 0) return;
        dataList.addAll(index, list);
        for (int i = 0; i < size; i++) {
            View label = LabelFactory.createLabel(getContext(), labelType);
            label.setOnClickListener(this);
            addView(label);
        }
        refreshAfterLabels(index);
    }

    public LabelGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns the default dp margins into px once, at construction.
        child_margin_left =  ScreenUtils.dipToPx(context,child_margin_left);
        child_margin_right =  ScreenUtils.dipToPx(context,child_margin_right );
        child_margin_top =  ScreenUtils.dipToPx(context,child_margin_top );
        child_margin_bottom =  ScreenUtils.dipToPx(context,child_margin_bottom );
        dataList = new ArrayList<>();
    }


    /**
     * Walks the children in order and adds each one's width plus margins to widthL. When that
     * total passes the container width, the child starts a new row at the left margin. The top
     * works out to (row − 1) × (top + h + bottom) + top margin. Example with 6 px margins and h
     * 30: row 1 top is 6, and row 2 top is 48. Example wrap with width 300, side margins 4 and
     * widths of 100: the running totals are 108, 216, then 324 > 300, so the third child moves to
     * row 2.
     */
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        /** 子标签横向坐标 */
        int widthL = 0;
        /** 当前行数 */
        int heightT = 1;
        /** 父控件的宽 */
        int lineWidth = r - l;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            /** 子控件 */
            View view = getChildAt(i);
            /** 子控件实际高宽 */
            int locW = view.getMeasuredWidth(), locH = view.getMeasuredHeight();
            /** 累加横坐标 */
            widthL += child_margin_left + locW + child_margin_right;
            /** 子控件左横坐标 */
            int left = widthL - locW - child_margin_right;
            /** 子控件右横坐标 */
            int right = widthL - child_margin_right;
            /** 子控件上纵坐标 */
            int top = heightT * (child_margin_top + locH + child_margin_bottom) - (locH + child_margin_bottom);
            // 换行操作
            if (widthL > lineWidth) {
                /** 重置累加横坐标 */
                widthL = child_margin_left + locW + child_margin_right;
                /** 重置左横坐标 */
                left = child_margin_left;
                /** 重置右横坐标 */
                right = child_margin_left + locW;
                /** 累加行数 */
                heightT++;
                /** 重新计算纵坐标 */
                top = heightT * (child_margin_top + locH + child_margin_bottom) - (locH + child_margin_bottom);
            }
            view.layout(left, top, right, top + locH);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /** 父控件被分配宽度 */
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        /** 子控件高度 */
        int childHeight = 0;
        /** 子控件宽度 */
        int childWidth = 0;
        // Starts at one row, so with no children the height is still one row of margins, since
        // childHeight stays 0.
        int heightRecord = 1;
        /** 累加横坐标 */
        int widthRecord = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            /** 子控件 */
            View view = getChildAt(i);
            // measure(0, 0) passes an UNSPECIFIED spec of size 0, so each child takes its natural
            // size whatever the parent's limits.
            view.measure(0, 0);
            /** 子控件实际高宽 */
            childWidth = view.getMeasuredWidth();
            childHeight = view.getMeasuredHeight();
            widthRecord += child_margin_left + childWidth + child_margin_right;
            // Uses the same wrap rule as onLayout, so the row counts agree when the layout width
            // equals parentWidth.
            if (widthRecord > parentWidth) {
                widthRecord = child_margin_left + childWidth + child_margin_right;
                heightRecord++;
            }
        }
        // Every row's height comes from the last child measured, which assumes all labels are the
        // same height.
        int refreshHeight = childHeight + child_margin_top + child_margin_bottom;

        // Example: 5 rows of 42 px with minRows 2 gives min 84 and max 210. With minRows 0 or
        // fewer than minRows rows, min equals max.
        minHeight = refreshHeight * (minRows == 0 || heightRecord < minRows ? heightRecord : minRows);
        maxHeight = refreshHeight * heightRecord;

        if(currentState == State.EXPENDING || currentState == State.SHRINKING){
            setMeasuredDimension(parentWidth, newHeight);
        }else {
            if(currentState ==State.TILED){
                setMeasuredDimension(parentWidth, maxHeight);
            }else{
                setMeasuredDimension(parentWidth, minHeight);
            }
        }
    }

    public int getState(){
        return currentState;
    }
}
