/*
 * Robolectric test of the Unity ad API against BackendServer. Two quick video requests give a
 * single handleResult(1) message to GameObject, and a full-screen ad adds no message. A banner
 * appears in a FrameLayout over the content and is removed by closeBannerAd. After initJava,
 * newShowAd and showAd each reach the Java callback, and newShowAd stores the game level.
 */
package com.bradaNo;

import static com.bradaNo.UnityApiInitTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.BackendServer;

import com.facebook.internal.FacebookInitProvider;
import com.gardefen.fbabsent.FacebookAbsent;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityApiAdsTest {

    /**
     * Built in the constructor so the server exists before the test body; tearDown stops it even
     * after a failure.
     */
    private final BackendServer backend;
    private int htmlResults = 0;

    public UnityApiAdsTest() throws Exception {
        backend = new BackendServer(new File("src/test/resources/backend"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Messages to Unity are read back from the log lines tagged Unity, one message per line.
     */
    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(i -> i.msg).collect(Collectors.toList());
    }

    /** The texts of the ads in the ad container that the managers put over the activity. */
    private static String shownAds(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        StringBuilder ads = new StringBuilder();
        // Only FrameLayout children of the content view are searched, and every child of each one
        // is cast to TextView.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FrameLayout) {
                ViewGroup container = (ViewGroup) content.getChildAt(i);
                for (int j = 0; j < container.getChildCount(); j++) {
                    ads.append(((TextView) container.getChildAt(j)).getText()).append(';');
                }
            }
        }
        return ads.toString();
    }

    @Test
    public void videosEndInAResultBannersShowAndCloseAndHtmlModeGetsEverySuccess() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        FacebookAbsent.init(activity);
        UnityApiAbsent.setHandleName(activity, "GameObject");
        UnityApiAbsent.init(activity);
        settle(1500);

        UnityApiAbsent.showVideo(activity, "2");
        // The second call comes without a guard pause and gives no second message.
        UnityApiAbsent.showVideo(activity, "2");
        settle(300);
        assertEquals("[GameObject.handleResult(1)]", unityMessages().toString());

        // Each 2-second sleep outlasts the hand-over guard, so the next request is not dropped.
        Thread.sleep(2000);
        UnityApiAbsent.showFullAd(activity, "1");
        settle(300);
        assertEquals(1, unityMessages().size());

        Thread.sleep(2000);
        UnityApiAbsent.showBanner(activity, "3");
        settle(300);
        assertEquals("admob Banner;", shownAds(activity));
        UnityApiAbsent.closeBannerAd(activity);
        settle(300);
        assertEquals("", shownAds(activity));

        Thread.sleep(2000);
        UnityApiAbsent.initJava(activity, () -> htmlResults++);
        // newShowAd(1, 4) sets gameLevel to 4, and with showAd(2) it runs the callback twice
        // without adding a Unity message.
        UnityApiAbsent.newShowAd(1, 4);
        settle(300);
        Thread.sleep(2000);
        UnityApiAbsent.showAd(2);
        settle(300);
        assertEquals(2, htmlResults);
        assertEquals(4, UnityApiAbsent.gameLevel);
        assertEquals(1, unityMessages().size());
    }
}
