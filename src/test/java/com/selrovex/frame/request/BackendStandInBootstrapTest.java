/*
 * Runs one JsonRequest with no serviceUrl stored, routing plain HTTP through the local Server with
 * the standard proxy properties. It then checks the site addresses and company ID kept from the
 * config, the two PV rows of the SendSmsPwd answer, the code the Server recorded as texted, and
 * that a session id was stored.
 */
package com.selrovex.frame.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.Backend;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.stub.server.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackendStandInBootstrapTest {
    private Server server;

    @Before public void start() throws Exception {
        server = Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The session id is cleared so that the final assertNotNull can only pass on a cookie set
        // during this test.
        MyCookieStore.jsessionid = null;
    }

    /**
     * The proxy properties are cleared before the Server stops, so later tests in the same JVM do
     * not route to a closed port.
     */
    @After public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** With no serviceUrl, the first call fetches the stand-in's config, keeps its sites, then has the SMS code texted. */
    @Test public void firstCallLoadsConfigThenSendsSmsCode() throws Exception {
        WhawkApplication.userInfoSave.serviceUrl = "";
        List<List<Map<String, Object>>> results = new ArrayList<>();
        new JsonRequest(WhawkApplication.application, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override public void onSuccess(List<Map<String, Object>> rows) {
                results.add(rows);
            }

            @Override public void onTimeout() {
            }
        }).requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.SendSmsPwd", "phone", "13800000000", "refPwd", "", "key", 4,
                "note", "", "waitSeconds", 0);
        // onTimeout is empty, so a failed call shows up only as results staying empty.
        Backend.waitFor(() -> !results.isEmpty());

        assertEquals("http://realestate.example/API", WhawkApplication.userInfoSave.serviceUrl);
        assertEquals("http://realestate.example/WeChat", WhawkApplication.userInfoSave.docViewUrl);
        assertEquals("1001", WhawkApplication.userInfoSave.currentCompanyID);
        List<Map<String, Object>> rows = results.get(0);
        // Each PV holds JSON text: the first row parses to Boolean true and the second to an empty
        // JSON string.
        assertTrue(GsonUtil.jsonToObject(StringUtil.toString(rows.get(0).get("PV")), new TypeToken<Boolean>() {}));
        assertEquals("", GsonUtil.jsonToObject(StringUtil.toString(rows.get(1).get("PV")), new TypeToken<String>() {}));
        // The Server keeps the codes texted to each phone, and the first one must be exactly six
        // digits.
        assertTrue(server.sms("13800000000").get(0).matches("\\d{6}"));
        assertNotNull(MyCookieStore.jsessionid);
    }
}
