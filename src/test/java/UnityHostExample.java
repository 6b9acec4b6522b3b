import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.gardefen.fbabsent.FacebookAbsent;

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
        BackendServer backend = new BackendServer(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookAbsent.init(activity);
        Thread.sleep(5500);
        settle();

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
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Unity") || item.tag.equals("Flurry")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        for (String request : backend.recorded()) {
            System.out.println("backend: " + request);
        }
        backend.stop();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Android starts the activity that the plug-in asked for. */
    private void runStartedActivity() throws InterruptedException {
        settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && intent.getComponent().getClassName().equals(GpPayAbsentOnline.class.getName())) {
            Robolectric.buildActivity(GpPayAbsentOnline.class, intent).create();
            settle();
        }
    }
}
