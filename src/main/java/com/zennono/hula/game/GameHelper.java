/*
 * Connects a Cocos2d-x Lua game running in GameActivity to several back ends: a bound game
 * service, its own audio recorder and player, and the mail, user and message HTTP APIs. Most
 * requests from the game hop to the UI thread, call the IGameBridge binder or an API, and post the
 * answer to the GL thread as a JSON string for a Lua function handle. Replies that come later
 * through the IGameCallback stub look up their handle in mCallbacks, under either a fixed key or a
 * MoId key. Nothing reaches Lua until gameStart has set mGameRunning. Once onDestroy clears
 * mActivity, no more work is posted to either thread.
 */
package com.zennono.hula.game;

import static com.zennono.hula.core.tools.PathManager.getIMAudioPathName;
import static com.zennono.hula.core.utils.JsonUtils.buildArray;
import static com.zennono.hula.core.utils.JsonUtils.buildJson;
import static com.zennono.hula.core.utils.JsonUtils.emptyArray;
import static com.zennono.hula.core.utils.JsonUtils.toJsonObj;
import static com.zennono.hula.core.utils.StringUtils.isEmpty;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateGroupRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.tools.AudioPlayer;
import com.zennono.hula.core.tools.AudioPlayerListener;
import com.zennono.hula.core.tools.AudioRecorder;
import com.zennono.hula.core.tools.AudioRecorderListener;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.MoId;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ServiceConnection for the game service and as the listener for its own
 * AudioRecorder and AudioPlayer. The activity must bind a service with this object for any
 * bridge-backed method to act, because those methods first test mServiceRunning and mGameBridge.
 */
