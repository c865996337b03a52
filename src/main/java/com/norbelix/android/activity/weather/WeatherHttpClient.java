package com.norbelix.android.activity.weather;

import com.norbelix.android.classes.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Chiede al servizio meteo la previsione giornaliera di una citta' ("Roma,IT"):
 * il primo giorno della risposta e' oggi, poi i giorni successivi.
 */
public class WeatherHttpClient {

    private static final String TAG = "WeatherHttpClient";
    public static final String BASE_URL = "http://api.weather-service.example/data/2.5/forecast/daily?mode=json&cnt=7&q=";

    /**
     * Restituisce il testo JSON della risposta (anche quella di errore, es. citta' non trovata),
     * oppure una stringa vuota se la connessione fallisce.
     */
    public String getWeatherData(String location) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(BASE_URL + URLEncoder.encode(location, "UTF-8")).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            InputStream is = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            if (is == null)
                return "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Utils.CopyStream(is, out);
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Utils.Logv(TAG, "Errore meteo: " + e);
            return "";
        } finally {
            if (con != null)
                con.disconnect();
        }
    }
}
