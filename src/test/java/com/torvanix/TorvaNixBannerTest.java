/*
 * Tests TorvaNixBannerView against the backend files. In one placement a slow unit group still
 * lets another show, the impression is tracked, caps are counted and the banner refreshes.
 * Failing, switched-off and paced placements report error codes to the listener. setUp gives each
 * test a fresh server, activity and SDK init. banner() builds a view whose listener records events
 * as strings and sets it as the activity's content.
 */
package com.torvanix;

import static com.torvanix.TorvaNixExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import backend.BackendServer;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.banner.api.TorvaNixBannerView;
import com.torvanix.banner.unitgroup.api.CustomBannerAdapter;
import com.torvanix.banner.unitgroup.api.CustomBannerListener;
import com.torvanix.caps.CapsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorvaNixBannerTest {

    private BackendServer backend;
    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(new File("src/test/resources/backend"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorvaNixSDK.init(activity, "app-1", "key-1");
        // Lets the init requests finish before a test starts loading.
        settle(300);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private TorvaNixBannerView banner(String placement) {
        TorvaNixBannerView view = new TorvaNixBannerView(activity, placement);
        view.setBannerListener(new CustomBannerListener() {
            // getGroupId names the unit group that produced the banner.
            public void onBannerAdLoaded(CustomBannerAdapter a) { events.add("loaded:" + a.getGroupId()); }
            public void onBannerAdLoadFail(CustomBannerAdapter a, AdError e) { events.add("fail:" + e.getCode()); }
            public void onBannerAdClose(CustomBannerAdapter a) { events.add("close"); }
            public void onBannerAdShow(CustomBannerAdapter a) { events.add("show"); }
            public void onBannerAdClicked(CustomBannerAdapter a) { events.add("click"); }
        });
        activity.setContentView(view);
        return view;
    }

    private long tracked(String text) {
        return backend.recorded().stream().filter(r -> r.contains(text)).count();
    }

    @Test
    public void bannerShowsAfterATimeoutRecordsTheImpressionAndRefreshes() throws Exception {
        TorvaNixBannerView view = banner("banner1");
        view.loadAd();
        settle(800);
        // Only ug-ok reaches the listener, though a request for ug-slow is recorded as well.
        assertEquals("[loaded:ug-ok, show]", events.toString());
        assertEquals("Banner ug-ok", ((TextView) view.getChildAt(0)).getText());
        assertNotNull(backend.await("\"unit_group_id\":\"ug-slow\"", 1000));
        // The first type 4 request recorded names ug-ok.
        assertTrue(backend.await("\"type\":4", 1000).contains("\"unit_group_id\":\"ug-ok\""));
        CapsManager.CapsInfo caps = CapsManager.getInstance(activity).queryCaps("banner1", new String[] {"ug-ok"});
        // One show counts once for the placement and once for its unit group.
        assertEquals(1, caps.getDayShowCount());
        assertEquals(1, caps.getUnitGroupDayShowCount("ug-ok"));

        view.getChildAt(0).performClick();
        assertTrue(events.contains("click"));
        // No refresh has been requested yet right after the first show and click.
        assertEquals(0, tracked("\"refresh\":\"1\""));
        settle(1800);
        // Within 1.8 s the banner reloads and shows again, after the click.
        assertEquals("[loaded:ug-ok, show, click, loaded:ug-ok, show]", events.toString());
        // The first impression carries refresh "0", and a later impression carries "1".
        assertTrue(backend.await("\"type\":4", 1000).contains("\"refresh\":\"0\""));
        assertTrue(backend.recorded().stream().anyMatch(r -> r.contains("\"refresh\":\"1\"") && r.contains("\"type\":4")));

        // After clean the view has no child, and two more seconds bring no further events.
        view.clean();
        int shown = events.size();
        settle(2000);
        assertEquals(0, view.getChildCount());
        assertEquals(shown, events.size());
    }

    @Test
    public void failingSwitchedOffAndPacedPlacementsReachTheListener() throws Exception {
        banner("banner_fail").loadAd();
        settle(300);
        banner("inter_off").loadAd();
        settle(300);
        TorvaNixBannerView paced = banner("banner_paced");
        paced.loadAd();
        settle(300);
        paced.loadAd();
        settle(300);
        // banner_fail gives 4001 and inter_off gives 3001. banner_paced shows ug-b, and its second
        // load 300 ms later is refused with 4003.
        assertEquals("[fail:4001, fail:3001, loaded:ug-b, show, fail:4003]", events.toString());

        // A failure without an error, and one after its unit group's timeout, count once each.
        events.clear();
        banner("banner_late").loadAd();
        settle(800);
        // banner_late has reported nothing by 800 ms and exactly one 4001 by 2000 ms.
        assertEquals("[]", events.toString());
        settle(1200);
        assertEquals("[fail:4001]", events.toString());
    }
}
