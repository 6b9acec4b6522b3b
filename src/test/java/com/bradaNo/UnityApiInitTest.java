/*
 * Checks under Robolectric that the first UnityApiAbsent.init reports a game start, runs the
 * connect check, loads config and ad data, and readies each ad type's first network, and that a
 * repeated init sends nothing new. Each test gets its own BackendServer over the files in
 * src/test/resources/backend, and tearDown stops it. settle drives the main looper while
 * background work answers, and count tallies recorded requests that contain a text.
 */
package com.bradaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import backend.BackendServer;

import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.a.a.a.a.e.AdSlot.AdType;
import com.facebook.internal.FacebookInitProvider;
import com.gardefen.fbabsent.FacebookAbsent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityApiInitTest {

    private final BackendServer backend;

    public UnityApiInitTest() throws Exception {
        // JUnit makes a new instance for every test, so building the server in the constructor
        // gives each test a fresh one.
        backend = new BackendServer(new File("src/test/resources/backend"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the main looper while the plug-in's background work answers. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // A do-while idles the looper at least once, even for zero or negative millis; settle(100)
        // idles about three times in the loop and once more after it.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // This last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long count(String text) {
        return backend.recorded().stream().filter(r -> r.contains(text)).count();
    }

    @Test
    public void firstInitReportsLoadsConfigAndAdDataAndLoadsEachTypesFirstNetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The Facebook init provider is started by hand before FacebookAbsent.init.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        FacebookAbsent.init(activity);
        UnityApiAbsent.setHandleName(activity, "GameObject");
        UnityApiAbsent.init(activity);
        settle(1500);

        String start = backend.await("/game/start", 3000);
        assertTrue(start, start.startsWith("game.echo-host.example /game/start {\"start_log\":{\"type\":1"));
        assertTrue(start.contains("\"gameId\":\"230\""));
        assertNotNull(backend.await("add.echo-host.example /connect/check", 3000));
        assertEquals(3, UnityApiAbsent.evaluate_Delays);
        assertEquals(2, UnityApiAbsent.shareDelays);
        assertEquals(3, AdDispatcher.getInstance().getSlots().size());
        assertTrue(AdNetwork.vungle.Manager().isReady(AdType.AD));
        assertTrue(AdNetwork.unity.Manager().isReady(AdType.Video));
        assertTrue(AdNetwork.admob.Manager().isReady(AdType.Banner));
        // Only the first network of each type is loaded, so facebook's video is not ready although
        // unity's is.
        assertFalse(AdNetwork.facebook.Manager().isReady(AdType.Video));
        assertTrue(UnityApiAbsent.checkVideoIsReadyToPlay());

        // A second init on the same activity must not repeat the start report or the connect
        // check, so both counts stay at one.
        UnityApiAbsent.init(activity);
        settle(500);
        assertEquals(1, count("/game/start"));
        assertEquals(1, count("/connect/check"));
    }
}
