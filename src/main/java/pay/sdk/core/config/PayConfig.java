/*
 * Lazily built singleton that parses the text from PayConfigHelper.readConfig once, on the first
 * getInstance call, into a channel, a gpKey and a list of product entries. Later calls ignore
 * their context argument, and nothing rereads the config.
 */
package pay.sdk.core.config;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pay.config.PayConfigHelper;

/**
 * The pay config asset that PayConfigHelper.readConfig reads: a JSON object with the keys
 * Channel, gpKey and products (each with productId, point and price).
 */
public class PayConfig {
	private static PayConfig instance = null;

	private String channel = "";
	private String gpKey = "";
	private ArrayList<ProductEntry> products = new ArrayList<ProductEntry>();

	public static class ProductEntry {
		public String productId;
		public String point;
		public String price;
	}

	private PayConfig(Context context) {
		String config = PayConfigHelper.getInstance().readConfig(context);
		// With no config text, the fields keep their defaults: empty strings and an empty product
		// list.
		if (config == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(config);
			channel = json.optString("Channel");
			gpKey = json.optString("gpKey");
			JSONArray list = json.optJSONArray("products");
			// A missing products array adds no entries, and optString gives "" for any absent key.
			// An item that is not an object throws, so the catch keeps only the entries parsed
			// before it.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				ProductEntry entry = new ProductEntry();
				entry.productId = item.optString("productId");
				entry.point = item.optString("point");
				entry.price = item.optString("price");
				products.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized PayConfig getInstance(Context context) {
		if (instance == null) {
			instance = new PayConfig(context);
		}
		return instance;
	}

	public String getChannel() {
		return channel;
	}

	public String getGpKey() {
		return gpKey;
	}

	/**
	 * Returns the field itself, so a caller's changes to the list alter the singleton.
	 */
	public ArrayList<ProductEntry> getProducts() {
		return products;
	}
}
