/*
 * Checks what the application keeps between starts: UserInfoSave fields written by save and read
 * back by a fresh instance, account objects put into Hawk and read by loadLocalData, and
 * UserInfo's equality and change tracking. The tests work on the static application and
 * userInfoSave objects directly.
 */
package com.selrovex.frame.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.savadata.Hawk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings and the account data the application keeps between starts. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Test public void settingsSurviveSaveAndLoad() {
        UserInfoSave saved = WhawkApplication.userInfoSave;
        saved.serviceUrl = "http://api.realestate.example";
        saved.isLogin = true;
        saved.timeOut = 45;
        saved.user.setPhone("13800000000");
        saved.save();
        saved.putBoolean("isGranted", true);

        // A new instance loaded from the same context shows that the values came from storage, not
        // from the shared object.
        UserInfoSave loaded = new UserInfoSave(WhawkApplication.application);
        loaded.load();
        assertEquals("http://api.realestate.example", loaded.serviceUrl);
        assertTrue(loaded.isLogin);
        assertEquals(45, loaded.timeOut);
        assertEquals("13800000000", loaded.user.getPhone());
        // Never assigned in this test, yet load yields 101.
        assertEquals("101", loaded.loutTemplateCode);
        assertTrue(loaded.getBoolean("isGranted"));
        assertFalse(loaded.getBoolean("noShowAgreement"));
    }

    @Test public void accountDataGoesThroughHawk() {
        WhawkApplication app = WhawkApplication.application;
        UserInfo user = new UserInfo();
        user.setUserID("u1");
        List<UserInfo> history = new ArrayList<>();
        history.add(user);
        Map<String, Object> print = new HashMap<>();
        print.put("name", "finger 1");
        List<Map<String, Object>> prints = new ArrayList<>();
        prints.add(print);
        Hawk.put("lastLoginUser", user);
        Hawk.put("historyLoginUsers", history);
        Hawk.put("fingerprints", prints);

        // Values put before initHawk can still be read after it.
        app.initHawk();
        app.loadLocalData();
        assertEquals("u1", app.lastLoginUser.getUserID());
        assertEquals("u1", app.historyLoginUsers.get(0).getUserID());
        assertEquals("finger 1", app.fingerprints.get(0).get("name"));
        // Nothing was stored for the company, yet lastCompanyInfo is an object with an empty ID,
        // not null.
        assertEquals("", app.lastCompanyInfo.getCompanyID());

        Hawk.delete("historyLoginUsers");
        // Deleting one key leaves that list empty while the separately stored last user still
        // loads.
        app.loadLocalData();
        assertTrue(app.historyLoginUsers.isEmpty());
        assertEquals("u1", app.lastLoginUser.getUserID());

        Hawk.clear();
        app.loadLocalData();
        // After clear, lastLoginUser is still an object, now with an empty ID.
        assertEquals("", app.lastLoginUser.getUserID());
    }

    /** Users with the same ID are one entry in a hashed set; a tracked fingerprint-login change is listed among the updated columns. */
    @Test public void userIdentityAndTrackedChanges() {
        UserInfo first = new UserInfo();
        first.setUserID("u1");
        UserInfo again = new UserInfo();
        again.setUserID("u1");
        again.setPhone("13800000000");
        Set<UserInfo> users = new HashSet<>();
        users.add(first);
        users.add(again);
        // The two users differ in phone but share an ID, and the set keeps only one, so equals and
        // hashCode ignore the phone.
        assertEquals(1, users.size());

        // Clearing first leaves the fingerprint change as the only listed column.
        first.clearUpdateColumns();
        first.setIsFingerprintLogin(1);
        assertEquals("[IsFingerprintLogin]", first.getUpdateColumns().toString());
    }
}
