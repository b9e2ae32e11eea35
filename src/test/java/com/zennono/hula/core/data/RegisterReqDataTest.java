package com.zennono.hula.core.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterReqDataTest {

    @Test
    public void savedParamsRestoreTheRegistrationWithItsAuthType() {
        RegisterReqData data = new RegisterReqData();
        data.setAuthType(1);
        data.setCountryCode("+1");
        data.setMobile("5551234");
        data.setSex(2);
        data.setAvatar(null);

        RegisterReqData restored = new RegisterReqData(data.getParams());
        assertEquals(1, restored.getAuthType());
        assertEquals("+15551234", restored.getCountryCode() + restored.getMobile());
        assertEquals(2, restored.getSex());
        assertEquals(null, restored.getAvatar());
        assertEquals(0, new RegisterReqData("").getAuthType());
    }
}
