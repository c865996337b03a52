/*
 * Sostituto (stub) dei server remoti dell'app: avvia su 127.0.0.1:80 un solo HttpServer del JDK
 * che smista le richieste per nome host (Host) ai sostituti dei singoli servizi. I nomi host
 * puntano a 127.0.0.1 tramite stubs/hosts (-Djdk.net.hosts.file).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServers {

    /**
     * Il server in esecuzione sta nelle proprietà di sistema (oggetto del JDK, comune a tutti i
     * class loader): Robolectric carica le classi di test in più class loader, e un flag statico
     * non vedrebbe il server avviato da un altro.
     */
    private static final String KEY = "stubs.server.instance";

    private StubServers() {
    }

    public static synchronized void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(KEY) != null) return;
            Map<String, HttpHandler> hosts = new HashMap<>();
            HttpHandler site = new WordpressApi();
            hosts.put("www.anglersite.example", site);
            hosts.put("anglersite.example", site);
            HttpHandler posts = new PostApi();
            hosts.put("www.app-site.example", posts);
            hosts.put("www.angler-portal.example", posts);
            hosts.put("www.news-portal.example", posts);
            hosts.put("pesca-server.example", new PushRegistry());
            hosts.put("api.weather-service.example", new WeatherService());
            hosts.put("www.fishing-app.example", fisherApi());
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                server.createContext("/", ex -> dispatch(hosts, ex));
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                });
                server.setExecutor(pool);
                server.start();
                props.put(KEY, server);
            } catch (IOException e) {
                throw new IllegalStateException("Impossibile avviare i server di prova sulla porta 80", e);
            }
        }
    }

    /** Ferma i server (per provare i percorsi senza rete); start() li riavvia. */
    public static synchronized void stop() {
        Properties props = System.getProperties();
        synchronized (props) {
            HttpServer server = (HttpServer) props.remove(KEY);
            if (server == null) return;
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    /** FisherApi è scritto a parte: lo si usa se è un HttpHandler o se ha handle(HttpExchange). */
    private static HttpHandler fisherApi() {
        try {
            Object api = Class.forName("stubs.server.FisherApi").getDeclaredConstructor().newInstance();
            if (api instanceof HttpHandler) return (HttpHandler) api;
            Method handle = api.getClass().getMethod("handle", HttpExchange.class);
            return ex -> {
                try {
                    handle.invoke(api, ex);
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e.getCause() != null ? e.getCause() : e);
                }
            };
        } catch (ReflectiveOperationException e) {
            return ex -> send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void dispatch(Map<String, HttpHandler> hosts, HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            HttpHandler handler = hosts.get(host);
            if (handler == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("Host sconosciuto: " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- aiuti comuni ai servizi ----

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange ex, Object json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    /** Parametri della query string, decodificati in UTF-8. */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return params;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Legge un file di stubs/data/ (relativo alla cartella del progetto). */
    static Object readData(String name) {
        File file = new File(System.getProperty("basedir", "."), "stubs/data/" + name);
        try {
            return Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("File dati mancante: " + file, e);
        }
    }

    static int intParam(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
