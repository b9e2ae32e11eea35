package com.zennono.hula.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RespDataTest {

    @Test
    public void groupReplyReadsTheResultOfEveryLevelAndSkipsNonObjectMessages() {
        CreateGroupRespData data = new CreateGroupRespData();
        data.setParams("{\"result\":true,\"gid\":\"g1\",\"icon\":[1,2],"
                + "\"list\":[{\"chatId\":\"g1\",\"msgType\":1},7]}");
        assertTrue(data.isResult());
        assertEquals("g1", data.getGid());
        assertEquals("[1,2]", data.getIcon());
        assertEquals(1, data.getList().size());
        assertEquals("g1", data.getList().get(0).getChatId());
    }

    @Test
    public void unparsableParamsLeaveDefaultsAndOnlyCode1000Succeeds() {
        GetFriendListRespData data = new GetFriendListRespData();
        data.setCode(1111);
        data.setParams("not json");
        assertFalse(data.isSuccess());
        assertEquals(0, data.getCount());
        assertNull(data.getList());
        assertEquals("not json", data.getParams());
    }

    @Test
    public void uidMapsSkipKeysThatAreNotNumbers() {
        CheckUserFriendRespData data = new CheckUserFriendRespData();
        data.setParams("{\"array\":{\"7\":true,\"8\":false,\"x\":true}}");
        assertTrue(data.getArray().get(7));
        assertFalse(data.getArray().get(8));
        assertEquals(2, data.getArray().size());
    }

    @Test
    public void signRewardListIsTheSetAtTheIndex() throws Exception {
        ActivityInfoData data = new ActivityInfoData(new JSONObject(
                "{\"type\":4,\"reward\":[[{\"index\":1,\"type\":1,\"count\":5}],"
                        + "[{\"index\":1,\"type\":2,\"count\":9},{\"index\":2,\"type\":1,\"count\":3}]]}"));
        assertEquals(2, data.getRewardList(1).size());
        assertEquals(9, data.getRewardList(1).get(0).getCount());
        assertNull(data.getRewardList(2));
    }
}
