/*
 * Shows a moment's full text, received as the content extra or restored from saved state.
 * Links.addLinks turns recognised parts of the text into clickable spans in one text view, and
 * tapping a user span opens that user's home page.
 */
package com.zennono.hula.discover.moments;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.link.Links;
import com.zennono.hula.discover.R;

/**
 * 显示动态内容的详细页面
 */
public class MomentContentActivity extends BaseActivity implements
        LinkSpan.LinkSpanClickListener<UserSpan>{

    private String mContent;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_content_layout);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        initActionBar(true, R.string.show_full_text);
        getBundle(savedInstanceState);
        mTextView = (TextView) findView(R.id.dynamic_moment_content_tv);
        // The span movement method is set so the spans added below react to taps.
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
        SpannableString spanned = new SpannableString(mContent);
        Links.addLinks(spanned, this);
        mTextView.setText(spanned);
    }

    private void getBundle(Bundle bundle){
        // Saved state wins over the intent, so the text survives recreation.
        if (bundle != null){
            mContent = bundle.getString("content");
        }else{
            mContent = getIntent().getStringExtra("content");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("content", mContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View widget) {
        // Reached through this activity being passed to addLinks as the user span listener. It
        // opens the home page for the span's user id under request code 118.
        Navigation.startHomePageActivity(this, 118, span.getUserId());
    }
}
