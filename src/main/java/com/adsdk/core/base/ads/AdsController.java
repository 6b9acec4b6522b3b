/*
 * Coordinates showing ads through a main-thread handler. startChannel either shows a ready
 * network's ad or queues the current request with the dispatcher under a progress dialog. That
 * dialog gains a close button after 20 s and forces a load timeout 10 s later. Requests reach the
 * dispatcher through one-second gates, each built from a synchronized flag and a thread that
 * clears it. The stored activity, current network and type are static state shared by the dialogs,
 * the timeout and the managers' ad container, so setActivity must come before anything that shows
 * a dialog.
 */
package com.adsdk.core.base.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.callback.AdCallback;
import com.adsdk.core.base.ads.callback.impl.DefaultAdEventListener;
import com.adsdk.core.base.ads.channel.AbstractAdManager;
import com.adsdk.core.base.ads.channel.AdChannelQueue;
import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.a.a.a.a.e.AdRequest;
import com.a.a.a.a.e.AdSlot.AdType;
import com.adsdk.core.base.ads.state.LoadingState;

public class AdsController {
    public static String sdkVersion = "230";
    /**
     * HostConfig reads this code to pick its hosts and its Flurry switch; "06" is the value it
     * treats as the default channel.
     */
    public static String channelCode = "06";
    public static boolean isDebug = false;

    /**
     * True while a non-banner ad is on screen: startChannel sets it, and stopChannel and finishAds
     * clear it; banners never change it.
     */
    public static boolean isAdShowing = false;

    /**
     * Context for both progress dialogs, and through getActivity for the ad container and the
     * toasts; null until setActivity.
     */
    private static Activity currentActivity = null;

