package com.zennono.hula.search;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.result.SearchUserResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SearchActivityTest {

    /** Typing a name finds the friend by nick and the chat whose text holds it, above the tail rows. */
    @Test
    public void keywordFindsFriendAndChatRecord() {
        AppData.onLogin(42, "s42", new Account(), new UserObject(JsonUtils.buildJson("uid", 42, "nickName", "Me")));
        Cache.getUserRepository().put(new UserObject(JsonUtils.buildJson("uid", 7, "nickName", "Bobby")));
        FriendDBManager.getInstance().insertOrReplace(42, 7, "");
        IMMessageDBManager.getInstance().insert(42, new IMMessage(JsonUtils.buildJson("chatId", "7", "fromType", 1,
                "from", 7, "toType", 1, "to", "42", "contentType", 1, "content", "ask bob later", "time", 1000L,
                "moid", "m1", "msgType", 1)));

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.common_search_bar_et)).setText("bob");
        BaseViewAdapter<?> adapter = (BaseViewAdapter<?>) ((RecyclerView) activity.findViewById(R.id.search_result_list_rv)).getAdapter();

        assertEquals(7, ((SearchUserResult) adapter.getItem(1).getData()).getUid());
        SearchRecordResult record = (SearchRecordResult) adapter.getItem(4).getData();
        assertEquals("m1", record.getMoId());
        assertEquals(1, record.getCount());
        assertEquals(7, adapter.getItem(6).getType());
    }
}
