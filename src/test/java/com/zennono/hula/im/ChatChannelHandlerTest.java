package com.zennono.hula.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatChannelHandlerTest {

    private final ChatChannelHandler mHandler = new ChatChannelHandler();

    @Before
    public void login() {
        AppData.onLogin(42, "s42", new Account(), new UserObject(JsonUtils.buildJson("uid", 42, "nickName", "Me")));
    }

    /** A chat message from the socket is stored under a per-account id and opens the chat. */
    @Test
    public void incomingChatMessageIsStored() {
        IMMessage message = new IMMessage(JsonUtils.buildJson("chatId", "7", "fromType", 1, "from", 7,
                "toType", 1, "to", "42", "contentType", 1, "content", "hi", "time", 1000L, "moid", "m1", "msgType", 1));
        mHandler.onChannelMessage(RuntimeEnvironment.getApplication(), false, message);

        assertEquals("hi", IMMessageDBManager.getInstance().getItem(42, "m1_42").getContent());
        assertTrue(IMChatDBManager.getInstance().exists(42, "7"));
    }

    /** A sent message stays "sending" until the socket answers its request: 1000 gives state 6, no answer 5. */
    @Test
    public void socketAnswerSetsTheSentState() {
        IMMessage sent = IM.buildText("7", 1, "hello");
        IM.postNewMessage(sent);
        int request = App.getRequestId() - 1;
        assertTrue(IM.isSendingOrUploading(sent.getMoid()));
        IMMessage lost = IM.buildText("7", 1, "again");
        IM.postNewMessage(lost);

        mHandler.onChannelResponse(RuntimeEnvironment.getApplication(), request, 1000);
        mHandler.onChannelResponse(RuntimeEnvironment.getApplication(), request + 2, 0);

        assertFalse(IM.isSendingOrUploading(sent.getMoid()));
        assertEquals(6, IMMessageDBManager.getInstance().getItem(42, sent.getMoid()).getState());
        assertEquals(5, IMMessageDBManager.getInstance().getItem(42, lost.getMoid()).getState());
    }
}
