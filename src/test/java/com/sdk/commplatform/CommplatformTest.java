package com.sdk.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elrotec.plugable.GamePluginService;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.PayResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommplatformTest {

    @Test
    public void initLoginAndPayReachTheHostAndComeBack() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Commplatform platform = Commplatform.getInstance();
        List<Integer> codes = new ArrayList<>();

        AppInfo appInfo = new AppInfo();
        appInfo.ctx = game;
        appInfo.appId = 1001;
        appInfo.appKey = "key";
        platform.Init(0, appInfo, (code, appId) -> codes.add(appId));
        platform.Login(game, codes::add);
        BuyInfo order = new BuyInfo();
        order.setSerial("order-1");
        order.setProductId("gold_100");
        order.setProductName("100 gold");
        order.setCount(2);
        platform.UniPay(order, game, codes::add);
        PayResultInfo[] result = new PayResultInfo[1];
        platform.SearchPayResultInfo("order-1", game, (code, info) -> result[0] = info);

        assertEquals(Arrays.asList(1001, GamePluginService.OK, GamePluginService.UNPAID), codes);
        assertTrue(platform.isLogined());
        assertEquals("guest1001", platform.getLoginUin());
        assertFalse(result[0].isSuccess);
        assertEquals("gold_100", result[0].goodsId);
        assertEquals(2, result[0].goodsCount);
    }
}
