/*
 * Gives plugin code an Activity-like API by forwarding calls to the proxyComponent object
 * inherited from BasePluginComponent. The lifecycle and callback methods are empty hooks for
 * subclasses to override. Activity and service launches first try to rewrite the intent with the
 * matching proxy class's generateProxyIntent. When that returns null, they fall back to the
 * caller's own intent. The remaining window, view, result, permission and finish methods delegate
 * straight to proxyComponent.
 */
package com.elrotec.framework.foundation;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elrotec.framework.versionsafe.AvailableAfterVersion;

public class BasePluginActivity extends BasePluginComponent<ProxyActivityBase> {

    /**
     * Empty by default, like every lifecycle hook below; subclasses override the ones they need,
     * and the base versions do nothing.
     */
    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onDestroy() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onRestart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    /**
     * Returns false unless a subclass overrides it, the Android convention for a key that was not
     * handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @AvailableAfterVersion("0.6.7")
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * If generateProxyIntent returns null, the original intent is started unchanged; otherwise the
     * rewritten one is. Both paths go through proxyComponent.
     */
    @Override
    public void startActivity(Intent intent) {
        Intent intentNew = ProxyActivityBase.generateProxyIntent(proxyComponent, intent);
        if (intentNew == null) {
            proxyComponent.startActivity(intent);
        } else {
            proxyComponent.startActivity(intentNew);
        }
    }

    /**
     * Same null fallback as startActivity; requestCode is passed unchanged on both branches.
     */
    @AvailableAfterVersion("0.5.0")
    public void startActivityForResult(Intent intent, int requestCode) {
        Intent intentNew = ProxyActivityBase.generateProxyIntent(proxyComponent, intent);
        if (intentNew == null) {
            proxyComponent.startActivityForResult(intent, requestCode);
        } else {
            proxyComponent.startActivityForResult(intentNew, requestCode);
        }
    }

    /**
     * Like the two-argument form, with the options bundle passed through untouched alongside the
     * request code.
     */
    @AvailableAfterVersion("0.5.0")
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        Intent intentNew = ProxyActivityBase.generateProxyIntent(proxyComponent, intent);
        if (intentNew == null) {
            proxyComponent.startActivityForResult(intent, requestCode, options);
        } else {
            proxyComponent.startActivityForResult(intentNew, requestCode, options);
        }
    }

    public final void runOnUiThread(Runnable action) {
        proxyComponent.runOnUiThread(action);
    }

    public void setContentView(int layoutResID) {
        proxyComponent.setContentView(layoutResID);
    }

    public boolean requestWindowFeature(int featureId) {
        return proxyComponent.requestWindowFeature(featureId);
    }

    public View findViewById(int id) {
        return proxyComponent.findViewById(id);
    }

    public Window getWindow() {
        return proxyComponent.getWindow();
    }

    public WindowManager getWindowManager() {
        return proxyComponent.getWindowManager();
    }

    public void setRequestedOrientation(int requestedOrientation) {
        proxyComponent.setRequestedOrientation(requestedOrientation);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return proxyComponent.dispatchKeyEvent(event);
    }

    public FragmentManager getFragmentManager() {
        return proxyComponent.getFragmentManager();
    }

    /**
     * Unlike the activity launchers, the rewrite here uses ProxyServiceBase with getBaseContext()
     * instead of proxyComponent, while the start itself still goes through proxyComponent. The
     * returned ComponentName comes from whichever intent was started.
     */
    @Override
    public ComponentName startService(Intent intent) {
        Intent intentNew = ProxyServiceBase.generateProxyIntent(
                getBaseContext(), intent);
        if (intentNew == null) {
            return proxyComponent.startService(intent);
        } else {
            return proxyComponent.startService(intentNew);
        }
    }

    @AvailableAfterVersion("0.5.0")
    public Intent getIntent() {
        return proxyComponent.getIntent();
    }

    @AvailableAfterVersion("0.6.7")
    public void setResult(int resultCode) {
        proxyComponent.setResult(resultCode);
    }

    @AvailableAfterVersion("0.6.7")
    public void setResult(int resultCode, Intent data) {
        proxyComponent.setResult(resultCode, data);
    }

    @Override
    @AvailableAfterVersion("0.7.0")
    public void setTheme(int resid) {
        proxyComponent.setTheme(resid);
    }

    @AvailableAfterVersion("0.6.7")
    public void requestPermissions(String[] permissions, int requestCode) {
        proxyComponent.requestPermissions(permissions, requestCode);
    }

    @AvailableAfterVersion("0.7.0")
    public boolean isFinishing() {
        return proxyComponent.isFinishing();
    }

    /**
     * Empty hook: nothing is written to outState unless a subclass overrides it.
     */
    @AvailableAfterVersion("0.9.5")
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Delegates to proxyComponent, whose state isFinishing above reads back.
     */
    public void finish() {
        proxyComponent.finish();
    }
}
