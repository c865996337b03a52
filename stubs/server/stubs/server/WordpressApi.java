/*
 * Sostituto (stub) del sito WordPress www.anglersite.example con il plugin "JSON API":
 * ?json=get_recent_posts e ?json=get_category_posts (category_id, count, page) sugli articoli
 * di stubs/data/posts.json, e le immagini caricate in /wp-content/uploads/ (PNG a tinta unita
 * generati al volo).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves post listings from the shared Posts archive and solid-colour PNGs for upload URLs; both
 * listing methods read only json, category_id, count and page from the query and ignore any other
 * argument the JSON API plugin accepts.
 */
final class WordpressApi implements HttpHandler {

    private final Posts posts = new Posts();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/wp-content/uploads/")) {
            int[] image = posts.imageFor(path);
            if (image == null) {
                StubServers.send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                StubServers.send(ex, 200, "image/png", png(image[0], image[1], image[2]));
            }
            return;
        }
        Map<String, String> q = StubServers.query(ex);
        String method = q.get("json");
        if (method == null) {
            StubServers.send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        if (method.equals("get_recent_posts")) {
            found.addAll(posts.all);
        } else if (method.equals("get_category_posts")) {
            int category = StubServers.intParam(q, "category_id", -1);
            if (category < 0) {
                StubServers.sendJson(ex, Json.obj("status", "error", "error", "Include 'id' or 'slug' var in your request."));
                return;
            }
            for (Map<String, Object> p : posts.all) {
                // la categoria 0 non filtra, come cat=0 in WordPress
                if (category == 0 || posts.inCategory(p, category)) found.add(p);
            }
        } else {
            StubServers.sendJson(ex, Json.obj("status", "error", "error", "Unknown method '" + method + "'."));
            return;
        }
        int count = Math.max(1, StubServers.intParam(q, "count", 10));
        int page = Math.max(1, StubServers.intParam(q, "page", 1));
        int from = Math.min(found.size(), (page - 1) * count);
        List<Map<String, Object>> slice = found.subList(from, Math.min(found.size(), from + count));
        StubServers.sendJson(ex, Json.obj("status", "ok", "count", slice.size(), "count_total", found.size(),
                "pages", (found.size() + count - 1) / count, "posts", Posts.toJson(slice)));
    }

    /** PNG a tinta unita (RGB a 8 bit). */
    static byte[] png(int rgb, int width, int height) throws IOException {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", z.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
