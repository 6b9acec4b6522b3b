/*
 * Checks the Unity-facing pay entry points of UnityPayAbsent under Robolectric, with
 * IabHelper.setPaid choosing whether a purchase flow ends paid or unpaid. Results are read back
 * from the "Unity" log tag (the messages the game gets), the "Flurry" log tag, requests recorded
 * by the backend and shared preferences. Charges go through GpPayChannel starting a pay activity,
 * which runPayActivity builds by hand, so each charge needs a settle and that step before its
 * result shows. UnityPayAbsent, PayManager and PayReporter keep static state, so setUp resets it,
 * and charges are spaced 2100 ms apart to pass the charge guard.
 */
package pay.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import backend.BackendServer;

import com.facebook.FacebookSdk;
import com.gardefen.absentflurry.FlurryApiAbsent;
import com.gardefen.fbabsent.FacebookAbsent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pay.core.PayManager;
import pay.stats.PayReporter;
import pay.unity.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class UnityPayAbsentTest {

    private BackendServer backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // With no data folder no file is ever served, so every request is recorded and answered
        // {"status":1}.
        backend = new BackendServer(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookAbsent.init(activity);
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // Flurry events must be switched on for the "Flurry" log checks to find them.
        FlurryApiAbsent.flurrySwitch(true);
        // Purchases end unpaid unless a test switches this on.
        IabHelper.setPaid(false);
        // These static fields outlive a test in the same process; channel "06" is the value the
        // report check expects.
        PayManager.channelCode = "06";
        PayReporter.instance = null;
        // PayStr carries the last charge string into later charges, so it starts empty in each
        // test.
        UnityPayAbsent.PayStr = "";
        UnityPayAbsent.payPosition = "0";
        UnityPayAbsent.payLevel = -1;
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        Thread.sleep(2100); // lets the 2 s charge guard expire
    }

    /** The game's start in a new process: onCreate runs the pay init again. */
    private void startPay() throws Exception {
        // The callback field is cleared through reflection because it is private and static;
        // onCreate then runs with it unset.
        Field cb = UnityPayAbsent.class.getDeclaredField("mResultCb");
        cb.setAccessible(true);
        cb.set(null, null);
        // Becomes the prefix of each result message, e.g. "GameObject.handleResult(1,1,)".
        UnityPayAbsent.setHandleName("GameObject");
        UnityPayAbsent.onCreate(activity);
        settle();
    }

    /** Runs the main looper until background work has posted its answers. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idling the main looper and sleeping 50 ms give background threads about
        // 500 ms to post; the final idle runs what the last sleep let through.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android starts the pay activity that GpPayChannel asks for. */
    private Intent runPayActivity() throws InterruptedException {
        settle();
        // Only the next intent is taken, and the activity is created but not resumed; with no
        // intent nothing runs and null is returned.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) {
            Robolectric.buildActivity(GpPayAbsentOnline.class, intent).create();
            settle();
        }
        return intent;
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> flurryEvents() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Flurry")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void initConsumesAPurchaseLeftInTheInventory() throws Exception {
        // A purchase made while paid is left unconsumed; paid is switched off again so that only
        // this leftover can yield a success.
        IabHelper.setPaid(true);
        new IabHelper(activity, "key").launchPurchaseFlow(activity, "coins_large", 1, (r, p) -> { }, "");
        IabHelper.setPaid(false);
        settle();
        startPay();
        // onCreate finds the leftover purchase and reports it to both receivers with point 1 and
        // an empty string.
        assertTrue(unityMessages().contains("GameObject.handleResult(1,1,)"));
        assertTrue(unityMessages().contains("JavaInterface.handleResult(1,1,)"));
        assertNotNull(backend.await("\"result\":1", 5000));
    }

    @Test
    public void everyChargeEntryEndsUnpaidWithItsPointAndString() throws Exception {
        // Each charge below is followed by a 2100 ms sleep so it clears the 2 s guard that would
        // fail the next one.
        startPay();
        UnityPayAbsent.doCharge(0);
        runPayActivity();
        Thread.sleep(2100);
        UnityPayAbsent.doCharge(1, "gems");
        runPayActivity();
        Thread.sleep(2100);
        UnityPayAbsent.doCharge(2, "vip", "shop");
        runPayActivity();
        Thread.sleep(2100);
        UnityPayAbsent.doChargeForString("coins_large");
        runPayActivity();
        Thread.sleep(2100);
        UnityPayAbsent.newDoCharge("no_ads", 4, 7);
        runPayActivity();
        Thread.sleep(2100);
        UnityPayAbsent.offerCharge(0, "offer");
        Intent offer = runPayActivity();

        List<String> messages = unityMessages();
        // Each charge yields two messages, GameObject then JavaInterface, so six charges give
        // twelve; only the even indices are checked for GameObject.
        assertEquals("GameObject.handleResult(2,0,)", messages.get(0));
        assertEquals("JavaInterface.handleResult(2,0,)", messages.get(1));
        assertEquals("GameObject.handleResult(2,1,gems)", messages.get(2));
        assertEquals("GameObject.handleResult(2,2,vip)", messages.get(4));
        // doChargeForString passes no string, so its result shows "vip", the PayStr left by the
        // doCharge before it.
        assertEquals("GameObject.handleResult(2,1,vip)", messages.get(6));
        assertEquals("GameObject.handleResult(2,2,vip)", messages.get(8));
        assertEquals("GameObject.handleResult(2,0,offer)", messages.get(10));
        assertEquals(12, messages.size());
        // The offer asks for item type "subs".
        assertEquals("subs", offer.getStringExtra("ItemType"));

        String report = backend.await("\"chargePoint\":1", 5000);
        // BackendServer records requests as "host path body", so the report begins with its host
        // and /pay/log path.
        assertTrue(report, report.startsWith("game.echo-host.example /pay/log {\"pay_log\":{"));
        assertTrue(report.contains("\"channelId\":\"06\"") && report.contains("\"gameId\":\"230\""));
        // The Flurry log holds the event name and its parameter map, e.g. point 0 priced at 0.99.
        assertTrue(flurryEvents().contains("do_charge {charge_point=0, charge_price=0.99, position=0}"));
        assertTrue(flurryEvents().contains("charge_rep {level=7, position=4, product_id=no_ads}"));
        // newDoCharge stores the current PayStr, "vip", under its product id in "pay_file".
        assertTrue(activity.getSharedPreferences("pay_file", 0).getString("no_ads", "").equals("vip"));
    }

    @Test
    public void aPaidChargeIsConsumedAndReportedAsSuccess() throws Exception {
        startPay();
        IabHelper.setPaid(true);
        UnityPayAbsent.doCharge(1, "gems");
        runPayActivity();
        assertEquals("GameObject.handleResult(1,1,gems)", unityMessages().get(0));
        // Point 1 is priced at 4.99.
        assertTrue(flurryEvents().contains("charge_success {charge_point=1, charge_price=4.99, position=0}"));
        assertNotNull(backend.await("\"result\":1", 5000));
        // The charge is also kept in the "pay_event_log" preferences with type 2 and result 1.
        String events = activity.getSharedPreferences("pay_event_log", 0).getString("events", "");
        assertTrue(events, events.contains("\"type\":2") && events.contains("\"result\":1"));
    }

    @Test
    public void withoutNetworkAChargeToastsAndFails() throws Exception {
        startPay();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the charge shows the toast, fails with message code 2 and starts
        // no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        UnityPayAbsent.doCharge(2, "vip");
        settle();
        assertEquals("请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals("GameObject.handleResult(2,2,vip)", unityMessages().get(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSecondChargeWithinTwoSecondsFailsAndUnknownProductsAreIgnored() throws Exception {
        startPay();
        IabHelper.setPaid(true);
        UnityPayAbsent.doCharge(0, "a");
        // The second charge falls inside the 2 s guard, so it fails at once and its message comes
        // first, while the first charge's activity, with point 0, is the only one started.
        UnityPayAbsent.doCharge(1, "b");
        settle();
        assertEquals("GameObject.handleResult(2,1,b)", unityMessages().get(0));
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("point", -1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        UnityPayAbsent.doChargeForString("unknown");
        UnityPayAbsent.newDoCharge("unknown", 1, 1);
        settle();
        // Unknown product ids produce no message; the count stays at the two messages from charge
        // b.
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void channel03HandsThePayPositionToThePayActivity() throws Exception {
        startPay();
        // The channel is changed after startPay and takes effect for the next charge; its intent
        // carries payPosition "shop" and item type "inapp".
        PayManager.channelCode = "03";
        UnityPayAbsent.doCharge(2, "vip", "shop");
        Intent intent = runPayActivity();
        assertEquals("shop", intent.getStringExtra("payPosition"));
        assertEquals("inapp", intent.getStringExtra("ItemType"));
        assertEquals("GameObject.handleResult(2,2,vip)", unityMessages().get(0));
    }
}
