package pay.sdk.core;

/**
 * Result of a charge: code 1 is success, 2 failure; msgs holds the point and the pay string.
 */
public interface PayCallback {
	void onResult(int code, String[] msgs);
}
