/*
 * Abstract base for each chip that LabelGroupView shows. The group sets the chip's index and data,
 * then calls onInitData so the subclass can draw them. onSetChecked is left for subclasses to
 * define.
 */
package com.zennono.hula.core.ui.widgets.label;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class LabelItemView extends RelativeLayout{
    private int mPosition;
    private LabelItemInfo mLabelInfo;


    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }


    public void setLabelInfo(LabelItemInfo labelInfo) {
        this.mLabelInfo = labelInfo;
    }

    public LabelItemInfo getLabelInfo(){
        return mLabelInfo;
    }

    /**
     * Returns null until data has been bound.
     */
    public String getText(){
        if(mLabelInfo != null){
            return mLabelInfo.getText();
        }
        return null;
    }

    public LabelItemView(Context context) {
        super(context);
    }

    public abstract void onInitData();

    public abstract void onSetChecked(boolean checked);
}
