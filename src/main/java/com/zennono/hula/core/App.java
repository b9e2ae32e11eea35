package com.zennono.hula.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.DiskManager;
import com.zennono.hula.core.db.DBHelper;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.IChannelHandler;
import com.zennono.hula.core.receiver.BluetoothReceiver;
import com.zennono.hula.core.receiver.ConnectivityReceiver;
import com.zennono.hula.core.receiver.HeadsetReceiver;
import com.zennono.hula.core.socket2.ISocketBinder;
import com.zennono.hula.core.socket2.ISocketService;
import com.zennono.hula.core.socket2.SocketService2;
import com.zennono.hula.core.tools.ExceptionHandler;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Sounder;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.IFloatingWindow;
import com.zennono.hula.core.utils.ApolloUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application object holding process-wide static state: the activity stack, the socket service
 * binding and the background executor.
 */
public class App extends MultiDexApplication implements IChannelHandler {

    private static final String TAG = "App";

    /**
     * Request ids start at 1. getRequestId returns 0 before onCreate has run.
     */
    private static AtomicInteger sSocketID;
    /**
     * Ordered by addActivity. The last element is the top activity.
     */
    private static LinkedList<BaseActivity> sActivityList = new LinkedList<>();
    private static App sInstance;
    private static Handler mHandler;
    private static ExecutorService mExecutor;
    private static boolean sIsOnline;
    private static boolean sInBackground;
    private static ISocketService sSocketService;
    private IFloatingWindow mFloatingWindow;

    @Deprecated
    public static App getApp() {
        return sInstance;
    }

    /**
     * Unlike getApp(), this does not depend on sInstance having been set in onCreate.
     */
    public static App getApp(Context context) {
        return (App) context.getApplicationContext();
    }

    @Deprecated
    public static Context getContext() {
        return getApp().getApplicationContext();
    }

    @Deprecated
    public static Resources getAppResources() {
        return getContext().getResources();
    }

    /**
     * notifyForDescendants is true, so changes under child URIs are reported too.
     */
    public static void registerContentObserver(Context context, Uri uri, ContentObserver observer) {
        ((App) context.getApplicationContext()).getContentResolver().registerContentObserver(uri, true, observer);
    }

    public static void unregisterContentObserver(Context context, ContentObserver observer) {
        ((App) context.getApplicationContext()).getContentResolver().unregisterContentObserver(observer);
    }

    public static IFloatingWindow addFloatingWindow(Activity activity, IFloatingWindow floatingWindow) {
        if (null != floatingWindow) {
            ((App) activity.getApplicationContext()).setAppFloatingWindow(floatingWindow);
            floatingWindow.updateView(activity);
        }
        return floatingWindow;
    }

    public static IFloatingWindow getFloatingWindow(Context context) {
        return ((App) context.getApplicationContext()).getAppFloatingWindow();
    }

    public static void removeFloatingWindow(Context context) {
        App app = (App) context.getApplicationContext();
        IFloatingWindow fw = app.getAppFloatingWindow();
        if (null != fw) {
            fw.closeWindow();
            app.setAppFloatingWindow(null);
        }
    }

    public static void attachFloatingWindow(Activity activity) {
        IFloatingWindow fw = getFloatingWindow(activity);
        if (null != fw) {
            fw.attachWindow(activity);
        }

    }

    public static void detachFloatingWindow(Activity activity) {
        IFloatingWindow fw = getFloatingWindow(activity);
        if (null != fw) {
            fw.detachWindow(activity);
        }

    }

    public void setAppFloatingWindow(IFloatingWindow floatingWindow) {
        this.mFloatingWindow = floatingWindow;
    }

    public IFloatingWindow getAppFloatingWindow() {
        return this.mFloatingWindow;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getApp and getContext work during the init steps below.
        sInstance = this;
        mHandler = new Handler();
        sSocketID = new AtomicInteger();
        mExecutor = Executors.newCachedThreadPool();
        // Init exception handler
        ExceptionHandler.init(this);
        // Init disk cache
        initDiskCache();
        // Init http cache
        initHttpCache();
        // Init database
        DBHelper.getInstance().init(this);
        // Sound, the socket service and the receivers start only in the main process. Other
        // processes get only the caches and the database.
        if (ApolloUtils.isMainProcess(this)) {
            // Init the sounder
            Sounder.getInstance().init();
            // Start the socket service
            startSocketService();
            // Register broadcast receiver
            registerReceivers();
        }
    }

