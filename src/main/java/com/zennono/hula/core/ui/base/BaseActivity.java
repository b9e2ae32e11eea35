package com.zennono.hula.core.ui.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.R;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.ActionbarView;
import com.zennono.hula.core.ui.widgets.LoadingDialog;
import com.zennono.hula.core.ui.widgets.MessageDialog;

/**
 * Base of every screen. Keeps App's activity stack, the foreground state and the floating window in
 * step with the activity life cycle, and holds the action bar, toasts and dialogs.
 * The action bar is the ActionbarView with id view_custom_actionbar in the screen's layout.
 */
public class BaseActivity extends AppCompatActivity implements ActionbarView.OnActionbarListener {

    /**
     * Which way onActivityFinish is asked: the action bar home button or the back key.
     */
    public static final int FINISH_HOME = 0;
    public static final int FINISH_BACK = 1;

    /**
     * Started activities of the process. The app is in the background when it drops to 0.
     */
    private static int sStartedCount;

    private boolean mFinished;
    private ActionbarView mActionbarView;
    private LoadingDialog mLoadingDialog;
    private MessageDialog mTipDialog;
    private MessageDialog mExpiredDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sStartedCount++ == 0) {
            App.setBackground(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.attachFloatingWindow(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.detachFloatingWindow(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--sStartedCount == 0) {
            App.setBackground(true);
        }
    }

    @Override
    protected void onDestroy() {
        mFinished = true;
        dismissLoadingDialog();
        dismissTipDialog();
        if (mExpiredDialog != null) {
            mExpiredDialog.dismiss();
        }
        App.removeActivity(this);
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    // ------------------------------ Action bar -------------------------------

    public void initActionBar(boolean showHome, int titleId) {
        initActionBar(showHome, getString(titleId));
    }

    public void initActionBar(boolean showHome, String title) {
        mActionbarView = findView(R.id.view_custom_actionbar);
        mActionbarView.init(showHome, title, this);
    }

    public ActionbarView getUserActionBar() {
        return mActionbarView;
    }

    public void showActionBar() {
        mActionbarView.setVisibility(View.VISIBLE);
    }

    public TextView getTitleView() {
        return mActionbarView.getTitleView();
    }

    public void setActionbarTitle(int titleId) {
        setActionbarTitle(getString(titleId));
    }

    public void setActionbarTitle(String title) {
        mActionbarView.setTitleText(title);
    }

    public void createTextMenu(int textId) {
        mActionbarView.createTextMenu(textId);
    }

    public void createTextMenu(String text) {
        mActionbarView.createTextMenu(text);
    }

    public void createImageMenu(int drawableId) {
        mActionbarView.createImageMenu(drawableId);
    }

    public void setMenuTitle(int textId) {
        mActionbarView.setMenuText(getString(textId));
    }

    public void setMenuTitle(String text) {
        mActionbarView.setMenuText(text);
    }

    public void setMenuIcon(int drawableId) {
        mActionbarView.setMenuIcon(drawableId);
    }

    public void setMenuVisible(boolean visible) {
        // a text watcher may ask before initActionBar (ChatGroupNoticeActivity fills its editor first)
        if (mActionbarView != null) {
            mActionbarView.setMenuVisible(visible);
        }
    }

    public void setMenuEnabled(boolean enabled) {
        mActionbarView.setMenuEnabled(enabled);
    }

    @Override
    public void onHomeBtnClick() {
        if (!onActivityFinish(FINISH_HOME)) {
            smoothFinish();
        }
    }

    @Override
    public void onMenuItemClick() {
    }

    /**
     * Asked before the home button or the back key closes the screen.
     *
     * @param which FINISH_HOME or FINISH_BACK
     * @return true when the screen handled it itself, false to let it finish
     */
    protected boolean onActivityFinish(int which) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!onActivityFinish(FINISH_BACK)) {
                smoothFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ------------------------------ Finish -------------------------------

    public boolean isFinish() {
        return mFinished;
    }

    /**
     * Finishes with the slide-out transition.
     */
    public void smoothFinish() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Finishes with the fade transition, the reverse of how the next screen comes in.
     */
    public void reverseFinish() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Finishes with no transition.
     */
    public void silentlyFinish() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        mFinished = true;
        super.finish();
    }

    /**
     * Signs the user out: the socket, the API calls and the session end, every other screen closes
     * and the saved accounts are offered.
     */
    public void loginOut() {
        App.getApp(this).onUserLogout();
        AppData.onLogout();
        App.finish(this);
        Navigation.startAccountActivity(this);
        silentlyFinish();
    }

    // ------------------------------ Toast and dialogs -------------------------------

    public void showToast(int textId) {
        showToast(getString(textId));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        showLoadingDialog(true, null);
    }

    public void showLoadingDialog(int textId) {
        showLoadingDialog(true, getString(textId));
    }

    public void showLoadingDialog(boolean delay, int textId) {
        showLoadingDialog(delay, getString(textId));
    }

    public void showLoadingDialog(boolean delay, String text) {
        showLoadingDialog(delay, false, text, null);
    }

    public void showLoadingDialog(boolean delay, boolean cancelable, int textId,
                                  DialogInterface.OnCancelListener listener) {
        showLoadingDialog(delay, cancelable, getString(textId), listener);
    }

    private void showLoadingDialog(boolean delay, boolean cancelable, String text,
                                   DialogInterface.OnCancelListener listener) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setText(text);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setOnCancelListener(listener);
        mLoadingDialog.show(delay);
    }

    public void updateLoadingDialog(int textId) {
        updateLoadingDialog(getString(textId));
    }

    public void updateLoadingDialog(String text) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setText(text);
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    public void showTipDialog(String title, String content, String button,
                              MessageDialog.OnDialogConfirmListener listener) {
        if (mTipDialog == null) {
            mTipDialog = new MessageDialog(this);
        }
        mTipDialog.setTitleText(title);
        mTipDialog.setContent(content);
        mTipDialog.setConfirmBtn(button);
        mTipDialog.setOnDialogConfirmListener(listener);
        mTipDialog.show();
    }

    public void dismissTipDialog() {
        if (mTipDialog != null) {
            mTipDialog.dismiss();
        }
    }

    /**
     * The session ended on the server (kicked out or expired). The dialog can't be cancelled;
     * confirming signs out.
     */
    public void showSessionExpiredDialog(String message) {
        if (mExpiredDialog == null) {
            mExpiredDialog = new MessageDialog(this);
            mExpiredDialog.setCancelable(false);
            mExpiredDialog.setConfirmBtn(R.string.confirm);
            mExpiredDialog.setOnDialogConfirmListener(this::loginOut);
        }
        mExpiredDialog.setContent(message);
        mExpiredDialog.show();
    }
}
