/*
 * Runs an app's sign-in sequence: a version check, a config update, a login or register request,
 * an optional feature step, then a chain of table downloads that ends by saving user settings and
 * opening the main screen. Each step sends an asynchronous request with this object as receiver,
 * and onReceiveResult dispatches on the request type and calls the next step. The config update
 * reports back through onConfigFinish and onConfigError instead. mEntryWay is set by every public
 * entry point and decides which loading text appears, how failures are handled and whether the
 * main screen opens at the end. loginWith(int) starts at the version check, the other login and
 * register methods start at the auth request, and syncData starts at the task download.
 */
package com.zennono.hula.app;

import android.content.Intent;

import com.zennono.hula.R;
import com.zennono.hula.contact.synchro.FriendsManager;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.ConfigListener;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetFeatureRespData;
import com.zennono.hula.core.data.GetItemListRespData;
import com.zennono.hula.core.data.GetLevelListRespData;
import com.zennono.hula.core.data.GetLiveTagListRespData;
import com.zennono.hula.core.data.GetLiveThemeListRespData;
import com.zennono.hula.core.data.GetPermissionListRespData;
import com.zennono.hula.core.data.GetQuestListRespData;
import com.zennono.hula.core.data.GetUserSettingRespData;
import com.zennono.hula.core.data.GetVipListRespData;
import com.zennono.hula.core.data.LoginReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.VersionData;
import com.zennono.hula.core.data.VersionReqData;
import com.zennono.hula.core.data.VersionRespData;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.mgt.LevelDBManager;
import com.zennono.hula.core.db.mgt.PermissionDBManager;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.mgt.TagDBManager;
import com.zennono.hula.core.db.mgt.ThemeDBManager;
import com.zennono.hula.core.db.mgt.VipDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.db.model.Level;
import com.zennono.hula.core.db.model.LiveTag;
import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.db.model.Permission;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.db.model.Vip;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.fcm.FirebaseLog;

import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the single callback for its own HTTP requests (onReceiveResult) and for the
 * language/config update (onConfigFinish, onConfigError), so every step's result lands back in
 * this instance.
 */
public class EntryManager implements HttpReceiver, ConfigListener {

    /**
     * Host activity used for dialogs, strings, toasts and navigation; onDestroy sets it to null,
     * after which onReceiveResult ignores any late response.
     */
    private BaseActivity mActivity;

    /**
     * Only consulted when a login of type ENTRY_OTHER_LOGIN gets the new-user code, to hand the
     * auth type back to the caller.
     */
    private EntryListener mListener;
    /**
     * Created once and reused by every showTipDialog call, so a later message replaces the earlier
     * one instead of stacking dialogs.
     */
    private MessageDialog mTipDialog;
    private MessageDialog mUpdateDialog;

    /**
     * Holds one of the ENTRY_* values below, or 0 before any entry point runs, which matches no
     * case in showLoadingDialog or the failure branches.
     */
    private int mEntryWay;
    /**
     * mAuthType and mTpUid are kept so a register response with code 1107 can be retried as
     * loginWith(mEntryWay, mTpUid, mAuthType).
     */
    private int mAuthType;
    private String mTpUid;
    /**
     * Kept so a phone login that returns the new-user code can pass the captcha on to the name
     * screen.
     */
    private String mCaptcha;

    /**
     * Built or loaded by whichever entry point ran, filled with uid, sid and login state from a
     * successful auth response, then passed to AppData.onLogin.
     */
    private Account mAccount;
    /**
     * Paging offsets for the task and item downloads; each is reset to 0 when its table is cleared
     * and advanced by the size of each page received.
     */
    private int mTaskStart;
    private int mItemStart;

    /**
     * Values callers pass to the public methods; they end up in mEntryWay.
     */
    public static final int ENTRY_SPLASH_LOGIN = 1;
    public static final int ENTRY_ACCOUNT_LOGIN = 2;
    public static final int ENTRY_OTHER_LOGIN = 3;
    public static final int ENTRY_PHONE_LOGIN = 4;
    public static final int ENTRY_STATIC_LOGIN = 5;
    public static final int ENTRY_PHONE_REGISTER = 6;
    public static final int ENTRY_OTHER_REGISTER = 7;
    public static final int ENTRY_FEATURE = 8;

    public EntryManager(BaseActivity activity) {
        this.mActivity = activity;
    }

    public void setListener(EntryListener listener) {
        this.mListener = listener;
    }

