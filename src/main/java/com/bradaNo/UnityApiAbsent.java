/*
 * Static bridge that a Unity or HTML game calls to start the ad SDK, request ads, show ad icons
 * and dialogs, quit the app and upload gameplay logs. The usual order is setHandleName, which
 * builds the shared AdCallback, then init, which records start times and a first-login flag and
 * starts logging, AdsController, SdkStarter, reporting, config loading and a background fetch;
 * initJava runs both for HTML games. Ad requests pass through 2-second boolean guards and then
 * reach AdsController.notifyAdResult with that callback, whose success is routed either to
 * htmlCallback or through UnitySendMessage to the object named by handleName. The logging methods
 * forward each event to FlurryApiAbsent, wrap it in a nested JSONObject and upload it to the
 * game-message URL from ConfigAbsent.
 */
package com.bradaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.AdsController;
import com.adsdk.core.base.ads.HostConfig;
import com.adsdk.core.base.ads.channel.AdChannelQueue;
import com.a.a.a.a.b.AdDialog;
import com.adsdk.core.base.ads.callback.AdCallback;
import com.a.a.a.a.d.AdStatReporter;
import com.a.a.a.a.d.SdkStarter;
import com.ads.sdk.core.api.log.LogUploader;
import com.ads.sdk.core.api.log.StartInfo;
import com.ads.sdk.core.api.log.StartReporter;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.ads.sdk.core.api.manager.EvaluateChecker;
import com.ads.sdk.core.api.manager.ShareChecker;
import com.ads.sdk.core.api.manager.VideoIconManager;
import com.ads.sdk.core.api.view.AlertListDialog;
import com.ads.sdk.core.api.config.ConfigLoader;
import com.gardefen.absentflurry.FlurryApiAbsent;
import com.unity3d.player.UnityPlayer;
import com.urlabsent.ConfigAbsent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state shared by the UI thread, Unity's calling thread and the short-lived
 * guard threads; the private constructors keep it from being instantiated from outside.
 */
public class UnityApiAbsent {
    /**
     * Overwritten on every init(Activity) call, even after the one-time setup has already run, and
     * read by showAd(int) as the activity to pass on.
     */
    public static Activity activ;

    public static long ad_init_delay = 0;
    public static long video_init_delay = 0;
    /**
     * Read by the shared callback's onLimit: only while this stays 0 does a limit of type 0 query
     * EvaluateChecker.
     */
    public static long evaluate_Delays = 0;
    public static long shareDelays = 0;

    /**
     * 短时间内只允许使用一次的标识
     */
    private static boolean isShowBanner = false;
    private static boolean isShowAd = false;
    private static boolean isShowVideo = false;
    private static boolean isShowShare = false;
    /**
     * Set once and never cleared, so getNetInfo starts its background fetch at most once per
     * process.
     */
    private static boolean isGetInfo = false;
    private static boolean isShowAttention = false;
    /**
     * Shared by showAd(Activity, String) and newShowAd, so a call to either drops calls to both
     * for 2 seconds. showBanner, showFullAd and showVideo all end in showAd, so they are guarded
     * twice: showBanner at 0 s sets isShowBanner and isShowAllAd, and a showFullAd at 1 s passes
     * its own flag but is then dropped inside showAd.
     */
    private static boolean isShowAllAd = false;

    /**
     * Written by showExitDialog and preferred by closeApp when choosing which activity to finish.
     */
    private static Activity unityActivity; // activity unity

    /**
     * Only setVip writes this, and nothing in this class sets it back to false.
     */
    public static boolean isVip = false;// whether user is vip
    public static int first_start_time = -1;
    public static int next_show_time = -1;
    public static long firstLoginTime = 0;          // first login time
    public static long adStartTime = 0;                         // ad start time
    /**
     * 视频广告
     */
    public static long videoStartTime = 0;                     // video ad start time
    public static long video_next_show_time = 0;            // video next show time

