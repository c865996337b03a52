package com.norbelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Attese comuni ai test: fa girare il main looper finche' arrivano le risposte dei server di prova. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condizione non raggiunta entro 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** L'articolo con questo id, come lo da' il server di prova (post.php). */
    public static Post post(String id) {
        try (InputStream in = new URL("http://www.news-portal.example/api/post/v2/post.php?id=" + id).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new Post(JsonUtil.parseJson(out.toString("UTF-8")).getJSONObject("post"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
