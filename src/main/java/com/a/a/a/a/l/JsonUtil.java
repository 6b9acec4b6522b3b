package com.a.a.a.a.l;

import org.json.JSONObject;

/**
 * Reads a number from JSON, or the default when the key is missing or not a number.
 */
public class JsonUtil {

	public static int getInt(JSONObject json, String key, int def) {
		return json.optInt(key, def);
	}

	public static float getFloat(JSONObject json, String key, float def) {
		// optDouble widens the default to double, and the result is cut back to float.
		return (float) json.optDouble(key, def);
	}
}
