/*
 * Robolectric run that drives the Unity plug-ins in the order a game would. It starts with
 * Facebook init, then ad plug-in setup and the video, full-screen, banner and icon calls, then pay
 * setup and three charges, creating each charge's started activity by hand. Between steps it
 * sleeps in real time and pumps the main looper. At the end it prints the Unity, Flurry and AdSdk
 * log lines and every request that BackendServer recorded.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.bradaNo.UnityApiAbsent;
import com.gardefen.fbabsent.FacebookAbsent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pay.unity.GpPayAbsentOnline;
import pay.unity.UnityPayAbsent;

/**
 * Start of the Unity plug-ins, doing Unity's part only: an activity, then the calls a game
 * makes; prints the messages Unity would get and what the backend stand-in recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private Activity activity;

    @Test
    public void run() throws Exception {
        // Created before any plug-in call, so requests from init onward land in its recording.
        BackendServer backend = new BackendServer(new File("src/test/resources/backend"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookAbsent.init(activity);
        // Real sleeps let the background work that init started finish; settle then runs the
        // main-thread posts that work left behind.
        Thread.sleep(5500);
        settle();

        UnityApiAbsent.setHandleName(activity, "GameObject");
        UnityApiAbsent.init(activity);
        Thread.sleep(1500);
        settle();
        com.adsdk.core.base.ads.AdsController.isDebug = true;
        System.out.println("video ready: " + UnityApiAbsent.checkVideoIsReadyToPlay());
        UnityApiAbsent.showVideo(activity, "2");
        settle();
        Thread.sleep(2100);
        UnityApiAbsent.showFullAd(activity, "1");
        settle();
        Thread.sleep(2100);
        UnityApiAbsent.showBanner(activity, "3");
        settle();
        UnityApiAbsent.gotoGameLevels("jeep", 1, 2, 3);
        UnityApiAbsent.showVideoIcon("Free", "2", 10, 20, 100, 80, false);
        settle();
        System.out.println("icon click at (50,50): " + UnityApiAbsent.checkVideoIconClick(50, 50)
                + ", at (500,500): " + UnityApiAbsent.checkVideoIconClick(500, 500));
        Thread.sleep(2100);

        UnityPayAbsent.setHandleName("GameObject");
        UnityPayAbsent.onCreate(activity);
        settle();
        UnityPayAbsent.doCharge(1, "gems");
        runStartedActivity();
        UnityPayAbsent.doCharge(2, "vip");
        runStartedActivity();
        Thread.sleep(2100);
        UnityPayAbsent.doChargeForString("coins_small");
        runStartedActivity();

        Thread.sleep(1000);
        // Only these three tags are printed, which keeps the other library logs out of the output.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Unity") || item.tag.equals("Flurry") || item.tag.equals("AdSdk")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        for (String request : backend.recorded()) {
            System.out.println("backend: " + request);
        }
        backend.stop();
    }

    /**
     * Ten rounds of running the main looper's due tasks with 50 ms pauses between them, so work
     * posted from background threads during a pause still runs.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Android starts the activity that the plug-in asked for. */
    private void runStartedActivity() throws InterruptedException {
        settle();
        // Robolectric records started activities but does not launch them, so only a
        // GpPayAbsentOnline intent is built here. getNextStartedActivity consumes any other
        // intent, which is then ignored.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && intent.getComponent().getClassName().equals(GpPayAbsentOnline.class.getName())) {
            Robolectric.buildActivity(GpPayAbsentOnline.class, intent).create();
            settle();
        }
    }
}
