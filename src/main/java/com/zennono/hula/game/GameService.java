/*
 * Bridges a game client bound over the IGameBridge binder to the host app's IM database, voice
 * engine, notifications and activity navigation. Binder calls either start an activity, change
 * local chat, friend and group tables and post EventBus events, or start the voice, upload and
 * send pipelines. Results come back later through the IGameCallback the client registers with
 * setCallback. An outgoing message goes from sendMessage through startUploadFile (images only) to
 * startSendMessage; a GameEvent 1202 then drives onResponse, which stores it on success. EventBus
 * subscribers registered in onCreate forward app events to the callback, and mGroupId set by
 * setChatGroupId is the target of every group operation.
 */
package com.zennono.hula.game;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CreateGroupRespData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.AdEvent;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.PayEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileDownloader;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.MoId;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.TaskTrigger;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.worker.WorkerManager;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every use of mCallback is null-checked because the client may not have called setCallback yet. A
 * RemoteException from the callback is only printed, so a dead client never stops the event
 * handling.
 */
@SuppressWarnings({ "FieldCanBeLocal", "SameParameterValue" })
public class GameService extends Service {
	private static final String TAG = "GameService";

	//请求
	private SparseArray<String> mRequest;

	//发送中的消息
	private LinkedHashMap<String, IMMessage> mSendingMap;

	//上传中的消息
	private LinkedHashMap<String, IMMessage> mUploadingMap;

	//下载中的消息
	private LinkedHashMap<String, String> mDownloadingMap;

	//大厅回调
	private IGameCallback mCallback;

	// Bound to the main looper; sendGauntlet posts through it so the IM message is built on the
	// main thread rather than on the binder thread that made the call.
	private Handler mHandler;
	// Group every group call acts on; only sendGroupMessage checks it for empty before use.
	private String mGroupId;
	// True from joinVoiceChannel until leaveVoiceChannel, so onDestroy knows whether the engine
	// still has to be torn down.
	private boolean mVoiceJoined;

