package com.zennono.hula.lobby;

import static com.zennono.hula.lobby.LobbyTest.play;
import static com.zennono.hula.lobby.LobbyTest.texts;
import static com.zennono.hula.lobby.LobbyTest.views;
import static com.zennono.hula.message.ChatUsers.await;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.message.ChatUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A user's data of a game and the friend ranking of a game, from the rounds played on stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class GameRankingTest {

    private StubServer mServer;
    private EntryRespData mUserA;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mUserA = ChatUsers.register("rank-a");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A's data of a game counts the rounds (rooms) A played in it. */
    @Test
    public void gameDataCountsRounds() throws Exception {
        ChatUsers.login(mUserA);
        play(1, "room-1");
        play(1, "room-2");
        GameDataActivity data = Robolectric.buildActivity(GameDataActivity.class, new Intent()
                .putExtra("uid", mUserA.getUid()).putExtra("game_id", 1)).setup().get();
        View root = data.getWindow().getDecorView();
        await("[2]", () -> String.valueOf(texts(views(root, R.id.game_data_item_content_tv))));
    }

    /** The ranking of a game lists A's friend B, who played more, before A, with A's own row on top. */
    @Test
    public void friendRankingOrdersByRounds() throws Exception {
        EntryRespData userB = ChatUsers.register("lobby-b");
        mServer.makeFriends(mUserA.getUid(), userB.getUid());
        ChatUsers.login(userB);
        play(3, "room-1");
        play(3, "room-2");
        ChatUsers.login(mUserA);
        play(3, "room-1");
        GameFriendRankingActivity ranking = Robolectric.buildActivity(GameFriendRankingActivity.class,
                new Intent().putExtra("game_id", 3)).setup().get();
        View root = ranking.getWindow().getDecorView();
        await("[1, 2, 1]", () -> String.valueOf(texts(views(root, R.id.game_friend_ranking_score_view))));
    }
}
