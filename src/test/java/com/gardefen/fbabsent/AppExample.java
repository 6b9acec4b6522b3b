/*
 * Shows what a launch and a next-day launch record. Between the two presses it clears the log and
 * moves every stored login time back one day, so the second print shows the day-based bookkeeping
 * reacting to a new day.
 */
package com.gardefen.fbabsent;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Start of the demo app: runs MainActivity, presses its login button, waits for
 * FacebookAbsent's delayed init and prints what was logged and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        // Debug mode plus APP_EVENTS logging makes the Facebook SDK write the events it creates to
        // the log, where print finds them by tag.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
        Button login = (Button) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        System.out.println("button: " + login.getText());
        pressAndWait(login);
        System.out.println("sdk initialized: " + FacebookSdk.isInitialized());
        print();
        System.out.println("-- a day later:");
        ShadowLog.clear();
        dayBack("facebook_file", "facebook_login_time");
        dayBack("user_login_files", "user_first_login_time", "user_last_login_time");
        dayBack("user_logincontinue_files", "user_last_logincontinue_time");
        pressAndWait(login);
        print();
    }

    private static void pressAndWait(Button login) throws InterruptedException {
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 5.5 s outlasts the delayed init, and the idle afterwards runs what that init posted to
        // the main thread.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dayBack(String file, String... keys) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
        for (String key : keys) {
            // Subtracts one day from the stored millis, or from 0 when the key is absent. commit
            // writes synchronously, so the next press already reads the earlier time.
            prefs.edit().putLong(key, prefs.getLong(key, 0) - 24L * 3600 * 1000).commit();
        }
    }

    private static void print() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only the app's Logger lines and the SDK's app-event lines are printed.
            if (item.tag.equals("Logger") || item.tag.startsWith("FacebookSDK.AppEvents")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        // Dumps all three preference files the login bookkeeping uses.
        for (String file : new String[] {"facebook_file", "user_login_files", "user_logincontinue_files"}) {
            System.out.println(file + ": " + RuntimeEnvironment.getApplication()
                    .getSharedPreferences(file, 0).getAll());
        }
    }
}
