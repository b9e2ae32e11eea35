/*
 * Shows the app icon, the app name with its version name, and a tip naming a newer version when
 * one is known, plus rows for help, feedback, terms and an update check. On create the tip is
 * first drawn from version data cached in Prefs, then a version request is sent without any
 * visible progress. onReceiveResult caches the returned version data and redraws the tip from the
 * server's result flag. Only after the user taps the update row (mUpdate) do the loading dialog,
 * the update dialog and the toasts appear.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.VersionData;
import com.zennono.hula.core.data.VersionReqData;
import com.zennono.hula.core.data.VersionRespData;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class AboutAppActivity extends BaseActivity implements HttpReceiver,View.OnClickListener {

    private ImageView mAppIconView;
    private TextView mAppNameView;
    private TextView mVersionView;
    private TextView mVersionNameView;

    private VersionData mVersionData;
    /**
     * Starts false so the check made from onCreate stays silent; once the update row is tapped it
     * is set true and is never reset, so every later response in this activity is treated as
     * user-requested.
     */
    private boolean mUpdate;

    private MessageDialog mUpdateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app_layout);
        initView();
        setAppInfo();
        initActionBar(true,R.string.about_us);
        // Runs after setAppInfo, so the cached tip is on screen first and the server response can
        // then replace it.
        checkVersion();
    }

    private void initView(){
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mAppIconView = (ImageView) findViewById(R.id.about_app_icon_tv);
        mAppNameView = (TextView) findViewById(R.id.about_app_name_tv);
        mVersionView = (TextView) findViewById(R.id.about_app_new_version_tv);
        mVersionNameView = (TextView) findViewById(R.id.about_app_new_version_name_tv);

        findViewById(R.id.about_app_help_view).setOnClickListener(this);
        findViewById(R.id.about_app_feedback_view).setOnClickListener(this);
        findViewById(R.id.about_app_terms_and_privacy_view).setOnClickListener(this);
        findViewById(R.id.about_app_check_the_update_view).setOnClickListener(this);

    }

    private void setAppInfo(){
        mAppIconView.setImageDrawable(ApolloUtils.getAppIcon(this,getPackageName()));
        String appName = getResources().getString(R.string.hula_label)
                + " " +
                ApolloUtils.getAppVersionName(this);
        mAppNameView.setText(appName);

        // Restores the version data that onReceiveResult saved as JSON on a previous check, so the
        // tip can show before the network answers.
        mVersionData = new VersionData(Prefs.getVersionData());
        // 42 is the current app version code
        boolean show = 42 < mVersionData.getCode();
        // Example: a cached code of 43 is greater than 42, so the tip shows that version's name; a
        // cached code of 42 or lower hides both tip views.
        showVersionTip(show);
    }

    private void showVersionTip(boolean show){
        if (show){
            mVersionView.setVisibility(View.VISIBLE);
            mVersionNameView.setVisibility(View.VISIBLE);
            // Reads the name from mVersionData, so callers must set that field before calling with
            // true.
            mVersionNameView.setText(mVersionData.getName());
        }else {
            mVersionView.setVisibility(View.GONE);
            mVersionNameView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_app_help_view){
            Navigation.startHelpActivity(this);
        }//feedback
        else if (id == R.id.about_app_feedback_view){
            Navigation.startBrowserActivity(this,
                    getResources().getString(R.string.feedback),
                    Server.getFeedbackUrl());
        }//Terms and Privacy
        else if (id == R.id.about_app_terms_and_privacy_view){
            Navigation.startBrowserActivity(this,
                    getResources().getString(R.string.terms_and_privacy),
                    Server.getTermsUrl());
        }//check the update
        else if (id == R.id.about_app_check_the_update_view){
            // Must be set before checkVersion so that it shows the loading dialog and the response
            // handler treats the result as user-requested.
            mUpdate = true;
            checkVersion();
        }
    }

    private void checkVersion(){
        if (mUpdate){
            showLoadingDialog(R.string.check_version_tip);
        }

        VersionReqData data = new VersionReqData();
        // Sends the same hard-coded code that setAppInfo compares against, so the server and the
        // cached check judge the same installed version.
        data.setVersion(42);
        data.setChannel(AppConfig.getChannel());
        data.setPlatform(AppConfig.getPlatform());

        // request 1: version check
        API.authApi(this,(byte) 1,data);
    }

    @Override
    public void onReceiveResult(int path, BaseRespData data) {
        if (path == 1){
            // Called on both success and failure so the dialog opened for a user-requested check
            // is always closed.
            dismissLoadingDialog();
            if (data.isSuccess()){
                VersionRespData respData = (VersionRespData) data;
                // The response may carry no version; the field is then null, nothing is cached,
                // and the tip keeps its previous state.
                mVersionData = respData.getVersion();
                if (mVersionData != null){
                    Prefs.saveVersionData(mVersionData.toJsonString());
                    showVersionTip(respData.isResult());
                }
                // For a user-requested check: a true result with version data opens the update
                // dialog, a false result shows the already-latest toast, and a true result without
                // data does nothing.
                if (mUpdate){
                    if (respData.isResult()){
                        if (mVersionData != null){
                            showUpdateDialog();
                        }
                    }else {
                        showToast(R.string.max_version_tip);
                    }
                }
            }else if (mUpdate){
                // Failures of the silent startup check show nothing and leave the cached tip in
                // place.
                showToast(data.getDesc());
            }
        }
    }

    private void showUpdateDialog(){
        if (mVersionData == null){
            return;
        }
        // The name and size fill the placeholders of the update text; the description is then
        // appended on a new line, picked out of the version description using the current
        // language.
        String content = StringUtils.format(getString(R.string.app_update_content),
                new Object[]{mVersionData.getName(), mVersionData.getSize()});

        content += "\n" + JsonUtils.getString(mVersionData.getDesc(), Language.getLanguage());
        mUpdateDialog = new MessageDialog(this);
        mUpdateDialog.setTitleText(R.string.app_update_title);
        mUpdateDialog.setContent(content);
        // The dialog cannot be dismissed by back or outside taps, so the user must press confirm,
        // which opens the Play Store, or cancel.
        mUpdateDialog.setCancelable(false);
        mUpdateDialog.setConfirmBtn(R.string.app_update_confirm);
        mUpdateDialog.setCancelBtn(R.string.app_update_cancel);
        mUpdateDialog.setOnDialogConfirmListener(() -> Navigation.openGooglePlay(AboutAppActivity.this));
        mUpdateDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the update dialog so its window does not outlive the activity.
        if (mUpdateDialog != null){
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
    }
}
