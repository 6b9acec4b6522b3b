/*
 * Robolectric tests of ad dispatch through AdsController.notifyAdResult. They cover AdType wire
 * codes, slot JSON parsing into ads and channel queues, immediate noData or playing answers and
 * the one-second hand-over guard. They also cover waits under a ProgressDialog that end on a load,
 * after 30 seconds or on the close button, facebook skipped while switched off, and daily show
 * limits per ad. Each test clears the shared singletons and statics in setUp.
 */
package com.adsdk.core.base.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.adsdk.core.base.ads.callback.AdCallback;
import com.adsdk.core.base.ads.channel.AdChannelQueue;
import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.adsdk.core.base.ads.state.LoadingState;
import com.a.a.a.a.e.AdSlot;
import com.a.a.a.a.e.AdSlot.AdType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdDispatchTest {

    /**
     * Each AdCallback call appends name:argument, so a test compares the whole result sequence as
     * one string.
     */
    private final List<String> results = new ArrayList<String>();
    private final AdCallback callback = new AdCallback() {
        public void onSuccess(int index) { results.add("success:" + index); }
        public void onFail(int index) { results.add("fail:" + index); }
        public void onNoData(int index) { results.add("noData:" + index); }
        public void onPlaying(int index) { results.add("playing:" + index); }
        public void onLimit(int type) { results.add("limit:" + type); }
    };
    private Activity activity;

    @Before
    public void setUp() throws InterruptedException {
        Thread.sleep(1100); // the hand-over guards of an earlier test expire
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsController.setActivity(activity);
        AdDispatcher.getInstance().setActivity(activity);
        AdsController.startInit();
        // Slots and channel queues are shared between tests, so they are cleared and each test
        // sees only the slots it declares.
        AdDispatcher.getInstance().getSlots().clear();
        AdChannelQueue.channelQueues.clear();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the parsed slot under its type, replacing any earlier slot of that type.
     */
    private static AdSlot slot(String json) throws Exception {
        AdSlot slot = new AdSlot();
        slot.parseFromJson(new JSONObject(json));
        AdDispatcher.getInstance().getSlots().put(slot.getAdType(), slot);
        return slot;
    }

    /** Hands a request over and lets the one-second dispatch guard expire. */
    private void request(int wireCode) throws InterruptedException {
        AdsController.notifyAdResult(wireCode, callback);
        idle();
        // Waiting past the guard is what lets the next request through; two back-to-back
        // notifyAdResult calls drop the second.
        Thread.sleep(1100);
    }

    @Test
    public void wireCodesAreOneAboveTheTypeValues() {
        // Parse takes the wire code, while value is one lower: Video is wire 2 and value 1.
        assertEquals(AdType.AD, AdType.Parse(1));
        assertEquals(AdType.Video, AdType.Parse(2));
        assertEquals(AdType.Banner, AdType.Parse(3));
        assertEquals(AdType.Null, AdType.Parse(0));
        assertEquals(1, AdType.Video.value);
    }

    @Test
    public void slotParsingFillsAdsPositionsQueuesAndVideoOnlyDisplayFlags() throws Exception {
        // Three of the four ad entries become ads, vungle first with the limit 3 taken from the
        // last field of vungle_10_3, while the channel queue holds only vungle and mopub.
        AdSlot full = slot("{ad_type:1, fb_is_show:0, position_detail:['1_1000','2_0','x_5','3'],"
                + " ad_detail:['vungle_10_3','mopub_5_1','bad_1','none']}");
        assertEquals(AdType.AD, full.getAdType());
        assertEquals(3, full.getAds().size());
        assertEquals(AdNetwork.vungle, full.getAds().get(0).getChannelName());
        assertEquals(3, full.getAds().get(0).getLimit());
        assertEquals(AdNetwork.mopub, full.getAds().get(1).getChannelName());
        assertEquals("[vungle, mopub]", AdChannelQueue.channelQueues.get(AdType.AD).toString());
        // rollPosition is true for position 1 (1_1000) and false for 2 (2_0) and for the bare
        // entry 3.
        assertTrue(full.rollPosition(1));
        assertFalse(full.rollPosition(2));
        assertFalse(full.rollPosition(3));
        // The non-video slot's fb_is_show of 0 leaves fbIsShow at 1; only the video slot below
        // changes the flags.
        assertEquals(1, AdDispatcher.getInstance().fbIsShow);

        // The two unity entries give one queue element.
        slot("{ad_type:2, fb_is_show:0, adm22ob_is_show:0, ad_detail:['unity_1_1','unity_2_2']}");
        assertEquals("[unity]", AdChannelQueue.channelQueues.get(AdType.Video).toString());
        assertEquals(0, AdDispatcher.getInstance().fbIsShow);
        assertEquals(0, AdDispatcher.getInstance().admIsShow);
        // Put back to 1 because AdDispatcher is a singleton that later tests share.
        AdDispatcher.getInstance().fbIsShow = 1;
        AdDispatcher.getInstance().admIsShow = 1;

        AdSlot broken = slot("{ad_type:3, ad_detail:['admob_x_1']}");
        // A non-numeric field in the single ad entry leaves the slot with null ads, not an empty
        // list.
        assertEquals(null, broken.getAds());
    }

    @Test
    public void requestsWithoutSlotOrWhilePlayingEndAtOnceAndAHandOverWithinASecondIsDropped() throws Exception {
        // Callback indexes are type values, so wire 3 with no slot reports noData:2 and wire 1
        // during a showing ad reports playing:0. Of the two back-to-back wire 3 requests, only the
        // first is answered.
        slot("{ad_type:1, ad_detail:['vungle_1000_5']}");
        request(3);
        AdsController.isAdShowing = true;
        request(1);
        AdsController.isAdShowing = false;
        AdsController.notifyAdResult(3, callback);
        AdsController.notifyAdResult(3, callback);
        idle();
        assertEquals("[noData:2, playing:0, noData:2]", results.toString());
    }

    @Test
    public void aRequestWaitsUnderTheProgressDialogUntilItsTypeLoads() throws Exception {
        slot("{ad_type:1, ad_detail:['vungle_1000_5']}");
        slot("{ad_type:2, ad_detail:['unity_1000_5']}");
        // The video request waits under a ProgressDialog that is dismissed once unity loads, which
        // gives success:1 and clears isLoading.
        AdChannelQueue.startLoading();
        AdsController.notifyAdResult(2, callback);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(LoadingState.isLoading);
        assertEquals("[success:1]", results.toString());
        assertTrue(AdNetwork.unity.Manager().isReady(AdType.Video));
    }

    @Test
    public void aWaitingRequestFailsAfterTheTimeoutAndVideoSkipsFacebookWhileSwitchedOff() throws Exception {
        // Facebook is loaded and ready, but with fb_is_show 0 the video request does not take it
        // and keeps waiting.
        slot("{ad_type:2, fb_is_show:0, ad_detail:['facebook_1000_5','sprinkle_1000_5']}");
        AdChannelQueue.loadChannels(AdType.Video);
        idle();
        assertTrue(AdNetwork.facebook.Manager().isReady(AdType.Video));
        AdsController.notifyAdResult(2, callback);
        idle();
        assertTrue(LoadingState.isLoading);
        // Idling 31 s of looper time passes the 30-second wait, giving fail:1 and clearing
        // isLoading while facebook stays ready and unused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("[fail:1]", results.toString());
        assertFalse(LoadingState.isLoading);
        assertTrue(AdNetwork.facebook.Manager().isReady(AdType.Video));
        AdDispatcher.getInstance().fbIsShow = 1;
    }

    @Test
    public void theCloseButtonEndsTheWaitAndTheNextRequestWaitsItsOwnThirtySeconds() throws Exception {
        slot("{ad_type:2, ad_detail:['sprinkle_1000_5']}");
        request(2);
        // After 21 of the 30 seconds, the dialog's positive button ends the wait with fail:1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[fail:1]", results.toString());
        // The second wait has its own 30 seconds: 10 s in it is still loading, and only after
        // another 21 s (31 in all) does the second fail:1 come.
        request(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[fail:1]", results.toString());
        assertTrue(LoadingState.isLoading);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("[fail:1, fail:1]", results.toString());
    }

    @Test
    public void showsCountAgainstTheDailyLimitOfEachAd() throws Exception {
        // admob_1000_2 allows two shows: two successes, then limit:0 on the third request, with
        // the stored count in ad_limit_file at 2.
        slot("{ad_type:1, ad_detail:['admob_1000_2']}");
        AdChannelQueue.loadChannels(AdType.AD);
        idle();
        request(1);
        request(1);
        request(1);
        assertEquals("[success:0, success:0, limit:0]", results.toString());
        assertEquals(2, activity.getSharedPreferences("ad_limit_file", 0).getAll().values().iterator().next());
    }
}
