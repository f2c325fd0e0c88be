package com.soldaren.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.utils.CacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CacheDiskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void putOverAnEntryRemovesTheOldOneFirst() throws Exception {
        File dir = folder.newFolder();
        CacheDisk cache = new CacheDisk(dir.getPath(), 1, 1024 * 1024);
        cache.put("key", "first");
        cache.put("key", "second");
        assertEquals("second", cache.get("key"));
        cache.close();

        String journal = new String(Files.readAllBytes(new File(dir, "journal").toPath()), "UTF-8");
        assertTrue(journal.contains("REMOVE " + CacheUtils.generateCacheKey("key", false)));
    }
}
