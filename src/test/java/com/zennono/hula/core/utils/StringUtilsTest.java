package com.zennono.hula.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StringUtilsTest {

    @Test
    public void contactSortingPutsHashAndNullLettersLast() {
        List<String> letters = new ArrayList<>(Arrays.asList("#", "B", "A"));
        Collections.sort(letters, (l, r) -> StringUtils.compareValue(l, r, "#"));
        assertEquals(Arrays.asList("A", "B", "#"), letters);
        assertTrue(StringUtils.compareNull(null, "A") > 0);
        // Pinyin search: index of the word that starts with the key
        assertEquals(1, StringUtils.startsWith(new String[]{"ZHANG", "SAN"}, "S"));
        assertEquals(-1, StringUtils.startsWith(null, "S"));
    }

    @Test
    public void jsonHelpersGiveNullForBadTextAndSkipNullValues() {
        assertNull(JsonUtils.toJsonObj("{bad"));
        assertEquals(0, JsonUtils.parseJsonObj("{bad").length());
        assertEquals("{\"uid\":7}", JsonUtils.buildJson("uid", 7, "name", null).toString());
        assertEquals(5, JsonUtils.getInt("{\"code\":\"5\"}", "code"));
        assertEquals("12.3K", NumUtils.getNumber(12345));
    }
}
