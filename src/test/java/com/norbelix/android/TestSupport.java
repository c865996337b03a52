package com.norbelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.classes.Utils;

import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.util.JsonUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Attese comuni ai test: fa girare il main looper finche' arrivano le risposte dei server di prova. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condizione non raggiunta entro 60 s");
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

    /** Il corpo della risposta a una GET verso un server di prova. */
    public static byte[] get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Un'azione dell'API del Fisherman's Log sul server di prova: "azione&chiave=valore...". */
    public static JSONObject fisher(String query) {
        try {
            return JsonUtil.parseJson(new String(get("http://www.fishing-app.example/api/v1/index.php?action=" + query), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registra un utente e lo segna collegato in PREFS come fa il login (intro gia' vista); ne da' l'id. */
    public static String fisherLogin() {
        try {
            JSONObject u = fisher("user_register&name=Mario&surname=Rossi&username=mario&email=mario@example.com&password=" + Utils.md5("password1"));
            SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();
            e.putString(Utils.ID_APPUSER, u.getString("idAppuser")).putString(Utils.USERNAME_APPUSER, u.getString("username"));
            e.putString(Utils.FOTO_APPUSER, "").putString(Utils.DATA_ISCRIZIONE, u.getString("data_iscrizione"));
            e.putBoolean(ContentArrays.SKIP_INTRO, true).commit();
            return u.getString("idAppuser");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
