package com.zennono.hula.core.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.R;

/**
 * Screen with two fragments, left and right, and a two-tab group under the action bar to switch
 * between them. Each fragment is made on first use and then only shown or hidden.
 */
public abstract class BaseFragmentActivity extends BaseActivity implements View.OnClickListener {

    private TextView mLeftTab;
    private TextView mRightTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_layout);
        mLeftTab = findView(R.id.base_fragment_left_tv);
        mRightTab = findView(R.id.base_fragment_right_tv);
        mLeftTab.setOnClickListener(this);
        mRightTab.setOnClickListener(this);
    }

    public abstract Fragment getLeftFragment();

    public abstract Fragment getRightFragment();

    public void setLeftTitle(int textId) {
        mLeftTab.setText(textId);
    }

    public void setRightTitle(int textId) {
        mRightTab.setText(textId);
    }

    public void showTabGroup(boolean show) {
        findView(R.id.base_fragment_tab_group).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * @param index 0 left, 1 right
     */
    public void switchFragment(int index) {
        mLeftTab.setSelected(index == 0);
        mRightTab.setSelected(index == 1);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment other = manager.findFragmentByTag(String.valueOf(1 - index));
        if (other != null) {
            transaction.hide(other);
        }
        Fragment fragment = manager.findFragmentByTag(String.valueOf(index));
        if (fragment == null) {
            fragment = index == 0 ? getLeftFragment() : getRightFragment();
            transaction.add(R.id.base_fragment_container_fl, fragment, String.valueOf(index));
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switchFragment(v.getId() == R.id.base_fragment_left_tv ? 0 : 1);
    }
}
