/*
 * Builds outgoing IMMessage objects of each content kind, stamps them with the current user, the
 * current time and a message id, then persists, sends and announces them. Builders pick a numeric
 * content type and an optional IMExtend or IMContent, calling buildJson on it before attaching it.
 * postNewMessage runs the steps in order: checkChat creates or refreshes the chat row, sendMessage
 * stores the message and hands it to the uploader or the sender, and postMessageEvent posts an
 * EventBus event. Three helper objects held in static fields are shared by every caller and
 * queried by the isSending/isDownloading checks.
 */
package com.zennono.hula.im;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMExtendA;
import com.zennono.hula.core.db.model.IMExtendC;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.MoId;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * All members are static, so callers use the class without an instance and share the state kept in
 * the three helper fields.
 */
public class IM {

    /**
     * Created once at class load and shared by every send; onSendResponse forwards results to this
     * same instance, whose isSending is what isSendingOrUploading queries.
     */
    private static IMSender mSender = new IMSender();
    /**
     * Single uploader reached through startUploadFile, which sendMessage uses for content types 2
     * to 5; isSendingOrUploading also asks it about a moid.
     */
    private static IMFileUploader mUpLoader = new IMFileUploader();
    /**
     * Single downloader used by startDownLoadFile and queried by isDownloading.
     */
    private static IMFileDownloader mDownloader = new IMFileDownloader();

    /**
     * Only messages whose moid MoId.isClient accepts are stored, and only when the current user
     * has no row with that moid yet; the message is routed onward either way.
     */
    public static void sendMessage(IMMessage msg) {
        if (MoId.isClient(msg.getMoid())) {
            // The existence check means calling sendMessage again for a stored message, for
            // example a resend, inserts no second row.
            if (!IMMessageDBManager.getInstance().exists(AppData.getUid(), msg.getMoid())) {
                IMMessageDBManager.getInstance().insert(AppData.getUid(), msg);
            }
        }
        // content types 2..5 carry a file that has to be uploaded first
        switch (msg.getContentType()) {
            // For example an image from buildImage (type 5) or audio from buildAudio (type 2) goes
            // to the uploader, while text from buildText (type 1) goes straight to the sender.
            case 2:
            case 3:
            case 4:
            case 5:
                startUploadFile(msg);
                break;
            default:
                startSendMessage(msg);
                break;
        }
    }

    public static void startSendMessage(IMMessage msg) {
        if (mSender != null)
            mSender.send(msg);
    }

    public static void startUploadFile(IMMessage msg) {
        if (mUpLoader != null)
            mUpLoader.upload(msg);
    }

    public static void startDownLoadFile(IMMessage msg) {
        if (mDownloader != null)
            mDownloader.download(msg);
    }

    /**
     * Package-private, so only classes in this package can pass a server result for a numeric moid
     * on to the sender.
     */
    static void onSendResponse(int moid, int result) {
        if (mSender != null) mSender.onResponse(moid, result);
    }

    /**
     * True when either the sender or the uploader reports the moid as in progress.
     */
    public static boolean isSendingOrUploading(String moId) {
        return mSender.isSending(moId) || mUpLoader.isUploading(moId);
    }

    public static boolean isDownloading(String moId) {
        return mDownloader.isDownloading(moId);
    }