    /**
     * Starts the full sequence from the version check; the actual login happens later in
     * checkLogin using the account stored in the database.
     */
    public void loginWith(int loginWay) {
        this.mEntryWay = loginWay;

        checkVersion();
    }

    /**
     * Logs in again with a saved account, sending its stored login key as the credential with auth
     * type 7.
     */
    public void loginWith(int loginWay, Account account) {
        if (account == null) return;
        this.mEntryWay = loginWay;
        this.mAccount = account;

        showLoadingDialog();
        LoginReqData requestData = AppData.buildLoginRequest();
        requestData.setCode(mAccount.getLoginCode());
        requestData.setPrincipal(mAccount.getAccount());
        requestData.setCredential(mAccount.getLoginKey());
        requestData.setAuthType(7);
        API.authApi(this, (byte) 11, requestData);
    }

    /**
     * Same as the saved-account login, but the captcha is sent as the credential with auth type 5
     * and is also remembered in mCaptcha.
     */
    public void loginWith(int loginWay, Account account, String captcha) {
        if (account == null) return;
        this.mEntryWay = loginWay;
        this.mAccount = account;
        this.mCaptcha = captcha;

        showLoadingDialog();
        LoginReqData requestData = AppData.buildLoginRequest();
        requestData.setCode(account.getLoginCode());
        requestData.setPrincipal(account.getAccount());
        requestData.setCredential(captcha);
        requestData.setAuthType(5);
        API.authApi(this, (byte) 11, requestData);
    }

    /**
     * Sends the same string as both principal and credential, and builds a fresh Account holding
     * only that string and the auth type, which the login response later completes.
     */
    public void loginWith(int loginWay, String credential, int authType) {
        this.mEntryWay = loginWay;
        this.mAuthType = authType;

        mAccount = new Account();
        mAccount.setAccount(credential);
        mAccount.setLoginType(authType);

        showLoadingDialog();
        LoginReqData requestData = AppData.buildLoginRequest();
        requestData.setPrincipal(credential);
        requestData.setCredential(credential);
        requestData.setAuthType(authType);
        API.authApi(this, (byte) 11, requestData);
    }

    /**
     * The local account is built from the mobile number and country code so that it can be stored
     * once registration succeeds or handed to the phone screen if it fails.
     */
    public void registerBy(int registerWay, RegisterReqData requestData) {
        if (requestData == null) return;
        this.mEntryWay = registerWay;

        mAccount = new Account();
        mAccount.setAccount(requestData.getMobile());
        mAccount.setLoginCode(requestData.getCountryCode());
        mAccount.setLoginType(requestData.getAuthType());

        showLoadingDialog();
        API.authApi(this, (byte) 10, requestData);
    }

    /**
     * Registers with a third-party identity; the user name becomes the account string and the tp
     * uid is kept for the login retry on code 1107.
     */
    public void registerBy3(int registerWay, RegisterReqData requestData) {
        if (requestData == null) return;
        this.mEntryWay = registerWay;
        this.mTpUid = requestData.getTpUid();

        mAccount = new Account();
        mAccount.setAccount(requestData.getUserName());
        mAccount.setLoginType(requestData.getAuthType());

        showLoadingDialog();
        API.authApi(this, (byte) 10, requestData);
    }

    /**
     * Sends a fixed version number with channel, platform and hardware id; the reply, handled
     * under the version-check case, stores client and config data and decides between the update
     * dialog and checkConfig.
     */
    private void checkVersion() {
        showLoadingDialog();
        VersionReqData requestData = new VersionReqData();
        requestData.setVersion(42);
        requestData.setChannel(AppConfig.getChannel());
        requestData.setPlatform(AppConfig.getPlatform());
        requestData.setPackageId(AppData.getHardId());
        API.authApi(this, (byte) 1, requestData);
    }

    /**
     * LanguageManager.update calls back onConfigFinish or onConfigError, which lead to checkLogin
     * or to a retry dialog.
     */
    private void checkConfig() {
        showLoadingDialog();
        LanguageManager.update(this);
    }

    @Override
    public void onConfigFinish() {
        checkLogin();
    }

    @Override
    public void onConfigError() {
        dismissLoadingDialog();
        showTipDialog(R.string.sync_data_failed, this::checkConfig);
    }

