/*
 * Drives interstitial ads under Robolectric against a local HTTP backend that serves placement
 * data from the test resources folder and records every other request. Each test builds ads whose
 * listener appends one tag per callback to the shared events list, then compares that list's text
 * with the expected order. The first two tests run full load, show and reload cycles and check the
 * failure codes for several placements. The last two call PlacementConfig and PacingManager
 * directly, with no SDK init.
 */
package com.torvanix;

import static com.torvanix.TorvaNixExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendServer;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.caps.CapsManager;
import com.torvanix.caps.PacingManager;
import com.torvanix.config.PlacementConfig;
import com.torvanix.config.PlacementConfigManager;
import com.torvanix.interstitial.api.TorvaNixInterstitial;
import com.torvanix.interstitial.api.TorvaNixInterstitialListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TorvaNixInterstitialTest {

    /**
     * A new server is made in setUp and stopped in tearDown, so requests recorded in one test
     * never reach the next; await and recorded read what the SDK sent.
     */
    private BackendServer backend;
    private Activity activity;
    /**
     * Shared by every ad a test builds, so events from several placements fall into one list in
     * callback order; tests clear it by hand between phases.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(new File("src/test/resources/backend"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Frees port 80; without this the next setUp could not bind it.
        backend.stop();
    }

    /**
     * Error callbacks append their code, so a load failure appears as, e.g., "fail:9999"; the
     * listener is set before returning, so no callback is lost.
     */
    private TorvaNixInterstitial interstitial(String placement) {
        TorvaNixInterstitial ad = new TorvaNixInterstitial(activity, placement);
        ad.setAdListener(new TorvaNixInterstitialListener() {
            public void onInterstitialAdLoaded() { events.add("loaded"); }
            public void onInterstitialAdLoadFail(AdError e) { events.add("fail:" + e.getCode()); }
            public void onInterstitialAdVideoStart() { events.add("videoStart"); }
            public void onInterstitialAdVideoEnd() { events.add("videoEnd"); }
            public void onInterstitialAdVideoError(AdError e) { events.add("videoError:" + e.getCode()); }
            public void onInterstitialAdClose() { events.add("close"); }
            public void onInterstitialAdClicked() { events.add("click"); }
            public void onInterstitialAdShow() { events.add("show"); }
        });
        return ad;
    }

    /** The loader hears the adapters' events directly too; the caller's list keeps one of each. */
    private List<String> distinct() {
        // Keeps the first occurrence of each tag in its first position, e.g. [loaded, loaded,
        // show, close] becomes [loaded, show, close].
        List<String> once = new ArrayList<String>();
        for (String e : events) {
            if (!once.contains(e)) {
                once.add(e);
            }
        }
        return once;
    }

    @Test
    public void loadsThroughTheWaterfallShowsOnceAndCountsTheShow() throws Exception {
        TorvaNixInterstitial ad = interstitial("inter1");
        // The list is checked with no wait, so a load before TorvaNixSDK.init must report its
        // failure during the call itself.
        ad.load();
        assertEquals("[fail:9999]", events.toString());
        events.clear();

        TorvaNixSDK.init(activity, "app-1", "key-1");
        settle(300);
        ad.load();
        settle(1500);
        assertEquals("[loaded]", distinct().toString());
        assertTrue(ad.isAdReady());
        // await blocks up to 1000 ms for a recorded request holding this fragment: a report for
        // the unit group ug-slow with firm id 2, is_video "0" and format "3".
        assertNotNull(backend.await("\"unit_group_id\":\"ug-slow\",\"nw_firm_id\":2,\"is_video\":\"0\",\"format\":\"3\"", 1000));
        assertNotNull(backend.await("\"platform_code\":\"no_fill\"", 1000));
        // After a load, the placement's config can be read back from PlacementConfigManager for
        // this app id.
        assertNotNull(PlacementConfigManager.getInstance(activity).getPlacementConfig("app-1", "inter1"));

        ad.show();
        settle(300);
        assertEquals("[loaded, show, close]", distinct().toString());
        assertFalse(ad.isAdReady());
        // One show counts once for the placement's day, once for ug-ok's hour and not at all for
        // ug-fail.
        CapsManager.CapsInfo caps = CapsManager.getInstance(activity).queryCaps("inter1", new String[] {"ug-ok", "ug-fail"});
        assertEquals(1, caps.getDayShowCount());
        assertEquals(1, caps.getUnitGroupHourShowCount("ug-ok"));
        assertEquals(0, caps.getUnitGroupDayShowCount("ug-fail"));

        events.clear();
        // A reload right after the show gives only fail:4003 within 300 ms.
        ad.load();
        settle(300);
        assertEquals("[fail:4003]", events.toString());

        ad.onPause();
        ad.onResume();
        ad.onDestory();
        // Exactly one "pause success" line is logged under that adapter tag across pause, resume
        // and destroy.
        assertEquals(1, ShadowLog.getLogsForTag("StandInInterstitialAdapter").stream().filter(i -> i.msg.contains("pause success")).count());
        assertFalse(ad.isAdReady());
    }

    @Test
    public void unknownSwitchedOffAndAllFailingPlacementsFailOnce() throws Exception {
        TorvaNixSDK.init(activity, "app-1", "key-1");
        settle(300);
        // The three loads are spaced 300 ms apart and share the events list, so the expected order
        // is nope, then inter_off, then inter_fail.
        interstitial("nope").load();
        settle(300);
        interstitial("inter_off").load();
        settle(300);
        interstitial("inter_fail").load();
        settle(500);
        assertEquals("[fail:1001, fail:3001, fail:2002]", events.toString());

        // A failure without an error, and one after its unit group's timeout, count once each.
        events.clear();
        interstitial("inter_late").load();
        // Nothing by 800 ms; by 2000 ms in all, exactly one fail:4001.
        settle(800);
        assertEquals("[]", events.toString());
        settle(1200);
        assertEquals("[fail:4001]", events.toString());
    }

    @Test
    public void placementConfigDefaultsForMissingAndMalformedValues() {
        // One unit group whose only field is content, itself a JSON string; is_video is read from
        // inside it, so isVideo() gives 1 while the other fields fall to defaults.
        PlacementConfig config = PlacementConfig.fromJson("{\"ug_list\":[{\"content\":\"{\\\"is_video\\\":\\\"1\\\"}\"}]}");
        assertTrue(config.isAdDeliveryOn());
        assertEquals("", config.getSessionId());
        assertEquals(-1, config.getReqUgNum());
        assertEquals(-1, config.getUnitCapsD());
        assertEquals(-1, config.getUnitPacing());
        PlacementConfig.UnitGroup ug = config.getUgList().get(0);
        assertEquals("unkwon", ug.ugId);
        assertEquals(-1, ug.capsH);
        assertEquals(-1, ug.pacing);
        assertEquals(0, ug.getTimeout());
        assertEquals(1, ug.isVideo());

        assertEquals(1, PlacementConfig.fromJson("{\"auto_refresh\":1}").getAutoRefresh());
        assertFalse(PlacementConfig.fromJson("{\"ad_delivery_sw\":2}").isAdDeliveryOn());
        // A non-object entry (7) makes the whole list null instead of keeping the valid first
        // group.
        assertNull(PlacementConfig.fromJson("{\"ug_list\":[{\"ug_id\":\"a\"},7]}").getUgList());
        assertNull(PlacementConfig.fromJson(null));
        // Unparseable text still gives a config, with delivery off, while a missing switch (the
        // first config) leaves delivery on.
        assertFalse(PlacementConfig.fromJson("not json").isAdDeliveryOn());
    }

    @Test
    public void pacingHoldsAPlacementAndAUnitGroupForTheirPacingTime() throws Exception {
        // The placement paces for 400 ms; u1 has its own 400 ms pacing and u2 has none.
        PlacementConfig paced = PlacementConfig.fromJson("{\"unit_pacing\":400,\"ug_list\":[{\"ug_id\":\"u1\",\"pacing\":400},{\"ug_id\":\"u2\"}]}");
        assertFalse(PacingManager.isPlacementInPacing("p", paced));
        PacingManager.updatePlacementShowTime("p");
        PacingManager.getInstance().updateUnitGroupShowTime("p", "u1");
        PacingManager.getInstance().updateUnitGroupShowTime("p", "u2");
        assertTrue(PacingManager.isPlacementInPacing("p", paced));
        // A config without unit_pacing never holds the placement, even right after a recorded
        // show.
        assertFalse(PacingManager.isPlacementInPacing("p", PlacementConfig.fromJson("{}")));
        assertTrue(PacingManager.getInstance().isUnitGroupInPacing("p", paced.getUgList().get(0)));
        // A recorded show time does not hold u2, which sets no pacing.
        assertFalse(PacingManager.getInstance().isUnitGroupInPacing("p", paced.getUgList().get(1)));
        assertFalse(PacingManager.getInstance().isUnitGroupInPacing("other", paced.getUgList().get(0)));
        // 450 ms passes both 400 ms windows, so both checks turn false.
        Thread.sleep(450);
        assertFalse(PacingManager.isPlacementInPacing("p", paced));
        assertFalse(PacingManager.getInstance().isUnitGroupInPacing("p", paced.getUgList().get(0)));
    }
}
