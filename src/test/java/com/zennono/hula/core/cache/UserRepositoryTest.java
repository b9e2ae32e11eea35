package com.zennono.hula.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UserRepositoryTest {

    @Test
    public void checkAnswersStoredUsersAndLocksMissingOnes() {
        UserRepository repository = Cache.getUserRepository();
        repository.put(new UserObject(JsonUtils.buildJson("uid", 7, "nickName", "Ann")));

        String[] name = new String[1];
        repository.check(user -> name[0] = user.getNickName(), 7);
        assertEquals("Ann", name[0]);

        // Stored users are answered at once; only a missing user is asked for, and its request
        // holds the lock until the reply.
        boolean[] called = new boolean[1];
        repository.checkList(success -> called[0] = success, Arrays.asList(7, 7));
        assertTrue(called[0]);
        repository.check(8);
        assertTrue(repository.isLocked(8));
        assertFalse(repository.isLocked(7));
    }
}
