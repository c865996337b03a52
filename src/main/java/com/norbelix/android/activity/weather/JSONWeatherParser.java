/*
 * Turns the daily forecast JSON text into one Weather per entry of "list", keeping the response
 * order. A response whose "cod" is "404" becomes a one-element list holding null, so callers must
 * check the first element before using it.
 */
package com.norbelix.android.activity.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Legge la risposta della previsione giornaliera:
 * {"cod":"200","city":{...},"list":[{"dt":secondi,"temp":{"day":K,"min":K,"max":K},
 * "pressure":hPa,"humidity":%,"weather":[{"main":..,"description":..,"icon":..}],"speed":m/s,"deg":gradi},...]}
 * Il primo giorno (oggi) e' il meteo attuale. Citta' non trovata: {"cod":"404",...} da' [null].
 */
public class JSONWeatherParser {

    public static ArrayList<Weather> getWeather(String data) throws JSONException {
        JSONObject jObj = new JSONObject(data);
        ArrayList<Weather> list = new ArrayList<Weather>();
        // optString gives an empty string when "cod" is absent, so a response without it goes on
        // to be parsed as a forecast.
        if ("404".equals(jObj.optString("cod"))) {
            list.add(null);
            return list;
        }
        // Every other field below is read with get*, so a missing key or array throws
        // JSONException instead of leaving a default. An empty "list" gives an empty result.
        JSONArray days = jObj.getJSONArray("list");
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            Weather weather = new Weather();

            // Only the first element of "weather" is read; any further conditions for the day are
            // ignored.
            JSONObject w = d.getJSONArray("weather").getJSONObject(0);
            weather.currentCondition.condition = w.getString("main");
            weather.currentCondition.descr = w.getString("description");
            weather.currentCondition.icon = w.getString("icon");
            weather.currentCondition.humidity = d.getInt("humidity");
            // Pressure is rounded to the nearest whole hPa, e.g. 1013.6 becomes 1014 and 1013.4
            // becomes 1013.
            weather.currentCondition.pressure = (int) Math.round(d.getDouble("pressure"));
            weather.currentCondition.day = d.getLong("dt");

            JSONObject t = d.getJSONObject("temp");
            weather.temperature.temp = t.getDouble("day");
            weather.temperature.minTemp = t.getDouble("min");
            weather.temperature.maxTemp = t.getDouble("max");

            weather.wind.speed = d.getDouble("speed");
            weather.wind.deg = d.getInt("deg");
            list.add(weather);
        }
        return list;
    }
}
