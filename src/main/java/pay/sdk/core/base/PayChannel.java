package pay.sdk.core.base;

import android.app.Activity;

/**
 * A payment channel that PayManager picks from the config's Channel value.
 */
public abstract class PayChannel {

	public abstract boolean init(Activity activity);

	/**
	 * value: point, pay string, single flag, and on channel 03 the pay position.
	 */
	public abstract void pay(Activity activity, Object... value);
}
