/*
 * Drives JsonRequest and SimpleRequest against the MockWebServer held by the Backend rule and
 * records what their callbacks receive in the fields. Tests queue answers first, start a call,
 * wait with Backend.waitFor until a callback or dialog appears, then read the recorded requests.
 * They cover loading the config before the first call, refusing a config without an API site,
 * error answers, clearing the session cookie, GET for an empty parameter, and Regexer's handling
 * of unmatched groups.
 */
package com.selrovex.frame.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;


import com.google.gson.JsonObject;
import com.selrovex.frame.Backend;
import com.selrovex.frame.R;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.PopDialogByFrameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {
    @Rule public Backend backend = new Backend();

    private final List<List<Map<String, Object>>> results = new ArrayList<>();
    private int timeouts;
    /**
     * Starts true and is ANDed in every onSuccess, so a single callback off the main looper leaves
     * it false for the rest of the test.
     */
    private boolean onMainLooper = true;

    private JsonRequest request() {
        return new JsonRequest(WhawkApplication.application, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override public void onSuccess(List<Map<String, Object>> rows) {
                onMainLooper &= Looper.myLooper() == Looper.getMainLooper();
                results.add(rows);
            }

            @Override public void onTimeout() {
                timeouts++;
            }
        });
    }

    /** With no server address yet, a call first loads the config, then goes to the API site it names. */
    @Test public void callLoadsConfigThenSendsToApiSite() throws Exception {
        backend.server.enqueue(new MockResponse().addHeader("Set-Cookie", "JSESSIONID=s1; Path=/").setBody(Backend.config(
                "APISiteUrl", "http://api.realestate.example/", "MobileSiteUrl", "http://m.realestate.example/",
                "CompanyInfoList", List.of(Map.of("CompanyID", "c1", "SiteCode", "410800")))));
        // Answers the SendSmsPwd call itself: its PV values come back in rows as the raw texts
        // "true" and "\"sent\"".
        backend.enqueue(Backend.answer("true", "\"sent\""));

        request().requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.SendSmsPwd", "phone", "13800000000", "key", 4);
        Backend.waitFor(() -> !results.isEmpty());

        assertEquals("true", results.get(0).get(0).get("PV"));
        assertEquals("\"sent\"", results.get(0).get(1).get("PV"));
        assertTrue(onMainLooper);
        assertEquals("http://api.realestate.example", WhawkApplication.userInfoSave.serviceUrl);
        assertEquals("http://m.realestate.example", WhawkApplication.userInfoSave.docViewUrl);
        assertEquals("c1", WhawkApplication.userInfoSave.currentCompanyID);
        assertEquals("410800", WhawkApplication.userInfoSave.currentSiteCode);

        // takeRequest returns requests in arrival order, so the first is the config fetch made
        // before any serviceUrl exists, naming GetLatestAPPVersionInfo.
        RecordedRequest config = backend.server.takeRequest();
        assertEquals("POST http://realestate.example/API/API/JavaService/JavaSendData/ HTTP/1.1", config.getRequestLine());
        assertEquals("OnLineServiceMS_BLL.APPAPIBLL.GetLatestAPPVersionInfo",
                Backend.bodyAndPayload(config)[1].getAsJsonArray("AM").get(0).getAsJsonObject().get("M").getAsString());

        RecordedRequest call = backend.server.takeRequest();
        assertEquals("POST http://api.realestate.example/API/JavaService/JavaSendData/ HTTP/1.1", call.getRequestLine());
        assertEquals("JSESSIONID=s1", call.getHeader("Cookie"));
        JsonObject[] sent = Backend.bodyAndPayload(call);
        // sent[0] carries the RT and JM flags. sent[1].AM[0] holds the method name M and the P
        // list of PN/PV pairs in varargs order, so key's 4 is the second pair, sent as "4".
        assertEquals("1", sent[0].get("RT").getAsString());
        assertTrue(sent[0].get("JM").getAsBoolean());
        JsonObject am = sent[1].getAsJsonArray("AM").get(0).getAsJsonObject();
        assertEquals("OnLineServiceMS_BLL.APPAPIBLL.SendSmsPwd", am.get("M").getAsString());
        JsonObject phone = am.getAsJsonArray("P").get(0).getAsJsonObject();
        assertEquals("phone", phone.get("PN").getAsString());
        assertEquals("13800000000", phone.get("PV").getAsString());
        assertEquals("4", am.getAsJsonArray("P").get(1).getAsJsonObject().get("PV").getAsString());
    }

    /** A config without an API site is refused: "温馨提示" / "系统错误" shows, the call is not sent and ends in onTimeout. */
    @Test public void configWithoutApiSiteIsRefused() throws Exception {
        // Only MobileSiteUrl is given, and APISiteUrl is missing.
        backend.enqueue(Backend.config("MobileSiteUrl", "http://m.realestate.example/"));

        request().requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.Login", "phone", "13800000000");
        // The dialog held before the call is kept, so the wait ends only once PopDialogByFrameUtil
        // holds a different one, the error dialog.
        Dialog dialog = PopDialogByFrameUtil.getInstance().getDialog();
        Backend.waitFor(() -> PopDialogByFrameUtil.getInstance().getDialog() != dialog);

        Dialog error = PopDialogByFrameUtil.getInstance().getDialog();
        assertTrue(error.isShowing());
        assertEquals("系统错误", ((android.widget.TextView) error.findViewById(R.id.dialog_content)).getText().toString());
        android.widget.TextView title = (android.widget.TextView) error.findViewById(R.id.dialog_title);
        // A hidden title yields "(hidden)", so the failure message shows that the title was hidden
        // rather than a wrong text.
        assertEquals("温馨提示", title.getVisibility() == android.view.View.VISIBLE ? title.getText().toString() : "(hidden)");
        // The timeout count is checked only after the dialog is closed with its submit button.
        error.findViewById(R.id.submit).performClick();
        assertEquals(1, timeouts);
        assertNull(WhawkApplication.userInfoSave.serviceUrl);
        // Only the config request reached the server; the Login call was never sent.
        assertEquals(1, backend.server.getRequestCount());
    }

    /** An "N" answer and a body that is not JSON both end the call in onTimeout. */
    @Test public void errorAnswersEndInTimeout() throws Exception {
        // A serviceUrl is already set, so no config load runs and each queued answer serves
        // exactly one call.
        WhawkApplication.userInfoSave.serviceUrl = "http://api.realestate.example";
        backend.enqueue("{\"N\":\"error\"}");
        backend.enqueue("<html>502</html>");

        // Each wait ends before the next call starts, so the "N" answer pairs with the first call
        // and the HTML body with the second.
        request().requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.Login");
        Backend.waitFor(() -> timeouts == 1);
        request().requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.Login");
        Backend.waitFor(() -> timeouts == 2);

        assertEquals(2, timeouts);
        assertTrue(results.isEmpty());
    }

    private final List<String> simpleResults = new ArrayList<>();

    private SimpleRequest simpleRequest() {
        return new SimpleRequest(WhawkApplication.application, new BaseRequest.CallBack<String>() {
            @Override public void onSuccess(String result) {
                simpleResults.add(result);
            }

            @Override public void onError(int code, Object error) {
                simpleResults.add("error " + code);
            }

            @Override public void onTimeout() {
                simpleResults.add("timeout");
            }
        });
    }

    /** A Set-Cookie that clears the session id with an empty value: the answer still arrives and no session is sent after. */
    @Test public void emptySessionCookieClearsSession() throws Exception {
        WhawkApplication.userInfoSave.serviceUrl = "http://api.realestate.example";
        MyCookieStore.jsessionid = "s1";
        backend.server.enqueue(new MockResponse().addHeader("Set-Cookie", "JSESSIONID=; Path=/")
                .setBody(Backend.answer("true")));
        backend.enqueue(Backend.answer("true"));

        request().requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.Logout");
        // Waiting on results plus timeouts ends on either outcome, so a timeout fails at the
        // assertion instead of the wait.
        Backend.waitFor(() -> results.size() + timeouts == 1);
        assertEquals(1, results.size());
        request().requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.Login");
        Backend.waitFor(() -> results.size() + timeouts == 2);
        assertEquals(2, results.size());
        // Discards the Logout request, so the next takeRequest is the Login sent after the cookie
        // was cleared.
        backend.server.takeRequest();
        assertNull(backend.server.takeRequest().getHeader("Cookie"));

        // SimpleRequest is checked apart from JsonRequest: after the empty Set-Cookie the stored
        // id must be "" rather than null.
        MyCookieStore.jsessionid = "s2";
        backend.server.enqueue(new MockResponse().addHeader("Set-Cookie", "JSESSIONID=; Path=/")
                .setBody("{\"status\":1,\"result\":\"ok\"}"));
        // The body's "result" value "ok" is what onSuccess receives.
        simpleRequest().requestNoLoad("http://api.realestate.example/logout", "phone", "13800000000");
        Backend.waitFor(() -> !simpleResults.isEmpty());
        assertEquals("[ok]", simpleResults.toString());
        assertEquals("", MyCookieStore.jsessionid);
    }

    /** A request whose only parameter is an empty string goes out as a plain GET and its answer arrives. */
    @Test public void onlyEmptyParamSendsGet() throws Exception {
        backend.enqueue("{\"status\":1,\"result\":\"ok\"}");

        // SimpleRequest takes a full URL, so no serviceUrl is needed. Its one parameter, keyword,
        // is empty, and the request goes out as GET rather than POST.
        simpleRequest().requestNoLoad("http://api.realestate.example/notice", "keyword", "");
        Backend.waitFor(() -> !simpleResults.isEmpty());

        assertEquals("[ok]", simpleResults.toString());
        assertEquals("GET", backend.server.takeRequest().getMethod());
    }

    /** An optional group that one match leaves out gives "" there, and the other matches are kept. */
    @Test public void unmatchedOptionalGroupKeepsOtherMatches() {
        // The pattern matches "a1", "b" and "c3". Group 2 gives "1", "" for the match where (\d)?
        // did not take part, and "3".
        assertArrayEquals(new String[] {"1", "", "3"}, Regexer.regexAllNumberGroup("a1 b c3", "([a-z])(\\d)?", 2));
        // singleGroups returns the groups of the first match, "b": group 1 is "b" and the
        // unmatched group 2 is "".
        assertArrayEquals(new String[] {"b", ""}, Regexer.singleGroups("b c3", "([a-z])(\\d)?"));
    }
}