    public static Activity getActivity() {
        if (currentActivity != null) {
            return currentActivity;
        }
        return null;
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Hands a waiting request to the dispatcher and shows the progress dialog.
     */
    private static void addRequest(AdRequest request) {
        // Accepted at most once a second: the gate closes here and AddStateReset reopens it after
        // 1000 ms. A second call at 0.5 s is dropped with no dialog; one at 1.2 s goes through.
        if (updateAddState(true)) {
            // The hand-over runs on the main thread, queued ahead of the dialog message sent
            // below.
            getHandler().post(new AddRequestTask(request));
            new AddStateReset().start();
            getHandler().sendEmptyMessage(1);
        }
    }

    private static void removeRequest(AdRequest request) {
        // Same one-second gate as addRequest, with its own flag; the dialog is closed by the
        // caller before this, not here.
        if (updateRemoveState(true)) {
            getHandler().post(new RemoveRequestTask(request));
            new RemoveStateReset().start();
        }
    }

    /**
     * Shows the network's ad of this type when it is ready; otherwise the current request waits
     * for the load under the progress dialog.
     */
    public static void startChannel(AdNetwork network, AdType type) {
        // Stored for handler message 5, which forces the load timeout on this network and type
        // when the dialog's wait runs out.
        currentChannel = network;
        currentType = type;
        AbstractAdManager manager = AdChannelQueue.getManager(network);
        AdRequest waiting = AdDispatcher.getInstance().getWaitingRequest(type);
        // Three cases. Ready: close the waiting request's dialog and show the ad. Not ready with
        // no waiting request: queue the current one and open the dialog. Not ready with a request
        // already waiting: do nothing, leaving the running dialog and its timers.
        if (manager.isReady(type)) {
            if (waiting != null) {
                getHandler().sendEmptyMessage(2);
                removeRequest(waiting);
            }
            isAdShowing = type != AdType.Banner;
            manager.show(type);
        } else if (waiting == null) {
            addRequest(AdDispatcher.getInstance().getCurrentRequest());
        }
    }

    /**
     * The network's ad of this type was closed.
     */
    public static void stopChannel(AdNetwork network, AdType type) {
        if (type != AdType.Banner) {
            isAdShowing = false;
        }
    }

    private static boolean isAdding = false;
    private static boolean isRemoving = false;
    private static boolean isDispatching = false;

    // Called by the delayed worker threads one second after a request was handed over; a hand-over
    // while busy is dropped.
    static synchronized boolean updateAddState(boolean busy) {
        // With busy true the flag is taken only if it was clear: clear gives true and sets it, set
        // gives false and leaves it. With busy false the call always succeeds and clears the flag,
        // which is how the reset threads reopen the gate.
        boolean free = !(busy && isAdding);
        if (free) {
            isAdding = busy;
        }
        return free;
    }

    /**
     * Same gate logic as updateAddState, for removals.
     */
    static synchronized boolean updateRemoveState(boolean busy) {
        boolean free = !(busy && isRemoving);
        if (free) {
            isRemoving = busy;
        }
        return free;
    }

    /**
     * Same gate logic as updateAddState, for results from notifyAdResult.
     */
    static synchronized boolean updateDispatchState(boolean busy) {
        boolean free = !(busy && isDispatching);
        if (free) {
            isDispatching = busy;
        }
        return free;
    }

    /**
     * Text of both progress dialogs; the button text labels the close button added after 20 s.
     */
    private static String progressMessage = "Loading...";
    private static String progressButtonText = "Close";


    private static Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // One listener instance is given to every manager except Null's, so all networks
            // report their events to the same object.
            DefaultAdEventListener listener = new DefaultAdEventListener();
            AdNetwork[] networks = AdNetwork.values();
            for (int i = 0; i < networks.length; ++i) {
                AdNetwork net = networks[i];
                if (net != AdNetwork.Null) {
                    AdChannelQueue.getManager(net).setListener(listener);
                }
            }

            if (!AdDispatcher.getInstance().hasSlot(AdType.Null)) {
                AdsController.getHandler().sendEmptyMessage(4);
            }
        }
    };

    private static Handler handler = null;

    //#region Progress
    private static ProgressDialog progressDialog = null;

    /**
     * Built lazily on the main looper, so every case below runs on the UI thread whichever thread
     * sent the message.
     */
    private static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Message 1 opens a dialog that back and outside touches cannot close, and
                        // schedules message 3 to replace it 20 s later.
                        case 1:
                            LoadingState.isLoading = true;
                            progressDialog = new ProgressDialog(currentActivity);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(progressMessage);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            AdsController.getHandler().sendEmptyMessageDelayed(3, 20000L);
                            break;
                        case 2:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            LoadingState.isLoading = false;
                            // Drops the pending 20-second message 3, the pending 10-second
                            // timeout 5 and any queued hide messages, so a dialog closed early is
                            // not reopened and its wait does not time out later.
                            AdsController.getHandler().removeMessages(3);
                            AdsController.getHandler().removeMessages(5);
                            AdsController.getHandler().removeMessages(2);
                            break;

                        // Still waiting 20 s after message 1: the plain dialog is swapped for one
                        // with a close button, and message 5 is set 10 s out. The forced timeout
                        // thus comes 30 s after the first dialog opened, unless the button sends
                        // it sooner.
                        case 3:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            progressDialog = new ProgressDialog(currentActivity);
                            progressDialog.setMessage(progressMessage);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, progressButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.dismiss();
                                    AdsController.getHandler().sendEmptyMessage(5);
                                    progressDialog = null;
                                }
                            });
                            // However this dialog closes, the loading flag is cleared and any
                            // queued message 2 is dropped.
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    AdsController.getHandler().removeMessages(2);
                                    LoadingState.isLoading = false;
                                }
                            });
                            progressDialog.show();
                            AdsController.getHandler().sendEmptyMessageDelayed(5, 10000L);
                            break;

                        // Needs startChannel to have stored currentChannel. It forces that
                        // manager's load timeout for currentType; message 2 then closes the dialog
                        // and cancels the pending copy of 5.
                        case 5:
                            AdChannelQueue.getManager(currentChannel).startTimeout(currentType);
                            AdsController.getHandler().sendEmptyMessage(2);
                            break;
                        case 4:
                            finishAds();
                            break;
                        // The toast text travels in msg.obj, as set by showMessage.
                        case 6:
                            Toast.makeText(AdsController.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
        }
        return handler;
    }

    /**
     * result is the type's wire code (AdType.Parse).
     */
    public static void notifyAdResult(int result, AdCallback event) {
        // Same one-second gate as addRequest with its own flag, so a result arriving within a
        // second of an accepted one is dropped.
        if (updateDispatchState(true)) {
            getHandler().post(new DispatchRequestTask(new AdRequest(AdType.Parse(result), event)));
            new DispatchStateReset().start();
        }
    }

    public static void showMessage(String msg) {
        // Goes through the handler so the toast is made on the main thread, whatever thread calls
        // this.
        getHandler().obtainMessage(6, msg).sendToTarget();
    }

    private static boolean isProgressShowing = false;

    //#endregion

    /**
     * Releases every manager's ads from the shared container.
     */
    public static void finishAds() {
        // Includes Null, so the manager it maps to is released too. Each release queues its own
        // clear of the shared container and resets its own manager.
        for (AdNetwork network : AdNetwork.values()) {
            AdChannelQueue.getManager(network).release();
        }
        isAdShowing = false;
    }

    public static void notifyAdClosed(int adKey, AdCallback event) {
        // A null callback is ignored; otherwise adKey is passed on unchanged.
        if (event != null) {
            event.onSuccess(adKey);
        }
    }

    public static void startInit() {
        // initTask runs on the main thread, after anything already queued there.
        getHandler().post(initTask);
    }

    private static boolean isInitDone = false;
    private static boolean isPaused = false;
    private static boolean isClosed = false;
    private static AdNetwork currentChannel = null;
    private static AdType currentType = AdType.Video;

    /**
     * Reopens the add gate from its own thread 1000 ms after it was taken, so the main thread
     * never sleeps for it.
     */
    private static final class AddStateReset extends Thread {
        AddStateReset() {
        }

        public void run() {
            try {
                Thread.sleep(1000L);
                AdsController.updateAddState(false);
            } catch (Exception e) {
                AppLog.logException(e);
            }

        }
    }

    /**
     * Run through the handler post, so the dispatcher call happens on the main thread.
     */
    private static final class AddRequestTask implements Runnable {
        final AdRequest request;

        AddRequestTask(AdRequest request) {
            this.request = request;
        }

        public void run() {
            AdDispatcher.getInstance().addRequest(this.request);
        }
    }

    /**
     * Same as AddStateReset, for the remove gate.
     */
    private static final class RemoveStateReset extends Thread {
        RemoveStateReset() {
        }

        public void run() {
            try {
                Thread.sleep(1000L);
                AdsController.updateRemoveState(false);
            } catch (Exception e) {
                AppLog.logException(e);
            }

        }
    }

    /**
     * Same as AddRequestTask, removing instead of adding.
     */
    private static final class RemoveRequestTask implements Runnable {
        final AdRequest request;

        RemoveRequestTask(AdRequest request) {
            this.request = request;
        }

        public void run() {
            AdDispatcher.getInstance().removeRequest(this.request);
        }
    }

    /**
     * Same as AddStateReset, for the dispatch gate.
     */
    private static final class DispatchStateReset extends Thread {
        DispatchStateReset() {
        }

        public void run() {
            try {
                Thread.sleep(1000L);
                AdsController.updateDispatchState(false);
            } catch (Exception e) {
                AppLog.logException(e);
            }

        }
    }

    /**
     * Same as AddRequestTask, dispatching the built request.
     */
    private static final class DispatchRequestTask implements Runnable {
        final AdRequest request;

        DispatchRequestTask(AdRequest request) {
            this.request = request;
        }

        public void run() {
            AdDispatcher.getInstance().dispatchRequest(this.request);
        }
    }
}
