/*
 * Opens a connection to the URL, writes the body as UTF-8 JSON and reads the whole answer into
 * memory. Any exception, including the IOException that getInputStream throws for an error status,
 * is logged and becomes an empty string, so callers can't tell a failure from an empty answer.
 */
package com.a.a.a.a.l;

import com.adsdk.core.base.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking POST of a UTF-8 body; gives the answer, or "" when the request fails.
 */
public class HttpUtil {

	public static String post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Connect and read each wait at most 20 seconds before throwing, which also ends in
			// the empty answer.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			conn.disconnect();
			return out.toString("UTF-8");
		} catch (Exception e) {
			AppLog.logException(e);
			return "";
		}
	}
}
