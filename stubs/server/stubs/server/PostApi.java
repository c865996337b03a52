/*
 * Sostituto (stub) delle API dell'app sul sito (www.app-site.example, www.angler-portal.example,
 * www.news-portal.example): /api/post/v2/favorite_posts.php?ids=, search_posts.php?k=,
 * post.php?id= sugli articoli di stubs/data/posts.json, e la pagina delle novità
 * /api/changes/<versione>/change.php da stubs/data/changes.json.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PostApi implements HttpHandler {

    private static final Pattern CHANGES = Pattern.compile("/api/changes/([^/]+)/change\\.php");

    private final Posts posts = new Posts();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServers.query(ex);
        List<Map<String, Object>> found = new ArrayList<>();
        Matcher changes = CHANGES.matcher(path);
        if (path.equals("/api/post/v2/favorite_posts.php")) {
            // nell'ordine degli id ricevuti; gli id sconosciuti si saltano
            for (String id : q.getOrDefault("ids", "").split(",")) {
                Map<String, Object> p = posts.find(id.trim());
                if (p != null) found.add(p);
            }
        } else if (path.equals("/api/post/v2/search_posts.php")) {
            // tutte le parole cercate devono comparire nel titolo o nel testo
            String[] words = q.getOrDefault("k", "").toLowerCase(Locale.ITALIAN).trim().split("\\s+");
            for (Map<String, Object> p : posts.all) {
                String text = (p.get("title") + " " + Posts.plain(p)).toLowerCase(Locale.ITALIAN);
                boolean all = !words[0].isEmpty();
                for (String w : words) all &= text.contains(w);
                if (all) found.add(p);
            }
        } else if (path.equals("/api/post/v2/post.php")) {
            Map<String, Object> p = posts.find(q.getOrDefault("id", ""));
            StubServers.sendJson(ex, p == null ? Json.obj("status", "error", "error", "Not found.")
                    : Json.obj("status", "ok", "post", Posts.toJson(p)));
            return;
        } else if (changes.matches()) {
            changes(ex, changes.group(1));
            return;
        } else {
            StubServers.send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServers.sendJson(ex, Json.obj("status", "ok", "count", found.size(), "posts", Posts.toJson(found)));
    }

    @SuppressWarnings("unchecked")
    private void changes(HttpExchange ex, String version) throws IOException {
        List<Object> items = (List<Object>) ((Map<String, Object>) StubServers.readData("changes.json")).get(version);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Novit&agrave;</title></head><body>");
        if (items == null) {
            html.append("<p>Nessuna novit&agrave; registrata per la versione ").append(escape(version)).append(".</p>");
        } else {
            html.append("<h2>Novit&agrave; della versione ").append(escape(version)).append("</h2><ul>");
            for (Object item : items) html.append("<li>").append(escape((String) item)).append("</li>");
            html.append("</ul>");
        }
        html.append("</body></html>");
        StubServers.send(ex, items == null ? 404 : 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
