/*
 * Shows the ranking help screen: it inflates the help layout, adds an action bar with the help
 * title, then sets up the status bar and makes it transparent.
 */
package com.zennono.hula.ranking;

import android.os.Bundle;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;

public class RankingHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_help_layout);
        initActionBar(true, R.string.gift_ranking_help_title);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
    }
}
