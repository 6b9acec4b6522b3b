package com.a.a.a.a.d;

import android.content.Context;

/**
 * Ticker thread: calls its listener's onUpload at once and then every interval, and onFinish
 * when it is interrupted.
 */
public class LogUploader extends Thread {
	/**
	 * 60000 ms, so the listener gets one upload a minute after the first.
	 */
	private static final long INTERVAL = 60000L;

	private Listener listener;

	public interface Listener {
		void onUpload();

		void onFinish();
	}

	public LogUploader(Context context) {
		// A daemon thread does not keep the process alive, so the app can exit while this one
		// sleeps.
		setDaemon(true);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void run() {
		try {
			while (true) {
				listener.onUpload();
				Thread.sleep(INTERVAL);
			}
		} catch (InterruptedException e) {
			listener.onFinish();
		}
	}
}