	// Binder methods run on binder threads, not the main thread, except where they post to
	// mHandler.
	private IBinder mBinder = new IGameBridge.Stub() {
		@Override
		public void setCallback(IGameCallback callback) throws RemoteException {
			mCallback = callback;
		}

		/**
		 * 创建/加入语音房间
		 * @param roomNo 房间号
		 */
		@Override
		public void joinVoiceChannel(String roomNo) throws RemoteException {
			// The engine gets mRtcHandler so join, volume and mute events reach the callback; the
			// flag is set before the join succeeds so onDestroy still tears down an engine whose
			// join never completed. Audio and video start muted, so the player joins listening
			// only until enableVoiceChannel(1); room "42" joins channel "game_room_42".
			RtcManager.createGameEngine(mRtcHandler);
			mVoiceJoined = true;
			RtcManager.muteLocalAudio(true);
			RtcManager.muteLocalVideo(true);
			RtcManager.enableAudioIndication(1000);
			RtcManager.joinChannel("game_room_" + roomNo);
			
			// Routed to the speaker after the join request has been issued.
			RtcManager.setSpeakerphone(true);
		}

		/**
		 * 启用/禁用语音房间本地语音
		 * @param flag 0 禁用, 1 启用
		 * @throws RemoteException 异常
		 */
		@Override
		public int enableVoiceChannel(int flag) throws RemoteException {
			// Any flag other than 1 mutes. When enabling, the returned code is the speakerphone
			// call's result, not the unmute's.
			if (flag == 1) {
				RtcManager.muteLocalAudio(false);
				return RtcManager.setSpeakerphone(true);
			}
			return RtcManager.muteLocalAudio(true);
		}

		@Override
		public void leaveVoiceChannel() throws RemoteException {
			// Leave before destroying the engine; clearing the flag stops onDestroy from repeating
			// both calls.
			RtcManager.leaveChannel();
			RtcManager.destroyEngine();
			mVoiceJoined = false;
		}

		@Override
		public void openBrowser(String title, String url) throws RemoteException {
			Intent intent = Navigation.getIntent("com.zennono.hula.action.BrowserActivity");
			intent.putExtra("title_text", title);
			intent.putExtra("url", url);
			// NEW_TASK is required because the activity is started from a Service context, not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		/**
		 * 发送通告
		 *
		 * @param id             通告id
		 * @param content        通告内容
		 * @param title          通告标题
		 * @param text           通告文本
		 * @param start_time     开始时间
		 * @param repeat_mode    重复模式
		 * @param end_time       结束时间
		 * @param extend         扩展信息
		 * @param activity       为 1 时附带跳转数据
		 * @throws RemoteException 异常
		 */
		@Override
		public void sendNotification(int id, String content, String title,
									 String text, long start_time,
									 int repeat_mode, long end_time, String extend,
									 int activity) throws RemoteException {
			// data stays null unless activity is 1, in which case it carries target 9, the game id
			// and the extend string as JSON.
			String data = null;
			if (activity == 1) {
				JSONObject json = new JSONObject();
				try {
					json.put("target", 9);
					json.put("gameId", id);
					json.put("extra", extend);
				} catch (JSONException e) {
					// A failed put is only printed and the JSON is still serialized with whatever
					// keys were already set.
					e.printStackTrace();
				}
				data = json.toString();
			}
			// Times arrive in seconds and are converted to milliseconds, e.g. start_time 60
			// becomes 60000; title and text pass through GameText.parse first.
			WorkerManager.sendGameNotification(content, GameText.parse(title), GameText.parse(text),
					start_time * 1000L, repeat_mode, end_time * 1000L, data);
		}

		/**
		 * 发起支付
		 * @param game_id 游戏id
		 * @param product_id 产品id
		 * @throws RemoteException 异常
		 */
		@Override
		public void startPay(int game_id, int product_id) throws RemoteException {
			// The payment outcome returns to the game later through onPayEvent id 1501.
			Intent intent = Navigation.getIntent("com.zennono.hula.action.PaymentActivity");
			intent.putExtra("id", product_id);
			intent.putExtra("game_id", game_id);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		/**
		 * 发起广告
		 * @param game_id 游戏id
		 * @throws RemoteException 异常
		 */
		@Override
		public void openAdvertising(int game_id) throws RemoteException {
			// Completion is reported later through onAdEvent id 202.
			Intent intent = Navigation.getIntent("com.zennono.hula.action.AdvertisingActivity");
			intent.putExtra("game_id", game_id);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		/**
		 * 获取游戏邮件数
		 * @param chat_id 聊天id
		 * @return 邮件数
		 */
		@Override
		public int getMailCount(int chat_id) throws RemoteException {
			// Counts messages with type 8 for the current user in this chat; clearMailMessage
			// removes the same set.
			return IMMessageDBManager.getInstance().getCount(AppData.getUid(), String.valueOf(chat_id), 8);
		}

		/**
		 * 清空游戏邮件
		 * @param chat_id 聊天id
		 */
		@Override
		public void clearMailMessage(int chat_id) throws RemoteException {
			IMMessageDBManager.getInstance().clearMessage(AppData.getUid(), String.valueOf(chat_id), 8);
		}

		/**
		 * 好友申请处理
		 * @param friend_uid 好友uid
		 * @param agree 0, 拒绝 1, 同意
		 * @throws RemoteException 异常
		 */
		@Override
		public void updateFriendApply(int friend_uid, int agree) throws RemoteException {
			// Both outcomes delete the stored application row; this database change is the whole
			// effect of the call.
			ApplyDBManager.getInstance().deleteItem(AppData.getUid(), friend_uid);
		}

		/**
		 * 接受好友申请
		 * @param friend_uid 好友uid
		 * @param reason 理由
		 * @throws RemoteException 异常
		 */
		@Override
		public void acceptFriendApply(int friend_uid, String reason) throws RemoteException {
			// Marks the application as state 2, adds the friend row and fires the task trigger
			// before announcing event 304. This service only handles ApplyEvent ids 301 and 305,
			// so 304 does not echo back to the game.
			ApplyDBManager.getInstance().updateState(AppData.getUid(), friend_uid, 2);
			FriendDBManager.getInstance().insertOrReplace(AppData.getUid(), friend_uid, "");
			TaskTrigger.onAddFriendOK();
			
			ApplyEvent event = new ApplyEvent();
			event.setId(304);
			event.put("userId", friend_uid);
			EventBus.getDefault().post(event);
		}

		/**
		 * 删除好友
		 * @param contact_id 好友uid
		 * @throws RemoteException 异常
		 */
		@Override
		public void deleteFriend(int contact_id) throws RemoteException {
			// Removes the friend, the direct chat and its message records before posting event
			// 1104 with the user id.
			FriendDBManager.getInstance().deleteItem(AppData.getUid(), contact_id);
			IMChatDBManager.getInstance().deleteChat(AppData.getUid(), String.valueOf(contact_id));
			IMMessageDBManager.getInstance().clearRecord(AppData.getUid(), String.valueOf(contact_id));

			FriendEvent event = new FriendEvent();
			event.setId(1104);
			event.put("userId", contact_id);
			EventBus.getDefault().post(event);
		}

		/**
		 * 创建群聊
		 * @param type 群类型
		 * @param channel_id 频道
		 * @param result 结果json
		 */
		@Override
		public void createChatGroup(int type, String channel_id, String result) throws RemoteException {
			// The result JSON is parsed into the group id, icon and channel messages. The chat row
			// is inserted only when missing, so a repeated call keeps the existing sort key. The
			// group is stored with the caller as owner, member count 1 and the caller as its only
			// member. mGroupId is not set here; setChatGroupId must follow for group calls to
			// target this group.
			CreateGroupRespData data = new CreateGroupRespData();
			data.setParams(result);

			if (!IMChatDBManager.getInstance().exists(AppData.getUid(), data.getGid())) {
				Chat chat = new Chat();
				chat.setChatId(data.getGid());
				chat.setChatType(2);
				chat.setSortKey(System.currentTimeMillis());
				chat.setState(0);
				IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat, 0);
			}

			ChatGroup group = new ChatGroup();
			group.setOwner(AppData.getUid());
			group.setGid(data.getGid());
			group.setIcon(data.getIcon());
			group.setType(type);
			group.setName("");
			group.setMemberCount(1);
			IMGroupDBManager.getInstance().insertItem(AppData.getUid(), group);
			IMMemberDBManager.getInstance().insertItem(AppData.getUid(), data.getGid(), AppData.getUid());

			IMEvent event = new IMEvent();
			event.setId(1440);
			event.put("chatId", data.getGid());
			event.put("chatType", 2);
			EventBus.getDefault().post(event);

			((App) getApplication()).onChannelMessages(false, data.getList());
		}

		/**
		 * 设置聊天组Id
		 * @param group_id 组id
		 * @throws RemoteException 异常
		 */
		@Override
		public void setChatGroupId(String group_id) throws RemoteException {
			// All later group calls, the group message filter in onIMEvent and the hidden extra in
			// share read this value.
			mGroupId = group_id;
		}

		/**
		 * 发送文本分组消息
		 * @param extend 扩展
		 */
		@Override
		public void sendGroupMessage(String msg, String extend) throws RemoteException {
			// Nothing is sent, and no error is reported, while no group id has been set; 2 is the
			// chat type also used in createChatGroup.
			if (!StringUtils.isEmpty(mGroupId)) {
				IM.postNewMessage(IM.buildText(msg, mGroupId, 2, extend));
			}
		}

		/**
		 * 增加群成员
		 * @param params 待增加成员
		 */
		@Override
		public void addGroupMember(String params) throws RemoteException {
			// Only the group icon (when the response has one) and the channel messages are
			// applied; member rows and the member count are not touched here.
			ChatGroupResultRespData data = new ChatGroupResultRespData();
			data.setParams(params);
			String icon = data.getIcon();
			if (!StringUtils.isEmpty(icon)) {
				IMGroupDBManager.getInstance().updateGroupIcon(AppData.getUid(), mGroupId, icon);
			}

			((App)getApplication()).onChannelMessages(false, data.getList());
		}

		/**
		 * 删除群成员
		 * @param uid 待删除成员uid
		 * @param params 结果json
		 */
		@Override
		public void delGroupMember(int uid, String params) throws RemoteException {
			// The stored count is decremented and clamped at zero, e.g. 3 becomes 2 and 0 stays 0,
			// independent of whether the member row existed.
			ChatGroupResultRespData data = new ChatGroupResultRespData();
			data.setParams(params);
			IMMemberDBManager.getInstance().delete(AppData.getUid(), mGroupId, uid);

			int count = IMGroupDBManager.getInstance().getMemberCount(AppData.getUid().intValue(), mGroupId);
			count = Math.max(0, count - 1);
			IMGroupDBManager.getInstance().updateMemberCount(AppData.getUid(), mGroupId, count);

			IMEvent event = new IMEvent();
			event.setId(1426);
			event.put("groupId", mGroupId);
			EventBus.getDefault().post(event);

			((App)getApplication()).onChannelMessages(false, data.getList());
		}

		/**
		 * 退出当前群聊
		 */
		@Override
		public void quitChatGroup() throws RemoteException {
			// Removes every local trace of the group: messages, group row, members and chat, then
			// posts 1430.
			IMMessageDBManager.getInstance().clearRecord(AppData.getUid(), mGroupId);
			IMGroupDBManager.getInstance().deleteGroup(AppData.getUid(), mGroupId);
			IMMemberDBManager.getInstance().clear(AppData.getUid(), mGroupId);
			IMChatDBManager.getInstance().deleteChat(AppData.getUid(), mGroupId);

			IMEvent event = new IMEvent();
			event.setId(1430);
			event.put("chatId", mGroupId);
			EventBus.getDefault().post(event);
		}

		/**
		 * 解散群
		 * @throws RemoteException 异常
		 */
		@Override
		public void dismissChatGroup() throws RemoteException {
			// Unlike quitChatGroup, messages and the group row stay; only members are cleared and
			// the chat and group are marked with states -1 and 2.
			IMMemberDBManager.getInstance().clear(AppData.getUid(), mGroupId);
			IMChatDBManager.getInstance().updateState(AppData.getUid(), mGroupId, -1);
			IMGroupDBManager.getInstance().updateState(AppData.getUid(), mGroupId, 2);
			
			IMEvent event = new IMEvent();
			event.setId(1464);
			event.put("chatId", mGroupId);
			EventBus.getDefault().post(event);
		}

		/**
		 * 转让当前群主所有权
		 * @param uid 新群主uid
		 * @throws RemoteException 异常
		 */
		@Override
		public void transferChatGroup(int uid, String params) throws RemoteException {
			ChatGroupResultRespData data = new ChatGroupResultRespData();
			data.setParams(params);
			// Ownership changes locally to uid before event 1424 and the channel messages from the
			// response are applied.
			IMGroupDBManager.getInstance().setOwner(AppData.getUid(), mGroupId, uid);

			IMEvent event = new IMEvent();
			event.setId(1424);
			event.put("groupId", mGroupId);
			event.put("owner", uid);
			EventBus.getDefault().post(event);

			((App)getApplication()).onChannelMessages(false, data.getList());
		}

		@Override
		public void sendMessage(int type, String to, String tag, String text, String url, String extend) throws RemoteException {
			// The moId from MoId.create keys the sending and uploading maps and later the database
			// row. The message is not inserted into the database here; onResponse inserts it only
			// after a successful reply.
			String moId = MoId.create(0);

			IMMessage message = new IMMessage();
			message.setChatId(to);
			message.setMoid(moId);
			message.setFromType(5);
			message.setFrom(AppData.getUid());
			message.setToType(5);
			message.setTo(to);
			message.setContentType(type);
			message.setContent(text);
			message.setUrl(url);
			message.setExtend(extend);
			message.setTime(System.currentTimeMillis());
			message.setMsgType(6);
			message.setRead(false);
			message.setMember(tag);

			// 图片消息需先上传文件
			if (type == 2) {
				startUploadFile(message);
			} else {
				startSendMessage(message);
			}
		}

		@Override
		public String getMessageList(String tag, int page, int size) throws RemoteException {
			// size is used only as a flag: any nonzero size sets readFlag, and the value itself is
			// not passed to the query. The rows are returned as a JSON string.
			boolean readFlag = size != 0;
			return JsonUtils.toString(IMMessageDBManager.getInstance().getMessage(AppData.getUid().intValue(), tag, page, readFlag));
		}

		@Override
		public String getTaskId(String id) throws RemoteException {
			// Returns the url stored for the message, which upload sets to the task id and
			// download to the local file path.
			return IMMessageDBManager.getInstance().getUrl(AppData.getUid(), id);
		}

		@Override
		public void startDownload(String id, String url) throws RemoteException {
			startDownloadFile(id, url);
		}

		@Override
		public void share(int game_id, int style, int id, String cover,
						  String share_id, String title, String content,
						  String link, String params, int channel) {
			// Only styles 1, 2, 4 and 5 start an activity; any other style does nothing.
			switch (style) {
				case 1: {
					// Style 1 shares into a chat: cover is an image url, the channel becomes the
					// room id, and the current group id is passed as the hidden target.
					ShareInfo info = new ShareInfo();
					info.setId(share_id);
					info.setType(id);
					info.setTitle(title);
					info.setContent(content);
					info.setGameId(game_id);
					
					MediaInfo image = new MediaInfo();
					image.setType(1);
					image.setUrl(cover);
					info.setMediaInfo(image);

					IMExtendS extend = new IMExtendS();
					extend.setGameId(game_id);
					extend.setRoomId(channel);
					extend.setLink(link);
					extend.setDesc(content);
					extend.setExtra(params);
					info.setIMExtend(extend);
					
					Intent intent = Navigation.getIntent("com.zennono.hula.action.SelectTargetActivity");
					intent.putExtra("bool", false);
					intent.putExtra("hidden", mGroupId);
					intent.putExtra("share_info", info);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				}
				case 2: {
					// Style 2 opens a post editor with the images listed in cover.
					ShareInfo info = new ShareInfo();
					info.setId(share_id);
					info.setType(id);
					info.setTitle(title);
					info.setContent(content);
					info.setGameId(game_id);
					
					// cover is a JSON list of local paths here. Each file is copied to a new path
					// from PathManager and the copy is attached; a null or empty list leaves the
					// media list as ShareInfo built it.
					List<String> media = JsonUtils.toList(cover);
					if (media != null && !media.isEmpty()) {
						info.resetMediaList();
						for (String path : media) {
							String temp = PathManager.getScaleImagePathName();
							FileUtils.copyFile(path, temp);
							MediaInfo image = new MediaInfo();
							image.setType(1);
							image.setFile(temp);
							info.addMediaInfo(image);
						}
					}

					Intent intent = Navigation.getIntent("com.zennono.hula.action.DynamicPostActivity");
					intent.putExtra("share_info", info);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				}
				case 4: {
					// Style 4 treats cover as a local file and opens the share screen with type 2;
					// style 5 sends only the ids with type 1.
					ShareInfo info = new ShareInfo();
					info.setId(share_id);
					info.setType(id);
					info.setTitle(title);

					MediaInfo mediaInfo = new MediaInfo();
					mediaInfo.setType(1);
					mediaInfo.setFile(cover);

					info.setMediaInfo(mediaInfo);
					Intent intent = Navigation.getIntent("com.zennono.hula.action.FacebookShareActivity");
					intent.putExtra("share_info", info);
					intent.putExtra("type", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				}
				case 5: {
					ShareInfo info = new ShareInfo();
					info.setId(share_id);
					info.setType(id);
					
					Intent intent = Navigation.getIntent("com.zennono.hula.action.FacebookShareActivity");
					intent.putExtra("share_info", info);
					intent.putExtra("type", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				}
				default:
					break;
			}
		}

		/**
		 * 发送游戏挑战消息
		 */
		@Override
		public void sendGauntlet(int game_id, int room_id, String target, int target_type,
								 String title, String image, String desc, String params) throws RemoteException {
			// The call returns before the message is built and posted on the main thread; 6 and
			// the fighting flag go into the link message.
			mHandler.post(() -> {
				IMExtendS extend = new IMExtendS();
				extend.setGameId(game_id);
				extend.setRoomId(room_id);
				extend.setDesc(desc);
				extend.setExtra(params);
				extend.setFighting(true);
				IM.postNewMessage(IM.buildLink(target, target_type, title, null, image, 6, extend));
			});
		}
	};
	
	// Forwards voice engine events from the engine created in joinVoiceChannel to the game
	// callback.
	private IRtcEngineEventHandler mRtcHandler = new IRtcEngineEventHandler() {
		@Override
		public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
			Logger.error(TAG, "onJoinChannelSuccess", "channel", channel, "uid", uid,
					"elapsed", elapsed);
			if (mCallback != null) {
				try {
					mCallback.onJoinVoiceChannel();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
			// Builds a uid to volume map. Uid 0 is the local user and is written under the own uid
			// with totalVolume, e.g. speakers {0:30, 1234:80} with total 90 give {"own uid":90,
			// "1234":80}.
			if (speakers == null) {
				return;
			}

			JSONObject json = new JSONObject();
			for (AudioVolumeInfo speaker : speakers) {
				if (speaker.uid == 0) {
					JsonUtils.put(json, String.valueOf(AppData.getUid()), totalVolume);
				} else {
					JsonUtils.put(json, String.valueOf(speaker.uid), speaker.volume);
				}
			}
			
			if (mCallback != null) {
				try {
					mCallback.onVoiceChannelVolumeIndication(json.toString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onUserMuteAudio(int uid, boolean muted) {
			// Muting reports an empty JSON object "{}" as the volume indication; unmuting reports
			// nothing.
			if (muted) {
				JSONObject json = new JSONObject();
				if (mCallback != null) {
					try {
						mCallback.onVoiceChannelVolumeIndication(json.toString());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy so the subscribers below only run while
		// the service exists.
		EventBus.getDefault().register(this);
		mRequest = new SparseArray<>();
		mSendingMap = new LinkedHashMap<>();
		mUploadingMap = new LinkedHashMap<>();
		mDownloadingMap = new LinkedHashMap<>();
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.error(TAG, "onBind");
		// Every bind returns the same binder, so all clients share one callback slot and one group
		// id.
		return mBinder;
	}

	// A second request for an id already downloading is ignored. On success the database url is
	// replaced with the local file path before the game is told; on failure the error code is
	// dropped and the game gets false with a null path.
	private synchronized void startDownloadFile(String id, String taskId) {
		if (!mDownloadingMap.containsKey(id)) {
			mDownloadingMap.put(id, taskId);
			FileDownloader downloader = new FileDownloader(Server.getDownloadUrl(), taskId,
					PathManager.getIMDir("audios"), PathManager.getAudioFileName());
			downloader.setListener(new SimpleFileLoaderListener() {
				@Override
				public void onSuccess(MFile file) {
					IMMessageDBManager.getInstance().updateUrl(AppData.getUid(), id, file.getFilePath());
					removeDownloadingMessage(id);

					if (mCallback != null) {
						try {
							mCallback.onDownloadResponse(true, id, file.getFilePath());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailed(int code) {
					removeDownloadingMessage(id);
					if (mCallback != null) {
						try {
							mCallback.onDownloadResponse(false, id, null);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
			downloader.start();
		}
	}

	private synchronized void startUploadFile(final IMMessage message) {
		// An image message already uploading is ignored. On success the task id is written to the
		// database and the message, the message is sent, then the upload entry is removed; on
		// failure the entry is removed and the game receives no callback.
		if (!mUploadingMap.containsKey(message.getMoid())) {
			mUploadingMap.put(message.getMoid(), message);

			FileUploader uploader = new FileUploader(1);
			uploader.setUrl(Server.getUpLoadUrl());
			uploader.setFilePath(message.getUrl());
			uploader.setListener(new SimpleFileLoaderListener() {
				@Override
				public void onSuccess(MFile file) {
					IMMessageDBManager.getInstance().updateUrl(AppData.getUid(), message.getMoid(), file.getTaskId());
					message.setUrl(file.getTaskId());
					startSendMessage(message);

					removeUploadingMessage(message.getMoid());
				}

				@Override
				public void onFailed(int reason) {
					removeUploadingMessage(message.getMoid());
				}
			});
			uploader.start();
		}
	}

	// A moId already waiting for a reply is skipped, so no second request id is allocated for it.
	private synchronized void startSendMessage(final IMMessage message) {
		if (!mSendingMap.containsKey(message.getMoid())) {
			int requestId = App.getRequestId();
			mSendingMap.put(message.getMoid(), message);
			mRequest.put(requestId, message.getMoid());
			App.sendMessage(requestId, message.toJsonStr2());
		}
	}

	// Ids of zero or below, and ids without a recorded moId, are ignored. Only a success code
	// stores the message and reports it through onReceivedMessage; any other code just drops the
	// entry without telling the game.
	synchronized void onResponse(int id, int code) {
		if (id > 0) {
			String moId = mRequest.get(id);
			if (moId != null) {
				mRequest.remove(id);
				if (mSendingMap.containsKey(moId)) {
					IMMessage message = mSendingMap.get(moId);
					if (message != null) {
						if (code == HttpConst.Code.SUCCESS) {
							IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
							try {
								if (mCallback != null) {
									mCallback.onReceivedMessage(message.toJsonStr());
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}

					removeSendingMessage(moId);
				}
			}
		}
	}

	private synchronized void removeDownloadingMessage(String id) {
		mDownloadingMap.remove(id);
	}

	private synchronized void removeUploadingMessage(String moId) {
		mUploadingMap.remove(moId);
	}

	// Not synchronized itself, but its only caller is onResponse, which holds the service lock.
	private void removeSendingMessage(String moId) {
		mSendingMap.remove(moId);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShareEvent(ShareEvent event) {
		// Share result 1701 is passed to the game with the message id and code.
		if (event.getId() == 1701) {
			String moId = event.getString("moId");
			int code = event.getInt("code");
			try {
				if (mCallback != null) {
					mCallback.onShareResponse(moId, code);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onIMEvent(IMEvent event) {
		// IM events are forwarded only for group chats (type 2) matching mGroupId; for 1403 the
		// message is reloaded from the database by moId and skipped when missing.
		switch (event.getId()) {
		case 1403: {
			try {
				String chatId = event.getString("chatId");
				int type = event.getInt("chatType");
				if (type == 2 && StringUtils.equals(chatId, mGroupId)) {
					if (mCallback != null) {
						String moId = event.getString("moId");
						IMMessage message = IMMessageDBManager.getInstance().getItem(AppData.getUid(), moId);
						if (message != null) {
							mCallback.onReceivedGroupMessage(message.toJsonStr());
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		case 1404: {
			try {
				String chatId = event.getString("chatId");
				int type = event.getInt("chatType");
				if (type == 2 && StringUtils.equals(chatId, mGroupId)) {
					if (mCallback != null) {
						String moId = event.getString("moId");
						int state = event.getInt("state");
						mCallback.onGroupMessageResponse(moId, state);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGameEvent(GameEvent event) {
		switch (event.getId()) {
		// 1202 carries the reply to a request from startSendMessage and completes it in
		// onResponse.
		case 1202: {
			int id = event.getInt("id");
			int code = event.getInt("code");
			onResponse(id, code);
			break;
		}
		case 1201: {
			try {
				// 1201 forwards an incoming message object as JSON without storing it.
				if (mCallback != null) {
					IMMessage message = (IMMessage) event.getObj();
					mCallback.onReceivedMessage(message.toJsonStr());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		case 1204: {
			// 1204 stores the mail first, so the type 8 count sent with it already includes the
			// new message.
			IMMessage message = (IMMessage) event.getObj();
			if (message != null) {
				IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
				int count = IMMessageDBManager.getInstance().getCount(AppData.getUid(), message.getChatId(), 8);
				try {
					if (mCallback != null) {
						mCallback.onReceiveNewMail(message.getChatId(), count);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdEvent(AdEvent event) {
		// Only events with a positive game id are reported, always as a finished ad.
		if (event.getId() == 202) {
			int gameId = event.getInt("gameId");
			if (gameId > 0) {
				try {
					if (mCallback != null) {
						mCallback.onAdvertisingEnd(true);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPayEvent(PayEvent event) {
		// The payment result, game id and product id are packed into one JSON string for the
		// callback.
		if (event.getId() == 1501) {
			try {
				if (mCallback != null) {
					JSONObject json = new JSONObject();
					JsonUtils.put(json, "result", event.getInt("result"));
					JsonUtils.put(json, "gameId", event.getInt("gameId"));
					JsonUtils.put(json, "productId", event.getInt("productId"));
					
					mCallback.onPaymentCallback(json.toString());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCommonEvent(CommonEvent event) {
		// 802 passes the tip text on as the session expiry message.
		if (event.getId() == 802) {
			try {
				if (mCallback != null) {
					String message = event.getString("tip");
					mCallback.onSessionExpired(message);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBroadcastEvent(BroadcastEvent event) {
		// The connected flag is sent as 1 or 0.
		if (event.getId() == 401) {
			try {
				if (mCallback != null) {
					boolean state = event.getBoolean("connected");
					mCallback.onNetworkStateChanged(state? 1:0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onApplyEvent(ApplyEvent event) {
		// 301 reports a new friend application and 305 a passed one, both by user id.
		switch (event.getId()) {
		case 301: {
			int userId = event.getInt("userId");
			try {
				if (mCallback != null) {
					mCallback.onNewFriendApply(userId);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		case 305: {
			int userId = event.getInt("userId");
			try {
				if (mCallback != null) {
					mCallback.onFriendPassApply(userId);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters first so no event arrives while the voice engine and tracking maps are being
		// cleared.
		EventBus.getDefault().unregister(this);
		if (mVoiceJoined) {
			mVoiceJoined = false;
			RtcManager.leaveChannel();
			RtcManager.destroyEngine();
		}
		mRequest.clear();
		mSendingMap.clear();
		mUploadingMap.clear();
		mDownloadingMap.clear();
		super.onDestroy();
	}

}