    public static long ad_init_amount = 2;
    public static long video_init_amount = 2;
    /**
     * 游戏运行时间
     */
    public static long game_startTimeStamp = 0; // game start time

    public static long shareCount = 1; // share count
    public static int check_install = 1;

    public static int pop_attention = 1;
    public static int show_atticon_type = 1;                         // attention icon type
    public static int open_obb = 0;

    public static long ad_video_delay = 0;
    public static long rewardAdStartTime = 0; // reward ad start time


    /**
     * Guards the one-time block in init(Activity) and is never reset, so later calls only refresh
     * activ.
     */
    private static boolean isInit = false;

    public static int index;
    /**
     * Stays null until setHandleName runs; every showAd variant passes whatever it holds to
     * notifyAdResult, so setHandleName has to be called before the first ad request.
     */
    public static AdCallback callback;
    public static String vipName;
    public static String userName;

    /**
     * callback used in html mode, set through initJava
     */
    private static HtmlCallback htmlCallback = null;

    /**
     * htmlCallback is stored first because the callback built by setHandleName reads it each time
     * a result arrives. isHtmlMode makes success fire for any index, and handleName is set to an
     * empty name that is only used if htmlCallback is null.
     */
    public static void initJava(Activity activity, HtmlCallback callback) {
        htmlCallback = callback;
        AdDispatcher.getInstance().isHtmlMode = true;
        UnityApiAbsent.setHandleName(activity, "");
        UnityApiAbsent.init(activity);
    }

