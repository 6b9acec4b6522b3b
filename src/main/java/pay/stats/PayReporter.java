/*
 * Sends one payment event per call to a remote log endpoint. reportPayment builds a JSON object
 * from the payment fields, from channel and game ids split out of the cgId manifest meta-data, and
 * from the package name and current pay version. On a new background thread it hands the object to
 * PayEventLogger, formats it with PayLogFormatter and posts it through postRequest. The singleton
 * keeps the context from its first getInstance call and ignores later ones. Failures are only
 * printed and are never returned to the caller.
 */
package pay.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.urlabsent.ConfigAbsent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import pay.sdk.base.config.PayEventLogger;
import pay.config.PayLogFormatter;
import pay.unity.UnityPayAbsent;

public class PayReporter {
	private Context context = null;
	public static PayReporter instance = null;

	private PayReporter(Context context) {
		this.context = context;
	}

	public static PayReporter getInstance(Context context) {
		if (instance == null) {
			instance = new PayReporter(context);
		}
		return instance;
	}

	/**
	 * synchronized only covers creating and starting the thread; the JSON building and the network
	 * post run on the new thread, so reports from several calls can overlap.
	 */
	public synchronized void reportPayment(final int type,
			final int chargePoint, final String price, final int result) {
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("type", type);
					jObj.put("chargePoint", chargePoint);
					jObj.put("result", result);
					jObj.put("price", price);
					String cgId = readCgId(context);
					// Only a value that contains an underscore is split: "12_34" gives channelId
					// "12" and gameId "34". A null, empty or underscore-free value leaves both
					// keys out.
					if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
						String channelId=cgId.split("_")[0];
						String gameId=cgId.split("_")[1];
						jObj.put("gameId", gameId);
						jObj.put("channelId", channelId);
					}
					jObj.put("packageName", context.getPackageName());
					jObj.put("payVersion", UnityPayAbsent.cur_pay_version);
					// The logger receives the raw object; only the formatted string goes over the
					// network.
					PayEventLogger.getInstance().report(context, jObj);
					String reportData = jObj.toString();
					String formatData = PayLogFormatter.format(reportData);
					// postRequest returns an empty string after any failure or non-200 status, so
					// this line also logs for failed posts.
					String returnMsg=postRequest(
							ConfigAbsent.getInstance().getURL_PAY_LOG(),
							formatData);
					Log.i("PaymentGpPay", returnMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Returns the cgId meta-data string, null when the key is absent, or "" when the lookup
	 * throws, which includes an app with no meta-data bundle.
	 */
	public static String readCgId(Context context) {
		String cgId = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle localBundle = ai.metaData;
			cgId=localBundle.getString("cgId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cgId;
	}

	/**
	 * Posts reqBody to reqUrl and returns the response lines joined by the platform line separator
	 * and trimmed. A non-200 status gives an empty string, and an exception gives whatever had
	 * been read, usually nothing.
	 */
	public static String postRequest(String reqUrl, String reqBody) {
		StringBuffer reqBuffer = new StringBuffer();
		try {
			if (!reqUrl.contains("?")) {
				reqUrl += "?";
			}
			reqUrl += "&adversion=225";
			URL url = new URL(reqUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setConnectTimeout(20000);
			urlConn.setReadTimeout(20000);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.connect();

			// A null or empty body sends no bytes; the writer encodes with the platform default
			// charset.
			if (reqBody != null && !"".equals(reqBody)) {
				OutputStream os = urlConn.getOutputStream();
				OutputStreamWriter osw = new OutputStreamWriter(os);
				BufferedWriter bw = new BufferedWriter(osw);
				bw.write(reqBody);
				bw.flush();

				bw.close();
				osw.close();
				os.close();
			}

			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String resLine;

				while ((resLine = br.readLine()) != null) {
					reqBuffer.append(resLine).append(
							System.getProperty("line.separator"));
				}

				br.close();
				isr.close();
				is.close();
			}

			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return reqBuffer.toString().trim();
	}


}
