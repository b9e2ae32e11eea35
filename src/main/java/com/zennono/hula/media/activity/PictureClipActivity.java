/*
 * Lets the user crop an image shown in a zoomable view beneath a square or circular mask, then
 * saves the crop as a scaled JPEG and returns its path. Options come from the Intent or the saved
 * Bundle. The zoom view and the mask are stacked in the same container, and confirm clips, scales
 * and saves the bitmap. Cancel, or a clip that yields no bitmap, returns RESULT_CANCELED.
 */
package com.zennono.hula.media.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.widgets.ClipCircleMaskImageView;
import com.zennono.hula.media.widgets.ClipMaskImageView;
import com.zennono.hula.media.widgets.ClipSquareMaskImageView;
import com.zennono.hula.media.widgets.ClipZoomImageView;

/* 图片剪切界面 */
public class PictureClipActivity extends BaseActivity implements View.OnClickListener {

    private String mTitle; // 标题
    private String mImage; // 图片地址
    private int mStyle; // 显示样式
    private ClipZoomImageView mZoomImageView; // 缩放视图

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarColor(this, R.color.transparent);
        setContentView(R.layout.activity_clip_picture_layout);
        // getBundle must run before initView because mStyle picks the mask, and the image loads
        // only once the zoom view exists.
        getBundle(savedInstanceState);
        initView();
        ImageLoader.loadZoomImage(this, mImage, mZoomImageView);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        ViewGroup boxLayout = (ViewGroup) findView(R.id.clip_picture_box_view);
        findView(R.id.clip_picture_cancel_tv).setOnClickListener(this);
        findView(R.id.clip_picture_confirm_tv).setOnClickListener(this);
        mZoomImageView = new ClipZoomImageView(this);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The zoom view is added before the mask, so the mask draws over it; both fill the
        // container.
        boxLayout.addView(mZoomImageView, param);
        ClipMaskImageView maskImageView;
        // Only style 1 gives a square mask; any other value, including the default 0, gives a
        // circle.
        if (mStyle == 1) { // 方形遮罩
            maskImageView = new ClipSquareMaskImageView(this);
        } else {
            maskImageView = new ClipCircleMaskImageView(this);
        }
        maskImageView.setHorizontalPadding(ScreenUtils.dipToPx(this, 0.0F));
        maskImageView.setBorderWidth(ScreenUtils.dipToPx(this, 1.0F));
        maskImageView.setBorderColor(CompatUtils.getColor(this, R.color.white));
        maskImageView.setMaskColor(CompatUtils.getColor(this, R.color.black_50));
        boxLayout.addView(maskImageView, param);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mTitle = getIntent().getStringExtra("title_text");
            mImage = getIntent().getStringExtra("image_path");
            mStyle = getIntent().getIntExtra("clip_style", 0);
        } else {
            mTitle = savedInstanceState.getString("title_text");
            mImage = savedInstanceState.getString("image_path");
            // No default is given here, so a missing key reads as 0 and selects the circular mask.
            mStyle = savedInstanceState.getInt("clip_style");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title_text", mTitle);
        outState.putString("image_path", mImage);
        outState.putInt("clip_style", mStyle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clip_picture_cancel_tv) { // 取消
            setResult(RESULT_CANCELED);
            smoothFinish();
        } else if (view.getId() == R.id.clip_picture_confirm_tv) {
            String path = PathManager.getScaleImagePathName(); // 路径获取
            Bitmap bitmap = mZoomImageView.clip(); // 图片剪切
            if (bitmap != null) { // 数据判空
                // The clipped bitmap is passed to getScaledBitmap with an 800 by 800 limit, then
                // written as JPEG at quality 80 to the path from PathManager, which is returned as
                // "image_path".
                Bitmap scale = BitmapUtils.getScaledBitmap(bitmap, 800, 800);
                BitmapUtils.saveImageJPG(path, scale, 80);
                Intent intent = new Intent();
                intent.putExtra("image_path", path);
                setResult(RESULT_OK, intent);
                smoothFinish();
            } else {
                setResult(RESULT_CANCELED);
                smoothFinish();
            }
        }
    }
}
