package com.norbelix.android.fishermanlog.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

/**
 * Impostazioni comuni delle richieste Volley verso le API (timeout e tentativi).
 */
public class RequestManager {

	// le chiamate di inserimento sono GET: nessun nuovo tentativo, per non inserire due volte
	public static final int TIMEOUT_MS = 15000;
	public static final int MAX_RETRIES = 0;

	private static RequestManager instance;

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/**
	 * Imposta timeout e tentativi e restituisce la stessa richiesta (il tag resta quello dato).
	 */
	public StringRequest setTimeout(StringRequest request) {
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		return request;
	}

}
