/*
 * Drives rewarded video through RewardVideoLoader under Robolectric against a local HTTP backend
 * that serves placement data and records every other request. setUp starts the backend and inits
 * the SDK before each test, so every loader is built after init. One listener appends a tag for
 * each callback to a shared list that the tests compare as text, and agentEvent pulls each unit
 * group's report from the recorded requests. The tests cover a load after a timeout and a failure,
 * play, caps and lifecycle calls, and loads that end in a single failure.
 */
package com.torvanix;

import static com.torvanix.TorvaNixExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendServer;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.caps.CapsManager;
import com.torvanix.rewardvideo.ads.RewardVideoLoader;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;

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
public class TorvaNixRewardVideoTest {

    private BackendServer backend;
    private Activity activity;
    private final List<String> events = new ArrayList<String>();
    /**
     * One instance serves every loader, so events from several loaders interleave in one list; the
     * close tag carries the completion flag, e.g. "closed:true".
     */
    private final TorvaNixRewardVideoListener listener = new TorvaNixRewardVideoListener() {
        public void onRewardedVideoAdLoaded() { events.add("loaded"); }
        public void onRewardedVideoAdFailed(AdError e) { events.add("fail:" + e.getCode()); }
        public void onRewardedVideoAdPlayStart() { events.add("start"); }
        public void onRewardedVideoAdPlayEnd() { events.add("end"); }
        public void onRewardedVideoAdPlayFailed(AdError e) { events.add("playFail:" + e.getCode()); }
        public void onRewardedVideoAdClosed(boolean complete) { events.add("closed:" + complete); }
        public void onRewardedVideoAdPlayClicked() { events.add("click"); }
    };

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(new File("src/test/resources/backend"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorvaNixSDK.init(activity, "app-1", "key-1");
        settle(300);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The user data set here is later expected in the backend report and in the adapter's log.
     */
    private RewardVideoLoader loader(String placement) {
        RewardVideoLoader loader = new RewardVideoLoader(activity, placement);
        loader.setUserData("user-9", "gold=5");
        loader.setListener(listener);
        return loader;
    }

    /**
     * Waits up to 1000 ms for any request naming the unit group, then returns the first recorded
     * /agent request that quotes its id, or null.
     */
    private String agentEvent(String ugId) throws InterruptedException {
        return backend.await("\"unit_group_id\":\"" + ugId + "\"", 1000) == null ? null
                : backend.recorded().stream().filter(r -> r.contains("/agent") && r.contains("\"" + ugId + "\""))
                        .findFirst().orElse(null);
    }

    @Test
    public void loadsAfterATimeoutAndAFailurePlaysOnceAndCountsTheShow() throws Exception {
        RewardVideoLoader loader = loader("reward1");
        // Showing before any load gives playFail:4001 at once, which is why it leads the list
        // ahead of "loaded".
        loader.show();
        loader.loadAd(null, listener);
        settle(1000);
        assertEquals("[playFail:4001, loaded]", events.toString());
        assertTrue(loader.isReady());
        // Pausing and resuming a loaded ad keeps it ready.
        loader.onPause();
        loader.onResume();
        assertTrue(loader.isReady());
        // Each unit group's agent report carries its own status: ug-slow "2", ug-fail "3", ug-ok
        // "1".
        assertTrue(agentEvent("ug-slow").contains("\"status\":\"2\""));
        assertTrue(agentEvent("ug-fail").contains("\"status\":\"3\""));
        assertTrue(agentEvent("ug-ok").contains("\"status\":\"1\""));
        assertNotNull(backend.await("\"user_id\":\"user-9\",\"custom_data\":\"gold=5\"", 1000));

        events.clear();
        loader.show();
        settle(300);
        // One show gives start, end, then a close marked complete, within 300 ms.
        assertEquals("[start, end, closed:true]", events.toString());
        assertEquals(1, ShadowLog.getLogsForTag("StandInRewardVideoAdapter").stream().filter(i -> i.msg.contains("user:user-9")).count());
        assertEquals(1, CapsManager.getInstance(activity).queryCaps("reward1", new String[] {"ug-ok"}).getUnitGroupDayShowCount("ug-ok"));

        events.clear();
        loader.show();
        // A second show with no reload fails within the call, since the list is checked with no
        // wait.
        assertEquals("[playFail:4003]", events.toString());
        loader.onStop();
        // The count stays at one, from the earlier onResume; onStop adds no resume line.
        assertEquals(1, ShadowLog.getLogsForTag("StandInRewardVideoAdapter").stream().filter(i -> i.msg.contains("resume success")).count());
        loader.destroy();
        assertFalse(loader.isReady());
    }

    @Test
    public void everyUnitGroupFailingEndsInOneFailure() throws Exception {
        loader("reward_fail").loadAd(null, listener);
        settle(1000);
        // All unit groups failing end in a single fail:2001, not one failure per group.
        assertEquals("[fail:2001]", events.toString());

        // A failure without an error, and one after its unit group's timeout, count once each.
        events.clear();
        loader("reward_late").loadAd(null, listener);
        settle(800);
        assertEquals("[]", events.toString());
        // Nothing by 800 ms; by 2000 ms in all, exactly one fail:4001.
        settle(1200);
        assertEquals("[fail:4001]", events.toString());
    }
}
