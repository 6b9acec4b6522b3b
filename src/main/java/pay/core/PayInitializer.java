package pay.core;

import pay.sdk.base.config.PayEventLogger;

/**
 * Runs first in UnityPayAbsent.onCreate: makes the pay singletons ready before the activity
 * work starts.
 */
public class PayInitializer {

	/** Creates the PayManager that onCreate then initialises with the activity. */
	public static void initialize() {
		// Only the creation of the singleton matters here; the returned instance is dropped.
		PayManager.getInstance();
	}

	/** Creates the local pay event record that every pay report writes to. */
	public static void prepare() {
		PayEventLogger.getInstance();
	}
}
