package com.zennono.hula.game;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What GameService tells the game (GameHelper) of its requests and of the app's events.
 */
public interface IGameCallback extends IInterface {

    void onDownloadResponse(boolean success, String task, String result) throws RemoteException;

    void onReceivedMessage(String messages) throws RemoteException;

    void onShareResponse(String moId, int code) throws RemoteException;

    void onSessionExpired(String message) throws RemoteException;

    void onAdvertisingEnd(boolean success) throws RemoteException;

    void onReceiveNewMail(String gameId, int number) throws RemoteException;

    void onNetworkStateChanged(int state) throws RemoteException;

    void onPaymentCallback(String data) throws RemoteException;

    void onJoinVoiceChannel() throws RemoteException;

    void onVoiceChannelVolumeIndication(String data) throws RemoteException;

    void onNewFriendApply(int uid) throws RemoteException;

    void onFriendPassApply(int uid) throws RemoteException;

    void onReceivedGroupMessage(String data) throws RemoteException;

    void onGroupMessageResponse(String moId, int code) throws RemoteException;

    abstract class Stub extends GameBinder implements IGameCallback {

        public Stub() {
            super(IGameCallback.class);
        }
    }
}
