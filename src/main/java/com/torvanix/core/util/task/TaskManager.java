/*
 * Lazily created singleton that owns one started HandlerThread and posts or removes runnables on
 * its looper, so every delayed task runs in posting order on that single background thread.
 */
package com.torvanix.core.util.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the library's background and delayed tasks on one worker thread.
 */
public class TaskManager {
    private static TaskManager instance = null;
    private final Handler handler;

    private TaskManager() {
        HandlerThread thread = new HandlerThread("torvanix-task");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending posts of this same Runnable instance; a run already in progress is not
     * stopped.
     */
    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
