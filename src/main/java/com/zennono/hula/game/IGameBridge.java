package com.zennono.hula.game;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the game (GameActivity's process) asks of the app: GameService answers it.
 */
public interface IGameBridge extends IInterface {

    void setCallback(IGameCallback callback) throws RemoteException;

    void joinVoiceChannel(String roomNo) throws RemoteException;

    int enableVoiceChannel(int flag) throws RemoteException;

    void leaveVoiceChannel() throws RemoteException;

    void openBrowser(String title, String url) throws RemoteException;

    void sendNotification(int id, String content, String title, String text, long startTime,
                          int repeatMode, long endTime, String extend, int activity) throws RemoteException;

    void startPay(int gameId, int productId) throws RemoteException;

    void openAdvertising(int gameId) throws RemoteException;

    int getMailCount(int chatId) throws RemoteException;

    void clearMailMessage(int chatId) throws RemoteException;

    void updateFriendApply(int friendUid, int agree) throws RemoteException;

    void acceptFriendApply(int friendUid, String reason) throws RemoteException;

    void deleteFriend(int contactId) throws RemoteException;

    void createChatGroup(int type, String channelId, String result) throws RemoteException;

    void setChatGroupId(String groupId) throws RemoteException;

    void sendGroupMessage(String msg, String extend) throws RemoteException;

    void addGroupMember(String params) throws RemoteException;

    void delGroupMember(int uid, String params) throws RemoteException;

    void quitChatGroup() throws RemoteException;

    void dismissChatGroup() throws RemoteException;

    void transferChatGroup(int uid, String params) throws RemoteException;

    void sendMessage(int type, String to, String tag, String text, String url, String extend) throws RemoteException;

    String getMessageList(String tag, int page, int size) throws RemoteException;

    String getTaskId(String id) throws RemoteException;

    void startDownload(String id, String url) throws RemoteException;

    void share(int gameId, int style, int id, String cover, String shareId, String title,
               String content, String link, String params, int channel) throws RemoteException;

    void sendGauntlet(int gameId, int roomId, String target, int targetType, String title,
                      String image, String desc, String params) throws RemoteException;

    abstract class Stub extends GameBinder implements IGameBridge {

        public Stub() {
            super(IGameBridge.class);
        }

        public static IGameBridge asInterface(IBinder binder) {
            return GameBinder.asInterface(IGameBridge.class, binder);
        }
    }
}
