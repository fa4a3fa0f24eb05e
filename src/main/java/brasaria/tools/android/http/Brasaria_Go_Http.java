package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

/**
 * HTTP of the SDK over HttpURLConnection: a form POST returning the body text, and a file
 * download. After a call URL, errorMsg and mErrorCode tell what happened.
 */
public class Brasaria_Go_Http {

	/** Connect and read time-out in milliseconds. */
	public static int TimeOutForGame = 20000;

	public String URL;
	public String errorMsg;
	public int mErrorCode;

	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * POSTs params (already a form body, sent as it is) with the headers. The flags and the count
	 * are the callers' fixed arguments. Returns the body text, or null on failure.
	 */
	public String Get_HttpString(String url, String params, boolean a, boolean b,
			HashMap<String, String> headers, int n) {
		byte[] body = request(url, params, headers);
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	/** GETs url and saves the raw bytes to filePath. */
	public boolean downLoadFiles(String url, String params, boolean a,
			HashMap<String, String> headers, String filePath, int n) {
		byte[] body = request(url, params, headers);
		if (body == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			out.write(body);
			return true;
		} catch (Exception e) {
			errorMsg = e.toString();
			Logs.e("info", "downLoadFiles is error, e == " + e);
			return false;
		}
	}

	/** POSTs params when given, else GETs; the body bytes on HTTP 200, else null. */
	private byte[] request(String url, String params, HashMap<String, String> headers) {
		URL = url;
		errorMsg = null;
		mErrorCode = 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TimeOutForGame);
			conn.setReadTimeout(TimeOutForGame);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(params.getBytes(StandardCharsets.UTF_8));
				}
			}
			mErrorCode = conn.getResponseCode();
			if (mErrorCode != HttpURLConnection.HTTP_OK) {
				errorMsg = "http status " + mErrorCode;
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int count;
				while ((count = in.read(buf)) > -1) {
					bos.write(buf, 0, count);
				}
				return bos.toByteArray();
			}
		} catch (Exception e) {
			mErrorCode = -1;
			errorMsg = e.toString();
			Logs.e("info", "Brasaria_Go_Http " + url + " is error, e == " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
