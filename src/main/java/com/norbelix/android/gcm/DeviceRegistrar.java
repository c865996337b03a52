/*
 * Registers this device with the app server by sending one HTTP GET. Its query carries the device
 * id, the push registration id and a fixed app version. registerWithServer builds the URI through
 * get3rdPartyServerRegistrationUri and executes the request. It treats a missing status line or
 * any status other than 200 as a failure, and every failure is logged and rethrown to the caller.
 */
package com.norbelix.android.gcm;

import android.content.Context;

import com.norbelix.android.classes.Utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Helper class used to register the device with the app server.
 */
public class DeviceRegistrar {

	private static final String THIRD_PARTY_APP_SERVER_SCHEME = "http";
	private static final String THIRD_PARTY_APP_SERVER_USERINFO = "";
	private static final String THIRD_PARTY_APP_SERVER_HOST = "pesca-server.example";
	private static final int THIRD_PARTY_APP_SERVER_PORT = 80;
	private static final String THIRD_PARTY_APP_SERVER_PATH = "/app-api/guidapescav4free/reg.php";
	private static final String THIRD_PARTY_APP_SERVER_FRAGMENT = null;
	private static final String TAG = "DeviceRegistrar";
	private static final String APP_VERSION="4";

	/**
	 * Performs blocking network I/O, so it has to be called off the main thread.
	 */
	public static void registerWithServer(Context context, String registrationId)
			throws Exception {

		String deviceId = getDeviceId(context);


		try{

			Utils.Logv(TAG,
					"attempting to register device " + deviceId
					+ " with 3rd party app server...");

			HttpClient httpclient = new DefaultHttpClient();


			HttpGet request = new HttpGet();


			// add request params
			URI urls=get3rdPartyServerRegistrationUri(deviceId, registrationId);

			request.setURI(urls);

			// execute the request

			HttpResponse res = httpclient.execute(request);
			// the status line is all we read: release the connection
			httpclient.getConnectionManager().shutdown();

			Utils.Logv(TAG,"res " + res.toString());

			Utils.Logv(TAG,"URLS "+ request.getURI().toString());

			StatusLine stat = res.getStatusLine();

			if (stat == null) {
				throw new IllegalStateException("no status from request sent to 3rd party app server");
			}

			// Only 200 counts as success; a 404, for example, throws with its reason phrase, which
			// the catch below logs and rethrows.
			if (stat.getStatusCode() != 200) {
				throw new IllegalStateException(stat.getReasonPhrase());
			}

			Utils.Logv(TAG,"device " + deviceId + " successfully registered device with 3rd party app server");

		}catch (Exception e) {
			Utils.Loge(TAG,"unable to register device " + deviceId
					+ " with 3rd party app server", e);
			throw e;
		}
	}

	private static URI get3rdPartyServerRegistrationUri(String deviceId,
			String registrationId) throws URISyntaxException {
		String query="deviceId=" + deviceId + "&registrationId="
				+ registrationId +"&app_version="+APP_VERSION;
		Utils.Logv(TAG, "URL "+query);
		// The multi-argument URI constructor quotes characters that are illegal in a query, but an
		// '&' or '=' inside an id would still split the parameters.
		return new URI(THIRD_PARTY_APP_SERVER_SCHEME, THIRD_PARTY_APP_SERVER_USERINFO, THIRD_PARTY_APP_SERVER_HOST, THIRD_PARTY_APP_SERVER_PORT, THIRD_PARTY_APP_SERVER_PATH, query, THIRD_PARTY_APP_SERVER_FRAGMENT);	
	}

	public static String getDeviceId(Context context) {
		return Installation.id(context);
	}
}
