/*
 * Drives UnityApiAbsent's UI and logging entry points in Robolectric. Game logs are posted to the
 * game host and mirrored to Flurry, icon hit tests follow the rectangles the icons were drawn
 * with, and the large icon's dialog answers through the static ad callback. Toasts, the list and
 * exit dialogs and the share reminder are covered too. setUp waits, builds an activity and inits
 * the plug-in, and each test then calls an entry point, settles the main looper with
 * UnityApiInitTest.settle and inspects shadows of the resulting views or dialogs.
 */
package com.bradaNo;

import static com.bradaNo.UnityApiInitTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.ads.sdk.core.api.manager.ShareChecker;
import com.adsdk.core.base.ads.callback.AdCallback;
import com.gardefen.absentflurry.FlurryApiAbsent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityApiUiTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Thread.sleep(2100); // the show guards of an earlier test expire
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityApiAbsent.init(activity, "");
    }

    private static View content(Dialog dialog) {
        // Returns the first child of the dialog's content frame, which the tests cast to the view
        // type they expect there.
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void gameLogsArePostedToTheGameHostAndLoggedToFlurry() throws Exception {
        FlurryApiAbsent.flurrySwitch(true);
        BackendServer backend = new BackendServer(null);
        // The finally block stops the server and turns Flurry off again, so a failed assertion
        // does not leak either into later tests.
        try {
            UnityApiAbsent.gotoGameLevels("jeep", 1, 2, 3);
            UnityApiAbsent.getGoods("coin", 5, 1, 2);
            UnityApiAbsent.consumeGoods("coin", 2, 1, 2);
            UnityApiAbsent.buttonClick("start", 4);
            UnityApiAbsent.userCar("jeep", 7);
            UnityApiAbsent.userControl(3, "40", "60");
            // await gives back the recorded request that contains the text, prefixed by host and
            // path. The level_log fields follow the call's arguments: point 1, n2o 2, level 3.
            assertTrue(backend.await("{\"level_log\":{\"car\":\"jeep\",\"point\":1,\"n2o\":2,\"level\":3}", 3000)
                    .startsWith("game.echo-host.example /game/message"));
            // These five logs are matched only up to the fields shown, so later fields are not
            // checked.
            for (String log : new String[] {"{\"get_goods_log\":{\"name\":\"coin\",\"amount\":5,",
                    "{\"consume_goods_log\":{\"name\":\"coin\",\"amount\":2,", "{\"button_log\":{\"name\":\"start\",\"position\":4}",
                    "{\"user_log\":{\"car\":\"jeep\",\"user_level\":7}", "{\"control_log\":{\"level\":3,\"gravite_percent\":\"40\""}) {
                assertTrue(log, backend.await(log, 3000) != null);
            }
            // Six logging calls above, one Flurry log each.
            assertEquals(6, ShadowLog.getLogsForTag("Flurry").size());
        } finally {
            FlurryApiAbsent.flurrySwitch(false);
            backend.stop();
        }
    }

    @Test
    public void iconsAreDrawnWhereAskedAndAnswerClicksInsideThem() throws Exception {
        // The numbers are x, y, width and height. The first icon covers x 10 to 110 and y 20 to
        // 70, so (50,40) hits it. (150,40) falls in the gap before the second icon, which starts
        // at x 200.
        UnityApiAbsent.showVideoIcon("Free", "7", 10, 20, 100, 50, false);
        UnityApiAbsent.showVideoIcon2("More", "8", 200, 20, 100, 50, false);
        UnityApiAbsent.showDoubleIcon("x2", "9", 10, 300, 80, 80, false);
        settle(100);
        assertTrue(UnityApiAbsent.checkVideoIconClick(50, 40));
        assertTrue(UnityApiAbsent.checkVideoIconClick(250, 60));
        assertFalse(UnityApiAbsent.checkVideoIconClick(150, 40));
        // The attention check also needs the icon's id. "8" belongs to the icon at 200,20, so the
        // same point with "7" fails.
        assertTrue(UnityApiAbsent.checkVideoIconClickAttention(250, 60, "8"));
        assertFalse(UnityApiAbsent.checkVideoIconClickAttention(250, 60, "7"));
        // The double icon spans 10 to 90 across and 300 to 380 down. (50,40) lies inside a video
        // icon but not the double one, and this check looks only at the double icon.
        assertTrue(UnityApiAbsent.checkVideoIconClickDouble(50, 350));
        assertFalse(UnityApiAbsent.checkVideoIconClickDouble(50, 40));
        // After hiding, neither the video icons nor the double icon answer clicks any more.
        UnityApiAbsent.hiddenVideoIcon();
        settle(100);
        assertFalse(UnityApiAbsent.checkVideoIconClick(50, 40));
        assertFalse(UnityApiAbsent.checkVideoIconClickDouble(50, 350));

        final List<String> results = new ArrayList<String>();
        // callback is a static field, and this one records each call as name:index so the order
        // can be compared as text.
        UnityApiAbsent.callback = new AdCallback() {
            public void onSuccess(int index) { results.add("success:" + index); }
            public void onFail(int index) { results.add("fail:" + index); }
            public void onNoData(int index) { results.add("noData:" + index); }
            public void onPlaying(int index) { results.add("playing:" + index); }
            public void onLimit(int type) { results.add("limit:" + type); }
        };
        UnityApiAbsent.showLargeIcon("Play now", "2", 30, 40, 300, 200);
        settle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's window takes the x and width passed to showLargeIcon.
        assertEquals(30, dialog.getWindow().getAttributes().x);
        assertEquals(300, dialog.getWindow().getAttributes().width);
        TextView text = (TextView) content(dialog);
        assertEquals("Play now", text.getText());
        text.performClick();
        settle(300);
        // The click reaches the callback exactly once, as onNoData with index 1.
        assertEquals("[noData:1]", results.toString());
        UnityApiAbsent.hiddenLargeIcon();
        settle(100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogsToastsAndTheShareReminder() throws Exception {
        UnityApiAbsent.toast("hello");
        settle(100);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        UnityApiAbsent.showAlertDialog("line one");
        settle(100);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert shows its message as the first item of a list, and clicking that item
        // dismisses it.
        ListView list = (ListView) content(alert);
        assertEquals("line one", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertFalse(alert.isShowing());

        UnityApiAbsent.showExitDialog(activity, "Quit?");
        settle(100);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit?", shadowOf(exit).getMessage());
        assertEquals("ok", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Pressing the negative button only closes the exit dialog here.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertFalse(exit.isShowing());

        ShadowToast.reset();
        // With the last share two days ago, shareFb shows no reminder toast.
        ShareChecker.lastShareTime = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        UnityApiAbsent.shareFb(activity);
        settle(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Waits past the show guard again before the second shareFb, so it is not swallowed.
        Thread.sleep(2100);
        // A share recorded just now makes shareFb toast that today's sharing is done.
        ShareChecker.lastShareTime = System.currentTimeMillis();
        UnityApiAbsent.shareFb(activity);
        settle(100);
        assertEquals("Completed today’s sharing!", ShadowToast.getTextOfLatestToast());
    }
}
