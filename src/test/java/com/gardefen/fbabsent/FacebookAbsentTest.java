/*
 * Tests FacebookAbsent: the login button's delayed init and first-launch records, event calls
 * becoming Facebook app events while the switch is on, the DES encoding of the connection id,
 * calendar-day counting, and the day-based active, login-day and continuous-login events. Tests
 * that need the SDK call initSdk rather than waiting. daysBack moves stored times into the past,
 * and facebookEvents reads the created events from the SDK's app-event log.
 */
package com.gardefen.fbabsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookAbsentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FacebookAbsent.flurrySwitch(true);
    }

    static List<String> facebookEvents() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            // Only "Created app event" lines count, one per event, and other lines under the tag
            // are skipped.
            if (item.msg.startsWith("Created app event")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    /** What FacebookAbsent's delayed init does first, without its 5 s wait. */
    private void initSdk() {
        FacebookAbsent.init(activity);
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, 0);
    }

    private void daysBack(int days, String file, String... keys) {
        for (String key : keys) {
            // The 24L makes the product a long, so large day counts do not overflow int. Three
            // days comes to 259,200,000 ms.
            long time = System.currentTimeMillis() - days * 24L * 3600 * 1000;
            prefs(file).edit().putLong(key, time).commit();
        }
    }

    @Test
    public void loginButtonInitialisesSdkAndRecordsFirstLaunch() throws Exception {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is stored right after the click, so the first-launch records come only from the
        // delayed part.
        assertTrue(prefs("facebook_file").getAll().isEmpty());
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FacebookSdk.isInitialized());
        assertTrue(prefs("facebook_file").getLong("facebook_login_time", 0) > 0);
        assertTrue(prefs("user_login_files").getLong("user_first_login_time", 0) > 0);
        assertTrue(prefs("user_logincontinue_files").getLong("user_last_logincontinue_time", 0) > 0);
        // A first launch stores its times but creates no app events.
        assertTrue(facebookEvents().isEmpty());
    }

    @Test
    public void eventCallsLogThroughAppEventsLoggerUntilSwitchedOff() throws Exception {
        initSdk();
        FacebookAbsent.clickVideoButton("home");
        FacebookAbsent.clickVideoAd("home", "video", "net");
        FacebookAbsent.clickFullAd("shop", "full", "net");
        FacebookAbsent.doCharge(3, "0.99", "0");
        FacebookAbsent.chargeSuccess(3, "0.99", "0");
        FacebookAbsent.gpUser();
        FacebookAbsent.connNum("CHN");
        List<String> events = facebookEvents();
        // Seven calls produce seven events, in call order.
        assertEquals(7, events.size());
        assertTrue(events.get(0).contains("\"type\":\"click_video_button\""));
        assertTrue(events.get(2).contains("\"ad_name\":\"net\""));
        assertTrue(events.get(3).contains("\"charge_point\":\"3\""));
        assertTrue(events.get(4).contains("\"type\":\"charge_success\""));
        assertTrue(events.get(5).contains("gp_user"));
        // Base64 output can contain line breaks, which appear escaped as \n inside the logged
        // JSON, so the expected text escapes them the same way.
        assertTrue(events.get(6).contains("\"u_id\":\"" + FacebookAbsent.encode("CHN").replace("\n", "\\n")));

        ShadowLog.clear();
        FacebookAbsent.flurrySwitch(false);
        FacebookAbsent.clickVideoButton("home");
        FacebookAbsent.doCharge(3, "0.99", "0");
        FacebookAbsent.gpUser();
        // After switching off, none of the three calls creates an event.
        assertTrue(facebookEvents().isEmpty());
    }

    @Test
    public void connectionIdIsDesCbcWithTheKeyAsIvInBase64() throws Exception {
        String encoded = FacebookAbsent.encode("CHN");
        // The same key bytes serve as the IV. Decrypting with them back to "CHN" pins down how
        // encode builds its output.
        byte[] key = "DES_KEY!".getBytes();
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        assertEquals("CHN", new String(cipher.doFinal(Base64.decode(encoded, Base64.DEFAULT))));
    }

    @Test
    public void dayCountingCrossesYearEndsAndLeapYears() {
        // GregorianCalendar months start at 0, so 11 is December. Dec 31 to Jan 1 is 1 day across
        // a year end, and 2024 is a leap year, so Jan 1 2024 to Jan 1 2025 is 366 days and 367
        // from the day before. One date at different hours gives 0, so the time of day is ignored.
        assertEquals(1, FacebookAbsent.differentDays(
                new GregorianCalendar(2023, 11, 31).getTime(), new GregorianCalendar(2024, 0, 1).getTime()));
        assertEquals(366, FacebookAbsent.differentDays(
                new GregorianCalendar(2024, 0, 1).getTime(), new GregorianCalendar(2025, 0, 1).getTime()));
        assertEquals(367, FacebookAbsent.differentDays(
                new GregorianCalendar(2023, 11, 31).getTime(), new GregorianCalendar(2025, 0, 1).getTime()));
        assertEquals(0, FacebookAbsent.differentDays(
                new GregorianCalendar(2024, 5, 1, 1, 0).getTime(), new GregorianCalendar(2024, 5, 1, 23, 0).getTime()));
    }

    @Test
    public void activeUserSendsEachDayKeyOnceAndDaySevenPlus() {
        initSdk();
        // A login three days back gives day4. The repeat call sends nothing because the stored
        // day4 flag marks it as sent.
        daysBack(3, "facebook_file", "facebook_login_time");
        FacebookAbsent.activeUser();
        FacebookAbsent.activeUser();
        // Nine days back falls in the day7+ bucket.
        daysBack(9, "facebook_file", "facebook_login_time");
        FacebookAbsent.activeUser();
        List<String> events = facebookEvents();
        assertEquals(2, events.size());
        assertTrue(events.get(0).contains("\"type\":\"day4\""));
        assertTrue(events.get(1).contains("\"type\":\"day7+\""));
        assertTrue(prefs("facebook_file").getBoolean("day4", false));
    }

    @Test
    public void loginDaysCountOnlyTheFirstLoginOfADay() {
        initSdk();
        // Both times two days back make the first loginTimes a new login day, so the key becomes 1
        // and login_1day is sent. The second call on the same day adds nothing.
        daysBack(2, "user_login_files", "user_first_login_time", "user_last_login_time");
        FacebookAbsent.loginTimes();
        FacebookAbsent.loginTimes();
        assertEquals(1, prefs("user_login_files").getInt("login_day_key", 0));
        // Moving only the last login back a day makes the next call a new day, giving login_2day.
        daysBack(1, "user_login_files", "user_last_login_time");
        FacebookAbsent.loginTimes();
        List<String> events = facebookEvents();
        assertEquals(2, events.size());
        assertTrue(events.get(0).contains("\"type\":\"login_1day\""));
        assertTrue(events.get(1).contains("\"type\":\"login_2day\""));
    }

    @Test
    public void continuousLoginSendsThirdDayAndResetsAfterAGap() {
        initSdk();
        // One day back continues the run. Three days back is a gap, which resets the counter to 0.
        daysBack(1, "user_logincontinue_files", "user_last_logincontinue_time");
        FacebookAbsent.isloginThreeTimes();
        daysBack(3, "user_logincontinue_files", "user_last_logincontinue_time");
        FacebookAbsent.isloginThreeTimes();
        assertEquals(0, prefs("user_logincontinue_files").getInt("logincontinue_day_key", -1));

        // After the reset, two next-day logins in a row produce the only event,
        // logincontinue_3day, and sendsuc records it as sent.
        daysBack(1, "user_logincontinue_files", "user_last_logincontinue_time");
        FacebookAbsent.isloginThreeTimes();
        daysBack(1, "user_logincontinue_files", "user_last_logincontinue_time");
        FacebookAbsent.isloginThreeTimes();
        List<String> events = facebookEvents();
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("\"type\":\"logincontinue_3day\""));
        assertTrue(prefs("user_logincontinue_files").getBoolean("sendsuc", false));
    }
}
