/*
 * Exposes login, payment, subscription, gift and profile operations through one eagerly created
 * singleton that forwards each call to a GamePluginServiceBridge. The bridge field starts null and
 * is filled only inside a Framework.init success callback. Most public operations therefore take
 * one of two paths: delegate straight to the existing bridge, or start the Framework first and
 * replay the same call on a newly built bridge. A stored Context, keeping the first non-null value
 * given to Init or init, supplies the Activity whose UI thread many of those lazy paths run on and
 * the context for calls that take none. Read-only getters never start the Framework and return
 * fixed defaults while no bridge exists.
 */
package com.sdk.commplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.foundation.Framework;
import com.elrotec.framework.plugable.Logger;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;
import com.sdk.commplatform.impl.odin.GamePluginServiceBridge;

import java.util.List;

/**
 * 此类为通信平台的主要实现类。<br>
 * 各个方法的详细功能属性参考CommplatformInterface
 */
public class Commplatform implements CommplatformInterface {
    private static final String TAG = "Commplatform";

    /**
     * Null until a Framework.init success callback assigns a new bridge, and most public calls
     * test it before anything else. Each success callback that builds a bridge replaces whatever
     * was here, so when several lazy calls overlap, the last callback to finish decides which
     * bridge later calls reach. A failed Framework init leaves it null, so the next call tries the
     * whole startup again.
     */
    private GamePluginServiceBridge gamePluginServiceBridge;
    /**
     * Built when the class loads, and the private constructor sets nothing, so both instance
     * fields start empty and are shared by every caller of getInstance.
     */
    private static Commplatform instance = new Commplatform();

    /**
     * Fallback context for the UI-thread hops, and the only context used by Init, init, pause,
     * setProfileUpdateListener and setScreenOrientation when they start the Framework. It is
     * written only while still null, so the first non-null value from Init or init stays for the
     * life of the singleton.
     */
    private Context context;

    public static Commplatform getInstance() {
        return instance;
    }

    private Commplatform() {
    }

    private static final int NFLAG_DEFAULT_VALUE = 0;

