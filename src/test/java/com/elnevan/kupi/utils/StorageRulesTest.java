/*
 * Runs Preferences and ACache on Robolectric's application context. A saved UserInfo makes the
 * login state and user id readable until clearLoginInfo, and a list put through one ACache.get
 * result is read back through another until clear.
 */
package com.elnevan.kupi.utils;

import com.elnevan.kupi.bean.UserInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Stored login (Preferences) and the announcement cache (ACache).
 */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    @Test
    public void savedUserIsTheLoginUntilCleared() {
        assertFalse(Preferences.isLogin());
        // With nothing saved, the user id is "0", not null.
        assertEquals("0", Preferences.getUserId());

        UserInfo user = new Gson().fromJson("{\"id\":\"42\",\"token\":\"tk\",\"nickname\":\"Ann\"}", UserInfo.class);
        Preferences.saveUserInfo(user);
        // Stores an IM token so the test can show that clearLoginInfo empties it as well.
        Preferences.putString("user_rong_im_token", "rong");

        assertTrue(Preferences.isLogin());
        assertEquals("42", Preferences.getUserId());
        assertEquals("tk", Preferences.getUserInfo().getToken());

        Preferences.clearLoginInfo();

        assertFalse(Preferences.isLogin());
        assertNull(Preferences.getUserInfo());
        assertEquals("0", Preferences.getUserId());
        assertEquals("", Preferences.getRongToken());
    }

    @Test
    public void cachedListIsReadBackByANewCacheUntilCleared() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        // Written through one ACache.get result and read through another, so the value has to come
        // from the cache's storage.
        ACache.get(RuntimeEnvironment.getApplication()).put("key", list);

        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        assertEquals(list, cache.getAsObject("key"));
        // A key never written reads back as null.
        assertNull(cache.getAsObject("other"));

        cache.clear();

        // After clear, a fresh get also finds nothing under the key.
        assertNull(ACache.get(RuntimeEnvironment.getApplication()).getAsObject("key"));
    }
}
