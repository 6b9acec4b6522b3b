/*
 * Sends analytics events through the Facebook App Events logger: ad clicks, charge attempts and
 * successes, a connected-user id, and retention counts based on calendar days since earlier
 * launches. init stores the context, then a background thread waits five seconds and posts message
 * 10001 to a main-looper handler. That handler initializes the SDK, activates the app, then runs
 * activeUser, loginTimes and isloginThreeTimes in that order. Every method shares static state
 * (the context, the send switch and a lazily created logger), and retention progress persists in
 * three SharedPreferences files.
 */
package com.gardefen.fbabsent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FacebookAbsent {


    /**
     * Transformation used by encoding; CBC mode is why encoding must also supply an IV.
     */
    public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

    /**
     * Set only by init; every event method dereferences it to build the logger or read
     * preferences, so calling any of them before init throws NullPointerException.
     */
    private static Context mContext = null;
    /**
     * Master switch set by flurrySwitch; when false, every event method returns without logging or
     * touching preferences.
     */
    private static Boolean isSendFacebook = true;
    /**
     * Created by whichever event method runs first, then reused by all of them.
     */
    private static AppEventsLogger logger = null;
    /**
     * Holds the last encoded country code; if encoding throws, connNum sends whatever value was
     * stored before, initially empty.
     */
    private static String uId = "";
    private static boolean isSendDay = false;
    /**
     * Bound to the main looper, so SDK setup always runs on the UI thread no matter which thread
     * posts the message.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    Log.i("Logger", "fb统计初始化");
                    // The SDK is initialized before activateApp and before the three retention
                    // methods create a logger.
                    FacebookSdk.sdkInitialize(mContext.getApplicationContext());
                    AppEventsLogger.activateApp(mContext.getApplicationContext());
                    activeUser();
                    loginTimes();
                    isloginThreeTimes();

                    break;
            }
        }
    };

    /**
     * Affects only later calls, including the deferred retention events if it is called during
     * init's five-second wait.
     */
    public static void flurrySwitch(boolean t) {
        isSendFacebook = t;
    }

    /**
     * ctx must be an Activity because of the cast below; any other Context throws
     * ClassCastException.
     */
    public static void init(Context ctx) {
        mContext = ctx;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sleeping on a separate thread keeps the five-second delay off the UI thread.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            // If the sleep is interrupted, the trace is printed and the message is
                            // still sent right away.
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(10001);
                    }
                }.start();
            }
        });
    }


    public static void showVideo(String position, int showType) {

    }

    public static void showFull(String position, int showType) {

    }

    public static void showBanner(String position, int type) {

    }

    public static void clickVideoButton(String position) {
        if (isSendFacebook) {
            Log.e("Logger", "click_video_button --> position=" + position);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("position", position);
            bundle.putString("type", "click_video_button");
            // All click events share the event name click_log and are told apart by the type
            // parameter.
            logger.logEvent("click_log", bundle);
        }
    }

    public static void gpUser() {
        if (isSendFacebook) {
            Log.e("Logger", "gpUser");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }
            logger.logEvent("gp_user");
        }
    }


    public static void clickVideoAd(String position, String adType, String adName) {
        if (isSendFacebook) {
            Log.e("Logger", "click_video_ad --> position=" + position + "," +
                    "adType=" + adType + "," + "adName=" + adName);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("ad_type", adType);
            bundle.putString("ad_name", adName);
            bundle.putString("position", position);
            bundle.putString("type", "click_video_ad");
            logger.logEvent("click_log", bundle);
        }
    }

    public static void clickFullAd(String position, String adType, String adName) {
        if (isSendFacebook) {
            Log.e("Logger", "click_full_ad --> position=" + position + "," +
                    "adType=" + adType + "," + "adName=" + adName);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("ad_type", adType);
            bundle.putString("ad_name", adName);
            bundle.putString("position", position);
            bundle.putString("type", "click_full_ad");
            logger.logEvent("click_log", bundle);
        }
    }


    /**
     * The charge point is converted to a string because every bundle parameter here is a string.
     */
    public static void doCharge(int doChargechargePoint, String price, String position) {
        if (isSendFacebook) {
            Log.e("Logger", "do_charge --> doChargechargePoint=" + doChargechargePoint + "," + "price=" +
                    price + "," + "position=" + position);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("charge_point", String.valueOf(doChargechargePoint));
            bundle.putString("charge_price", price);
            bundle.putString("position", position);
            bundle.putString("type", "do_charge");
            logger.logEvent("charge_log", bundle);
        }
    }

    public static void chargeSuccess(int chargePoint, String price, String position) {
        if (isSendFacebook) {
            Log.e("Logger", "charge_success --> chargePoint=" + chargePoint + "," + "price=" +
                    price + "," + "position=" + position);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("charge_point", String.valueOf(chargePoint));
            bundle.putString("charge_price", price);
            bundle.putString("position", position);
            bundle.putString("type", "charge_success");
            logger.logEvent("charge_log", bundle);
        }
    }

    public static void connNum(String countryISO3Code) {
        //发送总联网用户
        if (isSendFacebook) {
            Log.e("Logger", "conncet country");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }
            // 完成加密
            Bundle bundle = new Bundle();
            try {
                // If encoding fails, uId keeps its previous value and that value is still logged.
                uId = encode(countryISO3Code);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putString("u_id", uId);
            logger.logEvent("charge_log", bundle);
        }
    }

    /**
     * Example: first launch Monday stores first and last time; a Tuesday launch gives i=1 and y=1,
     * so login_day_key goes 0→1 and login_1day is logged; another Tuesday launch gives y=0 and
     * logs nothing. The index counts distinct launch days, so launches Monday then Thursday also
     * yield login_1day. Nothing is logged once more than 6 calendar days have passed since the
     * first launch.
     */
    public static void loginTimes() {
        //发送登录天数
        if (isSendFacebook) {
            Log.e("Logger", "loginTimes");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }

            SharedPreferences preferences = mContext.getSharedPreferences("user_login_files", Context.MODE_PRIVATE);
            long firstLoginTime = preferences.getLong("user_first_login_time", 0);
            long currentTime = System.currentTimeMillis();
            if (firstLoginTime == 0) {
                // Both times are set so the first launch day itself is never counted as a login
                // day.
                preferences.edit().putLong("user_first_login_time", currentTime).commit();
                preferences.edit().putLong("user_last_login_time", currentTime).commit();
            } else {
                // Reads the same key as firstLoginTime.
                long first_login_time = preferences.getLong("user_first_login_time", 0);
                int i = differentDays(new Date(first_login_time), new Date());
                if (i > 0 && i <= 6) {
                    //判断是否是今天第一次登录
                    long last_login_time = preferences.getLong("user_last_login_time", 0);
                    int y = differentDays(new Date(last_login_time), new Date());
                    if (y > 0) {
                        int day_index = preferences.getInt("login_day_key", 0);
                        // The last-login time is saved before logging, so a second launch on the
                        // same day sees y=0.
                        preferences.edit().putLong("user_last_login_time", System.currentTimeMillis()).commit();
                        day_index = day_index + 1;
                        preferences.edit().putInt("login_day_key", day_index).commit();
                        String key = "login_" + day_index + "day";
                        boolean b = preferences.getBoolean(key, false);
                        // The per-key flag limits each login_Nday event to one send.
                        if (!b) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", key);
                            logger.logEvent("login_log", bundle);
                            preferences.edit().putBoolean(key, true).commit();
                        }
                    }

                }
            }
        }
    }

    /**
     * Trace: day A stores the time; day A+1 gives i=1, index 0→1; day A+2 gives i=1, index 2, and
     * logincontinue_3day is logged once with sendsuc set. A gap of two or more days resets index
     * to 0 and the time to now, unless sendsuc is already true; a same-day launch (i=0) changes
     * nothing.
     */
    public static void isloginThreeTimes() {
        //发送登录3天  只发第二天的
        if (isSendFacebook) {
            Log.e("Logger", "loginThreeTimes");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }

            SharedPreferences preferences = mContext.getSharedPreferences("user_logincontinue_files", Context.MODE_PRIVATE);
            long user_last_logincontinue_time = preferences.getLong("user_last_logincontinue_time", 0);
            long currentTime = System.currentTimeMillis();
            if (user_last_logincontinue_time == 0) {
                Log.i("Logger", "1天");
                preferences.edit().putLong("user_last_logincontinue_time", currentTime).commit();
            } else {
                long usLastLoginTime = preferences.getLong("user_last_logincontinue_time", 0);
                int i = differentDays(new Date(usLastLoginTime), new Date());
                //等于1 表示是第二天
                if (i == 1) {
                    int index = preferences.getInt("logincontinue_day_key", 0);
                    preferences.edit().putLong("user_last_logincontinue_time", System.currentTimeMillis()).commit();
                    index = index + 1;
                    preferences.edit().putInt("logincontinue_day_key", index).commit();
                    // Evaluated left to right, so the ints are added before concatenation: index 1
                    // logs "2天".
                    Log.i("Logger", index + 1 + "天");
                    // Only the third consecutive day logs; further consecutive days push index
                    // past 2 and send nothing.
                    if (index == 2) {
                        String key = "logincontinue_" + (index + 1) + "day";
                        isSendDay = preferences.getBoolean(key, false);
                        if (!isSendDay) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", key);
                            logger.logEvent("logincontinue_log", bundle);
                            preferences.edit().putBoolean(key, true).commit();
                            preferences.edit().putBoolean("sendsuc", true).commit();
                        }
                    }
                } else {
                    // Here i is not 1; this test skips same-day launches (i=0), while gaps of two
                    // or more days and negative gaps reach the reset.
                    if (differentDays(new Date(usLastLoginTime), new Date()) != 0) {
                        boolean sendsuc = preferences.getBoolean("sendsuc", false);
                        // Once the event has been sent, gaps no longer reset the streak.
                        if (!sendsuc) {
                            Log.i("Logger", "1天");
                            preferences.edit().putInt("logincontinue_day_key", 0).commit();
                            preferences.edit().putLong("user_last_logincontinue_time", System.currentTimeMillis()).commit();
                        }
                    }
                }
            }
        }
    }


    /**
     * First launch only stores the time. Later, a launch N calendar days after it (1 to 6) logs
     * key day(N+1) once, e.g. 3 days later logs day4; beyond 6 days, day7+ is logged once.
     */
    public static void activeUser() {
        //发送活跃用户
        if (isSendFacebook) {
            Log.e("Logger", "activeUser");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mContext);
            }
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("facebook_file", Context.MODE_PRIVATE);
            long loginTime = mSharedPreferences.getLong("facebook_login_time", 0L);
            if (loginTime == 0) {
                mSharedPreferences.edit().putLong("facebook_login_time", System.currentTimeMillis()).commit();
            } else {
                Bundle bundle = new Bundle();
                int differetDays = differentDays(new Date(loginTime), new Date());
                if (differetDays > 0 && differetDays <= 6) {
                    // Shifted by one so the first-launch day counts as day1 and the first logged
                    // key is day2.
                    differetDays = differetDays + 1;
                    String key = "day" + differetDays;
                    boolean b = mSharedPreferences.getBoolean(key, false);
                    if (!b) {
                        bundle.putString("type", key);
                        logger.logEvent("active_user", bundle);
                        mSharedPreferences.edit().putBoolean(key, true).commit();
                    }
                } else if (differetDays > 6) {
                    boolean b = mSharedPreferences.getBoolean("day7+", false);
                    if (!b) {
                        bundle.putString("type", "day7+");
                        logger.logEvent("active_user", bundle);
                        mSharedPreferences.edit().putBoolean("day7+", true).commit();
                    }
                }
            }

        }
    }

    /**
     * Counts calendar-day boundaries in the default time zone, not elapsed 24-hour spans. Example:
     * Dec 31 2023 (day 365) to Jan 2 2024 (day 2): 2023 is not a leap year, so the loop adds 365
     * and returns 365 + (2 − 365) = 2. Within one year the result is negative when date2 is
     * earlier.
     */
    public static int differentDays(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) //不同一年
        {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {

                // Gregorian leap rule: divisible by 4 but not 100, or divisible by 400.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)    //闰年
                {
                    timeDistance += 366;
                } else    //不是闰年
                {
                    timeDistance += 365;
                }
            }

            return timeDistance + (day2 - day1);
        } else    //同年
        {
            return day2 - day1;
        }
    }

    /**
     * The input is turned into bytes with the platform default charset before encryption.
     */
    public static String encode(String u_id) throws Exception {
        String str = "DES_KEY!";
        return encoding(str, u_id.getBytes());
    }

    public static String encoding(String key, byte[] data) throws Exception {
        try {
            // The same key bytes serve as both the DES key and the IV; DESKeySpec needs at least 8
            // bytes and the DES CBC IV exactly 8, otherwise an exception is thrown.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            IvParameterSpec iv = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] bytes = cipher.doFinal(data);
            // Base64.DEFAULT inserts line breaks, so the result ends with a newline.
            return  new String (Base64.encode(bytes,Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception with the original as its cause.
            throw new Exception(e);
        }
    }
}