    /**
     * The buildText overloads fill the same fields: content type 1, message type 1, read true, and
     * state 0 except in the IMContent overload. They differ in where the moid comes from: this one
     * uses the given string as is.
     */
    public static IMMessage buildText(String moId, String chatId, int chatType, String msg) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(moId);
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(1);
        message.setContent(msg);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        return message;
    }

    /**
     * Wraps the numeric id with MoId.create instead of using it directly.
     */
    public static IMMessage buildText(int moId, String chatId, int chatType, String msg) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.create(moId));
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(1);
        message.setContent(msg);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        return message;
    }

    /**
     * Takes a fresh id from MoId.get, as most builders below do.
     */
    public static IMMessage buildText(String chatId, int chatType, String msg) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(1);
        message.setContent(msg);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        return message;
    }

    /**
     * Returns null for an empty msg, so callers must check the result. A null atList yields a null
     * extend, so the message is still built, just without one.
     */
    public static IMMessage buildText(String chatId, int chatType, String msg, int[] atList) {
        if (!StringUtils.isEmpty(msg)) {
            IMExtend extend = buildAtExtend(atList);
            return buildText(chatId, chatType, msg, extend);
        }
        return null;
    }

    /**
     * Content type 1 keeps this message on the direct send path of sendMessage; a non-null extend
     * is serialized with buildJson before it is attached.
     */
    public static IMMessage buildText(String chatId, int chatType, String msg, IMExtend extend) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(1);
        message.setContent(msg);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        if (extend != null) {
            extend.buildJson();
            message.setIMExtend(extend);
        }
        return message;
    }

    /**
     * Unlike the other text builders, no plain content string is set: the IMContent is serialized
     * and attached instead, and the state is 10 rather than 0, the same state buildTip and
     * buildCall use.
     */
    public static IMMessage buildText(String chatId, int chatType, IMContent imContent, IMExtend extend) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(1);
        if (imContent != null) {
            imContent.buildJson();
            message.setIMContent(imContent);
        }
        if (extend != null) {
            extend.buildJson();
            message.setIMExtend(extend);
        }
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(10);
        return message;
    }

    /**
     * 链接
     **/
    public static IMMessage buildLink(String chatId, int chatType, String moId, String title, String link, int contentType, IMExtend extend) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(StringUtils.isEmpty(moId) ? MoId.get() : moId);
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(contentType);
        message.setContent(link);
        message.setUrl(title);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        if (extend != null) {
            extend.buildJson();
            message.setIMExtend(extend);
        }
        return message;
    }

    /**
     * Returns null for an empty url. A duration of zero or less makes buildAudioExtend return
     * null, so the message is built without an extend.
     */
    public static IMMessage buildAudio(String chatId, int chatType, String url, long duration) {
        if (!StringUtils.isEmpty(url)) {
            IMExtend extend = buildAudioExtend(duration);
            return buildAudio(chatId, chatType, url, extend);
        }
        return null;
    }

    /**
     * Content type 2 makes sendMessage upload the file given by url before any send.
     */
    public static IMMessage buildAudio(String chatId, int chatType, String url, IMExtend extend) {
        MediaInfo info = new MediaInfo();
        info.setFile(url);
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(2);
        message.setUrl(url);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        if (extend != null) {
            extend.buildJson();
            message.setIMExtend(extend);
        }
        return message;
    }

    /**
     * Carries only the url, with content type 15, no content and no extend.
     */
    public static IMMessage buildSmilie(String chatId, int chatType, String url) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(15);
        message.setUrl(url);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        return message;
    }

    /**
     * Returns null when the image is null or its file does not exist. The extend is built first
     * because buildImageExtend may swap the image's file for a compressed copy, which the url
     * below must then point to.
     */
    public static IMMessage buildImage(int moid, String chatId, int chatType, MediaInfo image, boolean origin) {
        if (image == null) return null;
        if (!FileUtils.exists(image.getFile())) return null;
        IMExtend extend = buildImageExtend(origin, image);
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.create(moid));
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(5);
        // Read after buildImageExtend, so when origin is false this is the compressed copy's path,
        // not the original.
        message.setUrl(image.getFile());
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        if (extend != null) {
            extend.buildJson();
            message.setIMExtend(extend);
        }
        return message;
    }

    /**
     * image must be non-null because getType is called on it. Type 1 maps to content type 5 and
     * type 2 to 3; any other type leaves the content type unset.
     */
    public static IMMessage buildMedia(String moId, String chatId, int chatType, MediaInfo image, IMExtendM extend) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(StringUtils.isEmpty(moId) ? MoId.get() : moId);
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        int type = image.getType();
        switch (type) {
            case 1:
                message.setContentType(5);
                break;
            case 2:
                message.setContentType(3);
                break;
        }
        message.setContent(image.getSource());
        message.setUrl(image.getUrl());
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        // The extend's duration and size are overwritten from the MediaInfo, so values already set
        // on it by the caller are replaced.
        if (extend != null) {
            extend.setDuration(image.getDuration());
            extend.setImageWidth(image.getWidth());
            extend.setImageHeight(image.getHeight());
            extend.buildJson();
            message.setIMExtend(extend);
        }
        return message;
    }

    /**
     * With origin true the original file is only measured. Otherwise it is compressed into a new
     * path from PathManager, using the arguments 800, 800 and 90, and the width and height come
     * from the array that compressBitmap returns.
     */
    private static IMExtend buildImageExtend(boolean origin, MediaInfo image) {
        if (image != null) {
            IMExtendM imExtend = new IMExtendM();
            imExtend.setArtwork(origin);
            String url = image.getFile();
            if (origin) {
                int[] whs = BitmapUtils.getBitmapSize(url);
                imExtend.setImageWidth(whs[0]);
                imExtend.setImageHeight(whs[1]);
            } else {
                String compressUrl = PathManager.getIMImagePathName();
                int[] whs = BitmapUtils.compressBitmap(url, compressUrl, 800, 800, 90);
                imExtend.setImageWidth(whs[0]);
                imExtend.setImageHeight(whs[1]);
                // Changes the caller's MediaInfo, so afterwards it refers to the compressed file.
                image.setFile(compressUrl);
            }
            return imExtend;
        }
        return null;
    }


    /**
     * Returns null when the video is null or its file does not exist. It grabs a frame with
     * MediaMetadataRetriever and saves it as a JPEG at a new path. The url holds that frame's path
     * and the content holds the video file path.
     */
    public static IMMessage buildVideo(String chatId, int chatType, MediaInfo video) {
        if (video == null) return null;
        if (!FileUtils.exists(video.getFile())) return null;
        IMExtendM extend = new IMExtendM();
        extend.setDuration(video.getDuration());
        extend.setImageWidth(video.getWidth());
        extend.setImageHeight(video.getHeight());
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            mmr.setDataSource(video.getFile());
            bitmap = mmr.getFrameAtTime();
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        String compressUrl = PathManager.getIMImagePathName();
        BitmapUtils.saveImageJPG(compressUrl, bitmap);
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(3);
        message.setUrl(compressUrl);
        message.setContent(video.getFile());
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        extend.buildJson();
        message.setIMExtend(extend);
        return message;
    }

    /**
     * Sender and addressing are fixed, with from type 2, from -1 and to type 2, whatever the chat
     * is. The content is the JSON returned by IMContent.buildJson for the event, the read flag is
     * left unset, and the state is 10.
     */
    public static IMMessage buildTip(String chatId, int event) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        message.setFromType(2);
        message.setFrom(-1);
        message.setToType(2);
        message.setTo(chatId);
        message.setContentType(9);
        IMContent imContent = new IMContent();
        imContent.setEvent(event);
        message.setContent(imContent.buildJson());
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setState(10);
        return message;
    }

    /**
     * The extend carries uid in int0, gift id in int1 and number in int2, with content type 17 and
     * null content.
     */
    public static IMMessage buildGift(String chatId, int chatType, int id, int number, int uid) {
        IMMessage imMessage = new IMMessage();
        imMessage.setChatId(chatId);
        imMessage.setMoid(MoId.get());
        setFromType(imMessage, chatType);
        imMessage.setFrom(AppData.getUid());
        imMessage.setToType(chatType);
        imMessage.setTo(chatId);
        imMessage.setContentType(17);
        imMessage.setContent(null);
        imMessage.setTime(System.currentTimeMillis());
        imMessage.setMsgType(1);
        imMessage.setRead(true);
        imMessage.setState(0);
        IMExtendA extendA = new IMExtendA();
        extendA.setInt0(uid);
        extendA.setInt1(id);
        extendA.setInt2(number);
        // For every chat type except 1, the receiving uid is also put in the at-list.
        if (chatType != 1) {
            extendA.setAtList(new int[]{uid});
        }
        extendA.buildJson();
        imMessage.setIMExtend(extendA);
        return imMessage;
    }

    /**
     * Delegates with a fresh moid from MoId.get.
     */
    public static IMMessage buildNameCard(String chatId, int chatType, int uid) {
        return buildNameCard(chatId, chatType, MoId.get(), uid);
    }

    /**
     * Returns null when the user repository has no entry for uid. Otherwise the content is the
     * user's unionId as a string, and the extend carries uid, avatar and nickname.
     */
    public static IMMessage buildNameCard(String chatId, int chatType, String moId, int uid) {
        UserObject userObject = Cache.getUserRepository().get(uid);
        if (userObject != null) {
            IMExtend imExtend = buildNCardExtend(uid, userObject.getAvatarUrl(), userObject.getNickName());
            String content = String.valueOf(userObject.getUnionId());
            return buildNameCard(chatId, chatType, moId, content, imExtend);
        } else {
            return null;
        }
    }

    /**
     * Same field layout as the other builders with content type 11; an empty moId is replaced by a
     * fresh one.
     */
    private static IMMessage buildNameCard(String chatId, int chatType, String moId, String content, IMExtend extend) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(StringUtils.isEmpty(moId) ? MoId.get() : moId);
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(11);
        message.setContent(content);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        if (extend != null) {
            extend.buildJson();
            message.setIMExtend(extend);
        }
        return message;
    }

    /**
     * Unlike the other builders, the sender is the given from rather than the current user, and
     * the from type is copied straight from chatType instead of going through setFromType. Read
     * comes from the caller, the state is 10 and no message type is set.
     */
    public static IMMessage buildCall(String chatId, int chatType, int from, boolean read, IMExtend extend) {
        IMMessage message = new IMMessage();
        message.setChatId(chatId);
        message.setMoid(MoId.get());
        message.setFromType(chatType);
        message.setFrom(from);
        message.setToType(chatType);
        message.setTo(chatId);
        message.setContentType(25);
        message.setContent(null);
        message.setRead(read);
        message.setState(10);
        message.setTime(System.currentTimeMillis());
        if (extend != null) {
            extend.buildJson();
            message.setIMExtend(extend);
        }
        return message;
    }

    /**
     * holdTime is stored through the extend's setTime.
     */
    public static IMExtend buildCallExtend(int type, int code, long holdTime) {
        IMExtendC extend = new IMExtendC();
        extend.setType(type);
        extend.setCode(code);
        extend.setTime(holdTime);
        return extend;
    }

    /**
     * Returns null for a null list, which lets the text builders skip attaching an extend.
     */
    public static IMExtend buildAtExtend(int[] atList) {
        if (atList != null) {
            IMExtend extend = new IMExtend();
            extend.setAtList(atList);
            return extend;
        }
        return null;
    }

    /**
     * Returns null unless the duration is positive.
     */
    public static IMExtend buildAudioExtend(long duration) {
        if (duration > 0) {
            IMExtendM extend = new IMExtendM();
            extend.setAudioTime(duration);
            return extend;
        }
        return null;
    }

    public static IMExtend buildNCardExtend(int uid, String icon, String name) {
        IMExtendN imExtend = new IMExtendN();
        imExtend.setUid(uid);
        imExtend.setIcon(icon);
        imExtend.setName(name);
        return imExtend;
    }

    /**
     * Reuses the given message and returns that same instance. It replaces the moid, addressing,
     * sender, time and state, keeps the content type and content, and serializes the existing
     * extend again.
     */
    public static IMMessage rebuild(int moid, String chatId, int chatType, IMMessage message) {
        message.setMoid(MoId.create(moid));
        message.setChatId(chatId);
        setFromType(message, chatType);
        message.setFrom(AppData.getUid());
        message.setToType(chatType);
        message.setTo(chatId);
        IMExtend extend = message.getIMExtend();
        if (extend != null)
            extend.buildJson();
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        message.setRead(true);
        message.setState(0);
        return message;
    }

    /**
     * The chat row is created or updated first, so it exists before the message is stored and the
     * message event is posted. The message's toType is passed as the chat type.
     */
    public static void postNewMessage(IMMessage message) {
        checkChat(message.getChatId(), message.getToType(), message.getMoid(), message.getTime());
        sendMessage((message));
        postMessageEvent(message.getChatId(), message.getMoid(), message.getTime());
    }

    /**
     * Posts an event with id 1442 carrying chatId, moId and sortKey; postNewMessage passes the
     * message time as sortKey.
     */
    public static void postMessageEvent(String chatId, String moId, long sortKey) {
        IMEvent event = new IMEvent();
        event.setId(1442);
        event.put("chatId", chatId);
        event.put("moId", moId);
        event.put("sortKey", sortKey);
        EventBus.getDefault().post(event);
    }

    /**
     * When the current user has no row for chatId, a new chat with unread count 0 is inserted and
     * an event with id 1440 carries chatId and chatType. Otherwise the row's latest moid and sort
     * key are updated and an event with id 1447 carries chatId, moId and sortKey.
     */
    public static void checkChat(String chatId, int chatType, String moId, long sortKey) {
        if (!IMChatDBManager.getInstance().exists(AppData.getUid(), chatId)) {
            Chat chat = createChat(chatId, chatType, moId, sortKey);
            IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat, 0);
            IMEvent event = new IMEvent();
            event.setId(1440);
            event.put("chatId", chatId);
            event.put("chatType", chatType);
            EventBus.getDefault().post(event);
        } else {
            IMChatDBManager.getInstance().updateMessage(AppData.getUid(), chatId, moId, sortKey);
            IMEvent event = new IMEvent();
            event.setId(1447);
            event.put("chatId", chatId);
            event.put("moId", moId);
            event.put("sortKey", sortKey);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Starts with an unread count of 0, top 0 and state 0; the overload below differs only by
     * taking the unread count from the caller.
     */
    public static Chat createChat(String chatId, int chatType, String moId, long sortKey) {
        Chat chat = new Chat();
        chat.setChatId(chatId);
        chat.setChatType(chatType);
        chat.setMoId(moId);
        chat.setUnreadCount(0);
        chat.setSortKey(sortKey);
        chat.setTop(0L);
        chat.setState(0);
        return chat;
    }

    public static Chat createChat(String chatId, int chatType, String moId, long sortKey, int unreadCount) {
        Chat chat = new Chat();
        chat.setChatId(chatId);
        chat.setChatType(chatType);
        chat.setMoId(moId);
        chat.setUnreadCount(unreadCount);
        chat.setSortKey(sortKey);
        chat.setTop(0L);
        chat.setState(0);
        return chat;
    }

    /**
     * Chat type 1 gives from type 1 and 2 gives 2; any other value leaves the message's from type
     * untouched.
     */
    private static void setFromType(IMMessage message, int chatType) {
        switch (chatType) {
            case 1:
                message.setFromType(1);
                break;
            case 2:
                message.setFromType(2);
                break;
        }
    }
}
