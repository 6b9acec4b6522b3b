package pay.config;

/**
 * The pay log's wire form: the report wrapped under "pay_log", as the game logs are.
 */
public class PayLogFormatter {

	/**
	 * reportData goes in unescaped, so it must already be JSON text; a null gives
	 * {"pay_log":null}.
	 */
	public static String format(String reportData) {
		return "{\"pay_log\":" + reportData + "}";
	}
}
