/*
 * Robolectric tests of ad statistics reporting, run against BackendServer or a bare local HTTP
 * server. One test checks DefaultAdEventListener reports on the default channel and confirms that
 * channel code 02 posts nothing more. Another checks that AdLogStore keeps queued logs in the
 * log_file preferences until an upload is answered with status 1. The last checks that a log added
 * during an in-flight upload survives the clearing.
 */
package com.a.a.a.a.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendServer;

import com.adsdk.core.base.ads.AdsController;
import com.adsdk.core.base.ads.callback.impl.DefaultAdEventListener;
import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.adsdk.core.base.ads.dispatch.AdReporter;
import com.a.a.a.a.e.AdSlot.AdType;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdStatisticsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsController.setActivity(activity);
        AdDispatcher.getInstance().setActivity(activity);
        AdReporter.getInstance().setActivity(activity);
        // Clears the store singleton so each test builds it with its own activity.
        AdLogStore.instance = null;
    }

    /**
     * Counts every recorded request containing the text, repeats included, which the exact-count
     * asserts rely on.
     */
    private static long count(BackendServer backend, String text) {
        return backend.recorded().stream().filter(r -> r.contains(text)).count();
    }

    @Test
    public void adEventsArePostedOnTheDefaultChannelWithIntervalAveragesAndUploadedLogs() throws Exception {
        BackendServer backend = new BackendServer(null);
        try {
            DefaultAdEventListener listener = new DefaultAdEventListener();
            // Unity's show, reward and close are expected as show and completion reports; vungle's
            // show, click and close are expected as show, click and skip reports.
            listener.onShown(AdNetwork.unity, AdType.Video);
            listener.onReward(AdNetwork.unity, AdType.Video);
            listener.onClosed(AdNetwork.unity, AdType.Video);
            listener.onShown(AdNetwork.vungle, AdType.AD);
            listener.onClicked(AdNetwork.vungle, AdType.AD);
            listener.onClosed(AdNetwork.vungle, AdType.AD);

            assertNotNull(backend.await("\"type\":\"skip\",\"ad_type\":\"vungle\"", 3000));
            // The request must start with ConfigAbsent's default host 1, so this channel posts to
            // the default hosts.
            assertTrue(backend.await("/ad/show {\"type\":\"show\",\"ad_type\":\"unity\",\"ad_name\":\"Video\"", 3000)
                    .startsWith("ad.echo-host.example"));
            assertNotNull(backend.await("\"type\":\"completion\",\"ad_type\":\"unity\"", 3000));
            assertNotNull(backend.await("\"type\":\"click\",\"ad_type\":\"vungle\"", 3000));
            assertTrue(backend.await("/ad/playtime", 3000).contains("\"type\":\"show\",\"ad_type\":\"vungle\",\"ad_name\":\"AD\",\"average\":0"));
            assertNotNull(backend.await("/ad/log {\"data\":\"[{\\\"type\\\":\\\"show\\\"", 3000));
            // The pause lets late posts arrive before the exact counts: six events give five
            // /ad/show requests and one /ad/playtime request.
            Thread.sleep(300);
            assertEquals(1, count(backend, "/ad/playtime"));
            assertEquals(5, count(backend, "/ad/show"));

            // With channelCode 02, the two new events must post nothing, so both counts stay at 5
            // and 1 after 500 ms.
            AdsController.channelCode = "02";
            listener.onShown(AdNetwork.unity, AdType.Video);
            listener.onClicked(AdNetwork.unity, AdType.Video);
            Thread.sleep(500);
            assertEquals(5, count(backend, "/ad/show"));
            assertEquals(1, count(backend, "/ad/playtime"));
        } finally {
            // Reset even on failure, because channelCode is static and the 02 setting would
            // otherwise leak into later tests.
            AdsController.channelCode = "06";
            backend.stop();
        }
    }

    @Test
    public void queuedAdLogsAreClearedOnlyWhenTheBackendAnswersStatusOne() throws Exception {
        AdLogStore store = AdLogStore.getInstance(activity);
        // Uploads that addLog triggers against this server do not get status 1, so the show log
        // must stay queued.
        BackendServer refusing = new BackendServer(new File("src/test/resources/backend-refuse"));
        try {
            store.addLog(new AdLog("show", "unity", "Video"));
            Thread.sleep(1000);
        } finally {
            refusing.stop();
        }
        String queued = activity.getSharedPreferences("log_file", 0).getString("log_key", "");
        assertTrue(queued, queued.contains("\"type\":\"show\""));

        // The default x tells an emptied log_key apart from a removed one; the test expects the
        // value emptied.
        BackendServer backend = new BackendServer(null);
        try {
            store.uploadLogs();
            assertTrue(backend.await("/ad/log", 3000).contains("\\\"ad_type\\\":\\\"unity\\\""));
            Thread.sleep(300);
            assertEquals("", activity.getSharedPreferences("log_file", 0).getString("log_key", "x"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aLogAddedWhileTheUploadIsInFlightStaysQueued() throws Exception {
        AdLogStore store = AdLogStore.getInstance(activity);
        // A bare server on local port 80 lets the handler add a click log in the middle of the
        // upload request, before it answers status 1.
        HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        backend.createContext("/", exchange -> {
            store.addLog(new AdLog("click", "vungle", "AD"));
            byte[] answer = "{\"status\":1}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        backend.start();
        try {
            store.addLog(new AdLog("show", "unity", "Video"));
            Thread.sleep(1000);
        } finally {
            backend.stop(0);
        }
        // The show log from the answered upload is cleared, while the click log added during that
        // upload stays queued.
        String queued = activity.getSharedPreferences("log_file", 0).getString("log_key", "");
        assertFalse(queued, queued.contains("\"type\":\"show\""));
        assertTrue(queued, queued.contains("\"type\":\"click\""));
    }
}
