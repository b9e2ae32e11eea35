/*
 * Shows a chosen image as a chat-background preview and, when the user taps the text menu item,
 * returns that same path under "image_path" with RESULT_OK. The path comes from the launch intent
 * or, after recreation, from the saved bundle, which onSaveInstanceState writes back.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.ximage.BackgroundImageView;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class SettingChatBackgroundPreviewActivity extends BaseActivity {

    private String mImagePath;
    private BackgroundImageView mBackgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_background_preview_layout);
        getBundle(savedInstanceState);
        initView();
        initActionBar(true,R.string.chat_background);
        createTextMenu(R.string.use);
        setMenuVisible(true);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mImagePath = savedInstanceState.getString("image_path");
        } else {
            mImagePath = getIntent().getStringExtra("image_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("image_path", mImagePath);
        super.onSaveInstanceState(outState);
    }


    private void initView(){
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mBackgroundView = (BackgroundImageView)findView(R.id.chat_background_preview_iv);
        // With an empty path the view is left without an image, but tapping the menu still returns
        // that empty path.
        if(!StringUtils.isEmpty(mImagePath)){
            mBackgroundView.setImagePath(mImagePath);
        }
    }


    /**
     * Leaving by back without tapping sets no result, so the caller receives RESULT_CANCELED and
     * ignores the reply.
     */
    @Override
    public void onMenuItemClick() {
        Intent intent = new Intent();
        intent.putExtra("image_path",mImagePath);
        setResult(RESULT_OK,intent);
        smoothFinish();
    }
}
