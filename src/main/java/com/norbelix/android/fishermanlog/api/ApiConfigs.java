package com.norbelix.android.fishermanlog.api;

/**
 * Configurazione delle API del Fisherman's Log: indirizzo del server, percorso delle immagini,
 * chiave segreta per l'hash "scrt" e numero di elementi delle liste correlate.
 */
public class ApiConfigs {

	// indirizzo di tutte le chiamate (azioni dell'utente e account)
	public static final String API_BASE_URL = "http://www.fishing-app.example/api/v1/index.php";

	// prefisso delle foto: il server restituisce solo il nome del file
	public static final String IMAGE_BASE_PATH = "http://www.fishing-app.example/api/v1/images/";

	// chiave condivisa con il server, aggiunta all'URL prima di calcolare l'md5
	public static final String API_SECRET = "fishermanslog_scrt_v1";

	// quante catture / giornate mostrare nelle pagine di luogo e giornata
	public static final int RELATED_LIST_COUNT = 5;

}