    /**
     * Auto-login with the stored account's sid and auth type 6 when a saved account exists.
     */
    private void checkLogin() {
        mAccount = AccountDBManager.getInstance().getAccountInfo();

        if (mAccount != null) {
            showLoadingDialog();
            LoginReqData requestData = AppData.buildLoginRequest();
            requestData.setPrincipal(mAccount.getAccount());
            requestData.setCode(mAccount.getLoginCode());
            requestData.setSid(mAccount.getSid());
            requestData.setAuthType(6);
            API.authApi(this, (byte) 11, requestData);
        } else {
            if (mEntryWay == ENTRY_STATIC_LOGIN) {
                dismissLoadingDialog();
                showTipDialog(R.string.login_expired, this::startEntryActivity);
            } else {
                dismissLoadingDialog();
                startEntryActivity();
                mActivity.finish();
            }
        }
    }

    /**
     * Sends the user to the account list when any saved account exists, otherwise to the plain
     * entry screen.
     */
    private void startEntryActivity() {
        if (AccountDBManager.getInstance().existsAccount()) {
            Navigation.startAccountActivity(mActivity);
        } else {
            Navigation.startEntryActivity(mActivity);
        }
    }

    /**
     * Runs only the download chain, skipping version check and login; with ENTRY_STATIC_LOGIN the
     * chain finishes without opening the main screen.
     */
    public void syncData(int mType) {
        this.mEntryWay = mType;
        syncTaskList();
    }

    /**
     * Reads the "version" field of the task config block; a missing block gives 0, so a download
     * then happens only if the stored version is below 0.
     */
    private int newTaskVersion() {
        JSONObject taskJso = Config.getJSONObject(LanguageManager.CONFIG_TASK);
        return taskJso != null ? taskJso.optInt("version") : 0;
    }

    /**
     * First link of the chain tasks, items, vip, levels, permissions, live tags, live themes, user
     * setting; each link downloads only when the stored version is lower than the config version,
     * otherwise it skips to the next. With stored 3 and config 5 the table is cleared and
     * refetched; with stored 5 it goes straight to items.
     */
    private void syncTaskList() {
        if (Prefs.getTaskVersion() < newTaskVersion()) {
            QuestDBManager.getInstance().clearAll();
            mTaskStart = 0;
            getTaskList();
        } else {
            syncItemList();
        }
    }

    /**
     * Requests one page starting at mTaskStart; the quest-list case of onReceiveResult inserts the
     * page, advances the offset and calls this again until done.
     */
    private void getTaskList() {
        showLoadingDialog();
        CommonGeneralReqData requestData = CommonGeneralReqData.newInstance();
        requestData.setStart(mTaskStart);
        requestData.put("type", 1);
        API.userApi(this, (byte) -31, requestData);
    }

    private int newItemVersion() {
        JSONObject itemJso = Config.getJSONObject(LanguageManager.CONFIG_ITEM);
        return itemJso != null ? itemJso.optInt("version") : 0;
    }

    private void syncItemList() {
        if (Prefs.getItemVersion() < newItemVersion()) {
            ItemDBManager.getInstance().clearAll();
            mItemStart = 0;
            getItemList();
        } else {
            syncVipList();
        }
    }

    /**
     * Item paging works like the task paging, with mItemStart as the offset and the item-list case
     * continuing it.
     */
    private void getItemList() {
        showLoadingDialog();
        CommonGeneralReqData requestData = CommonGeneralReqData.newInstance();
        requestData.setStart(mItemStart);
        requestData.put("type", 1);
        API.userApi(this, (byte) -20, requestData);
    }

    /**
     * Vip and level versions come from top-level config ints rather than from a nested block's
     * "version" field.
     */
    private int newVipVersion() {
        return Config.getInt("vip_version");
    }

    /**
     * The vip list comes back in one response, so there is no offset; the version is saved once it
     * arrives.
     */
    private void syncVipList() {
        if (Prefs.getVipVersion() < newVipVersion()) {
            VipDBManager.getInstance().clearAll();
            getVipList();
        } else {
            syncLevelList();
        }
    }

    private void getVipList() {
        showLoadingDialog();
        API.userApi(this, (byte) -67, CommonGeneralReqData.newInstance());
    }

    private int newLevelVersion() {
        return Config.getInt("level_version");
    }

    /**
     * Same version check as the other links; a cleared table is refilled by the level-list case
     * before moving on to permissions.
     */
    private void syncLevelList() {
        if (Prefs.getLevelVersion() < newLevelVersion()) {
            LevelDBManager.getInstance().clearAll();
            getLevelList();
        } else {
            syncPermissionList();
        }
    }

