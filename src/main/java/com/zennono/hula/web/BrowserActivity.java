/*
 * Shows one web page in an embedded WebView, with a progress bar while it loads and a refresh view
 * if loading fails. onCreate reads the title and URL, builds the views, configures the WebView and
 * starts the load, in that order. WebView callbacks report progress through messages to a
 * main-thread Handler, which owns all progress-bar updates. They also share the mLoadError flag,
 * which decides whether a finished page is shown or replaced by the refresh view. Tapping the
 * refresh view runs the same loadUrl path again.
 */
package com.zennono.hula.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 文档浏览页
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler: HIDE takes no arguments, while UPDATE carries the progress
     * percentage in arg1.
     */
    private static final int MSG_HIDE_PROGRESS = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private View mRefreshView;

    /**
     * Both come from the launching intent or the saved bundle; mTitle may also be filled later
     * from the page's own title.
     */
    private String mTitle;
    private String mUrl;

    /**
     * Set by onReceivedError or an "error" page title, and cleared at each onPageStarted; while
     * true, progress updates are ignored and onPageFinished shows the refresh view.
     */
    private boolean mLoadError;

    /**
     * Runs on the main looper so WebView callbacks can update the progress bar through messages
     * instead of touching it directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_PROGRESS:
                    mProgressBar.setVisibility(View.GONE);
                    break;
                case MSG_UPDATE_PROGRESS:
                    // Values above 100 are capped, so a report of 120 displays as 100; loadUrl
                    // sends an empty message whose arg1 is 0, which shows an empty bar.
                    int progress = msg.arg1 > 100 ? 100 : msg.arg1;
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(progress);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * getBundle must run before initActionBar because it supplies mTitle, and initViews must run
     * before initWebView and loadUrl because it creates mWebView and looks up the progress and
     * refresh views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_layout);
        getBundle(savedInstanceState);
        initActionBar(true, mTitle);
        initViews();
        initWebView();
        loadUrl();
    }

    /**
     * A saved bundle is used only when it holds a "url" key; otherwise both values come from the
     * intent, and either may be null if the extra is absent.
     */
    private void getBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey("url")) {
            mTitle = bundle.getString("title_text");
            mUrl = bundle.getString("url");
            return;
        }

        mTitle = getIntent().getStringExtra("title_text");
        mUrl = getIntent().getStringExtra("url");
    }

    private void initViews() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        ViewGroup viewGroup = findView(R.id.document_container_view);
        mProgressBar = findView(R.id.document_loading_pb);

        mRefreshView = findView(R.id.document_refresh_view);
        mRefreshView.setOnClickListener(this);

        // The WebView is built with the application context and added to the container in code,
        // not inflated from the layout.
        mWebView = new WebView(getApplicationContext());
        mWebView.setBackgroundResource(R.color.transparent);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        viewGroup.addView(mWebView);
    }

    /**
     * JavaScript, DOM storage, database and app cache are enabled, and form data is not saved; the
     * later setUseWideViewPort(false) call overrides the earlier true.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        WebSettings settings = mWebView.getSettings();
        // 支持Javascript
        settings.setJavaScriptEnabled(true);

        // 设置自动创建windows
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 加载图片
        settings.setLoadsImagesAutomatically(true);

        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);

        // 页面适应
        settings.setUseWideViewPort(true);
        // 支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        settings.setDisplayZoomControls(false);
        settings.supportMultipleWindows();
        settings.setDomStorageEnabled(true);

        // 启用数据库与应用缓存
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);

        //设置自适应屏
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);

        // 设置加载模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置排版样式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // 设置编码
        settings.setDefaultTextEncodingName("utf-8");

        // 禁止混合内容并接受第三方 Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTPS pages may not load HTTP subresources, and third-party
            // cookies are accepted for this WebView.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        // 添加WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this same WebView and reported as handled, so
                // links never open another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mLoadError = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page load clears the previous error and hides the WebView until
                // onPageFinished decides what to show.
                mLoadError = false;
                mWebView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // On success, the page is revealed. On failure, pending progress messages are
                // dropped so none can re-show the bar over the refresh view.
                if (!mLoadError) {
                    mProgressBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                } else {
                    mHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    mProgressBar.setVisibility(View.GONE);
                    mRefreshView.setVisibility(View.VISIBLE);
                }
            }
        });

        //  添加 ChromewebClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // After an error, progress reports are ignored so the bar stays hidden.
                if (mLoadError) {
                    return;
                }

                // At 100 percent, a final update is shown and a hide is scheduled 100 ms later;
                // removing earlier messages first keeps at most one of each kind pending.
                if (newProgress >= 100) {
                    mHandler.removeMessages(MSG_HIDE_PROGRESS);
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 100);

                    mHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    mHandler.obtainMessage(MSG_UPDATE_PROGRESS, newProgress, 0).sendToTarget();
                } else {
                    // Below 100, any update not yet handled is replaced by the newest value, so
                    // the bar never steps back to an older percentage.
                    mHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    mHandler.obtainMessage(MSG_UPDATE_PROGRESS, newProgress, 0).sendToTarget();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title containing "error" in any letter case marks the load as failed. Any
                // other non-empty title becomes the action-bar title only when no title was passed
                // in.
                if (!StringUtils.isNullOrEmpty(title)) {
                    if (title.toLowerCase().contains("error")) {
                        mLoadError = true;
                    } else {
                        if (StringUtils.isEmpty(mTitle)) {
                            mTitle = title;
                            mHandler.post(() -> setActionbarTitle(mTitle));
                        }
                    }
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Resources are granted only when the requesting origin matches the document URL;
                // any other request goes to the default handling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && isDocumentOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    super.onPermissionRequest(request);
                }
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                super.onPermissionRequestCanceled(request);
            }
        });
    }

    private boolean isDocumentOrigin(Uri origin) {
        if (origin == null || StringUtils.isNullOrEmpty(mUrl)) {
            return false;
        }
        Uri document = Uri.parse(mUrl);
        return origin.getScheme() != null && origin.getHost() != null
                && origin.getScheme().equalsIgnoreCase(document.getScheme())
                && origin.getHost().equalsIgnoreCase(document.getHost())
                && origin.getPort() == document.getPort();
    }

    /**
     * Clears any leftover progress messages, shows the bar, hides the refresh view, then starts
     * loading; the same path serves the first load and each retry.
     */
    private void loadUrl() {
        mHandler.removeMessages(MSG_HIDE_PROGRESS);
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);

        mProgressBar.setVisibility(View.VISIBLE);
        mRefreshView.setVisibility(View.GONE);

        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onClick(View view) {
        // Only the refresh view uses this listener; tapping it reloads mUrl from the start.
        if (view.getId() == R.id.document_refresh_view) {
            loadUrl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history and leaves the screen only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and nulled so onResume and onPause skip it. Pending messages
        // are removed so the handler does not update views after teardown.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        mHandler.removeMessages(MSG_HIDE_PROGRESS);
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        super.onDestroy();
    }

    /**
     * Drops the disk cache, back history and saved form data of the WebView.
     */
    private void clearCache() {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
    }
}
