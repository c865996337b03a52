/*
 * Sostituto (stub) dell'archivio articoli del sito: legge gli articoli da stubs/data/posts.json
 * e li rende nella forma dell'oggetto "post" del plugin WordPress JSON API, comune a
 * WordpressApi e PostApi.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Posts {

    static final String SITE = "http://www.anglersite.example/";

    /** Dimensioni delle immagini generate per ogni allegato (come le miniature di WordPress). */
    private static final int[][] SIZES = {{800, 500}, {300, 188}, {150, 150}};
    private static final String[] SIZE_NAMES = {"full", "medium", "thumbnail"};

    /** Articoli, dal più recente. */
    final List<Map<String, Object>> all = new ArrayList<>();
    /** Sottocategoria -> categoria madre. */
    final Map<String, Object> parents;

    @SuppressWarnings("unchecked")
    Posts() {
        Map<String, Object> data = (Map<String, Object>) StubServers.readData("posts.json");
        parents = (Map<String, Object>) data.get("parents");
        for (Object p : (List<Object>) data.get("posts")) all.add((Map<String, Object>) p);
        all.sort(Comparator.comparing((Map<String, Object> p) -> (String) p.get("date")).reversed());
    }

    Map<String, Object> find(String id) {
        for (Map<String, Object> p : all) {
            if (String.valueOf(p.get("id")).equals(id)) return p;
        }
        return null;
    }

    /** Vero se l'articolo sta nella categoria o in una sua sottocategoria. */
    @SuppressWarnings("unchecked")
    boolean inCategory(Map<String, Object> post, long category) {
        for (Object c : (List<Object>) post.get("categories")) {
            if (((Long) c) == category || Long.valueOf(category).equals(parents.get(String.valueOf(c)))) return true;
        }
        return false;
    }

    static String plain(Map<String, Object> post) {
        return ((String) post.get("content")).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** Cartella di caricamento dell'immagine, anno/mese di pubblicazione come in WordPress. */
    static String uploadUrl(Map<String, Object> post, String name) {
        String date = (String) post.get("date");
        return SITE + "wp-content/uploads/" + date.substring(0, 4) + "/" + date.substring(5, 7) + "/" + name + ".png";
    }

    /** L'oggetto "post" della risposta JSON. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toJson(Map<String, Object> post) {
        List<Object> attachments = new ArrayList<>();
        Map<String, Object> image = (Map<String, Object>) post.get("image");
        if (image != null) {
            String name = (String) image.get("name");
            Map<String, Object> images = Json.obj();
            for (int s = 0; s < SIZES.length; s++) {
                String file = s == 0 ? name : name + "-" + SIZES[s][0] + "x" + SIZES[s][1];
                images.put(SIZE_NAMES[s], Json.obj("url", uploadUrl(post, file), "width", SIZES[s][0], "height", SIZES[s][1]));
            }
            attachments.add(Json.obj("url", uploadUrl(post, name), "mime_type", "image/png", "images", images));
        }
        return Json.obj(
                "id", post.get("id"),
                "url", SITE + "articolo/" + post.get("id") + "-" + post.get("slug") + "/",
                "title", post.get("title"),
                "content", post.get("content"),
                "date", post.get("date"),
                "attachments", attachments,
                "youtube_id", post.containsKey("youtube_id") ? post.get("youtube_id") : "",
                "is_new", post.containsKey("is_new") ? post.get("is_new") : "no");
    }

    static List<Object> toJson(List<Map<String, Object>> posts) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : posts) out.add(toJson(p));
        return out;
    }

    /** Colore (RGB) e dimensioni dell'immagine di un URL di caricamento, o null se non esiste. */
    @SuppressWarnings("unchecked")
    int[] imageFor(String path) {
        for (Map<String, Object> post : all) {
            Map<String, Object> image = (Map<String, Object>) post.get("image");
            if (image == null) continue;
            String base = uploadUrl(post, (String) image.get("name")).substring(SITE.length() - 1);
            base = base.substring(0, base.length() - 4);
            for (int s = 0; s < SIZES.length; s++) {
                String file = s == 0 ? base + ".png" : base + "-" + SIZES[s][0] + "x" + SIZES[s][1] + ".png";
                if (file.equals(path)) {
                    return new int[]{Integer.parseInt((String) image.get("color"), 16), SIZES[s][0], SIZES[s][1]};
                }
            }
        }
        return null;
    }
}