    private void initDiskCache() {
        try {
            // 5242880 bytes is 5 × 1024 × 1024, 5 MiB. Failure is only logged.
            DiskManager.init(PathManager.getDiskCacheDir(), 5242880);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHttpCache() {
        try {
            // If installing the cache fails, the app runs without an HTTP response cache.
            HttpResponseCache.install(PathManager.getHttpCacheDir(), 100 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tasks are dropped silently when there is no executor, or when it has been shut down and
     * rejects them.
     */
    public static void execute(Runnable runnable) {
        try {
            if (mExecutor != null) {
                mExecutor.execute(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued tasks still finish. The field is not cleared, so execute stays a no-op until
     * onUserLogin creates a new pool.
     */
    public static void shutdown() {
        try {
            if (mExecutor != null) {
                mExecutor.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.clearMemory(this);
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Hiding the UI clears the image memory cache entirely, then the normal per-level trim
        // runs.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ImageLoader.clearMemory(this);
        }
        ImageLoader.trimMemory(this, level);
    }

    private void registerReceivers() {
        // Network changed
        IntentFilter networkIF = new IntentFilter();
        networkIF.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(new ConnectivityReceiver(), networkIF);
        // Headset plug
        IntentFilter headsetIF = new IntentFilter();
        headsetIF.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(new HeadsetReceiver(), headsetIF);
        // Bluetooth
        IntentFilter bluetoothIF = new IntentFilter();
        bluetoothIF.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(new BluetoothReceiver(), bluetoothIF);
    }

    private void startSocketService() {
        Logger.error(TAG, "startSocketService");
        SocketConnection socketConnection = new SocketConnection();
        Intent intent = new Intent(this, SocketService2.class);
        // sSocketService is set only later, in onServiceConnected. Until then the static socket
        // calls do nothing.
        bindService(intent, socketConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    @Override
    public void onTerminate() {
        DBHelper.getInstance().release();
        Sounder.getInstance().release();
        // The process exits here, so super.onTerminate never runs.
        System.exit(0);
        super.onTerminate();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public static boolean isSessionEffective() {
        return !Prefs.isSessionExpired();
    }

    public static void setSessionEffective(boolean effective) {
        Prefs.setSessionExpired(!effective);
    }

    public static void setOnline(boolean isOnline) {
        sIsOnline = isOnline;
    }

    public static boolean isOnline() {
        return sIsOnline;
    }

    public static void addActivity(BaseActivity activity) {
        sActivityList.add(activity);
    }

    public static void removeActivity(BaseActivity activity) {
        sActivityList.remove(activity);
    }

    /**
     * Finishes every activity except keepActivity; a null keepActivity finishes all. The
     * iterator's remove keeps the list consistent during the loop.
     */
    public static void finish(BaseActivity keepActivity) {
        Iterator<BaseActivity> iterator = sActivityList.iterator();
        while (iterator.hasNext()) {
            BaseActivity activity = iterator.next();
            if (activity != keepActivity) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    /**
     * Posted to the handler created in onCreate so the dialogs are shown on that thread.
     */
    public static void showSessionExpired(String message) {
        mHandler.post(() -> {
            for (BaseActivity activity : sActivityList) {
                if (activity != null && !activity.isFinish() && !activity.isFinishing()) {
                    activity.showSessionExpiredDialog(message);
                }
            }
        });
    }

    public static void dismissAllDialog() {
        mHandler.post(() -> {
            for (BaseActivity activity : sActivityList) {
                if (activity != null && !activity.isFinish() && !activity.isFinishing()) {
                    activity.dismissTipDialog();
                }
            }
        });
    }

    /**
     * The index counts from the oldest entry (0 is the first added). Returns null
     * when index is at least the size.
     */
    public static BaseActivity getActivity(int index) {
        int size = sActivityList.size();
        if (size - 1 - index >= 0) {
            return sActivityList.get(index);
        }
        return null;
    }

    public static BaseActivity getTopActivity() {
        if (null != sActivityList && !sActivityList.isEmpty()) {
            return sActivityList.getLast();
        }

        return null;
    }

    private class SocketConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be an ISocketBinder. The service reports back to this App, whose
            // channel callbacks are all empty.
            sSocketService = ((ISocketBinder) binder).getService();
            sSocketService.bind(App.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sSocketService = null;
        }
    }

    public static void connectService() {
        Logger.error(TAG, "startService");
        if (sSocketService != null) {
            sSocketService.connect();
        }
    }

    public static boolean isConnected() {
        return sSocketService != null && sSocketService.connected();
    }

    public static int getRequestId() {
        return sSocketID != null ? sSocketID.incrementAndGet() : 0;
    }

    public static void sendMessage(int seq, String msg) {
        if (sSocketService != null) {
            sSocketService.sendMessage(seq, msg);
        }
    }

    /**
     * The flag is stored even before the service is bound. The service is told only once bound.
     */
    public static void setBackground(boolean background) {
        sInBackground = background;
        if (sSocketService != null) {
            sSocketService.background(background);
        }
    }

    public static void stopService() {
        Logger.error(TAG, "stopService");
        if (sSocketService != null) {
            sSocketService.disconnect();
        }
    }

    @Override
    public void onChannelActive() {
    }

    @Override
    public void onChannelInactive() {
    }

    @Override
    public void onChannelKickOut() {
    }

    @Override
    public void onChannelDisable() {
    }

    @Override
    public void onChannelMessage(boolean offline, IMMessage message) {
    }

    @Override
    public void onChannelMessages(boolean offline, List<IMMessage> messages) {
    }

    @Override
    public void onChannelResponse(int seq, int cmd) {
    }

    /**
     * Replaces the executor shut down at logout. The session is marked effective before the socket
     * connects.
     */
    public void onUserLogin() {
        // Init the executor
        mExecutor = Executors.newCachedThreadPool();
        // Set user is online
        App.setSessionEffective(true);
        App.setOnline(true);
        App.connectService();
    }

    /**
     * Marks offline first, then disconnects the socket, cancels API calls and finally shuts down
     * the executor.
     */
    public void onUserLogout() {
        App.setOnline(false);
        App.stopService();
        API.cancel();
        App.shutdown();
    }
}