    /**
     * Only the activity is refreshed on repeat calls; timers, the first-login check and SDK
     * startup run once per process because of isInit.
     */
    public static void init(Activity activity) {
        UnityApiAbsent.activ = activity;
        if (!isInit) {
            isInit = true;

            HostConfig.applyHostConfig();

            HostConfig.initFlurry(activity);

            // 初始化广告时间
            adStartTime = System.currentTimeMillis(); // 广告
            videoStartTime = System.currentTimeMillis(); // 视频广告
            rewardAdStartTime = System.currentTimeMillis(); // 激励广告

            // 初始化登录时间
            SharedPreferences userLog = activity.getSharedPreferences("user_login_file", Activity.MODE_PRIVATE);
            // The empty default means the key is absent, so this branch runs only on the very
            // first launch.
            String first_user_login = userLog.getString("user_login_key", "");
            if ("".equals(first_user_login)) {
                // commit writes the flag synchronously, so later launches skip the branch and
                // firstLoginTime stays 0.
                userLog.edit().putString("user_login_key", "true").commit();
                // if first login add current time
                firstLoginTime = System.currentTimeMillis();
            }

            // One try covers every startup step, so a throw from an early step skips the later
            // ones; for example, if StartReporter.report fails, config loading, getNetInfo and
            // reportConnection never run, and because isInit is already true, a later init call
            // does not retry them.
            try {
                // 记录游戏开始时间
                game_startTimeStamp = System.currentTimeMillis();

                // Pattern gives a 24-hour local time with a hyphen between the date and the time,
                // which is what the start report carries next to the raw millisecond timestamp.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                Date startTime = new Date(game_startTimeStamp);
                String startTimeStr = format.format(startTime);

                StartInfo reportInfo = new StartInfo();
                reportInfo.setType(1);
                reportInfo.setStartTime(startTimeStr);
                reportInfo.setStartTimeStamp(game_startTimeStamp);

                // 日志初始化
                AppLog.setup(activity);
                // Logging is set up on the line before this, so the debug call and every later
                // AppLog call in startup have somewhere to write.
                AppLog.debug("init");

                // Registered before the SDK starts because most methods below, including logging
                // uploads, icons and dialogs, look the activity up through
                // AdsController.getActivity().
                AdsController.setActivity(activity);

                SdkStarter.start(activity);

                StartReporter.report(activity, reportInfo);

                ConfigLoader.getInstance().load(activity);

                // 获取广告数据
                getNetInfo();

                AdStatReporter.reportConnection();

                FlurryApiAbsent.reflowUser();
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }
    }

    /**
     * 获取网络广告数据
     */
    public static void getNetInfo() {
        // The flag is set before the thread starts, so a second call made while the first fetch is
        // still running also returns at once.
        if (!isGetInfo) {
            isGetInfo = true;

            // Runs the fetch off the caller's thread; an exception from retryVideo is only logged,
            // and the flag stays set, so no further fetch is attempted.
            new Thread() {
                public void run() {
                    try {
                        AppLog.log("获取下发广告数据");
                        AdChannelQueue.retryVideo();
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }
            }.start();
        }
    }

    /**
     * share
     */
    public static void shareFb(final Activity activity) {
        // Same 2-second guard pattern as the ad methods, with its own flag so sharing and ads do
        // not block each other.
        if (!isShowShare) {
            isShowShare = true;

            // The flag is cleared only after the sleep finishes; if the sleep is interrupted, the
            // catch logs it and the flag remains set, so later share calls keep being ignored.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowShare = false;
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }
            }.start();

            // The share check and toast run on the UI thread because the toast shows UI; if
            // today's share is not complete, nothing visible happens.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    boolean shareHasCompleted = ShareChecker.getInstance().isCompletedToday(); // 是否已完成分享
                    if (shareHasCompleted) {
                        // A toast appears only when today's share is complete; no share is
                        // started here.
                        if (ShareChecker.lastShareTime != 0) {
                            UnityApiAbsent.toast("Completed today’s sharing!");
                        }
                    }
                }
            });
        }
    }

    /**
     * called to trigger an ad of the given type
     */
    public static void showAd(int type) {
        // Uses activ, so init(Activity) must have run; the int is turned into a string only for
        // showAd to parse it back, so 3 becomes "3" and then 3 again.
        showAd(activ, "" + type);
    }

    /**
     * 需要弹窗时使用
     */
    public static void showBanner(final Activity activity, final String adId) {
        // 短时间内只允许使用一次的标识
        if (!isShowBanner) {
            isShowBanner = true;

            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowBanner = false;
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }
            }.start();

            // Posted to the UI thread, where showAd applies its own shared guard before the
            // request goes out.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showAd(activity, adId);
                }
            });
        }
    }

    /**
     * 需要弹窗时使用
     */
    public static void showFullAd(final Activity activity, final String adId) {
        // 短时间内只允许使用一次的标识
        if (!isShowAd) {
            isShowAd = true;

            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowAd = false;
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }
            }.start();

            // Identical path to showBanner apart from using isShowAd as its own guard.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showAd(activity, adId);
                }
            });
        }
    }

    /**
     * 需要弹窗时使用
     */
    public static void showVideo(final Activity activity, final String adId) {
        // 短时间内只允许使用一次的标识
        if (!isShowVideo) {
            isShowVideo = true;

            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowVideo = false;
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }
            }.start();

            // Identical path to showBanner apart from using isShowVideo as its own guard.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showAd(activity, adId);
                }
            });
        }
    }

    /**
     * unity call show ad
     */
    public static void showAd(Activity activity, String type) {
        // The flag and its reset thread are set up before the type is parsed, so a non-numeric
        // type throws NumberFormatException to the caller and the guard is still released after 2
        // seconds.
        if (!isShowAllAd) {
            isShowAllAd = true;

            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowAllAd = false;
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }
            }.start();
            AppLog.debug("showAd() ---> " + type);
            AdsController.notifyAdResult(Integer.parseInt(type), callback);
        }
    }

    /**
     * show ad and remember the current game level
     */
    public static void newShowAd(int type, int gameLevel) {
        // gameLevel is updated only when the guard lets the call through, so a call dropped within
        // the 2-second window leaves the previous level in place.
        if (!isShowAllAd) {
            isShowAllAd = true;
            UnityApiAbsent.gameLevel = gameLevel;
            AppLog.log("Flurrylevel" + UnityApiAbsent.gameLevel);

            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowAllAd = false;
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }
            }.start();
            AppLog.debug("showAd() ---> " + type);
            AdsController.notifyAdResult(type, callback);
        }
    }

    /**
     * Flurry
     */
    public static int gameLevel = -1;

    /**
     * name of the Unity game object that receives "handleResult"
     */
    public static String handleName = null;

    /**
     * Each call replaces the shared callback and handleName; results from requests already in
     * flight use whichever callback notifyAdResult was given.
     */
    public static void setHandleName(final Activity activity, String name) {
        UnityApiAbsent.handleName = name;

        callback = new AdCallback() {
            @Override
            public void onSuccess(int index) {
                AppLog.debug("success ---> " + index);
                // In HTML mode every successful index is reported; in client mode only index 1 is.
                // For example, onSuccess(2) reaches the game in HTML mode but only logs in client
                // mode.
                if (AdDispatcher.getInstance().isHtmlMode) {
                    // 网页游戏广告成功回调
                    if (htmlCallback != null) {
                        htmlCallback.onResult();
                    } else {
                        // Falls back to Unity when no HTML callback is set, calling handleResult
                        // on the named object with the string "1".
                        UnityPlayer.UnitySendMessage(handleName, "handleResult", "1");
                    }
                } else {
                    // 客户端游戏广告成功回调
                    if (index == 1) {
                        if (htmlCallback != null) {
                            htmlCallback.onResult();
                        } else {
                            UnityPlayer.UnitySendMessage(handleName, "handleResult", "1");
                        }
                    }
                }

            }

            @Override
            public void onFail(int index) {
                AppLog.debug("fail ---> " + index);
            }

            @Override
            public void onNoData(int index) {
                AppLog.debug("nodata ---> " + index);
            }

            @Override
            public void onPlaying(int index) {
                AppLog.debug("playing ---> " + index);
            }

            @Override
            public void onLimit(int type) {
                AppLog.debug("OnLimit ---> " + type);

                // A limit of type 1 shows a retry toast only while today's share is still
                // incomplete; any other type is handled only when it is 0 and evaluate_Delays is
                // 0.
                if (type == 1) { // check whether user completed share today
                    boolean shareHasCompleted = ShareChecker.getInstance().isCompletedToday(); // 是否已完成分享
                    if (!shareHasCompleted) {
                        UnityApiAbsent.toast("please try later!");
                    }
                } else if (evaluate_Delays == 0 && type == 0) {
                    // the evaluate state is queried but not acted upon
                    EvaluateChecker.getInstance().isAvailable();
                }
            }
        };
    }

    /**
     * called from unity popup dialog
     */
    public static void showExitDialog(final Activity activity, String msg) {

        // Stored for closeApp, which finishes this activity rather than the one init stored.
        unityActivity = activity;

        // The builder is prepared on the calling thread, and only show() is posted to the UI
        // thread, since Unity may call in from its own thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        // dialog put the ok button, call after click to quit game
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            // Shuts the SDK down, then waits 1000 to 1999 ms, since nextInt(1000) yields 0 to 999;
            // a draw of 500 waits 1.5 s. This sleep runs on the UI thread inside the click
            // handler.
            public void onClick(DialogInterface dialog, int which) {
                try {
                    SdkStarter.shutdown();
                    Random random = new Random();
                    Thread.sleep(1000 + random.nextInt(1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.finish();
                // Ends the whole process after the activity is finished, so nothing after this
                // runs.
                System.exit(0);
            }
        });
        // dialog put the cancel button
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            // AlertDialog dismisses itself after any button click, so cancel simply closes the
            // dialog and leaves the game running.
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        activity.runOnUiThread(new Runnable() {
            public void run() {
                builder.show();
            }
        });
    }

    private static Context mContext = null;

    public static void showIcon(Context context, int x, int y, int width, int height, boolean flag) {
    }

    public static void hiddenIcon() {
    }

    /**
     * game stage start
     */
    public static void startGameLevels(int level, int grade) {
    }

    /**
     * game stage end
     */
    public static void endGameLevels(int level, int grade) {
    }

    /**
     * game stage quit
     */
    public static void quitGameLevels(int level, int grade) {
    }

    /**
     * game user consume goods
     */
    public static void consumeGoods(String name, int number, String method) {
    }

    /**
     * game user buy goods
     */
    public static void buyGoods(String name, int number, String method) {
    }

    /**
     * Does no thread switch of its own; how the message is shown on screen is left to
     * AdsController.showMessage.
     */
    public static void toast(String msg) {
        AdsController.showMessage(msg);
    }

    /**
     * show dialog
     *
     * @param str
     */
    public static void showAlertDialog(final String str) {
        // Depends on init having stored an activity in AdsController, since the dialog is both
        // posted to and shown on that activity.
        AdsController.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the given text as a one-item list; tapping that item is the only way this
                // code dismisses the dialog.
                ArrayList<String> list = new ArrayList<String>();
                list.add(str);
                final AlertListDialog alertDialog = new AlertListDialog();
                alertDialog.show(AdsController.getActivity(), list);
                alertDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

    }

    public static boolean isSuperVip = false;
    public static int vipLevel = 0;

    /**
     * One-way switch: only isVip changes, while isSuperVip and vipLevel keep their defaults here.
     */
    public static void setVip(){
        isVip = true;
    }


    /**
     * quit game method
     */
    public static void closeApp() {
        // Posting to the main looper makes finish() run on the UI thread even when Unity calls
        // closeApp from its own thread.
        Handler unityHandler = new Handler(Looper.getMainLooper()) {

        };
        unityHandler.post(new Runnable() {

            public void run() {
                // If showExitDialog was never called, the activity that init stored is finished.
                Activity activity = unityActivity != null ? unityActivity : AdsController.getActivity();
                // When neither showExitDialog nor init has supplied an activity, nothing happens
                // and the process keeps running.
                if (activity != null) {
                    activity.finish();
                    System.exit(0);
                }
            }
        });
    }

    // large icon dialog
    public static AdDialog dialog = null;

    /**
     * Does nothing when no activity is registered. Otherwise, on the UI thread it closes any
     * dialog this field still holds before showing a new one, so repeated calls leave at most one
     * large-icon dialog here.
     */
    public static void showLargeIcon(final String name, final String keys, final int x, final int y, final int width, final int height) {
        AppLog.log("showLargeIcon");
        if (AdsController.getActivity() != null) {
            AdsController.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Returns 0 when the style is not found in the app's resources, and that 0 is
                    // passed to AdDialog as the style id.
                    int ids = getResourceIdByName(AdsController.getActivity(), "edit_AlertDialog_style", "style");
                    if (UnityApiAbsent.dialog != null) {
                        UnityApiAbsent.dialog.dismiss();
                    }
                    UnityApiAbsent.dialog = new AdDialog(AdsController.getActivity(),  name, keys, x, y, width, height, ids);
                    UnityApiAbsent.dialog.show();
                }
            });

        }
    }

    /**
     * Leaves the reference in dialog after dismissing it, so a later showLargeIcon dismisses it
     * again before replacing it.
     */
    public static void hiddenLargeIcon() {
        if (AdsController.getActivity() != null) {
            AdsController.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (UnityApiAbsent.dialog != null) {
                        UnityApiAbsent.dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * @param x        ad location
     * @param y        ad location
     * @param width    ad width
     * @param height   ad height
     */
    public static void showVideoIcon(final String extra, final String adId, final int x, final int y, final int width,
                                     final int height, final boolean second) {
        // Silently ignored until an activity is registered; the icon is placed by VideoIconManager
        // using the given position and size.
        AppLog.log("showVideoIcon");
        if (AdsController.getActivity() != null) {
            AdsController.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    VideoIconManager.getInstance(AdsController.getActivity()).show(extra, adId, x, y, width, height,
                            second);
                }
            });
        }
    }

    /**
     * Same path as showVideoIcon but goes to VideoIconManager.showSecond.
     */
    public static void showVideoIcon2(final String extra, final String adId, final int x, final int y, final int width,
                                      final int height, final boolean second) {
        AppLog.log("showVideoIcon2");
        if (AdsController.getActivity() != null) {
            AdsController.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    VideoIconManager.getInstance(AdsController.getActivity()).showSecond(extra, adId, x, y, width,
                            height, second);
                }
            });
        }
    }

    /**
     * Same path as showVideoIcon but goes to VideoIconManager.showDouble.
     */
    public static void showDoubleIcon(final String extra, final String adId, final int x, final int y, final int width,
                                      final int height, final boolean second) {
        AppLog.log("showDoubleIcon");
        if (AdsController.getActivity() != null) {
            AdsController.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    VideoIconManager.getInstance(AdsController.getActivity()).showDouble(extra, adId, x, y, width,
                            height, second);
                }
            });
        }
    }

    /**
     * check clicked first ad by user
     *
     * @param x
     * @param y
     * @return
     */
    public static boolean checkVideoIconClick(float x, float y) {
        // Runs synchronously on the caller's thread so Unity gets the hit-test result directly;
        // false when no activity is registered.
        AppLog.log("点击区域:[" + x + "," + y + "]");
        if (AdsController.getActivity() != null) {
            return VideoIconManager.getInstance(AdsController.getActivity()).isClicked(x, y);
        }
        return false;
    }

    /**
     * 检测关注吸引按钮点击
     *
     * @param x
     * @param y
     * @return
     */
    public static boolean checkVideoIconClickAttention(float x, float y, String id) {
        // Same hit test as checkVideoIconClick, narrowed by the id passed through to
        // VideoIconManager.
        AppLog.log("点击区域:[" + x + "," + y + "]");
        if (AdsController.getActivity() != null) {
            return VideoIconManager.getInstance(AdsController.getActivity()).isClicked(x, y, id);
        }
        return false;
    }

    /**
     * check clicked second ad by user
     *
     * @param x
     * @param y
     * @return
     */
    public static boolean checkVideoIconClickDouble(float x, float y) {
        // Hit test for the double icon shown by showDoubleIcon; false when no activity is
        // registered.
        AppLog.log("点击区域:[" + x + "," + y + "]");
        if (AdsController.getActivity() != null) {

            return VideoIconManager.getInstance(AdsController.getActivity()).isClickedDouble(x, y);
        }
        return false;
    }

    /**
     * 隐藏视频广告
     */
    public static void hiddenVideoIcon() {
        // Posted to the UI thread like the show methods, and ignored when no activity is
        // registered.
        AppLog.log("hiddenVideoIcon");
        if (AdsController.getActivity() != null) {
            AdsController.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    VideoIconManager.getInstance(AdsController.getActivity()).hide();
                }
            });
        }
    }

    /**
     * check video ad ready
     *
     * @return
     */
    public static boolean checkVideoIsReadyToPlay() {
        // Answers from AdDispatcher's current state without starting any load.
        return AdDispatcher.getInstance().isReady();
    }

    /**
     * get resource id from name
     *
     * @param context
     * @param name
     * @param type
     * @return
     */
    private static int getResourceIdByName(Context context, String name, String type) {
        // Stays 0 both when getIdentifier finds nothing and when the lookup throws, so callers get
        // 0 for a missing resource.
        int id = 0;
        try {
            id = context.getApplicationContext().getResources()
                    .getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static void linkTo(Activity activity, String pkgname) {
        MoreGame(activity, pkgname);
    }

    private static String MoreGame(final Activity activity, String pkgname) {
        return "";
    }

    public static void homePage() {
    }

    public static void playLevelTime(int level, int time, int count) {
    }

    public static void gameRelive() {
    }

    public static void roleChange() {
    }

    public static void startGameLevels(int level, int stage, String flag) {
    }

    /**
     * 上传关卡日志
     *
     * @param car    车型
     */
    public static void gotoGameLevels(String car, int type, int level, int stage) {
        // Flurry is told first, then the same event is wrapped as {"level_log":{...}} with type
        // stored under "point", level under "n2o" and stage under "level". If a put throws, the
        // partly built object is still uploaded.
        AppLog.log("关卡日志");
        FlurryApiAbsent.gotoGameLevels(car, type, level, stage);
        JSONObject logContent = new JSONObject();
        JSONObject jsonContent = new JSONObject();
        try {
            logContent.put("car", car);
            logContent.put("point", type);
            logContent.put("n2o", level);

            logContent.put("level", stage);
            jsonContent.put("level_log", logContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uploads through the activity registered in AdsController to the game-message URL held by
        // ConfigAbsent; every logging method below ends with this same call.
        LogUploader.getInstance(AdsController.getActivity()).upload(
                ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), jsonContent);
    }

    /**
     * 获取物品日志
     *
     * @param label 物品名称
     * @param count 数量
     * @param type  位置
     * @param level 等级
     */
    public static void getGoods(String label, int count, int type, int level) {
        // Wrapped under "get_goods_log", with label as "name", count as "amount" and type as
        // "position".
        AppLog.log("获取物品");

        FlurryApiAbsent.getGoods(label, count, type, level);
        JSONObject logContent = new JSONObject();
        JSONObject jsonContent = new JSONObject();
        try {
            logContent.put("name", label);
            logContent.put("amount", count);
            logContent.put("position", type);
            logContent.put("level", level);
            jsonContent.put("get_goods_log", logContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUploader.getInstance(AdsController.getActivity()).upload(
                ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), jsonContent);
    }

    /**
     * 消耗物品日志
     *
     * @param label 物品名称
     * @param count 数量
     * @param type  位置
     * @param level 等级
     */
    public static void consumeGoods(String label, int count, int type, int level) {
        // Same layout as getGoods but wrapped under "consume_goods_log"; Java chooses this
        // overload over the three-argument one by the int parameters.
        AppLog.log("物品消耗");
        FlurryApiAbsent.consumeGoods(label, count, type, level);
        JSONObject logContent = new JSONObject();
        JSONObject jsonContent = new JSONObject();
        try {
            logContent.put("name", label);
            logContent.put("amount", count);
            logContent.put("position", type);
            logContent.put("level", level);

            jsonContent.put("consume_goods_log", logContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUploader.getInstance(AdsController.getActivity()).upload(
                ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), jsonContent);
    }

    /**
     * 上传按键点击日志
     *
     * @param label
     * @param position
     */
    public static void buttonClick(String label, int position) {
        // Wrapped under "button_log" with only the label as "name" and the position.
        AppLog.log("按钮点击");
        FlurryApiAbsent.buttonClick(label, position);
        JSONObject logContent = new JSONObject();
        JSONObject jsonContent = new JSONObject();
        try {
            logContent.put("name", label);
            logContent.put("position", position);
            jsonContent.put("button_log", logContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUploader.getInstance(AdsController.getActivity()).upload(
                ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), jsonContent);
    }

    /**
     * 用户等级信息
     *
     * @param car
     * @param level
     */
    public static void userCar(String car, int level) {
        // Wrapped under "user_log", with level stored as "user_level".
        AppLog.log("玩家日志");
        FlurryApiAbsent.userCar(car, level);
        JSONObject logContent = new JSONObject();
        JSONObject jsonContent = new JSONObject();
        try {
            logContent.put("car", car);
            logContent.put("user_level", level);
            jsonContent.put("user_log", logContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUploader.getInstance(AdsController.getActivity()).upload(
                ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), jsonContent);
    }

    /**
     * 用户操作数据
     *
     * @param level
     * @param acceleration 重力
     * @param clickAmount  手势
     */
    public static void userControl(final int level, final String acceleration, final String clickAmount) {
        // Both percentages are uploaded as the strings given, under "gravite_percent" and
        // "gesture_percent" inside "control_log".
        AppLog.log("控制日志");
        FlurryApiAbsent.userControl(level, acceleration, clickAmount);
        JSONObject logContent = new JSONObject();
        JSONObject jsonContent = new JSONObject();
        try {
            logContent.put("level", level);
            logContent.put("gravite_percent", acceleration);
            logContent.put("gesture_percent", clickAmount);
            jsonContent.put("control_log", logContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUploader.getInstance(AdsController.getActivity()).upload(
                ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), jsonContent);
    }

    private UnityApiAbsent() {
    }

    private UnityApiAbsent(Context context) {
    }

    private UnityApiAbsent(String appId) {
    }

    /**
     * Whatever the arguments, every closeBannerAd overload only logs and calls
     * AdsController.startInit.
     */
    public static void closeBannerAd(Activity activity) {
        AppLog.debug("closeBannerAd");
        AdsController.startInit();
    }

    public static void closeBannerAd(Activity activity, String type) {
        AppLog.debug("closeBannerAd");
        AdsController.startInit();
    }

    public static void closeBannerAd(Activity activity, String type, String typeString) {
        AppLog.debug("closeBannerAd");
        AdsController.startInit();
    }

    public static void closeBannerAd(Activity activity, String type, String typeABC, String typeString) {
        AppLog.debug("closeBannerAd");
        AdsController.startInit();
    }

    /**
     * @param activity
     * @param typeABCD
     */
    public static void init(Activity activity, String typeABCD) {
        // Unlike init(Activity), these overloads skip the isInit guard and repeat SDK startup on
        // every call, and they set neither activ nor the timers, so showAd(int) still needs
        // init(Activity).
        try {

            AppLog.setup(activity);
            AppLog.debug("init");

            AdsController.setActivity(activity);
            SdkStarter.start(activity);
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * @param activity
     * @param typeABCD
     * @param typezxc
     */
    public static void init(Activity activity, String typeABCD, String typezxc) {
        try {

            AppLog.setup(activity);
            AppLog.debug("init");

            AdsController.setActivity(activity);
            SdkStarter.start(activity);
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * @param activity
     * @param typeABCD
     * @param typezxc
     * @param typeString
     */
    public static void init(Activity activity, String typeABCD,
                            String typezxc, String typeString) {
        try {

            AppLog.setup(activity);
            AppLog.debug("init");

            AdsController.setActivity(activity);
            SdkStarter.start(activity);
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * @param activity
     * @param type
     * @param typeString
     */
    public static void showAd(Activity activity, String type, String typeString) {
        // These overloads skip both 2-second guards, so each call reaches notifyAdResult; type
        // must parse as an int.
        AppLog.debug("showAd() ---> " + type);
        AdsController.notifyAdResult(Integer.parseInt(type), UnityApiAbsent.callback);

    }

    /**
     * @param activity
     * @param type
     * @param typeString
     * @param typeStringABC
     */
    public static void showAd(Activity activity, String type, String typeString,
                              String typeStringABC) {
        AppLog.debug("showAd() ---> " + type);
        AdsController.notifyAdResult(Integer.parseInt(type), UnityApiAbsent.callback);

    }

    /**
     * @param activity
     * @param type
     * @param index
     */
    public static void showAd(Activity activity, String type, int index) {
        AppLog.debug("showAd() ---> " + type);
        AdsController.notifyAdResult(Integer.parseInt(type), UnityApiAbsent.callback);

    }

    /**
     * Unlike the two-argument form, these overloads leave handleName and callback as they were.
     */
    public static void setHandleName(Activity activity, String handleName,
                                     String typeString) {
    }

    public static void setHandleName(Activity activity, String handleName,
                                     String typeString, int typeString2) {
    }

    /**
     * Only the first string is shown; the extra arguments of these toast overloads are ignored.
     */
    public static void toast(String str, String st) {
        AdsController.showMessage(str);
    }

    public static void toast(String str, String strBC, int nu) {
        AdsController.showMessage(str);
    }

    public static void toast(String str, String strBC, String st) {
        AdsController.showMessage(str);
    }

    public void UnityApiAbsentFail() {

    }
}