    private void getLevelList() {
        showLoadingDialog();
        API.userApi(this, (byte) -68, CommonGeneralReqData.newInstance());
    }

    private int newPermissionVersion() {
        JSONObject permissionJso = Config.getJSONObject(LanguageManager.CONFIG_PERMISSION);
        return permissionJso != null ? permissionJso.optInt("version") : 0;
    }

    /**
     * Permissions, live tags and live themes follow the same pattern through single requests, each
     * saving its version only after a successful reply.
     */
    private void syncPermissionList() {
        if (Prefs.getPermissionVersion() < newPermissionVersion()) {
            PermissionDBManager.getInstance().clearAll();
            getPermissionList();
        } else {
            syncLiveTagList();
        }
    }

    private void getPermissionList() {
        showLoadingDialog();
        API.userApi(this, (byte) -70, CommonGeneralReqData.newInstance());
    }

    private int newLiveTagVersion() {
        JSONObject tagJso = Config.getJSONObject(LanguageManager.CONFIG_TAG);
        return tagJso != null ? tagJso.optInt("version") : 0;
    }

    private void syncLiveTagList() {
        if (Prefs.getLiveTagVersion() < newLiveTagVersion()) {
            TagDBManager.getInstance().clearAll();
            getLiveTagList();
        } else {
            syncLiveThemeList();
        }
    }

    private void getLiveTagList() {
        showLoadingDialog();
        API.liveApi(this, (byte) -69, CommonGeneralReqData.newInstance());
    }

    private int newLiveThemeVersion() {
        JSONObject themeJso = Config.getJSONObject(LanguageManager.CONFIG_THEME);
        return themeJso != null ? themeJso.optInt("version") : 0;
    }

    /**
     * Last download link; when themes are current the chain goes straight to the user-setting
     * request.
     */
    private void syncLiveThemeList() {
        if (Prefs.getLiveThemeVersion() < newLiveThemeVersion()) {
            ThemeDBManager.getInstance().clearAll();
            getLiveThemeList();
        } else {
            getUserSetting();
        }
    }

    private void getLiveThemeList() {
        showLoadingDialog();
        API.liveApi(this, (byte) -75, CommonGeneralReqData.newInstance());
    }

    /**
     * Final step of the chain; its success saves settings and, unless the way is
     * ENTRY_STATIC_LOGIN, opens the main screen.
     */
    private void getUserSetting() {
        showLoadingDialog();
        API.userApi(this, (byte) 22, GeneralReqData.newInstance());
    }

    /**
     * The has check matters because optInt returns 0 for a missing key, which would otherwise
     * request features. For example, {"feature":0} leads to the feature list, while {"feature":1},
     * an empty string or text that does not parse leads straight to the download chain.
     */
    private void checkFeatureStep(String extend) {
        if (StringUtils.isEmpty(extend)) {
            syncTaskList();
        } else {
            JSONObject data = JsonUtils.toJsonObj(extend);
            if (data != null && data.has("feature") && data.optInt("feature") == 0) {
                getFeatureList();
            } else {
                syncTaskList();
            }
        }
    }

    /**
     * Asks for the feature list with the current uid and language; success opens the feature
     * screen, failure falls back to the download chain.
     */
    private void getFeatureList() {
        showLoadingDialog();
        CommonGeneralReqData requestData = CommonGeneralReqData.newInstance();
        requestData.put("uid", AppData.getUid());
        requestData.put("language", Language.getLanguage());
        API.locationApi(this, (byte) -44, requestData);
    }

