package com.norbelix.android.fishermanlog.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbelix.android.classes.Utils;

/**
 * Costruisce gli URL delle chiamate alle API. Le azioni dell'utente portano con se' azione,
 * pagina e id dell'utente loggato (SharedPreferences "PREFS"); quelle dell'account solo l'azione.
 */
public class ApiLinkManager {

	private static ApiLinkManager instance;
	private Context ctx;

	private ApiLinkManager(Context ctx) {
		this.ctx = ctx;
	}

	public static synchronized ApiLinkManager getInstance(Context ctx) {
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (instance == null) {
			instance = new ApiLinkManager(app);
		} else {
			// tiene sempre il contesto piu' recente, le preferenze si leggono a ogni chiamata
			instance.ctx = app;
		}
		return instance;
	}

	/**
	 * URL di un'azione dell'utente: page e' "0" per le chiamate singole, "1", "2"... per le
	 * pagine delle liste, "-1" per la lista completa.
	 */
	public String generateBaseUrl(String action, String page) {
		SharedPreferences settings = ctx.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		String id_usr = settings.getString(Utils.ID_APPUSER, "");
		return ApiConfigs.API_BASE_URL + "?action=" + action + "&page=" + page + "&id_usr=" + id_usr;
	}

	/**
	 * URL delle azioni dell'account (login, registrazione, password persa): nessun utente.
	 */
	public String generateUserUrl(String action) {
		return ApiConfigs.API_BASE_URL + "?action=" + action;
	}

	/**
	 * Valore del parametro "scrt": md5 dell'URL seguito dalla chiave segreta.
	 */
	public String generateHash(String url) {
		return Utils.md5(url + ApiConfigs.API_SECRET);
	}

}
