package com.zennono.hula.core.db;

import static org.junit.Assert.assertEquals;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AccountDBManagerTest {

    @Test
    public void loginKeepsTheThreeNewestAccountsWithOnlyTheLastLoggedIn() {
        long now = System.currentTimeMillis();
        for (int id = 101; id <= 104; id++) {
            Account account = new Account();
            account.setSid("sid" + id);
            account.setLoginState(Account.STATE_LOGIN);
            account.setLoginTime(now + id);
            AppData.onLogin(id, "sid" + id, account, null);
        }

        AccountDBManager manager = AccountDBManager.getInstance();
        List<Account> list = manager.getAccountList();
        assertEquals(3, list.size());
        assertEquals(104, list.get(0).getUid());
        assertEquals(102, list.get(2).getUid());
        assertEquals("sid104", manager.getAccountInfo().getSid());
        assertEquals(0, list.get(1).getLoginState());
    }
}
