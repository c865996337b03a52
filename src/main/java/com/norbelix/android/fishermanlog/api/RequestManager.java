package com.norbelix.android.fishermanlog.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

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

	/**
	 * Manda una GET per ogni url (ad esempio la cancellazione singola, una per elemento) e chiama
	 * done quando tutte hanno risposto, bene o male; subito se la lista e' vuota.
	 */
	public void sendAll(RequestQueue queue, List<String> urls, final Runnable done) {
		final int[] pending = {urls.size()};
		if (urls.isEmpty()) done.run();
		for (String url : urls) {
			queue.add(setTimeout(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				public void onResponse(String response) {
					if (--pending[0] == 0) done.run();
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					if (--pending[0] == 0) done.run();
				}
			})));
		}
	}

}