    /**
     * Init方法，初始化通讯平台服务
     *
     * @param nFlag     标志位，透传给服务
     * @param appInfo     包含各种参数的应用信息
     * @param callback 回调函数
     */
    public void Init(final int nFlag, final AppInfo appInfo,
            final CallbackListener<Integer> callback) {
        // Both guards return without calling anything else. A null callback or a null appInfo
        // therefore produces only a log line, and the caller never hears back.
        if (null == callback) {
            Logger.w(TAG, "Init | no callback");
            return;
        }

        if (null == appInfo) {
            Logger.w(TAG, "Init | appInfo is null");
            return;
        }

        // The context is taken from appInfo only while none is stored yet. A second Init with a
        // different appInfo.ctx keeps the first one, and initFramework passes this stored value to
        // Framework.init, not appInfo.ctx.
        if (null == this.context) {
            this.context = appInfo.ctx;
        }

        Logger.d(TAG, "start init odin.");
        // When the stored context is an Activity, runOnUiThread runs the work at once if already
        // on that UI thread and otherwise posts it, so Init may return before the Framework
        // starts. With any other context, setup runs on the calling thread.
        if (this.context instanceof Activity) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initFramework(nFlag, appInfo, callback);
                }
            });
        } else {
            Logger.d(TAG, "ctx is not activity");
            initFramework(nFlag, appInfo, callback);
        }
    }

    /**
     * Loads the native library, enables the built-in plugin existence check, then starts the
     * Framework with the stored context. The outcome reaches callback in one of two ways: as -1
     * with null data from this method, or later through the new bridge's Init with the same nFlag
     * and appInfo.
     */
    private void initFramework(final int nFlag, final AppInfo appInfo,
            final CallbackListener<Integer> callback) {
        try {
            // Any Throwable from loadLibrary, including UnsatisfiedLinkError, is logged and
            // swallowed, so Framework setup continues whether or not the library is present.
            System.loadLibrary("Dummy");
        } catch (Throwable e) {
            Logger.w(TAG, "load Dummy failed!!!!");
        }

        // This is set before init so the option is in place when the Framework starts. Only
        // initFramework, initFramework4init and clientInitFramework set it; the other lazy paths
        // call init without it.
        Framework.getInstance().config(ConfigType.CheckBuildInPluginExistence,
                true);

        Framework.getInstance().init(context,
                new Framework.OnInitListener() {
                    @Override
                    public void onInit(boolean success) {
                        Logger.d(TAG, "init odin callback.");
                        if (!success) {
                            Logger.w(TAG, "ODIN Framework init failed.");
                            // The failure code here is -1 with null data. The listener-based init
                            // path reports -9990 instead, so callers of the two entry points must
                            // check different values.
                            callback.callback(-1, null);
                            return;
                        }

                        // Init never looks at the existing field before starting, so calling it
                        // again builds a fresh bridge that replaces the earlier one once the
                        // Framework reports success.
                        gamePluginServiceBridge = new GamePluginServiceBridge();
                        gamePluginServiceBridge.Init(nFlag, appInfo, callback);
                    }
                });
    }

    /**
     * Activity-based variant of Init. It records the activity as the stored context only if none
     * is stored yet, then runs initFramework4init on the stored Activity's UI thread or inline. It
     * returns 0 on every call, so the return value says nothing about the outcome; the result
     * arrives later through mOnInitCompleteListener.
     */
    public int init(final Activity activity, final AppInfo appInfo,
            final OnInitCompleteListener mOnInitCompleteListener) {
        // A null activity leaves the stored context untouched, and a context stored by an earlier
        // Init or init keeps precedence over this activity.
        if (null != activity && null == context) {
            this.context = activity;
        }

        // The branch tests the stored context, and the hop goes through that stored context.
        if (this.context instanceof Activity) {
            ((Activity) this.context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initFramework4init(activity, appInfo, mOnInitCompleteListener);
                }
            });
        } else {
            Logger.d(TAG, "ctx is not activity");
            initFramework4init(activity, appInfo, mOnInitCompleteListener);
        }
        return 0;
    }

    /**
     * Follows the same sequence as initFramework, with one difference: Framework.init receives the
     * stored context, while the bridge's init receives the activity argument. The two can differ
     * when an earlier call already stored another context.
     */
    private void initFramework4init(final Activity activity,
            final AppInfo appInfo,
            final OnInitCompleteListener mOnInitCompleteListener) {
        try {
            System.loadLibrary("Dummy");
        } catch (Throwable e) {
            Logger.w(TAG, "load Dummy failed!!!!");
        }

        Framework.getInstance().config(ConfigType.CheckBuildInPluginExistence,
                true);
        Framework.getInstance().init(context,
                new Framework.OnInitListener() {
                    @Override
                    public void onInit(boolean success) {
                        Logger.d(TAG, "init odin callback.");
                        if (!success) {
                            Logger.w(TAG,
                                    "ODIN Framework init for init failed.");
                            // Failure is reported through finishInitProcess with -9990. On
                            // success, the listener is handed to the bridge, which delivers the
                            // final status.
                            mOnInitCompleteListener.finishInitProcess(-9990);
                            return;
                        }

                        // The lowercase init on the bridge is the listener-based entry, distinct
                        // from the callback-based Init used by the other path.
                        gamePluginServiceBridge = new GamePluginServiceBridge();
                        gamePluginServiceBridge.init(activity, appInfo,
                                mOnInitCompleteListener);
                    }
                });
    }

    /**
     * Forwards to the bridge without clearing the field. After destroy, later calls keep
     * delegating to the same bridge object instead of starting the Framework again.
     */
    public void destroy() {
        if (null == gamePluginServiceBridge) {
            Logger.w(TAG, "destroy, no service bridge, please init first.");
            return;
        }
        gamePluginServiceBridge.destroy();
    }

    /**
     * Returns null while no bridge exists and does not start initialization; callers must expect
     * null before Init or init has completed.
     */
    public String getAppName() {
        if (null == gamePluginServiceBridge) {
            Logger.w(TAG, "getAppName, no service bridge, please init first.");
            return null;
        }
        return gamePluginServiceBridge.getAppName();
    }

    /**
     * 登录
     *
     * @param ctx
     *            处于前台的activity的上下文，或application上下文
     * @param onLoginProcessListener
     *            登录回调函数
     */
    @Deprecated
    public void Login(final Context ctx,
            final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
        // With a bridge, the login is forwarded directly. Otherwise the Framework is started first
        // and the login is replayed on a new bridge once init succeeds.
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.Login(ctx, onLoginProcessListener);
            return;
        }

        Logger.w(TAG, "Login, no service bridge, start to init odin.");
        // The hop is taken when either ctx or the stored context is an Activity, and the object
        // cast to Activity is ctx whenever ctx is non-null, falling back to the stored context
        // only when ctx is null. For example, with ctx null and an Activity stored by Init, the
        // stored Activity's UI thread runs loginFramework.
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginFramework(ctx, onLoginProcessListener);
                        }
                    });
        } else {
            loginFramework(ctx, onLoginProcessListener);
        }
    }

    /**
     * Starts the Framework with the caller's ctx rather than the stored context. On failure it
     * reports -13 through finishLoginProcess, so this listener hears back even when no bridge
     * could be built.
     */
    private void loginFramework(
            final Context ctx,
            final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    onLoginProcessListener
                            .finishLoginProcess(-13);
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.Login(ctx, onLoginProcessListener);
            }
        });
    }

    /**
     *
     * @param ctx 执行登录的上下文
     * @param param Bundle参数
     * @param mLoginListener 登录回调
     */
    public void LoginEx(final Context ctx, final Bundle param,
            final CallbackListener<Bundle> mLoginListener) {

        // Bundle-based login with the same lazy path and hop rule as Login. A Framework failure
        // reaches mLoginListener as -13 with null data, the same code Login reports.
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.LoginEx(ctx, param, mLoginListener);
            return;
        }

        Logger.w(TAG, "Login, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginExFramework(ctx, param, mLoginListener);
                        }
                    });
        } else {
            LoginExFramework(ctx, param, mLoginListener);
        }
    }

    /**
     * The same ctx goes both to Framework.init and to the bridge's LoginEx, so the bridge sees the
     * context the Framework was started with.
     */
    private void LoginExFramework(final Context ctx, final Bundle param,
            final CallbackListener<Bundle> mLoginListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {

            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    mLoginListener
                            .callback(-13,
                                    null);
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.LoginEx(ctx, param, mLoginListener);
            }
        });
    }

    /**
     * Reports false while no bridge exists, even if a login has been started and its Framework
     * init is still pending.
     */
    public boolean isLogined() {
        if (null == gamePluginServiceBridge) {
            Logger.w(TAG, "getLoginUin, no service bridge, please init first.");
            return false;
        }
        return gamePluginServiceBridge.isLogined();
    }

    /**
     * Logout also uses the lazy path. Logging out before any bridge exists therefore starts the
     * Framework and builds a bridge just to forward nFlag and ctx.
     */
    public void Logout(final int nFlag, final Context ctx) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.Logout(nFlag, ctx);
            return;
        }

        Logger.w(TAG, "Logout, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logoutFramework(nFlag, ctx);
                        }
                    });
        } else {
            logoutFramework(nFlag, ctx);
        }
    }

    /**
     * Logout takes no listener, so a Framework failure on this path is visible only in the log,
     * and the field stays null for the next call to retry.
     */
    private void logoutFramework(final int nFlag, final Context ctx) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.Logout(nFlag, ctx);
            }
        });
    }

    /**
     * Returns null while no bridge exists; callers must check for null before using the value.
     */
    public String getLoginUin() {
        if (null == gamePluginServiceBridge) {
            Logger.w(TAG, "getLoginUin, no service bridge, please init first.");
            return null;
        }
        return gamePluginServiceBridge.getLoginUin();
    }

    /**
     * With a bridge, the bridge's result is returned. Without one, 0 is returned at once, before
     * the payment is even forwarded, and a Framework failure never reaches onPayProcessListener.
     */
    public int UniPay(final BuyInfo order, final Context ctx,
            final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.UniPay(order, ctx,
                    onPayProcessListener);
        }

        Logger.w(TAG, "UniPay, no service bridge, start to init odin.");
        // Unlike most lazy paths, this calls Framework.init directly on whatever thread invoked
        // UniPay, with no runOnUiThread hop and ctx as the only context.
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.UniPay(order, ctx, onPayProcessListener);
            }
        });
        return 0;
    }

    /**
     * Same shape as UniPay. There is no UI-thread hop, the lazy path returns 0 at once, and a
     * Framework failure is recorded only in the log.
     */
    public int UniPayAsyn(final BuyInfo order, final Context ctx,
            final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.UniPayAsyn(order, ctx,
                    onPayProcessListener);
        }

        Logger.w(TAG, "UniPayAsyn, no service bridge, start to init odin.");
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.UniPayAsyn(order, ctx,
                        onPayProcessListener);
            }
        });

        return 0;
    }

    /**
     * -1 signals that no bridge exists yet; any other value comes from the bridge.
     */
    public int getAppId() {
        if (null == gamePluginServiceBridge) {
            Logger.w(TAG, "getAppId, no service bridge, please init first.");
            return -1;
        }
        return gamePluginServiceBridge.getAppId();
    }

    /**
     * NotLogin is returned while no bridge exists, and callers cannot tell that apart from a
     * bridge that itself reports NotLogin.
     */
    public LoginStatus getLoginStatus() {
        if (null == gamePluginServiceBridge) {
            Logger.w(TAG, "getLoginStatus, no service bridge, please init first.");
            return LoginStatus.NotLogin;
        }
        return gamePluginServiceBridge.getLoginStatus();
    }

    /**
     * Returns an empty string while no bridge exists, unlike getLoginUin and getAppName, which
     * return null in that state.
     */
    public String getSessionId() {
        if (null == gamePluginServiceBridge) {
            Logger.w(TAG, "getSessionId, no service bridge, please init first.");
            return "";
        }
        return gamePluginServiceBridge.getSessionId();
    }

    /**
     * Unlike UniPay, this variant applies the Activity hop rule before starting the Framework. The
     * 0 returned on the lazy path only means the work was scheduled, and payListener is not called
     * if the Framework fails.
     */
    public int UniPayExt(final Payment payment, final Context ctx,
            final CallbackListener<PayResult> payListener) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge
                    .UniPayExt(payment, ctx, payListener);
        }

        Logger.w(TAG, "UniPayExt, no service bridge, start to init odin.");

        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unipayExtFramework(payment, ctx, payListener);
                        }
                    });
        } else {
            unipayExtFramework(payment, ctx, payListener);
        }

        return 0;
    }

    /**
     * Starts the Framework with the caller's ctx and replays the payment on a new bridge. Any
     * return value from that replayed UniPayExt is dropped, because the caller already received 0.
     */
    private void unipayExtFramework(final Payment payment, final Context ctx,
            final CallbackListener<PayResult> payListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .UniPayExt(payment, ctx, payListener);
            }
        });
    }

    /**
     * Follows the same pattern as UniPayExt. The bridge's value is passed through when a bridge
     * exists; otherwise 0 is returned before the query runs, and the PaymentState arrives through
     * paymentListener only if init succeeds.
     */
    public int queryPayment(final QueryPayment queryPayment, final Context ctx,
            final CallbackListener<PaymentState> paymentListener) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.queryPayment(queryPayment, ctx,
                    paymentListener);
        }

        Logger.w(TAG, "UniPayExt, no service bridge, start to init odin.");

        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            queryPaymentFramework(queryPayment, ctx,
                                    paymentListener);
                        }
                    });
        } else {
            queryPaymentFramework(queryPayment, ctx, paymentListener);
        }

        return 0;
    }

    /**
     * The query object is captured as final and read by the bridge only after init, so changes the
     * caller makes to it in the meantime may be seen by the bridge.
     */
    private void queryPaymentFramework(final QueryPayment queryPayment,
            final Context ctx,
            final CallbackListener<PaymentState> paymentListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.queryPayment(queryPayment, ctx,
                        paymentListener);
            }
        });
    }

    /**
     * pause takes no context, so its lazy path depends entirely on the stored context. It hops to
     * that context's UI thread when it is an Activity, and pauseFramework passes the same field to
     * Framework.init. Calling pause before Init or init leaves that field null.
     */
    public void pause(
            final PageCallbackListener.OnPauseCompleteListener mOnPauseCompleteListener) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.pause(mOnPauseCompleteListener);
            return;
        }

        Logger.w(TAG, "pause, no service bridge, start to init odin.");
        if (this.context instanceof Activity) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pauseFramework(mOnPauseCompleteListener);
                }
            });
        } else {
            pauseFramework(mOnPauseCompleteListener);
        }
    }

    /**
     * Reads the stored context at the moment it runs, not when pause was called; in between, only
     * a first Init or init can change it.
     */
    private void pauseFramework(
            final PageCallbackListener.OnPauseCompleteListener mOnPauseCompleteListener) {
        Framework.getInstance().init(context, new Framework.OnInitListener() {

            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.pause(mOnPauseCompleteListener);
            }
        });
    }

    /**
     * Both listeners are handed to the bridge unchanged. On the lazy path, a Framework failure
     * calls neither of them.
     */
    public void gameResumeOrExit(final Context ctx,
            final CallbackListener<Integer> resumeListener,
            final CallbackListener<Integer> exitListener) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.gameResumeOrExit(ctx, resumeListener,
                    exitListener);
            return;
        }

        Logger.w(TAG, "gameResumeOrExit, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gameResumeOrExitFramework(ctx, resumeListener,
                                    exitListener);
                        }
                    });
        } else {
            gameResumeOrExitFramework(ctx, resumeListener, exitListener);
        }
    }

    /**
     * Starts the Framework with the caller's ctx, then forwards both listeners on a freshly built
     * bridge.
     */
    private void gameResumeOrExitFramework(final Context ctx,
            final CallbackListener<Integer> resumeListener,
            final CallbackListener<Integer> exitListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {

            @Override
            public void onInit(boolean success) {

                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.gameResumeOrExit(ctx, resumeListener,
                        exitListener);
            }
        });
    }

    /**
     * Returns the bridge's value when a bridge exists, otherwise 0 immediately. The BundleList
     * reaches callback only after the Framework starts and the new bridge forwards the request.
     */
    public int getBundleInfo(final Context ctx,
            final CallbackListener<BundleList<BundleInfo>> callback) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge
                    .getBundleInfo(ctx, callback);
        }

        Logger.w(TAG, "getBundleInfo, no service bridge, start to init odin.");

        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getBundleInfoFramework(ctx, callback);
                        }
                    });
        } else {
            getBundleInfoFramework(ctx, callback);
        }

        return 0;
    }

    private void getBundleInfoFramework(final Context ctx,
            final CallbackListener<BundleList<BundleInfo>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .getBundleInfo(ctx, callback);
            }
        });
    }

    /**
     * bundleId and priceObjId are captured as final values and carried unchanged through the
     * runnable and the init callback, so the bridge reads them only once it exists.
     */
    public int subscribeBundle(final Context ctx, final String bundleId, final String priceObjId,
            final CallbackListener<Integer> callback) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge
                    .subscribeBundle(ctx, bundleId, priceObjId, callback);
        }

        Logger.w(TAG, "subscribeBundle, no service bridge, start to init odin.");

        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    subscribeBundleFramework(ctx, bundleId, priceObjId, callback);
                }
            });
        } else {
            subscribeBundleFramework(ctx, bundleId, priceObjId, callback);
        }

        return 0;
    }

    /**
     * The Integer result reaches callback only from the bridge; a Framework failure here ends with
     * a log line.
     */
    private void subscribeBundleFramework(final Context ctx,
                                  final String bundleId,
                                  final String priceObjId,
                                  final CallbackListener<Integer> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .subscribeBundle(ctx, bundleId, priceObjId,
                                callback);
            }
        });
    }

    /**
     * type is passed through untouched, and this class applies no check on its range.
     */
    public int getMyBundle(final Context ctx,
                                final int type,
                                final CallbackListener<MyBundleList<MyBundleInfo>> callback) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge
                    .getMyBundle(ctx, type, callback);
        }

        Logger.w(TAG, "getMyBundle, no service bridge, start to init odin.");

        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyBundleFramework(ctx, type, callback);
                        }
                    });
        } else {
            getMyBundleFramework(ctx, type, callback);
        }

        return 0;
    }

    private void getMyBundleFramework(final Context ctx, final int type,
                                      final CallbackListener<MyBundleList<MyBundleInfo>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .getMyBundle(ctx, type, callback);
            }
        });
    }

    /**
     * Debug settings are forwarded like any other call, so setting debug mode before
     * initialization starts the Framework. rsaId and urlId are not interpreted in this class.
     */
    public void SetDebugMode(final Context ctx, final boolean debug, final int rsaId, final int urlId) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge
                    .SetDebugMode(ctx, debug, rsaId, urlId);
            return;
        }

        Logger.w(TAG, "SetDebugMode, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDebugModeFramework(ctx, debug, rsaId, urlId);
                        }
                    });
        } else {
            setDebugModeFramework(ctx, debug, rsaId, urlId);
        }

    }

    /**
     * On success, the debug flags are applied to a brand-new bridge, which replaces any bridge
     * another overlapping lazy call may have built.
     */
    private void setDebugModeFramework(final Context ctx, final boolean debug, final int rsaId, final int urlId) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .SetDebugMode(ctx, debug, rsaId, urlId);
            }
        });
    }

    /**
     * Follows the same lazy pattern as getBundleInfo; the bare context here is the same stored
     * field as this.context.
     */
    public int getSkuDetails(final Context ctx,
            final CallbackListener<List<SkuDetail>> callback) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge
                    .getSkuDetails(ctx, callback);
        }

        Logger.w(TAG, "getSkuDetails, no service bridge, start to init odin.");

        if (ctx instanceof Activity || context instanceof Activity) {
            ((Activity) (ctx == null ? context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getSkuDetailsFramework(ctx, callback);
                        }
                    });
        } else {
            getSkuDetailsFramework(ctx, callback);
        }

        return 0;
    }


    /**
     * Starts the Framework with the caller's ctx and forwards the request. Any return value of the
     * bridge's getSkuDetails is dropped on this path.
     */
    private void getSkuDetailsFramework(final Context ctx,
                                final CallbackListener<List<SkuDetail>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .getSkuDetails(ctx, callback);
            }
        });

    }


    /**
     * Unlike Init, this checks the bridge first, so with a bridge present even a null appInfo is
     * forwarded to it. Only on the lazy path does a null appInfo cause a silent return. ClientInit
     * never writes the stored context.
     */
    @Override
    public void ClientInit(final int nFlag, final AppInfo appInfo, final String country,
            final CallbackListener<Integer> callback) {

        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.ClientInit(nFlag, appInfo, country, callback);
            return;
        }

        if (null == appInfo) {
            Logger.w(TAG, "ClientInit | appInfo is null");
            return;
        }

        Logger.w(TAG, "ClientInit, no service bridge, start to init odin.");
        // The hop target comes from appInfo.ctx instead of a separate argument, falling back to
        // the stored context only when appInfo.ctx is null.
        if (appInfo.ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (appInfo.ctx == null ? this.context : appInfo.ctx)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clientInitFramework(nFlag, appInfo, country, callback);
                }
            });
        } else {
            clientInitFramework(nFlag, appInfo, country, callback);
        }

    }

    /**
     * Enables the plugin existence check before init, as the Init paths do, and starts the
     * Framework with appInfo.getCtx(). country is only carried through to the bridge's ClientInit.
     */
    private void clientInitFramework(final int nFlag, final AppInfo appInfo, final String country, final CallbackListener<Integer> callback) {
            Framework.getInstance().config(ConfigType.CheckBuildInPluginExistence,
                    true);
            Framework.getInstance().init(appInfo.getCtx(), new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        return;
                    }


                    gamePluginServiceBridge = new GamePluginServiceBridge();
                    gamePluginServiceBridge
                            .ClientInit(nFlag, appInfo, country, callback);

                }
            });
    }

    /**
     * Same lazy pattern and hop rule as Login, except that a Framework failure here is not
     * reported to onLoginProcessListener.
     */
    @Override
    public void ClientLogin(final Context ctx, final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.ClientLogin(ctx, onLoginProcessListener);
            return;
        }

        Logger.w(TAG, "ClientInit, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clientLoginFramework(ctx, onLoginProcessListener);
                }
            });
        } else {
            clientLoginFramework(ctx, onLoginProcessListener);
        }
    }

    /**
     * Unlike loginFramework, a failed init just returns, so the listener gets no -13 and the
     * caller must rely on its own timeout or retry.
     */
    private void clientLoginFramework(final Context ctx, final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }


                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .ClientLogin(ctx, onLoginProcessListener);

            }
        });
    }

    /**
     * bundle is forwarded without being read. The listener type differs from ClientLogin, but the
     * lazy path and failure handling are the same.
     */
    @Override
    public void ClientLogin4HiGame(final Context ctx,final Bundle bundle, final MiscCallbackListener.OnClientLoginProcessListener onClientLoginProcessListener) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.ClientLogin4HiGame(ctx, bundle, onClientLoginProcessListener);
            return;
        }

        Logger.w(TAG, "ClientInit, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clientLogin4HiGameFramework(ctx, bundle, onClientLoginProcessListener);
                }
            });
        } else {
            clientLogin4HiGameFramework(ctx, bundle, onClientLoginProcessListener);
        }
    }

    private void clientLogin4HiGameFramework(final Context ctx, final Bundle bundle, final MiscCallbackListener.OnClientLoginProcessListener onClientLoginProcessListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }


                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .ClientLogin4HiGame(ctx,bundle, onClientLoginProcessListener);
            }
        });
    }

    /**
     * The LoginInfo comes only from the bridge through callbackListener. Before a bridge exists,
     * the request waits for Framework init and is dropped with only a log line if that init fails.
     */
    @Override
    public void LoginService(final Context ctx,
            final CallbackListener<LoginInfo> callbackListener) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.LoginService(ctx, callbackListener);
            return;
        }

        Logger.w(TAG, "LoginService, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginServiceFramework(ctx, callbackListener);
                        }
                    });
        } else {
            loginServiceFramework(ctx, callbackListener);
        }
    }

    private void loginServiceFramework(final Context ctx, final CallbackListener<LoginInfo> callbackListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {

                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .LoginService(ctx, callbackListener);

            }
        });
    }

    /**
     * Registration also uses the lazy path and, like pause, relies only on the stored context for
     * both the UI-thread hop and Framework.init.
     */
    @Override
    public void setProfileUpdateListener(final CallbackListener<UserProfile> listener) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.setProfileUpdateListener(listener);
            return;
        }

        Logger.w(TAG, "setProfileUpdateListener, no service bridge, start to init odin.");
        if (this.context instanceof Activity) {
            ((Activity) (context)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProfileUpdateListenerFrameork(listener);
                }
            });
        } else {
            setProfileUpdateListenerFrameork(listener);
        }
    }

    /**
     * The listener is registered on the bridge built here, so the registration holds only while
     * this bridge remains the one in the field; a later lazy call or setScreenOrientation replaces
     * it with a new one.
     */
    private void setProfileUpdateListenerFrameork(final CallbackListener<UserProfile> listener) {
        Framework.getInstance().init(context, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.setProfileUpdateListener(listener);
            }
        });
    }

    /**
     * On the lazy path, 0 means only that the request was scheduled; the Bundle arrives through
     * callback once the bridge handles it.
     */
    @Override
    public int getProfile(final Context ctx,
            final CallbackListener<Bundle> callback) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.getProfile(ctx, callback);
        }

        Logger.w(TAG, "getProfile, no service bridge, start to init odin.");

        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getProfileFramework(ctx, callback);
                        }
                    });
        } else {
            getProfileFramework(ctx, callback);
        }

        return 0;
    }

    private void getProfileFramework(final Context ctx, final CallbackListener<Bundle> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getProfile(ctx, callback);
            }
        });
    }

    /**
     * pageNo and pageSize are forwarded unchecked. With no bridge, all five arguments are captured
     * and replayed once the Framework is up.
     */
    @Override
    public int getGiftList(final Context ctx, final int type, final String appId, final int pageNo, final int pageSize,
            final CallbackListener<GiftList<Bundle>> callback) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.getGiftList(ctx, type, appId, pageNo, pageSize, callback);
        }

        Logger.w(TAG, "getGiftList, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getGiftListFramework(ctx, type, appId, pageNo, pageSize, callback);
                        }
                    });
        } else {
            getGiftListFramework(ctx, type, appId, pageNo, pageSize, callback);
        }
        return 0;
    }



    /**
     * Passes the same ctx to Framework.init and to the bridge, and drops the bridge's return value
     * because the caller already received 0.
     */
    private void getGiftListFramework(final Context ctx, final int type, final String appId, final int pageNo, final int pageSize,
                                      final CallbackListener<GiftList<Bundle>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getGiftList(ctx, type,  appId, pageNo, pageSize, callback);
            }
        });
    }


    /**
     * appId here is a caller-supplied String passed to the bridge, separate from the int that
     * getAppId returns.
     */
    @Override
    public int getGift(final Context ctx, final String appId, final String giftId, final CallbackListener<String> callback) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.getGift(ctx, appId, giftId, callback);
        }

        Logger.w(TAG, "getGift, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getGiftFramework(ctx,appId, giftId, callback);
                        }
                    });
        } else {
            getGiftFramework(ctx,appId, giftId, callback);
        }
        return 0;
    }



    private void getGiftFramework(final Context ctx,final String appId,  final String giftId,
                                      final CallbackListener<String> callback){
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getGift(ctx,appId, giftId, callback);
            }
        });
    }


    /**
     * Same lazy pattern as getGiftList without type or appId; paging values go to the bridge as
     * given.
     */
    @Override
    public int getMyGifts(final Context ctx, final int pageNo, final int pageSize, final CallbackListener<GiftList<Bundle>> callback) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.getMyGifts(ctx,pageNo, pageSize, callback);
        }

        Logger.w(TAG, "getMyGifts, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyGiftsFramework(ctx, pageNo, pageSize, callback);
                        }
                    });
        } else {
            getMyGiftsFramework(ctx, pageNo, pageSize, callback);
        }
        return 0;
    }

    private void getMyGiftsFramework(final Context ctx,final int pageNo, final int pageSize,
                                  final CallbackListener<GiftList<Bundle>> callback){
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getMyGifts(ctx,pageNo, pageSize, callback);
            }
        });
    }

    /**
     * 用户订阅vip
     * @param callback 订阅结果回调
     */
    public int subVIP(final Context ctx, final CallbackListener<Integer> callback) {
        // Returns the bridge's value when a bridge exists, otherwise 0 at once. The Integer result
        // arrives through callback only if the Framework starts.
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.subVIP(ctx, callback);
        }

        Logger.w(TAG, "subVIP, no service bridge, start to init odin.");
        if (ctx instanceof Activity || context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            subVIPFramework(ctx, callback);
                        }
                    });
        } else {
            subVIPFramework(ctx, callback);
        }
        return 0;
    }

    private void subVIPFramework(final Context ctx, final CallbackListener<Integer> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.subVIP(ctx, callback);
            }
        });
    }




    /**
     * 用户取消订阅vip
     * @param callback 取消订阅结果回调
     */
    public int unSubVIP(final Context ctx, final CallbackListener<Integer> callback) {
        // Mirror of subVIP with the same hop rule, lazy replay and 0 return; only the bridge
        // method differs.
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.unSubVIP(ctx, callback);
        }

        Logger.w(TAG, "unSubVIP, no service bridge, start to init odin.");
        if (ctx instanceof Activity || context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unSubVIPFramework(ctx, callback);
                        }
                    });
        } else {
            unSubVIPFramework(ctx, callback);
        }
        return 0;
    }


    private void unSubVIPFramework(final Context ctx, final CallbackListener<Integer> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.unSubVIP(ctx, callback);
            }
        });
    }

    /**
     * 校验是否合法的app
     * @param ctx                        上下文
     * @param appId                      应用id
     * @param packageName                应用包名
     * @param keyHashEncrypt             签名哈希
     * @param callback                   通信回调
     */
    @Override
    public int validApp(final Context ctx, final String appId, final String packageName, final String keyHashEncrypt, final CallbackListener<Integer> callback) {
        // appId, packageName and keyHashEncrypt are forwarded exactly as given. No check happens
        // in this class, and the Integer verdict comes from the bridge through callback.
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.validApp(ctx, appId, packageName, keyHashEncrypt, callback);
        }

        Logger.w(TAG, "validApp, no service bridge, start to init odin.");
        if (ctx instanceof Activity || context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            validAppFramework(ctx, appId, packageName, keyHashEncrypt, callback);
                        }
                    });
        } else {
            validAppFramework(ctx, appId, packageName, keyHashEncrypt, callback);
        }
        return 0;
    }

    private void validAppFramework(final Context ctx, final String appId, final String packageName, final String keyHashEncrypt, final CallbackListener<Integer> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.validApp(ctx, appId, packageName, keyHashEncrypt, callback);
            }
        });
    }

    /**
     * 初始化框架后试用订阅游戏服务
     */
    private void subscribePkgFramework(final Context ctx, final Bundle param,
            final CallbackListener<Bundle> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.subscribePkg(ctx, param, callback);
            }
        });
    }

    /**
     * 游戏方调用
     * 查询用户是否订阅过游戏
     */
    @Override
    public void querySubscription(final Context ctx, final Bundle param,
            final CallbackListener<Bundle> callback) {

        // Returns nothing, so on both paths the Bundle result arrives only through callback, which
        // stays silent if the Framework fails.
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.querySubscription(ctx, param, callback);
            return;
        }

        Logger.w(TAG,
                "querySubscription, no service bridge, start to init odin.");
        if (ctx instanceof Activity || context instanceof Activity) {
            ((Activity) (ctx == null ? context : ctx))
                    .runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            querySubscriptionFramework(ctx, param, callback);

                        }
                    });
        } else {
            querySubscriptionFramework(ctx, param, callback);
        }

    }

    private void querySubscriptionFramework(final Context ctx,
            final Bundle param, final CallbackListener<Bundle> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge
                        .querySubscription(ctx, param, callback);
            }
        });
    }

    /**
     * Distinct from getMyGifts: it takes a type instead of paging values and delivers a MyGiftList
     * through callback.
     */
    @Override
    public int getMyGift(final Context ctx, final int type, final CallbackListener<MyGiftList<MyGiftInfo>> callback) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.getMyGift(ctx, type, callback);
        }

        Logger.w(TAG, "getMyGift, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyGiftFramework(ctx, type, callback);
                        }
                    });
        } else {
            getMyGiftFramework(ctx,type,  callback);
        }
        return 0;
    }

    private void getMyGiftFramework(final Context ctx,final int type,
                                     final CallbackListener<MyGiftList<MyGiftInfo>> callback){
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getMyGift(ctx,type, callback);
            }
        });
    }


    /**
     * With a bridge, returns the bridge's value. On the lazy path, 0 is returned before the
     * request is even forwarded.
     */
    @Override
    public int enterUserSetting(final Context ctx) {
        if (null != gamePluginServiceBridge) {
            return gamePluginServiceBridge.enterUserSetting(ctx);
        }

        Logger.w(TAG, "enterUserSetting, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enterUserSettingFramework(ctx);
                        }
                    });
        } else {
            enterUserSettingFramework(ctx);
        }
        return 0;
    }

    private void enterUserSettingFramework(final Context ctx) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.enterUserSetting(ctx);
            }
        });
    }

    /**
     * No listener is taken, so a Framework failure on the lazy path shows up only in the log;
     * bundle is forwarded without being read here.
     */
    @Override
    public void getChannelInfo(final Context ctx, final Bundle bundle) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.getChannelInfo(ctx,bundle);
            return;
        }

        Logger.w(TAG, "enterUserSetting, no service bridge, start to init odin.");
        if (ctx instanceof Activity || this.context instanceof Activity) {
            ((Activity) (ctx == null ? this.context : ctx))
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getChannelInfoFramework(ctx,bundle);
                        }
                    });
        } else {
            getChannelInfoFramework(ctx,bundle);
        }
    }

    private void  getChannelInfoFramework(final Context ctx, final Bundle bundle){
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getChannelInfo(ctx,bundle);
            }
        });
    }

    /**
     * Like UniPay, the lazy path calls Framework.init on the calling thread without a UI-thread
     * hop, using only ctx.
     */
    @Override
    public void SearchPayResultInfo(final String orderSerial,final Context ctx,final CallbackListener<PayResultInfo> callback) {
        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.SearchPayResultInfo(orderSerial,ctx,callback);
            return;
        }
        Logger.w(TAG, "enterUserSetting, no service bridge, start to init odin.");
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.SearchPayResultInfo(orderSerial,ctx,callback);
            }
        });
    }

    /**
     * Uses the same direct initialization as SearchPayResultInfo. The Boolean reaches callback
     * only from the bridge, so a Framework failure leaves callback uncalled.
     */
    @Override
    public void checkPaySuccess(final String orderSerial,final Context ctx,final CallbackListener<Boolean> callback){

        if (null != gamePluginServiceBridge) {
            gamePluginServiceBridge.checkPaySuccess(orderSerial,ctx,callback);
            return;
        }
        Logger.w(TAG, "checkPaySuccess, no service bridge, start to init odin.");
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.checkPaySuccess(orderSerial,ctx,callback);
            }
        });
    }

    /**
     * Unlike the other operations, this never checks for an existing bridge. Every call starts the
     * Framework with the stored context and, on success, replaces the bridge with a new one before
     * applying orientation.
     */
    @Override
    public void setScreenOrientation(final int orientation) {
        Framework.getInstance().init(this.context, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.setScreenOrientation(orientation);
            }
        });
    }

    /**
     * Returns 0 on both paths without using any value from the bridge; the Bundle result arrives
     * through result. No UI-thread hop is taken before Framework.init.
     */
    @Override
    public int subscribe(final Context ctx, final Bundle param, final CallbackListener<Bundle> result) {
        if (null != this.gamePluginServiceBridge) {
            this.gamePluginServiceBridge.subscribe(ctx, param, result);
            return 0;
        }

        Logger.w(TAG, "subscribe, no service bridge, start to init odin.");
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }

                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.subscribe(ctx, param, result);
            }
        });
        return 0;
    }

    /**
     * Starts the Framework with the given context when no bridge exists but never creates a
     * bridge, so the next public call still takes its own lazy path. The parameter context shadows
     * the field and is not stored.
     */
    @Override
    public void onCreate(final Context context, final Bundle bundle) {
        Logger.w(TAG, "subscribe, no service bridge, start to init odin.");
        if (null == this.gamePluginServiceBridge) {
            Framework.getInstance().init(context, new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        return;
                    }
                }
            });
        }
    }

    /**
     * Same as onCreate without the leading log line. The passed context is used only for
     * Framework.init, and the success callback builds no bridge.
     */
    @Override
    public void attachBaseContext(final Context context, final Bundle bundle) {
        if (null == this.gamePluginServiceBridge) {
            Framework.getInstance().init(context, new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        return;
                    }
                }
            });
        }
    }
}
