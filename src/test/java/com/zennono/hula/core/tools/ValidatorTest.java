package com.zennono.hula.core.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void phoneCaptchaAndPasswordRules() {
        assertTrue(Validator.isMobile("5551234"));
        assertFalse(Validator.isMobile("555-1234"));
        assertFalse(Validator.isMobile("1234"));
        assertTrue(Validator.isCaptcha("123456"));
        assertFalse(Validator.isCaptcha("12a4"));
        assertFalse(Validator.isPassword("abc 123"));
        assertFalse(Validator.isPassword("abc12"));
        assertTrue(Validator.isLetter("zhang"));
        assertFalse(Validator.isLetter(null));
    }
}
