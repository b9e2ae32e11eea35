package com.elrotec.framework.foundation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The declared activity that runs a plugin activity (a BasePluginActivity, named by the extra
 * EXTRA_PLUGIN_CLASS) and hands it its lifecycle.
 */
public class ProxyActivityBase extends Activity {

    public static final String EXTRA_PLUGIN_CLASS = "com.elrotec.framework.PLUGIN_CLASS";

    private BasePluginActivity mPlugin;

    /**
     * The intent aimed at a proxy that runs its target, when the target is a plugin activity;
     * null for any other intent, which is then started as it is.
     */
    public static Intent generateProxyIntent(Context context, Intent intent) {
        ComponentName target = intent.getComponent();
        if (target == null || !isPluginActivity(target.getClassName())) {
            return null;
        }
        return new Intent(intent).setClass(context, ProxyActivityBase.class)
                .putExtra(EXTRA_PLUGIN_CLASS, target.getClassName());
    }

    private static boolean isPluginActivity(String className) {
        try {
            return BasePluginActivity.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getIntent().getStringExtra(EXTRA_PLUGIN_CLASS);
        try {
            mPlugin = (BasePluginActivity) Class.forName(className).newInstance();
        } catch (Exception e) {
            finish();
            return;
        }
        mPlugin.attach(this);
        mPlugin.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlugin.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mPlugin.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlugin.onResume();
    }

    @Override
    protected void onPause() {
        mPlugin.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mPlugin.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // null when the plugin class could not be made
        if (mPlugin != null) {
            mPlugin.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPlugin.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPlugin.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mPlugin.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
