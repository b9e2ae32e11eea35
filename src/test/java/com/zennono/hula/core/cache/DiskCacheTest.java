package com.zennono.hula.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskCacheTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void storesTextAndKeepsTheNewestEntryWhenFull() throws Exception {
        DiskCache cache = DiskCache.open(mFolder.newFolder("disk"), 10);
        cache.put("user1", "héllo");
        assertEquals("héllo", cache.getString("user1"));
        cache.delete("user1");
        assertFalse(cache.contains("user1"));
        assertNull(cache.getString("user1"));

        cache.put("a", "12345");
        cache.put("b", "12345");
        cache.put("c", "12345");
        // 15 bytes do not fit into 10: one older entry goes, the new one stays.
        assertTrue(cache.contains("c"));
        assertTrue(cache.contains("a") ^ cache.contains("b"));
    }
}
