/*
 * Reports the last shared Tenor item and its search query to the Tenor API on a background thread.
 * Callers set lastItem and lastSearch before calling registerShare(Context). That method clears
 * lastItem, so one selection is reported once. It then reuses a stored anonymous id or fetches and
 * saves a new one. Both requests go through get, which runs an HTTP GET and passes the body to
 * parser for JSON parsing.
 */
package com.obletix.tenor;

import android.content.Context;
import android.text.TextUtils;

import com.obletix.help.SettingsHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TenorRegisterShare {

	public static TenorItem lastItem;
	public static String lastSearch;

	public static void registerShare(Context context) {

		// The item is copied to a local so the thread keeps it after the static field is cleared
		// below.
		final TenorItem itemToReport = lastItem;
		if (itemToReport == null || lastSearch == null) {

			return;
		}
		lastItem = null;

		new Thread(new Runnable() {

			public void run() {
				try {

					// An empty stored id means none has been fetched yet, and a fetched id is
					// saved so later shares skip that request.
					String anonId = SettingsHelper.getTenorUserId(context);
					if (TextUtils.isEmpty(anonId)) {
						anonId = getAnonId();
						if (!TextUtils.isEmpty(anonId)) {
							SettingsHelper.setTenorUserId(context, anonId);
						}
					}

					// When fetching the id fails, getAnonId returns an empty string and nothing is
					// reported.
					if (!TextUtils.isEmpty(anonId)) {
						registerShare(anonId, itemToReport.getId(), lastSearch);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/*
	 * https://api.tenor.com/v1/registershare?key=<apikey>&id=<id>&q=<query>&
	 * anon_id=<anon_id
	 */
	private static JSONObject registerShare(String anon_id, String id, String q) {
		// The positional format indexes fill in the key, item id, query and anon id, in that
		// order.
		String url = String.format("https://api.tenor.com/v1/registershare?key=%1$s&id=%2$s&q=%3$s&anon_id=%4$s", TenorSearch.getTenorApiKey(), id, q, anon_id);

		try {
			JSONObject json = get(url);
			return json;
		} catch (IOException e) {
		} catch (JSONException e) {
		}

		return null;
	}

	private static String getAnonId() {
		String url = String.format("https://api.tenor.com/v1/anonid?key=%s", TenorSearch.getTenorApiKey());

		try {
			JSONObject json = get(url);
			// A response without anon_id throws JSONException, which falls through to the
			// empty-string return.
			return json.getString("anon_id");
		} catch (IOException e) {
		} catch (JSONException e) {
		}

		return "";
	}

	private static JSONObject get(String url) throws IOException, JSONException {
		JSONObject json = null;
		HttpURLConnection con = null;
		try {
			URL obj = new URL(url);
			con = (HttpURLConnection) obj.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("GET");
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("Accept", "application/json");
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

			int responseCode = con.getResponseCode();
			// Only 200 and 201 count as success, and any other code is turned into a
			// ConnectException.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) { // success
				json = parser(con);
			} else {
				// failed
				throw new ConnectException(String.format("HTTP Code: '%1$s' from '%2$s'", responseCode, url));
			}
		} catch (Exception e) {
			if (con != null) {
				con.disconnect();
			}

			json = new JSONObject("");

		} finally {
			if (con != null) {
				con.disconnect();
			}

		}

		return json;
	}

	private static JSONObject parser(HttpURLConnection con) throws JSONException {
		InputStream inputStream = null;
		char[] inputBuffer = null;
		int bufferLength = 4096;
		JSONObject json = null;

		try {
			inputBuffer = new char[bufferLength];
			inputStream = new BufferedInputStream(con.getInputStream());
			InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
			StringWriter sw = new StringWriter();

			int charRead;
			// The body is read in 4096-char chunks, appending only the chars actually read, until
			// the end of the stream.
			while (-1 != (charRead = isr.read(inputBuffer))) {
				sw.write(inputBuffer, 0, charRead);
			}
			json = new JSONObject(sw.toString());
		} catch (IOException e) {
			json = new JSONObject("");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException logOrIgnore) {
				}
			}
		}

		return json;
	}
}
