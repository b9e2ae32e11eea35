package com.zennono.hula.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SignalChannelHandler mHandler = new SignalChannelHandler();
    private final List<String> mHeard = new ArrayList<>();

    /**
     * Login and join go out as socket requests and count once the socket answers them (a refused
     * join fails); relayed commands then reach the bound channel, its own only and never from the
     * offline sync.
     */
    @Test
    public void loginJoinAndChannelTraffic() {
        AppData.onLogin(42, "s42", new Account(), new UserObject(JsonUtils.buildJson("uid", 42)));
        App.setOnline(true);
        SignalManager manager = SignalManager.getInstance();
        manager.register("test", new SignalListener() {
            public void onSignalLoginSuccess() { mHeard.add("login"); }
            public void onSignalLoginFailed() { mHeard.add("login failed"); }
            public void onSignalLogout(int code) { mHeard.add("logout"); }
        });
        manager.login();
        answerLastRequest(1000);
        assertTrue(manager.isOnline());

        SignalChannel room = new SignalChannel() {
            public void onSelfJoinChannelSuccess() { mHeard.add("joined"); }
            public void onSelfJoinChannelFailed(int code) { mHeard.add("refused " + code); }
            public void onUserChannelJoined(String account) { mHeard.add("arrived " + account); }
            public void onReceiveChannelMessage(String account, String message) { mHeard.add(account + ": " + message); }
        };
        room.setChannelId("voice_room_5");
        manager.bindChannel("voice_room_5", room);
        manager.joinChannel();
        answerLastRequest(1001);
        manager.joinChannel();
        answerLastRequest(1000);
        relay(false, 5, "voice_room_5", 0, "[42,7]");
        relay(false, 3, "voice_room_5", 8, null);
        relay(false, 6, "voice_room_5", 7, "hello");
        relay(true, 6, "voice_room_5", 7, "stale");
        relay(false, 6, "voice_room_6", 7, "elsewhere");
        manager.queryMemberNum((channelId, code, data) -> mHeard.add(channelId + " has " + SignalManager.parseMemberNum(data)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("login", "refused 1001", "joined", "arrived 8", "7: hello", "voice_room_5 has 3"), mHeard);
        manager.logout();
    }

    private void answerLastRequest(int code) {
        mHandler.onChannelResponse(mContext, App.getRequestId() - 1, code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void relay(boolean sync, int command, String channelId, int from, String content) {
        mHandler.onChannelMessage(mContext, sync, new IMMessage(JsonUtils.buildJson("msgType", 10,
                "contentType", command, "chatId", channelId, "from", from, "content", content)));
    }
}