public class GameHelper implements ServiceConnection, AudioPlayerListener,
        AudioRecorderListener {

    private GameActivity mActivity;

    private IGameBridge mGameBridge;

    private AudioRecorder mAudioRecorder;
    private AudioPlayer mAudioPlayer;

    /**
     * Holds pending Lua handles keyed by request. Handles are written on the UI thread and removed
     * on the GL thread, which is why the map uses a synchronized wrapper. Each key holds one
     * handle, so a second request under the same fixed key before the reply replaces the first
     * handle, and the first is never answered.
     */
    private Map<String, Integer> mCallbacks;

    /**
     * These are launch values read by getBundle. They are sent to Lua by gameStart and
     * getClientInfo, and mGameId also goes to the service and the APIs.
     */
    private int mUserId;
    private String mSession;
    private int mGameId;
    private String mExtra;
    private boolean mFighting;
    private String mChatId;
    private int mChatType;
    private String mActivityInfo;

    /**
     * Stores the raw params JSON string. mMultipleTouch and mOrientation are parsed from it, so
     * only this string needs saving.
     */
    private String mParams;
    private int mMultipleTouch;
    private int mOrientation;

    /**
     * Carries context from the start of an audio action to its finish callback: the moId being
     * played, and the room and member that a finished recording is sent to. Only one of each is
     * held, so a newer start overwrites an older one.
     */
    private String mTempMoId;
    private String mTempRoomId;
    private String mTempMember;

    /**
     * Group id used by the member and group calls. It is set only by setChatGroupId, and only
     * while the service is connected.
     */
    private String mGroupId;

    /**
     * mServiceRunning becomes true only after setCallback succeeds. mGameRunning is set by
     * gameStart and gates every call into Lua.
     */
    private boolean mServiceRunning;
    private boolean mGameRunning;

    Context getContext() {
        return mActivity;
    }

    int getOrientation() {
        return mOrientation;
    }

    /**
     * Any positive multipleTouch value from params turns this on; a missing value or zero leaves
     * it off.
     */
    boolean isMultipleTouch() {
        return mMultipleTouch > 0;
    }

    /**
     * The recorder and player report back to this object through the listener methods below. The
     * callback map is created here and cleared only in onDestroy.
     */
    GameHelper(GameActivity activity) {
        mActivity = activity;
        mAudioRecorder = new AudioRecorder(this);
        mAudioPlayer = new AudioPlayer(this);
        mCallbacks = Collections.synchronizedMap(new HashMap<>());
    }

    void onCreate() {}

    /**
     * A non-null bundle, such as saved instance state, takes priority over the intent extras, so a
     * recreated activity keeps its restored values. Keys that are absent read as 0, false or null.
     * If params is empty or toJsonObj returns null, multipleTouch and orientation keep their
     * previous values, which are 0 on first launch. Example: params
     * {"multipleTouch":1,"orientation":2} makes isMultipleTouch() true and getOrientation() return
     * 2.
     */
    void getBundle(Intent intent, Bundle bundle) {
        if (bundle == null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            mUserId = bundle.getInt("uid");
            mSession = bundle.getString("session");
            mGameId = bundle.getInt("id");
            mExtra = bundle.getString("data");
            mFighting = bundle.getBoolean("fighting");
            mChatId = bundle.getString("chat_id");
            mChatType = bundle.getInt("chat_type");
            mActivityInfo = bundle.getString("activity");
            mParams = bundle.getString("params");
            if (!isEmpty(mParams)) {
                JSONObject json = toJsonObj(mParams);
                if (json != null) {
                    mMultipleTouch = json.optInt("multipleTouch");
                    mOrientation = json.optInt("orientation");
                }
            }
        }
    }

    /**
     * Writes the same keys that getBundle reads, so a round trip through saved state restores
     * every launch value. The touch and orientation values come back by parsing params again.
     */
    void saveBundle(Bundle bundle) {
        bundle.putInt("uid", mUserId);
        bundle.putString("session", mSession);
        bundle.putInt("id", mGameId);
        bundle.putString("data", mExtra);
        bundle.putBoolean("fighting", mFighting);
        bundle.putString("chat_id", mChatId);
        bundle.putInt("chat_type", mChatType);
        bundle.putString("activity", mActivityInfo);
        bundle.putString("params", mParams);
    }

    /**
     * Lifecycle events go to fixed global Lua functions with an empty argument. They are dropped
     * before gameStart, because callLuaGlobalFunction checks mGameRunning.
     */
    void onResume() {
        runOnGameThread(() -> callLuaGlobalFunction("luaGlobalfunctionOnResume", ""));
    }

    void onPause() {
        runOnGameThread(() -> callLuaGlobalFunction("luaGlobalfunctionOnPause", ""));
    }

    /**
     * Clearing mActivity stops runOnMainThread and runOnGameThread from posting anything. Any
     * handles still waiting for replies are dropped without being called.
     */
    void onDestroy() {
        if (mCallbacks != null) {
            mCallbacks.clear();
            mCallbacks = null;
        }
        mActivity = null;
    }

    /**
     * The callback is registered before mServiceRunning is set. If setCallback throws, mGameBridge
     * is already assigned, but every guarded method still treats the service as absent.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            mGameBridge = IGameBridge.Stub.asInterface(binder);
            mGameBridge.setCallback(mGameCallback);
            mServiceRunning = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect, every guarded method does nothing. Handles that were saved for
        // replies stay in mCallbacks.
        mGameBridge = null;
        mServiceRunning = false;
    }

    /**
     * Reports the moId stored in mTempMoId when playback started. The error flag is not passed on,
     * so Lua gets the same payload for a normal end and a failure.
     */
    @Override
    public void onAudioPlayFinish(boolean error) {
        runOnGameThread(() -> callLuaGlobalFunction("onAudioPlayFinish",
                buildJson("moId", mTempMoId).toString()));
    }

    /**
     * Only a completed recording is sent. It goes out as message type 2 to the room and member
     * saved by startRecordAudio, with the file path as the resource and the recorded time in the
     * extend JSON. A cancelled or failed recording sends nothing.
     */
    @Override
    public void onAudioRecordFinish(boolean cancel, boolean error) {
        if (!cancel && !error) {
            IMExtendM extend = new IMExtendM();
            extend.setAudioTime(mAudioRecorder.getTime());
            String path = mAudioRecorder.getPath();
            sendMessage(2, mTempRoomId, mTempMember, "", path,
                    extend.buildJson());
        }
    }

    @Override
    public void onAudioVolumeUpdated(int volume) {

    }

    /**
     * mGameRunning is set on the UI thread before the reply is posted to the GL thread, so the
     * check in callLuaFunction passes for this reply. If a JSONException is caught, the partly
     * filled object is still sent.
     */
    void gameStart(int callback) {
        runOnMainThread(() -> {
            mGameRunning = true;
            JSONObject json = new JSONObject();
            try {
                json.put("gameId", mGameId);
                json.put("language", Language.getLanguage());
                json.put("activity", mActivityInfo);
                json.put("params", mParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = json.toString();
            runOnGameThread(() -> callLuaFunction(callback, result));
        });
    }

    /**
     * Uses the same two-thread hop as gameStart. mailCount comes from a synchronous binder call on
     * the UI thread and is 0 when there is no service. fighting is sent as 1 or 0 rather than as a
     * boolean.
     */
    void getClientInfo(int callback) {
        runOnMainThread(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("language", Language.getLanguage());
                json.put("gameId", mGameId);
                json.put("uid", mUserId);
                json.put("session", mSession);
                json.put("extra", mExtra);
                json.put("mailCount", getMailCount());
                json.put("fighting", mFighting ? 1 : 0);
                json.put("activity", mActivityInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String result = json.toString();
            runOnGameThread(() -> callLuaFunction(callback, result));
        });
    }

    /**
     * mServiceRunning is checked on the calling thread, and mGameBridge is checked again on the UI
     * thread, because the service can disconnect between the two checks.
     */
    void clearMailMessage() {
        if (mServiceRunning) {
            runOnMainThread(() -> {
                if (mGameBridge != null) {
                    try {
                        mGameBridge.clearMailMessage(mGameId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends without a Lua reply, and sends nothing while the service is down. onAudioRecordFinish
     * also routes recordings through this method.
     */
    void sendMessage(int type, String roomId, String member, String content,
                     String resource, String extend) {
        runOnMainThread(() -> {
            try {
                // The check runs inside the UI-thread task, so a disconnect that happens after the
                // request was queued still skips the call.
                if (mServiceRunning && mGameBridge != null) {
                    mGameBridge.sendMessage(type, roomId, member, content,
                            resource, extend);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    void showAdvertisingDialog() {
        runOnMainThread(() -> {
            if (mActivity != null) {
                mActivity.openAdvertisingDialog();
            }
        });
    }

    /**
     * Unlike most methods here, this calls the binder on the caller's thread with no thread hop.
     * The outcome comes back through onAdvertisingEnd.
     */
    void openAdvertisingVideo() {
        if (mServiceRunning && mGameBridge != null) {
            try {
                mGameBridge.openAdvertising(mGameId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always reports result 1 and successful 1 to the global handler, without asking the service.
     */
    void getAdvertisingReward() {
        runOnGameThread(() -> {
            String json = buildJson("result", 1, "successful", 1).toString();
            callLuaGlobalFunction("luaGlobalOnAdvertisingEnd", json);
        });
    }

    /**
     * The handle is saved before the binder call, so it is already in place when onPaymentCallback
     * removes it under "game_pay" and forwards the service's data unchanged. Without a service,
     * the handle is never saved or called.
     */
    void startPay(int goodsId, int callback) {
        runOnMainThread(() -> {
            try {
                if (mServiceRunning && mGameBridge != null) {
                    saveCallback("game_pay", callback);
                    mGameBridge.startPay(mGameId, goodsId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The binder returns the list as a string, which is passed to Lua unchanged. Without a
     * service, the callback is never called.
     */
    void getMessageList(String chatId, int start, int num, int callback) {
        runOnMainThread(() -> {
            try {
                if (mServiceRunning && mGameBridge != null) {
                    String result = mGameBridge.getMessageList(chatId, start,
                            num);
                    runOnGameThread(() -> callLuaFunction(callback, result));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The handle is saved under a fresh MoId key. The same key goes to the service along with the
     * launch chat id and chat type.
     */
    void sendGauntlet(int resultCode, String result, String standard,
                      String extra, int callback) {
        runOnMainThread(() -> {
            try {
                if (mServiceRunning && mGameBridge != null) {
                    String moId = MoId.get();
                    saveCallback(moId, callback);
                    mGameBridge.sendGauntlet(mGameId, resultCode, mChatId,
                            mChatType, moId, result, standard, extra);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * If the file is already on disk at the path the service gives for this moId, it plays at
     * once. Otherwise the service is asked to download it, and onDownloadResponse starts playback
     * when the file arrives. The Lua callback gets an empty string right away, whether or not
     * playback started, so it only confirms that the request was taken.
     */
    void startPlayAudio(String moId, int callBack) {
        runOnMainThread(() -> {
            try {
                if (Permissions.check(mActivity, 1002, true)
                        && mServiceRunning && mGameBridge != null) {
                    // getTaskId gives the local path for this moId. The same value is checked for
                    // existence and used as the download target.
                    String taskId = mGameBridge.getTaskId(moId);
                    if (FileUtils.exists(taskId)) {
                        // Stored before playback starts, so onAudioPlayFinish reports this moId.
                        mTempMoId = moId;
                        mAudioPlayer.startPlay(taskId);
                    } else {
                        mGameBridge.startDownload(moId, taskId);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // This call sits outside the try, so the handle is answered and released even if a
            // binder call throws.
            runOnGameThread(() -> callLuaFunction(callBack, ""));
        });
    }

    void stopPlayAudio() {
        runOnMainThread(() -> {
            if (mAudioPlayer != null) {
                mAudioPlayer.stopPlay();
            }
        });
    }

    /**
     * Room and member are stored first because onAudioRecordFinish needs them when recording ends.
     * Example: with permission granted the reply is {"result":1,"code":1}; when denied, both
     * values are 0 and nothing is recorded.
     */
    void startRecordAudio(String roomId, String member, int callback) {
        runOnMainThread(() -> {
            boolean canRecord = false;
            if (Permissions.check(mActivity, 1009, true)
                    && mAudioRecorder != null) {
                canRecord = true;
                mTempRoomId = roomId;
                mTempMember = member;
                String file = getIMAudioPathName();
                mAudioRecorder.startRecord(file);
            }
            // The same 1 or 0 is written under both result and code.
            int iRecord = canRecord ? 1 : 0;
            String result = buildJson("result", iRecord, "code", iRecord)
                    .toString();
            runOnGameThread(() -> callLuaFunction(callback, result));
        });
    }

    /**
     * Whether the clip is then sent is decided in onAudioRecordFinish, based on the cancel and
     * error flags it receives.
     */
    void stopRecordAudio() {
        runOnMainThread(() -> {
            if (mAudioRecorder != null) {
                mAudioRecorder.stopRecord(false);
            }
        });
    }

    void openBrowser(String url, String token) {
        runOnMainThread(() -> {
            try {
                if (mServiceRunning && mGameBridge != null) {
                    mGameBridge.openBrowser(url, token);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * delay arrives as a decimal string and is parsed to a long before the call; for example,
     * "3000" becomes 3000L. The service's argument order differs from this method's, with extra
     * placed after sound.
     */
    void sendNotification(String title, String content, String ticker,
                          String delay, String extra, int id, int sound, int vibrate) {
        runOnMainThread(() -> {
            try {
                if (mServiceRunning && mGameBridge != null) {
                    long time = Long.valueOf(delay);
                    mGameBridge.sendNotification(mGameId, title, content,
                            ticker, time, id, sound, extra, vibrate);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    void showShareWindow(int enable, int platform, String defRes,
                         String defTitle, String defContext, String defUrl,
                         String defExtra, int thumbType, int callback) {
        runOnMainThread(() -> {
            if (mActivity != null) {
                mActivity.showShareWindow(enable, platform, defRes, defTitle,
                        defContext, defUrl, defExtra, thumbType, callback);
            }
        });
    }

    /**
     * Answers directly with moId 0 and result -1, without involving the service.
     */
    void cancelShareWindow(int callback) {
        runOnGameThread(() -> {
            String result = buildJson("moId", 0, "result", -1).toString();
            callLuaFunction(callback, result);
        });
    }

    /**
     * The MoId key saved here is the one onShareResponse receives. That callback removes the
     * handle and reports {"moId":…,"result":code}.
     */
    void share(int platform, int level, String resource, String title,
               String description, String url, String extra, int thumbType,
               int callback) {
        runOnMainThread(() -> {
            try {
                if (mServiceRunning && mGameBridge != null) {
                    String moId = MoId.get();
                    saveCallback(moId, callback);
                    mGameBridge.share(mGameId, platform, level, resource, moId,
                            title, description, url, extra, thumbType);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Answered only through onJoinVoiceChannel, which always reports result 1.
     */
    void joinVoiceChannel(String roomId, int callback) {
        runOnMainThread(() -> {
            try {
                if (mServiceRunning && mGameBridge != null) {
                    saveCallback("join_voice_channel", callback);
                    mGameBridge.joinVoiceChannel(roomId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The handle is saved first and answered in one of three ways. It gets 0 if the permission is
     * forbidden or not granted. Otherwise it gets the bridge result, mapped so that 0 gives 1 and
     * any other value gives 0. That binder call runs on the GL thread inside the reply. If it
     * throws, the handle stays in the map until the next enableVoiceChannel replaces it.
     */
    void enableVoiceChannel(int enable, int callback) {
        runOnMainThread(() -> {
            if (mServiceRunning && mGameBridge != null) {
                saveCallback("enable_voice_channel", callback);
                // Both the forbidden branch and the failed check answer 0 through the saved key,
                // which also removes the handle.
                if (Permissions.forbid(mActivity, 1013)) {
                    runOnGameThread(() -> callbackLuaResult("enable_voice_channel", 0));
                } else {
                    if (!Permissions.check(mActivity, 1013, true)) {
                        runOnGameThread(() -> callbackLuaResult("enable_voice_channel", 0));
                    } else {
                        runOnGameThread(() -> {
                            try {
                                callbackLuaResult("enable_voice_channel",
                                        mGameBridge.enableVoiceChannel(enable) == 0 ? 1 : 0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        });
    }

    void leaveVoiceChannel() {
        runOnMainThread(() -> {
            if (mServiceRunning && mGameBridge != null) {
                try {
                    mGameBridge.leaveVoiceChannel();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The handle is saved even if the activity is gone. sendText removes it, so only the first
     * text after showInput reaches this handle.
     */
    void showInput(String hint, int callback) {
        runOnMainThread(() -> {
            saveCallback("show_input", callback);
            if (mActivity != null) {
                mActivity.showInputDialog(hint);
            }
        });
    }

    void hideInput() {
        runOnMainThread(() -> {
            if (mActivity != null) {
                mActivity.hideInputDialog();
            }
        });
    }

    /**
     * Text typed into the input dialog arrives here. A second sendText without a new showInput
     * finds no handle and is dropped.
     */
    void sendText(String content) {
        runOnGameThread(() -> callbackLuaFunction("show_input",
                buildJson("text", content).toString()));
    }

    /**
     * When path is empty, nothing happens and Lua is never answered. Otherwise the source is
     * copied, deleted only when deleteTemp is 1, and the copy is handed to MediaManager. Lua then
     * gets {"result":1}.
     */
    void saveImage(String path, String name, int deleteTemp, int callback) {
        runOnMainThread(() -> {
            String savePath = name;
            if (!isEmpty(path)) {
                // Example: with path set and name empty, the copy goes to a generated file name in
                // getSavedGameImage for this mGameId. A non-empty name is used as the full
                // destination.
                if (isEmpty(savePath)) {
                    String fileName = PathManager.getImageFileName();
                    savePath = PathManager.getSavedGameImage(mGameId, fileName);
                }
                FileUtils.copyFile(path, savePath);
                if (deleteTemp == 1) {
                    FileUtils.tryDeleteFile(path);
                }
                MediaManager.saveImage(mActivity, savePath);
                runOnGameThread(() -> {
                    String result = buildJson("result", 1).toString();
                    callLuaFunction(callback, result);
                });
            }
        });
    }

    /**
     * The mail calls build the request on the caller's thread. Whatever the response code, the raw
     * response JSON is passed to Lua on the GL thread.
     */
    void getUserMailList(int start, int callback) {
        CommonGeneralReqData param = CommonGeneralReqData.newInstance();
        param.setStart(start);
        param.putInt("gameId", mGameId);
        API.mailApi((code, response) -> {
            runOnGameThread(() -> {
                String result = response.toJson();
                callLuaFunction(callback, result);
            });
        }, (byte) 70, param);
    }

    /**
     * Follows the same pattern as getUserMailList, with a different command byte and only the game
     * id as a parameter.
     */
    void clearUserMailList(int callback) {
        CommonGeneralReqData param = CommonGeneralReqData.newInstance();
        param.putInt("gameId", mGameId);
        API.mailApi((code, response) -> {
            runOnGameThread(() -> {
                String result = response.toJson();
                callLuaFunction(callback, result);
            });
        }, (byte) 71, param);
    }

    /**
     * Follows the same pattern; cmd, state, flag and mailId are passed through unchanged.
     */
    void updateUserMail(int cmd, int state, int flag, int mailId, int callback) {
        CommonGeneralReqData param = CommonGeneralReqData.newInstance();
        param.putInt("cmd", cmd);
        param.putInt("state", state);
        param.putInt("flag", flag);
        param.putInt("mailId", mailId);
        API.mailApi((code, response) -> {
            runOnGameThread(() -> {
                String result = response.toJson();
                callLuaFunction(callback, result);
            });
        }, (byte) 73, param);
    }

    /**
     * The item grant is sent with conType 5 and this game's id as typeArg. The response JSON goes
     * to Lua as it is.
     */
    void giveUserItem(int uid, int itemId, int count, int callback) {
        CommonGeneralReqData param = CommonGeneralReqData.newInstance();
        param.putInt("uid", uid);
        param.putInt("iid", itemId);
        param.putInt("count", count);
        param.putInt("conType", 5);
        param.putInt("typeArg", mGameId);
        API.userApi((code, response) -> {
            runOnGameThread(() -> {
                String result = response.toJson();
                callLuaFunction(callback, result);
            });
        }, (byte) -22, param);
    }

    /**
     * The server is asked first. The service hears about the change only when the server reply
     * succeeds and its result flag is true. In that case Lua gets {"result":1}; in every other
     * case, including a failed request, it gets {"result":0}. The reply handler runs on whatever
     * thread the API uses.
     */
    void updateFriendApply(int uid, int state, int callback) {
        runOnMainThread(() -> {
            try {
                CommonGeneralReqData param = CommonGeneralReqData
                        .newInstance();
                param.put("fuid", uid);
                param.put("state", state);
                API.userApi((code, response) -> {
                    if (response.isSuccess()) {
                        ResultRespData result = (ResultRespData) response;
                        if (result.isResult() && mServiceRunning
                                && mGameBridge != null) {
                            try {
                                IGameBridge bridge = mGameBridge;
                                bridge.updateFriendApply(uid, state);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnGameThread(() -> {
                            String res = buildJson("result",
                                    result.isResult() ? 1 : 0).toString();
                            callLuaFunction(callback, res);
                        });
                    } else {
                        runOnGameThread(() -> {
                            String res = buildJson("result", 0).toString();
                            callLuaFunction(callback, res);
                        });
                    }
                }, (byte) -96, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same flow as updateFriendApply, except that the response handling is posted back to the UI
     * thread before the service is touched.
     */
    void acceptFriendApply(int uid, String tag, int callback) {
        runOnMainThread(() -> {
            CommonGeneralReqData param = CommonGeneralReqData.newInstance();
            param.put("fuid", uid);
            param.put("remark", tag);
            API.userApi((code, response) -> {
                runOnMainThread(() -> {
                    if (response.isSuccess()) {
                        ResultRespData result = (ResultRespData) response;
                        if (result.isResult() && mServiceRunning
                                && mGameBridge != null) {
                            try {
                                mGameBridge.acceptFriendApply(uid, tag);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnGameThread(() -> {
                            String res = buildJson("result",
                                    result.isResult() ? 1 : 0).toString();
                            callLuaFunction(callback, res);
                        });
                    } else {
                        runOnGameThread(() -> {
                            String res = buildJson("result", 0).toString();
                            callLuaFunction(callback, res);
                        });
                    }
                });
            }, (byte) -95, param);
        });
    }

    /**
     * Only the server is asked; the service is not told. follow becomes a boolean, true for any
     * positive value. The reply carries both the result flag and response.getCode(), so Lua also
     * sees the code when result is 0.
     */
    void makeFriends(int uid, String content, int follow, int callback) {
        runOnMainThread(() -> {
            CommonGeneralReqData param = CommonGeneralReqData.newInstance();
            param.putInt("fuid", uid);
            param.putString("content", content);
            param.put("follow", follow > 0);
            API.userApi((code, response) -> {
                if (response.isSuccess()) {
                    runOnGameThread(() -> {
                        String res = buildJson("result",
                                ((ResultRespData) response).isResult() ? 1 : 0, "code", response.getCode()).toString();
                        callLuaFunction(callback, res);
                    });
                } else {
                    runOnGameThread(() -> {
                        String res = buildJson("result", 0, "code", response.getCode()).toString();
                        callLuaFunction(callback, res);
                    });
                }
            }, (byte) 36, param);
        });
    }

    /**
     * The service is notified, and Lua gets result 1, only when the request succeeds and isResult
     * is true. Every other case gives result 0.
     */
    void deleteFriend(int uid, int callback) {
        runOnMainThread(() -> {
            CommonGeneralReqData param = CommonGeneralReqData.newInstance();
            param.putInt("uid", uid);
            API.userApi((code, response) -> {
                if (response.isSuccess()) {
                    ResultRespData result = (ResultRespData) response;
                    if (result.isResult()) {
                        if (mServiceRunning && mGameBridge != null) {
                            try {
                                mGameBridge.deleteFriend(uid);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnGameThread(() -> {
                            String res = buildJson("result", 1).toString();
                            callLuaFunction(callback, res);
                        });
                    } else {
                        runOnGameThread(() -> {
                            String res = buildJson("result", 0).toString();
                            callLuaFunction(callback, res);
                        });
                    }
                } else {
                    runOnGameThread(() -> {
                        String res = buildJson("result", 0).toString();
                        callLuaFunction(callback, res);
                    });
                }
            }, (byte) 44, param);
        });
    }

    /**
     * The new group starts with the current user as its only member and its only icon entry. On
     * success, the service gets the response params and Lua gets {"result":1,"gid":…}. mGroupId is
     * not set here, so later member calls still need setChatGroupId.
     */
    void createChatGroup(String name, int type, int callback) {
        runOnMainThread(() -> {
            CommonGeneralReqData param = CommonGeneralReqData.newInstance();
            // The user id comes from AppData.getUid(), not from the launch value mUserId.
            param.put("member", buildArray(AppData.getUid()));
            param.put("icon", buildArray(AppData.getUid()));
            param.put("name", name);
            param.put("type", type);
            API.msgApi((code, response) -> {
                if (response.isSuccess()) {
                    CreateGroupRespData result = (CreateGroupRespData) response;
                    if (result.isResult()) {
                        if (mServiceRunning && mGameBridge != null) {
                            try {
                                mGameBridge.createChatGroup(type, name,
                                        response.getParams());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnGameThread(() -> {
                            String res = buildJson("result", 1, "gid",
                                    result.getGid()).toString();
                            callLuaFunction(callback, res);
                        });
                    } else {
                        runOnGameThread(() -> {
                            String res = buildJson("result", 0).toString();
                            callLuaFunction(callback, res);
                        });
                    }
                } else {
                    runOnGameThread(() -> {
                        String res = buildJson("result", 0).toString();
                        callLuaFunction(callback, res);
                    });
                }
            }, (byte) 51, param);
        });
    }

    /**
     * Relies on mGroupId having been set by setChatGroupId. The user id is sent as a one-element
     * member array, with an empty icon array.
     */
    void addGroupMember(int uid, int callback) {
        runOnMainThread(() -> {
            CommonGeneralReqData param = CommonGeneralReqData.newInstance();
            param.putString("gid", mGroupId);
            param.put("member", buildArray(uid));
            param.put("icon", emptyArray());
            API.msgApi((code, response) -> {
                if (response.isSuccess()) {
                    ChatGroupResultRespData result = (ChatGroupResultRespData) response;
                    if (result.isResult()) {
                        if (mServiceRunning && mGameBridge != null) {
                            try {
                                mGameBridge.addGroupMember(response.getParams());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnGameThread(() -> {
                            String res = buildJson("result", 1).toString();
                            callLuaFunction(callback, res);
                        });
                    } else {
                        runOnGameThread(() -> {
                            String res = buildJson("result", 0).toString();
                            callLuaFunction(callback, res);
                        });
                    }
                } else {
                    runOnGameThread(() -> {
                        String res = buildJson("result", 0).toString();
                        callLuaFunction(callback, res);
                    });
                }
            }, (byte) 52, param);
        });
    }

    /**
     * Mirrors addGroupMember, except that the service also receives the removed uid.
     */
    void delGroupMember(int uid, int callback) {
        runOnMainThread(() -> {
            CommonGeneralReqData param = CommonGeneralReqData.newInstance();
            param.putString("gid", mGroupId);
            param.put("member", buildArray(uid));
            param.put("icon", emptyArray());
            API.msgApi((code, response) -> {
                if (response.isSuccess()) {
                    ChatGroupResultRespData result = (ChatGroupResultRespData) response;
                    if (result.isResult()) {
                        if (mServiceRunning && mGameBridge != null) {
                            try {
                                mGameBridge.delGroupMember(uid,
                                        response.getParams());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnGameThread(() -> {
                            String res = buildJson("result", 1).toString();
                            callLuaFunction(callback, res);
                        });
                    } else {
                        runOnGameThread(() -> {
                            String res = buildJson("result", 0).toString();
                            callLuaFunction(callback, res);
                        });
                    }
                } else {
                    runOnGameThread(() -> {
                        String res = buildJson("result", 0).toString();
                        callLuaFunction(callback, res);
                    });
                }
            }, (byte) 53, param);
        });
    }

    /**
     * Uses mGroupId. Result is 1 only when the request succeeds and isResult is true.
     */
    void quitChatGroup(int callback) {
        runOnMainThread(() -> {
            CommonGeneralReqData param = CommonGeneralReqData.newInstance();
            param.putString("gid", mGroupId);
            param.put("icon", emptyArray());
            API.msgApi((code, response) -> {
                if (response.isSuccess()) {
                    ResultRespData result = (ResultRespData) response;
                    if (result.isResult()) {
                        if (mServiceRunning && mGameBridge != null) {
                            try {
                                mGameBridge.quitChatGroup();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnGameThread(() -> {
                            String res = buildJson("result", 1).toString();
                            callLuaFunction(callback, res);
                        });
                    } else {
                        runOnGameThread(() -> {
                            String res = buildJson("result", 0).toString();
                            callLuaFunction(callback, res);
                        });
                    }
                } else {
                    runOnGameThread(() -> {
                        String res = buildJson("result", 0).toString();
                        callLuaFunction(callback, res);
                    });
                }
            }, (byte) 56, param);
        });
    }

    /**
     * Unlike the other group calls, success depends only on response.isSuccess(), with no
     * result-flag check.
     */
    void dismissChatGroup(int callback) {
        runOnMainThread(() -> {
            CommonGeneralReqData param = CommonGeneralReqData.newInstance();
            param.putString("gid", mGroupId);
            API.msgApi((code, response) -> {
                if (response.isSuccess()) {
                    if (mServiceRunning && mGameBridge != null) {
                        try {
                            mGameBridge.dismissChatGroup();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    runOnGameThread(() -> {
                        String res = buildJson("result", 1).toString();
                        callLuaFunction(callback, res);
                    });
                } else {
                    runOnGameThread(() -> {
                        String res = buildJson("result", 0).toString();
                        callLuaFunction(callback, res);
                    });
                }
            }, (byte) -97, param);
        });
    }

    /**
     * The target uid goes out as muid. On success, the service gets that uid together with the
     * response params.
     */
    void transferChatGroup(int uid, int callback) {
        runOnMainThread(() -> {
            CommonGeneralReqData param = CommonGeneralReqData.newInstance();
            param.putString("gid", mGroupId);
            param.putInt("muid", uid);
            param.put("icon", emptyArray());
            API.msgApi((code, response) -> {
                if (response.isSuccess()) {
                    ChatGroupResultRespData result = (ChatGroupResultRespData) response;
                    if (result.isResult()) {
                        if (mServiceRunning && mGameBridge != null) {
                            try {
                                mGameBridge.transferChatGroup(uid,
                                        response.getParams());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnGameThread(() -> {
                            String res = buildJson("result", 1).toString();
                            callLuaFunction(callback, res);
                        });
                    } else {
                        runOnGameThread(() -> {
                            String res = buildJson("result", 0).toString();
                            callLuaFunction(callback, res);
                        });
                    }
                } else {
                    runOnGameThread(() -> {
                        String res = buildJson("result", 0).toString();
                        callLuaFunction(callback, res);
                    });
                }
            }, (byte) 58, param);
        });
    }

    /**
     * mGroupId changes only while the service is connected. Without a service, the group calls
     * above keep using the previous id, which is null at first.
     */
    void setChatGroupId(String chatGroupId) {
        runOnMainThread(() -> {
            if (mServiceRunning && mGameBridge != null) {
                try {
                    // Stored before the binder call, so the local id changes even if that call
                    // throws.
                    mGroupId = chatGroupId;
                    mGameBridge.setChatGroupId(chatGroupId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The MoId key is sent along with the messages. onGroupMessageResponse removes it and maps the
     * service code to a result of 1 or 0.
     */
    void sendGroupMessage(String messages, int callback) {
        runOnMainThread(() -> {
            if (mServiceRunning && mGameBridge != null) {
                try {
                    String key = MoId.get();
                    saveCallback(key, callback);
                    mGameBridge.sendGroupMessage(key, messages);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A synchronous binder query. A return of 0 means either that there is no service or that the
     * call failed.
     */
    private int getMailCount() {
        if (mServiceRunning && mGameBridge != null) {
            try {
                return mGameBridge.getMailCount(mGameId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Fixed keys allow one pending request of each kind; MoId keys allow one per request.
     */
    private void saveCallback(String key, int callback) {
        mCallbacks.put(key, callback);
    }

    /**
     * Wraps an int as {"result": n} for handles that are looked up by key.
     */
    private void callbackLuaResult(String key, int result) {
        String json = buildJson("result", result).toString();
        callbackLuaFunction(key, json);
    }

    /**
     * The field is read once into a local because onDestroy may set it to null. Removing the entry
     * means a keyed handle is answered at most once.
     */
    private void callbackLuaFunction(String key, String result) {
        Map<String, Integer> callbacks = mCallbacks;
        if (callbacks != null) {
            Integer callback = callbacks.remove(key);
            if (callback != null) {
                callLuaFunction(callback, result);
            }
        }
    }

    // Each Lua function handle is called once and then released.
    private void callLuaFunction(Integer callback, String result) {
        // A null or 0 handle means there is no callback. Calls made before gameStart are skipped.
        if (mGameRunning && callback != null && callback != 0) {
            Cocos2dxLuaJavaBridge
                    .callLuaFunctionWithString(callback, result);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
        }
    }

    /**
     * Global functions are looked up by name, so no handle is released. The call is skipped before
     * gameStart.
     */
    private void callLuaGlobalFunction(String name, String result) {
        if (mGameRunning && name != null) {
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(name, result);
        }
    }

    /**
     * Both helpers silently drop the runnable once onDestroy has cleared mActivity.
     */
    private void runOnMainThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    /**
     * All Lua bridge calls go through this method, so they run on the activity's GL thread.
     */
    private void runOnGameThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnGLThread(runnable);
        }
    }

    /**
     * Registered with the service in onServiceConnected. Its methods can be invoked on binder
     * threads, so each one posts its work to the GL or UI thread. onDownloadResponse is the
     * exception: it starts playback directly.
     */
    private IGameCallback mGameCallback = new IGameCallback.Stub() {

        @Override
        public void onDownloadResponse(boolean success, String task, String result) {
            // On success, task is the moId and result is the downloaded file path. On failure, the
            // game is told that playback finished.
            if (success) {
                if (mAudioPlayer != null) {
                    // Stored so that onAudioPlayFinish can report which message finished.
                    mTempMoId = task;
                    mAudioPlayer.startPlay(result);
                }
            } else {
                // A failed download is reported to Lua as a finished playback, with whatever moId
                // mTempMoId currently holds.
                onAudioPlayFinish(true);
            }
        }

        @Override
        public void onReceivedMessage(String messages) {
            // Incoming chat messages go to the global IMonMsg handler unchanged.
            runOnGameThread(() -> callLuaGlobalFunction("IMonMsg", messages));
        }

        @Override
        public void onShareResponse(String moId, int code) {
            runOnGameThread(() -> {
                String data = buildJson("moId", moId, "result", code).toString();
                // The moId is both the lookup key and part of the payload. A moId with no saved
                // handle is ignored.
                callbackLuaFunction(moId, data);
            });
        }

        @Override
        public void onSessionExpired(String message) {
            // Both Lua and the UI are told: the global handler gets the message, and the activity
            // shows a dialog with it.
            runOnGameThread(() -> callLuaGlobalFunction("luaGlobalOnSessionExpired", message));
            runOnMainThread(() -> {
                // The null check is repeated because the activity may be destroyed after this task
                // was posted.
                if (mActivity != null) {
                    mActivity.showSessionExpiredDialog(message);
                }
            });
        }

        @Override
        public void onAdvertisingEnd(boolean success) {
            // The success flag is not used. The activity's advertising state is updated only while
            // the service is connected.
            runOnMainThread(() -> {
                if (mServiceRunning && mActivity != null) {
                    mActivity.setAdvertisingState();
                }
            });
        }

        @Override
        public void onReceiveNewMail(String gameId, int number) {
            runOnGameThread(() -> {
                // Only mail for this game is forwarded, by comparing the id string from the
                // service with mGameId.
                if (StringUtils.equals(gameId, Integer.valueOf(mGameId))) {
                    String data = buildJson("mailCount", number).toString();
                    callLuaGlobalFunction("luaGlobalOnReceiveNewMail", data);
                }
            });
        }

        @Override
        public void onNetworkStateChanged(int state) {
            runOnGameThread(() -> {
                String data = buildJson("state", state).toString();
                callLuaGlobalFunction("luaGlobalOnNetworkStateChanged", data);
            });
        }

        @Override
        public void onPaymentCallback(String data) {
            // Completes the handle saved by startPay, passing the service's data string as the
            // result.
            runOnGameThread(() -> callbackLuaFunction("game_pay", data));
        }

        @Override
        public void onJoinVoiceChannel() {
            // Always reports result 1 to the handle saved by joinVoiceChannel.
            runOnGameThread(() -> callbackLuaResult("join_voice_channel", 1));
        }

        @Override
        public void onVoiceChannelVolumeIndication(String data) {
            runOnGameThread(() -> callLuaGlobalFunction("luaGlobalOnVoiceVolume", data));
        }

        @Override
        public void onNewFriendApply(final int uid) {
            runOnGameThread(() -> {
                String data = buildJson("uid", uid).toString();
                callLuaGlobalFunction("luaGlobalOnFriendApply", data);
            });
        }

        @Override
        public void onFriendPassApply(final int uid) {
            runOnGameThread(() -> {
                String data = buildJson("uid", uid).toString();
                callLuaGlobalFunction("luaGlobalOnApplyPassed", data);
            });
        }

        @Override
        public void onReceivedGroupMessage(String data) {
            runOnGameThread(() -> {
                // Wraps the data string under the "message" key before calling the global handler.
                String messages = buildJson("message", data).toString();
                callLuaGlobalFunction("luaGlobalOnReceivedGroupMessage", messages);
            });
        }

        @Override
        public void onGroupMessageResponse(String moId, int code) {
            runOnGameThread(() -> {
                // Example: code 6 gives {"result":1}, and any other code gives {"result":0}. The
                // moId key was saved by sendGroupMessage.
                int result = (code == 6) ? 1 : 0;
                callbackLuaResult(moId, result);
            });
        }
    };
}
