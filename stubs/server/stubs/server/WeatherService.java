/*
 * Sostituto (stub) del servizio meteo api.weather-service.example, con risposte nella forma di
 * OpenWeatherMap: /data/2.5/weather?q=<città>[,IT] (condizioni attuali) e
 * /data/2.5/forecast/daily?q=<città>[,IT][&cnt=n] (i prossimi giorni, da oggi), dalle città di
 * stubs/data/weather.json; temperature in Kelvin, vento in m/s, dt in secondi.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers from fixed per-city days in weather.json, read once at construction, not live data: the
 * current-weather call always reports the first day with dt set to the request time, and the
 * forecast stamps each day at noon UTC counting from today.
 */
final class WeatherService implements HttpHandler {

    private static final long DAY = 86400;

    private final List<Object> cities;

    @SuppressWarnings("unchecked")
    WeatherService() {
        cities = (List<Object>) ((Map<String, Object>) StubServers.readData("weather.json")).get("cities");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean forecast = path.equals("/data/2.5/forecast/daily");
        if (!forecast && !path.equals("/data/2.5/weather")) {
            StubServers.send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> q = StubServers.query(ex);
        Map<String, Object> city = find(q.getOrDefault("q", ""));
        if (city == null) {
            // Unlike OpenWeatherMap, which answers an unknown city with HTTP status 404, this stub
            // sends the same error body with status 200.
            StubServers.sendJson(ex, Json.obj("cod", "404", "message", "city not found"));
            return;
        }
        List<Object> days = (List<Object>) city.get("days");
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> coord = Json.obj("lon", city.get("lon"), "lat", city.get("lat"));
        if (!forecast) {
            Map<String, Object> d = (Map<String, Object>) days.get(0);
            StubServers.sendJson(ex, Json.obj(
                    "coord", coord,
                    "weather", weather(d),
                    "main", Json.obj("temp", d.get("temp"), "pressure", d.get("pressure"), "humidity", d.get("humidity"),
                            "temp_min", d.get("min"), "temp_max", d.get("max")),
                    "wind", Json.obj("speed", d.get("speed"), "deg", d.get("deg")),
                    "dt", now,
                    "sys", Json.obj("country", "IT"),
                    "id", city.get("id"),
                    "name", city.get("name"),
                    "cod", 200));
            return;
        }
        int cnt = Math.min(days.size(), Math.max(1, StubServers.intParam(q, "cnt", 7)));
        long noon = now - now % DAY + DAY / 2;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            Map<String, Object> d = (Map<String, Object>) days.get(i);
            list.add(Json.obj(
                    "dt", noon + i * DAY,
                    "temp", Json.obj("day", d.get("temp"), "min", d.get("min"), "max", d.get("max")),
                    "pressure", d.get("pressure"),
                    "humidity", d.get("humidity"),
                    "weather", weather(d),
                    "speed", d.get("speed"),
                    "deg", d.get("deg")));
        }
        StubServers.sendJson(ex, Json.obj(
                "city", Json.obj("id", city.get("id"), "name", city.get("name"), "coord", coord, "country", "IT"),
                "cod", "200",
                "cnt", cnt,
                "list", list));
    }

    private static List<Object> weather(Map<String, Object> d) {
        List<Object> w = new ArrayList<>();
        w.add(Json.obj("main", d.get("main"), "description", d.get("description"), "icon", d.get("icon")));
        return w;
    }

    /** "Roma,IT" o "roma": nome senza distinzione di maiuscole; il paese, se dato, deve essere IT. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String query) {
        String[] parts = query.trim().split("\\s*,\\s*");
        if (parts.length > 1 && !parts[1].equalsIgnoreCase("IT")) return null;
        for (Object c : cities) {
            Map<String, Object> city = (Map<String, Object>) c;
            if (((String) city.get("name")).toLowerCase(Locale.ITALIAN).equals(parts[0].toLowerCase(Locale.ITALIAN))) return city;
        }
        return null;
    }
}
