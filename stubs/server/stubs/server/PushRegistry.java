/*
 * Sostituto (stub) del server delle notifiche push pesca-server.example:
 * /app-api/guidapescav4free/reg.php?deviceId=&registrationId=&app_version= registra il
 * dispositivo; i test leggono le registrazioni con registrations().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRegistry implements HttpHandler {

    private static final String KEY = "stubs.server.registrations";

    /**
     * Registrazioni per deviceId (parametri ricevuti). Stanno nelle proprietà di sistema perché
     * il server può essere stato avviato da un altro class loader di Robolectric.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> registrations() {
        synchronized (System.getProperties()) {
            Object map = System.getProperties().get(KEY);
            if (map == null) {
                map = new ConcurrentHashMap<String, Map<String, String>>();
                System.getProperties().put(KEY, map);
            }
            return (Map<String, Map<String, String>>) map;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/app-api/guidapescav4free/reg.php")) {
            StubServers.send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> q = StubServers.query(ex);
        String device = q.get("deviceId");
        if (device == null || device.isEmpty() || q.getOrDefault("registrationId", "").isEmpty()) {
            StubServers.send(ex, 400, "text/plain; charset=utf-8", "Parametri mancanti".getBytes(StandardCharsets.UTF_8));
            return;
        }
        registrations().put(device, q);
        StubServers.send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
    }
}
