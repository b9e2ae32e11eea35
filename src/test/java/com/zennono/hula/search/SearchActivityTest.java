package com.zennono.hula.search;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateVoiceRoomRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.home.HomePageActivityV2;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.search.result.SearchGroupResult;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.result.SearchUserResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The local search and the server search of followings and live rooms. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Typing a name finds the friend by nick, the group by name and the chat whose text holds it, above the tail rows. */
    @Test
    public void keywordFindsFriendGroupAndChatRecord() {
        AppData.onLogin(42, "s42", new Account(), new UserObject(JsonUtils.buildJson("uid", 42, "nickName", "Me")));
        Cache.getUserRepository().put(new UserObject(JsonUtils.buildJson("uid", 7, "nickName", "Bobby")));
        FriendDBManager.getInstance().insertOrReplace(42, 7, "");
        ChatGroup group = new ChatGroup();
        group.setGid("g1");
        group.setName("Bob's band");
        IMGroupDBManager.getInstance().insertItem(42, group);
        Chat chat = new Chat();
        chat.setChatId("g1");
        chat.setChatType(2);
        IMChatDBManager.getInstance().insertOrUpdate(42, chat, 0);
        IMMessageDBManager.getInstance().insert(42, new IMMessage(JsonUtils.buildJson("chatId", "7", "fromType", 1,
                "from", 7, "toType", 1, "to", "42", "contentType", 1, "content", "ask bob later", "time", 1000L,
                "moid", "m1", "msgType", 1)));

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.common_search_bar_et)).setText("bob");
        BaseViewAdapter<?> adapter = (BaseViewAdapter<?>) ((RecyclerView) activity.findViewById(R.id.search_result_list_rv)).getAdapter();

        assertEquals(7, ((SearchUserResult) adapter.getItem(1).getData()).getUid());
        assertEquals("g1", ((SearchGroupResult) adapter.getItem(4).getData()).getGid());
        SearchRecordResult record = (SearchRecordResult) adapter.getItem(7).getData();
        assertEquals("m1", record.getMoId());
        assertEquals(1, record.getCount());
        assertEquals(7, adapter.getItem(9).getType());
    }

    /** The global search of followings (search 75) lists the followed user by Hula ID; a tap opens that user's page. */
    @Test
    public void globalSearchFindsFollowedUser() throws Exception {
        StubServer server = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        try {
            EntryRespData fan = ChatUsers.register("search-fan");
            EntryRespData star = ChatUsers.register("search-star");
            ChatUsers.login(fan);
            HomePageActivityV2 page = Robolectric.buildActivity(HomePageActivityV2.class,
                    new Intent().putExtra("uid", star.getUid())).setup().get();
            TextView follow = page.findViewById(com.zennono.hula.home.R.id.home_page_left_btn);
            await(page.getString(com.zennono.hula.home.R.string.follow), () -> follow.getText().toString());
            follow.performClick();
            await(page.getString(com.zennono.hula.home.R.string.followed), () -> follow.getText().toString());

            GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, new Intent()
                    .putExtra("search_type", 1).putExtra("keyword", String.valueOf(star.getUserModel().getUnionId())))
                    .setup().get();
            // the back control shows
            assertNotNull(((ImageView) search.findViewById(R.id.common_search_home_iv)).getDrawable());
            EditText keyword = search.findViewById(R.id.common_search_bar_et);
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView list = search.findViewById(R.id.search_result_list_rv);
            await(2, () -> list.getAdapter().getItemCount());
            BaseViewAdapter<?> adapter = (BaseViewAdapter<?>) list.getAdapter();
            assertEquals(11, adapter.getItem(1).getType());
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent next = shadowOf(search).getNextStartedActivity();
            assertEquals(HomePageActivityV2.class.getName(), next.getComponent().getClassName());
            assertEquals(star.getUid(), next.getIntExtra("uid", 0));
        } finally {
            server.stop();
        }
    }

    /** The global search of live rooms (search 75, type 3) lists the room whose title holds the keyword. */
    @Test
    public void globalSearchFindsLiveRoom() throws Exception {
        StubServer server = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        try {
            ChatUsers.login(ChatUsers.register("search-host", "Nora Host"));
            CreateVoiceRoomRespData[] room = new CreateVoiceRoomRespData[1];
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.putInt("decorId", 1);
            API.liveApi((code, resp) -> room[0] = (CreateVoiceRoomRespData) resp, (byte) -50, data);
            await(() -> room[0] != null);

            GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, new Intent()
                    .putExtra("search_type", 3).putExtra("keyword", "nora")).setup().get();
            ((EditText) search.findViewById(R.id.common_search_bar_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            BaseViewAdapter<?> adapter = (BaseViewAdapter<?>) ((RecyclerView) search.findViewById(R.id.search_result_list_rv)).getAdapter();
            await(2, adapter::getItemCount);
            assertEquals(13, adapter.getItem(1).getType());
            assertEquals(room[0].getRid(), ((SearchResultData) adapter.getItem(1).getData()).getRid());
        } finally {
            server.stop();
        }
    }
}
