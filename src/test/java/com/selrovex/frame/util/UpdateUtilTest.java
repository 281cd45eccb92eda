/*
 * Tests UpdateUtil.update(false), which loads the config from the Backend rule's server and
 * compares its Version with the app's 1.0.0. An older or equal version goes on to the listener's
 * doNext, and a newer one shows a dialog titled with that version. A second test checks that the
 * LoadConfigUrlUtil singleton answers each caller's own listener and treats a config without
 * MobileSiteUrl as a failure.
 */
package com.selrovex.frame.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.selrovex.frame.Backend;
import com.selrovex.frame.R;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.VersionInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {
    @Rule public Backend backend = new Backend();

    /** The app is 1.0.0: a server version compared part by part as numbers decides whether the update is offered. */
    @Test public void onlyANewerServerVersionOffersTheUpdate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhawkApplication.userInfoSave.putBoolean("noShowAgreement", true);
        String[] versions = {"1.0.0", "0.9.12", "1.0.0.1", "1.0.10"};
        String[] outcomes = {"next", "next", "最新版本：V1.0.0.1", "最新版本：V1.0.10"};
        for (int i = 0; i < versions.length; i++) {
            backend.enqueue(Backend.config("APISiteUrl", "http://api.realestate.example/",
                    "MobileSiteUrl", "http://m.realestate.example/", "Version", versions[i]));
            final String[] outcome = {null};
            UpdateUtil util = new UpdateUtil(activity);
            util.setUpdateListener(new UpdateUtil.UpdateListener() {
                @Override public void doNext() {
                    outcome[0] = "next";
                }

                @Override public void doBefore() {
                }

                @Override public void updateUI() {
                }
            });
            util.update(false);
            // The wait ends on either result: doNext setting outcome, or a showing dialog with a
            // title, whose text is taken only if doNext has not answered first.
            Backend.waitFor(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (outcome[0] == null && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_title) != null) {
                    outcome[0] = ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
                }
                return outcome[0] != null;
            });
            // The server version is the assertion message, so a failure names the round.
            assertEquals(versions[i], outcomes[i], outcome[0]);
            // Each round ends with hideDialog, so the next round's wait does not start with this
            // round's dialog still showing.
            CommonUtil.hideDialog();
        }
    }

    /**
     * The update's config load ends its check once; a later load from another screen answers that screen's own
     * listener, and a config naming no mobile site counts as failed.
     */
    @Test public void eachConfigLoadAnswersItsOwnCallerAndOneWithoutMobileSiteFails() throws Exception {
        WhawkApplication.userInfoSave.putBoolean("noShowAgreement", true);
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        backend.enqueue(Backend.config("APISiteUrl", "http://api.realestate.example/",
                "MobileSiteUrl", "http://m.realestate.example/", "Version", "1.0.0"));
        final int[] next = {0};
        UpdateUtil util = new UpdateUtil(splash);
        util.setUpdateListener(new UpdateUtil.UpdateListener() {
            @Override public void doNext() {
                next[0]++;
            }

            @Override public void doBefore() {
            }

            @Override public void updateUI() {
            }
        });
        util.update(false);
        // Waits until the update's own config load has called doNext once.
        Backend.waitFor(() -> next[0] > 0);

        Activity tabs = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        LoadConfigUrlUtil.OnLoadConfigUrlResultListener listener = new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override public void onFinish(VersionInfo version) {
                results.add(version.getAPISiteUrl());
            }

            @Override public void onTimeout() {
                results.add("timeout");
            }
        };
        backend.enqueue(Backend.config("APISiteUrl", "http://api2.realestate.example/",
                "MobileSiteUrl", "http://m2.realestate.example/"));
        // A second caller with its own Activity and listener; this answer carries both site URLs,
        // so it reaches onFinish.
        LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(tabs, listener);
        Backend.waitFor(() -> results.size() == 1);
        // This config has no MobileSiteUrl, so the same listener gets onTimeout.
        backend.enqueue(Backend.config("APISiteUrl", "http://api3.realestate.example/"));
        LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(tabs, listener);
        Backend.waitFor(() -> results.size() == 2);

        // next stays 1: the later loads reach only their own listener, never the update's doNext.
        assertEquals(1, next[0]);
        assertEquals("[http://api2.realestate.example/, timeout]", results.toString());
        // The stored addresses come from the second load, with the trailing "/" dropped. The
        // failed third load leaves the earlier address in place rather than the api3 one.
        assertEquals("http://api2.realestate.example", WhawkApplication.userInfoSave.serviceUrl);
        assertEquals("http://m2.realestate.example", WhawkApplication.userInfoSave.docViewUrl);
    }
}
