/*
 * A JUnit rule. before starts the mock server on a free loopback port, points the JVM HTTP proxy
 * at it and nulls two app statics so no earlier test's values carry over; after removes the proxy
 * settings and stops the server. The static helpers build the nested JSON shape the app's
 * endpoints answer with, decode a recorded request, and wait on async work by pumping the
 * Robolectric main looper.
 */
package com.selrovex.frame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrovex.frame.request.MyCookieStore;
import com.selrovex.frame.util.LoadConfigUrlUtil;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.rules.ExternalResource;

/** A MockWebServer on 127.0.0.1 that the app's own URLs reach through the JVM proxy setting. */
public class Backend extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    private static final Gson gson = new Gson();

    @Override protected void before() throws Throwable {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        MyCookieStore.jsessionid = null;
        LoadConfigUrlUtil.util = null;
    }

    @Override protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** The server's JSON answer whose rows carry these PV texts. */
    public static String answer(String... pvs) {
        // Each PV becomes a row with empty PN and PT. The rows are serialised to a string and
        // placed as V of the single R element, so V holds JSON text, not an array.
        List<Map<String, String>> rows = new ArrayList<>();
        for (String pv : pvs) {
            Map<String, String> row = new HashMap<>();
            row.put("PN", "");
            row.put("PT", "");
            row.put("PV", pv);
            rows.add(row);
        }
        return gson.toJson(Collections.singletonMap("R",
                Collections.singletonList(Collections.singletonMap("V", gson.toJson(rows)))));
    }

    /** A config answer (GetLatestAPPVersionInfo) with these VersionInfo fields. */
    public static String config(Object... keyValues) {
        Map<String, Object> version = new HashMap<>();
        // Arguments alternate key, value. An odd count throws on the last key, and a non-String
        // key fails the cast.
        for (int i = 0; i < keyValues.length; i += 2) {
            version.put((String) keyValues[i], keyValues[i + 1]);
        }
        return answer(gson.toJson(version));
    }

    public void enqueue(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /** The request's body and its QD payload decoded. */
    public static JsonObject[] bodyAndPayload(RecordedRequest request) {
        // readUtf8 consumes the recorded body, so a second call on the same request reads nothing.
        JsonObject body = gson.fromJson(request.getBody().readUtf8(), JsonObject.class);
        String payload = new String(Base64.getDecoder().decode(body.get("QD").getAsString()), StandardCharsets.UTF_8);
        return new JsonObject[] {body, gson.fromJson(payload, JsonObject.class)};
    }

    /** Runs the main looper until done holds (up to 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Sleeping lets network threads progress while idle runs what they posted to the main
        // looper. After 500 rounds of 20 ms it returns without failing, leaving the check to the
        // caller.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
