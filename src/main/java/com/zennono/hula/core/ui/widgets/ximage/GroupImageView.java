/*
 * Shows one to four circular avatars inside a square whose side comes from the styled groupSize.
 * Each load call first makes the child count match the data (refreshViews), then sets the group
 * mode and lays the children out again (refreshParams), then stores the new resource or URLs and
 * binds images (refreshImages). Two dirty flags, mViewChanged and mDataChanged, let layout and
 * image binding be skipped when a call repeats the previous state.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Arrays;

public class GroupImageView extends FrameLayout {

    private static final int MAX_SIZE = 4;

    private String[] mImages;
    private int mResId;

    /**
     * Gap in pixels between grid cells, subtracted once before the square is halved.
     */
    private int mSpacing;
    private int mGridSize;
    private boolean mGroup;

    /**
     * Set when children are added or removed or the group mode flips; refreshParams consumes it.
     */
    private boolean mViewChanged;
    /**
     * Set when the URLs or the resource id change; refreshImages consumes it.
     */
    private boolean mDataChanged;

    public GroupImageView(Context context) {
        super(context);
        init(null);
    }

    public GroupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GroupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mSpacing = 2;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GroupImageView);
        // Side of the whole square in pixels; it stays 0 when the attribute is absent.
        mGridSize = (int) a.getDimension(R.styleable.GroupImageView_groupSize, 0);
        a.recycle();
    }

    private void refreshViews(int maxSize) {
        int count = getChildCount();
        // Extra children are trimmed from the end, and missing ones are appended as oval,
        // center-cropped views at full grid size; refreshParams later sets their real size.
        if (count > maxSize) {
            mViewChanged = true;
            this.removeViews(maxSize, count - maxSize);
        } else if (count < maxSize) {
            mViewChanged = true;
            for (int index = count; index < maxSize; index++) {
                RoundedImageView imageView = new RoundedImageView(getContext());
                imageView.setOval(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.addView(imageView, mGridSize, mGridSize);
            }
        }
    }

    private void refreshParams() {
        if (!mViewChanged) {
            return;
        }
        mViewChanged = false;
        int count = getChildCount();

        // A lone non-group avatar fills the whole square, while a group avatar, even a lone one,
        // falls through to the half-size grid below.
        if (count == 1 && !mGroup) {
            View imageView = this.getChildAt(0);
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            params.width = mGridSize;
            params.height = mGridSize;
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
        } else {
            // Example: a grid of 100 with spacing 2 gives 49-pixel cells, leaving a 2-pixel gap
            // between opposite corners.
            int itemSize = (mGridSize - mSpacing) / 2;
            for (int index = 0; index < count; index++) {
                View imageView = this.getChildAt(index);
                LayoutParams params = (LayoutParams) imageView.getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                // key is child count * 10 + child position
                switch (10 * count + index) {
                    case 10:
                        params.gravity = Gravity.CENTER;
                        break;
                    case 20:
                        params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                        break;
                    case 21:
                        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                        break;
                    // Three cells: one centered along the top and two in the bottom corners.
                    case 30:
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        break;
                    case 31:
                        params.gravity = Gravity.START | Gravity.BOTTOM;
                        break;
                    case 32:
                        params.gravity = Gravity.END | Gravity.BOTTOM;
                        break;
                    case 40:
                        params.gravity = Gravity.START | Gravity.TOP;
                        break;
                    case 41:
                        params.gravity = Gravity.END | Gravity.TOP;
                        break;
                    case 42:
                        params.gravity = Gravity.START | Gravity.BOTTOM;
                        break;
                    case 43:
                        params.gravity = Gravity.END | Gravity.BOTTOM;
                        break;
                }
                imageView.setLayoutParams(params);
            }
        }
    }

    private void refreshImages(int count) {
        if (!mDataChanged) {
            return;
        }
        mDataChanged = false;
        for (int index = 0; index < count; index++) {
            ImageView imageView = (ImageView) this.getChildAt(index);
            // Indexes into mImages up to count, which load keeps within the array length through
            // getSize or a one-element array.
            if (!StringUtils.isEmptyArray(mImages)) {
                ImageLoader.loadNormal(getContext(), mImages[index], imageView);
            } else {
                // With no URLs and no resource id, the children keep whatever they showed before.
                if (mResId != 0) {
                    ImageLoader.clear(getContext(), imageView);
                    imageView.setImageResource(mResId);
                }
            }
        }
    }

    public void load(int resId) {
        refreshViews(1);
        setGroup(false);
        refreshParams();
        setImageRes(resId);
        // Clearing the URLs makes refreshImages take the resource branch.
        setImageArr(null);
        refreshImages(1);
    }

    public void load(String avatar, boolean isGroup) {
        refreshViews(1);
        setGroup(isGroup);
        refreshParams();
        setImageRes(0);
        setImageUrl(avatar);
        refreshImages(1);
    }

    public void load(String[] avatars, boolean isGroup) {
        // Null gives 0, so every child is removed and no image is bound; more than four avatars
        // are cut to four.
        int size = getSize(avatars);
        refreshViews(size);
        setGroup(isGroup);
        refreshParams();
        setImageRes(0);
        setImageArr(avatars);
        refreshImages(size);
    }

    private int getSize(String[] avatars) {
        return avatars == null ? 0 : Math.min(avatars.length, MAX_SIZE);
    }

    private void setGroup(boolean isGroup) {
        if (mGroup == isGroup) {
            return;
        }
        mGroup = isGroup;
        mViewChanged = true;
    }

    private void setImageArr(String[] images) {
        // Compares contents, so an equal array built anew does not trigger a reload.
        if (Arrays.equals(mImages, images)) {
            return;
        }
        mImages = images;
        mDataChanged = true;
    }

    private void setImageUrl(String avatar) {
        // The earlier array is kept only when it holds exactly this one URL.
        if (StringUtils.isEmptyArray(mImages) || mImages.length != 1
                || !StringUtils.equals(mImages[0], avatar)) {
            mImages = new String[] { avatar };
            mDataChanged = true;
        }
    }

    private void setImageRes(int resId) {
        // A change of resource alone marks the data dirty, but when URLs are present refreshImages
        // still loads those.
        if (mResId != resId) {
            mResId = resId;
            mDataChanged = true;
        }
    }
}