    @Override
    public void onReceiveResult(int requestType, BaseRespData result) {
        // Results arriving after onDestroy are dropped here, since every branch needs the
        // activity.
        if (mActivity == null) return;
        switch (requestType) {
            // version check
            case 1: {
                if (result.isSuccess()) {
                    VersionRespData resp = (VersionRespData) result;
                    // Client and config data are stored before the update decision so that
                    // checkConfig and the later version comparisons read this response's values.
                    Config.setClient(resp.getClient());
                    Config.setConfig(resp.getConfig());
                    if (resp.isResult()) {
                        dismissLoadingDialog();
                        showUpdateDialog(resp.getVersion());
                    } else {
                        checkConfig();
                    }
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.get_version_info_error, this::checkVersion);
                }
            }
            break;
            // login
            case 11: {
                if (result.getCode() == HttpConst.Code.LOGIN_SUCCESS) {
                    EntryRespData resp = (EntryRespData) result;
                    UserObject user = resp.getUserModel();
                    // The server's union id, uid, sid and login time are copied into the local
                    // account before it is handed to AppData.onLogin.
                    if (mAccount != null) {
                        mAccount.setUnionId(user.getUnionId());
                        mAccount.setUid(resp.getUid());
                        mAccount.setSid(resp.getSid());
                        mAccount.setLoginState(Account.STATE_LOGIN);
                        mAccount.setLoginTime(System.currentTimeMillis());
                        // The stored login key is replaced only when the server returns a
                        // non-empty password, so an empty field keeps the existing key.
                        if (!StringUtils.isEmpty(resp.getPassword())) {
                            mAccount.setLoginKey(resp.getPassword());
                        }
                        // Splash auto-login reuses the stored session, so only the other ways
                        // clear session data for the returned uid.
                        if (mEntryWay != ENTRY_SPLASH_LOGIN) {
                            AppData.clearSession(resp.getUid());
                        }

                        Prefs.saveCaptchaInfo("");
                        AppData.onLogin(resp.getUid(), resp.getSid(), mAccount, user);
                        AppData.updateCurrency(resp.getDiamond(), resp.getGold());
                        FriendsManager.getInstance().sync();
                        App.getApp(mActivity).onUserLogin();
                        FirebaseLog.onLoginOK();
                        UserLog.postSuccess(mAccount, "login_ok");
                        // What follows login depends on the response's extend field, as decided in
                        // checkFeatureStep.
                        checkFeatureStep(resp.getExtend());
                    }
                } else if (result.getCode() == HttpConst.Code.CODE_NEW_USER && mEntryWay == ENTRY_PHONE_LOGIN) {
                    Navigation.startNameActivity(mActivity, mAccount, mCaptcha);
                } else if (result.getCode() == HttpConst.Code.CODE_NEW_USER && mEntryWay == ENTRY_OTHER_LOGIN) {
                    if (mListener != null) {
                        mListener.onOtherRegister(mAuthType);
                    }
                } else if (result.getCode() == 1104 && mEntryWay == ENTRY_ACCOUNT_LOGIN) {
                    dismissLoadingDialog();
                    showTipDialog(mActivity.getString(R.string.login_expired), mActivity.getString(R.string.confirm), true, () -> {
                        if (mAccount != null) {
                            AccountDBManager.getInstance().deleteItem(mAccount.getUid());
                            if (mAccount.getLoginType() == 1 || mAccount.getLoginType() == 5) {
                                Navigation.startPhoneActivity(mActivity, mAccount);
                            } else {
                                Navigation.startEntryActivity(mActivity);
                            }
                        }
                    });
                } else {
                    // Remaining failures by way: splash goes quietly to the entry screen, static
                    // login offers a retry of checkLogin, account login repeats the
                    // delete-and-redirect dialog with a different message, and phone or other
                    // login show the server's message with only a confirm button.
                    if (mEntryWay == ENTRY_SPLASH_LOGIN) {
                        dismissLoadingDialog();
                        startEntryActivity();
                    } else if (mEntryWay == ENTRY_STATIC_LOGIN) {
                        dismissLoadingDialog();
                        showTipDialog(R.string.sync_data_failed, this::checkLogin);
                    } else if (mEntryWay == ENTRY_ACCOUNT_LOGIN) {
                        dismissLoadingDialog();
                        showTipDialog(mActivity.getString(R.string.res_code_1005), mActivity.getString(R.string.confirm), true, () -> {
                            if (mAccount != null) {
                                AccountDBManager.getInstance().deleteItem(mAccount.getUid());
                                if (mAccount.getLoginType() == 1 || mAccount.getLoginType() == 5) {
                                    Navigation.startPhoneActivity(mActivity, mAccount);
                                } else {
                                    Navigation.startEntryActivity(mActivity);
                                }
                            }
                        });
                    } else if (mEntryWay == ENTRY_PHONE_LOGIN) {
                        dismissLoadingDialog();
                        showTipDialog(result.getDesc(), R.string.confirm, null);
                    } else if (mEntryWay == ENTRY_OTHER_LOGIN) {
                        dismissLoadingDialog();
                        showTipDialog(result.getDesc(), R.string.confirm, null);
                    } else {
                        dismissLoadingDialog();
                    }
                }
            }
            break;
            // register
            case 10: {
                // Fills the account as a login does, but without clearing the session; it also
                // resets the stored registration step and info, and always goes to the feature
                // list whatever the extend field holds.
                if (result.getCode() == HttpConst.Code.REGISTER_SUCCESS) {
                    EntryRespData resp = (EntryRespData) result;
                    UserObject user = resp.getUserModel();
                    if (mAccount != null) {
                        mAccount.setUnionId(user.getUnionId());
                        mAccount.setUid(resp.getUid());
                        mAccount.setSid(resp.getSid());
                        mAccount.setLoginState(Account.STATE_LOGIN);
                        mAccount.setLoginTime(System.currentTimeMillis());
                        if (!StringUtils.isEmpty(resp.getPassword())) {
                            mAccount.setLoginKey(resp.getPassword());
                        }
                        AppData.onLogin(resp.getUid(), resp.getSid(), mAccount, user);
                        AppData.updateCurrency(resp.getDiamond(), resp.getGold());
                        App.getApp(mActivity).onUserLogin();
                        FriendsManager.getInstance().sync();
                        Prefs.setUserRegisterStep(0);
                        Prefs.saveUserRegisterInfo("");
                        Prefs.saveCaptchaInfo("");
                        FirebaseLog.onRegisterOK();
                        UserLog.postSuccess(mAccount, "register_ok");
                        getFeatureList();
                    }
                } else if (result.getCode() == 1107) {
                    if (mEntryWay == ENTRY_PHONE_REGISTER) {
                        mActivity.showToast(result.getDesc());
                        dismissLoadingDialog();
                        Prefs.setUserRegisterStep(0);
                        Prefs.saveUserRegisterInfo("");
                        Navigation.startPhoneActivity(mActivity, mAccount);
                    } else {
                        loginWith(mEntryWay, mTpUid, mAuthType);
                    }
                } else if (result.getCode() == 1017 || result.getCode() == 1118) {
                    if (mEntryWay == ENTRY_PHONE_REGISTER) {
                        dismissLoadingDialog();
                        Navigation.startPhoneActivity(mActivity, mAccount);
                    } else {
                        mActivity.showToast(result.getDesc());
                        dismissLoadingDialog();
                    }
                } else {
                    if (mEntryWay == ENTRY_PHONE_REGISTER) {
                        mActivity.showToast(result.getDesc());
                        dismissLoadingDialog();
                        Prefs.setUserRegisterStep(0);
                        Prefs.saveUserRegisterInfo("");
                        Navigation.startPhoneActivity(mActivity, mAccount);
                    } else {
                        mActivity.showToast(result.getDesc());
                        dismissLoadingDialog();
                    }
                }
            }
            break;
            // quest list
            case -31: {
                if (result.isSuccess()) {
                    GetQuestListRespData resp = (GetQuestListRespData) result;
                    List<Quest> data = resp.getList();
                    if (data != null && !data.isEmpty()) {
                        QuestDBManager.getInstance().insertList(data);
                        mTaskStart += data.size();
                    }
                    // Paging runs until a page comes back empty or the running offset reaches the
                    // count the server reports.
                    // For example, a count of 250 in pages of 100 requests starts 0, 100 and 200,
                    // then stops at 250 and saves the version.
                    if (data != null && !data.isEmpty() && mTaskStart < resp.getCount()) {
                        getTaskList();
                    } else {
                        // The task version is saved only after the last page, so an interrupted
                        // download leaves the old version and the next syncTaskList clears the
                        // table and starts again from offset 0.
                        Prefs.saveTaskVersion(newTaskVersion());
                        syncItemList();
                    }
                } else {
                    dismissLoadingDialog();
                    // Retrying calls syncTaskList rather than getTaskList; because the version is
                    // still unsaved, the table is cleared and paging restarts at 0, so no page is
                    // inserted twice.
                    showTipDialog(R.string.sync_data_failed, this::syncTaskList);
                }
            }
            break;
            // item list
            case -20: {
                if (result.isSuccess()) {
                    GetItemListRespData resp = (GetItemListRespData) result;
                    List<Item> data = resp.getList();
                    if (data != null && !data.isEmpty()) {
                        ItemDBManager.getInstance().insertList(data);
                        mItemStart += data.size();
                    }
                    // Item paging stops on the same two conditions as the task paging: an empty
                    // page or the offset reaching the reported count.
                    if (data != null && !data.isEmpty() && mItemStart < resp.getCount()) {
                        getItemList();
                    } else {
                        Prefs.saveItemVersion(newItemVersion());
                        syncVipList();
                    }
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, this::syncItemList);
                }
            }
            break;
            // vip list
            case -67: {
                if (result.isSuccess()) {
                    GetVipListRespData resp = (GetVipListRespData) result;
                    List<Vip> data = resp.getList();
                    if (data != null && !data.isEmpty()) {
                        VipDBManager.getInstance().insetList(data);
                    }
                    // The version is saved even when the list is empty, so a successful empty
                    // reply still counts as synced.
                    Prefs.saveVipVersion(newVipVersion());
                    syncLevelList();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, this::syncVipList);
                }
            }
            break;
            // level list
            case -68: {
                if (result.isSuccess()) {
                    GetLevelListRespData resp = (GetLevelListRespData) result;
                    List<Level> data = resp.getList();
                    if (data != null && !data.isEmpty()) {
                        LevelDBManager.getInstance().insetList(data);
                    }
                    Prefs.saveLevelVersion(newLevelVersion());
                    syncPermissionList();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, this::syncLevelList);
                }
            }
            break;
            // permission list
            case -70: {
                if (result.isSuccess()) {
                    GetPermissionListRespData resp = (GetPermissionListRespData) result;
                    List<Permission> data = resp.getList();
                    if (data != null && !data.isEmpty()) {
                        PermissionDBManager.getInstance().insertList(data);
                    }
                    Prefs.savePermissionVersion(newPermissionVersion());
                    syncLiveTagList();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, this::syncPermissionList);
                }
            }
            break;
            // live tag list
            case -69: {
                if (result.isSuccess()) {
                    GetLiveTagListRespData resp = (GetLiveTagListRespData) result;
                    List<LiveTag> data = resp.getList();
                    if (data != null && !data.isEmpty()) {
                        TagDBManager.getInstance().insertList(data);
                    }
                    Prefs.saveLiveTagVersion(newLiveTagVersion());
                    syncLiveThemeList();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, this::syncLiveTagList);
                }
            }
            break;
            // live theme list
            case -75: {
                if (result.isSuccess()) {
                    GetLiveThemeListRespData resp = (GetLiveThemeListRespData) result;
                    List<LiveTheme> data = resp.getList();
                    if (data != null && !data.isEmpty()) {
                        // The list is fetched again from the response rather than using data; both
                        // refer to the same getter result here.
                        ThemeDBManager.getInstance().insertList(resp.getList());
                    }
                    Prefs.saveLiveThemeVersion(newLiveThemeVersion());
                    getUserSetting();
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, this::syncLiveThemeList);
                }
            }
            break;
            // user setting
            case 22: {
                if (result.isSuccess()) {
                    GetUserSettingRespData resp = (GetUserSettingRespData) result;
                    UserSetting.save(resp);
                    dismissLoadingDialog();
                    // ENTRY_STATIC_LOGIN stays on the current screen; other ways open the main
                    // screen and forward this activity's "params" extra.
                    if (mEntryWay != ENTRY_STATIC_LOGIN) {
                        Navigation.startMainActivity(mActivity, getParams());
                    }
                } else {
                    dismissLoadingDialog();
                    showTipDialog(R.string.sync_data_failed, this::getUserSetting);
                }
            }
            break;
            // feature list
            case -44: {
                if (result.isSuccess()) {
                    GetFeatureRespData resp = (GetFeatureRespData) result;
                    // On success the loading dialog is left to the feature screen transition and
                    // the download chain is not run from here.
                    Navigation.startFeatureActivity(mActivity, resp);
                    UserLog.postSuccess(mAccount, "feature_ok");
                } else {
                    // A feature-list failure shows no retry dialog; the flow continues with the
                    // download chain instead.
                    dismissLoadingDialog();
                    syncTaskList();
                }
            }
            break;
        }
    }

    /**
     * Returns the "params" string extra of the host activity's intent, or null when the activity,
     * intent or extra is missing.
     */
    private String getParams() {
        if (mActivity != null) {
            Intent intent = mActivity.getIntent();
            if (intent != null) {
                return intent.getStringExtra("params");
            }
        }
        return null;
    }

    /**
     * Picks the loading text from mEntryWay; splash login, ENTRY_FEATURE and an unset way match
     * the default branch and show no dialog from here.
     */
    private void showLoadingDialog() {
        switch (mEntryWay) {
            case ENTRY_OTHER_LOGIN:
            case ENTRY_PHONE_LOGIN:
            case ENTRY_ACCOUNT_LOGIN: {
                mActivity.showLoadingDialog(R.string.logining);
            }
            break;
            case ENTRY_OTHER_REGISTER: {
                mActivity.showLoadingDialog(R.string.register_now);
            }
            break;
            case ENTRY_PHONE_REGISTER: {
                mActivity.showLoadingDialog();
            }
            break;
            case ENTRY_STATIC_LOGIN: {
                mActivity.showLoadingDialog(R.string.get_data_now);
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * Guarded because onDestroy sets mActivity to null while requests may still be in flight.
     */
    private void dismissLoadingDialog() {
        if (mActivity != null) {
            mActivity.dismissLoadingDialog();
        }
    }

    /**
     * Shortest form: a "retry" button and no cancel button.
     */
    private void showTipDialog(int resId, MessageDialog.OnDialogConfirmListener listener) {
        showTipDialog(resId, R.string.retry, listener);
    }

    private void showTipDialog(int msgId, int btId, MessageDialog.OnDialogConfirmListener listener) {
        showTipDialog(mActivity.getString(msgId), btId, listener);
    }

    private void showTipDialog(String message, int btId, MessageDialog.OnDialogConfirmListener listener) {
        showTipDialog(message, mActivity.getString(btId), false, listener);
    }

    /**
     * The dialog is created once and cannot be dismissed by the back key. When offline, the
     * network tip replaces the message and the cancel button is hidden, but the confirm listener
     * is kept, so pressing it still retries the failed step. Cancel only dismisses the loading
     * dialog.
     */
    private void showTipDialog(String message, String btMessage, boolean isCancel, MessageDialog.OnDialogConfirmListener listener) {
        if (mTipDialog == null) {
            mTipDialog = new MessageDialog(mActivity);
            mTipDialog.setCancelable(false);
        }
        if (!NetworkUtils.isConnected(mActivity)) {
            mTipDialog.setContent(mActivity.getString(R.string.network_connection_tip));
            mTipDialog.setCancelBtn(null);
        } else {
            mTipDialog.setContent(message);
            mTipDialog.setCancelBtn(isCancel ? mActivity.getString(R.string.cancel) : null);
        }
        mTipDialog.setOnDialogCancelListener(this::dismissLoadingDialog);
        mTipDialog.setConfirmBtn(btMessage);
        mTipDialog.setOnDialogConfirmListener(listener);
        mTipDialog.show();
    }

    /**
     * The body is the formatted name and size followed by the description picked for the current
     * language; confirming opens the Google Play listing. A mandatory value of 0 adds a cancel
     * button that continues to checkConfig; any other value offers no cancel, so the sign-in flow
     * goes no further.
     */
    private void showUpdateDialog(VersionData data) {
        if (data == null) return;
        String fContent = StringUtils.format(mActivity.getString(R.string.app_update_content), data.getName(), data.getSize());
        String aContent = fContent + "\n" + JsonUtils.getString(data.getDesc(), Language.getLanguage());
        String btMessage = mActivity.getString(R.string.app_update_cancel);
        mUpdateDialog = new MessageDialog(mActivity);
        mUpdateDialog.setTitleText(R.string.app_update_title);
        mUpdateDialog.setContent(aContent);
        mUpdateDialog.setCancelable(false);
        mUpdateDialog.setConfirmBtn(R.string.app_update_confirm);
        mUpdateDialog.setOnDialogConfirmListener(() -> {
            Navigation.openGooglePlay(mActivity);
        });
        if (data.getMandatory() == 0) {
            mUpdateDialog.setCancelBtn(btMessage);
            mUpdateDialog.setOnDialogCancelListener(this::checkConfig);
        } else {
            mUpdateDialog.setCancelBtn(null);
            mUpdateDialog.setOnDialogCancelListener(null);
        }
        mUpdateDialog.show();
    }

    /**
     * Dismisses both dialogs, drops the activity so late responses are ignored, clears the account
     * and resets both paging offsets.
     */
    public void onDestroy() {
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
        mActivity = null;
        mAccount = null;
        mTaskStart = 0;
        mItemStart = 0;
    }
}
