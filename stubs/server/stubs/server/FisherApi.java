/*
 * Sostituto locale dell'API JSON del Fisherman's Log (http://www.fishing-app.example/api/v1/index.php)
 * e delle sue immagini (GET /api/v1/images/<nome>): non e' il server originale, ma un piccolo server
 * in memoria (JDK com.sun.net.httpserver) che StubServers registra per l'host www.fishing-app.example.
 * Tiene utenti, luoghi, giornate, catture, montature, specie e immagini caricate; parte vuoto.
 * Parametri: action, page (0 = singolo, 1.. = pagine da 10, -1 = tutto), id_usr; scrt accettato com'e'.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Answers from memory inside the test process, so no request reaches the real service;
 * user_lost_password here only reports whether the account exists and sends nothing.
 */
public class FisherApi implements HttpHandler {

    /**
     * Colonne di ogni tabella (chiavi JSON dell'entita'), l'id per primo. Tipo dopo ':': s testo,
     * i intero, n numero, g coordinata ("0" = nessuna), d data dd/MM/yyyy; le maiuscole le scrive
     * solo il server (I id/proprietario, T data e ora yyyy-MM-dd HH:mm:ss, H hash).
     */
    static final Map<String, String[]> SCHEMA = new HashMap<String, String[]>();
    /** Prefisso dell'azione: tabella, parametro dell'id, chiave esterna che punta a quella tabella. */
    static final Map<String, String[]> ACTION = new HashMap<String, String[]>();
    /** Ordinamenti (order=campo_asc|campo_desc): campo -> chiavi candidate della riga. */
    static final Map<String, String> ORDINI = new HashMap<String, String>();
    static final String[] STAGIONI = {"Primavera", "Estate", "Autunno", "Inverno"};
    static {
        SCHEMA.put("utenti", "id_appusers:I token:H active:I nome cognome email username password image_url link_rewrite timestamp:T myinfo".split(" "));
        SCHEMA.put("luoghi", "id_luoghi:I timestamp:T privacy:i lastmod:T fk_id_appuser:I fk_id_tipologia:i hash:H nome descrizione indirizzo foto provincia latitude:g longitude:g stato:i".split(" "));
        SCHEMA.put("montature", "id_montature:I timestamp:T fk_id_appuser:I hash:H nome descrizione stato:i privacy:i lastmod:T".split(" "));
        SCHEMA.put("specie", "id_specie:I hash:H nome descrizione stato:i timestamp:T".split(" "));
        SCHEMA.put("giornate", ("id_giornate:I fk_id_appuser:I data_giornata:d ora ora_fine fk_id_luoghi:i fk_id_montatura:i fk_id_stagione:i"
                + " tempo:i temperatura:n pressione:n umidita:n commento foto_url hash:H stato:i privacy:i lastmod:T timestamp:T").split(" "));
        SCHEMA.put("catture", ("id_catture:I fk_id_appuser:I fk_id_giornate:i fk_id_luoghi:i fk_id_specie:i fk_id_montatura:i data_cattura:d ora"
                + " peso:n lunghezza:n circonferenza:n esca fk_id_stagione:i fk_id_tempo:i temperatura:n commento foto hash:H stato:i privacy:i lastmod:T timestamp:T").split(" "));
        ACTION.put("luoghi", new String[]{"luoghi", "id_l", "fk_id_luoghi"});
        ACTION.put("giornate", new String[]{"giornate", "id_g", "fk_id_giornate"});
        ACTION.put("catture", new String[]{"catture", "id_c", null});
        ACTION.put("mont", new String[]{"montature", "id_m", "fk_id_montatura"});
        ORDINI.put("data", "data_giornata data_cattura");
        ORDINI.put("catture", "totale_prede");
        ORDINI.put("peso", "totale_peso peso");
        ORDINI.put("specie", "nome_specie");
    }

    // ---- dati: una mappa di soli tipi del JDK nelle proprieta' di sistema, cosi' e' la stessa per
    // ogni class loader di Robolectric (il server puo' essere stato avviato da un altro loader)

    @SuppressWarnings("unchecked")
    static Map<String, Object> db() {
        Properties p = System.getProperties();
        synchronized (p) {
            Object db = p.get("stubs.server.FisherApi.db");
            if (db == null) p.put("stubs.server.FisherApi.db", db = new HashMap<String, Object>());
            return (Map<String, Object>) db;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T slot(String key, T empty) {
        Map<String, Object> db = db();
        synchronized (db) {
            Object v = db.get(key);
            if (v == null) db.put(key, v = empty);
            return (T) v;
        }
    }

    /** Svuota tutti i dati (per i test). */
    public static void reset() {
        Map<String, Object> db = db();
        synchronized (db) { db.clear(); }
    }

    /** Righe memorizzate di una tabella: utenti, luoghi, giornate, catture, montature, specie (per i test). */
    public static List<Map<String, Object>> rows(String table) {
        return slot(table, new ArrayList<Map<String, Object>>());
    }

    static Map<String, byte[]> images() {
        return slot("immagini", new HashMap<String, byte[]>());
    }

    static int next(String table) {
        return ++slot("seq_" + table, new int[1])[0];
    }

    // ---- HTTP

    public void handle(HttpExchange ex) throws IOException {
        byte[] post = ex.getRequestBody().readAllBytes(), img = null;
        String path = ex.getRequestURI().getPath();
        Map<String, Object> res = null, db = db();
        synchronized (db) {
            if (path.startsWith("/api/v1/images/")) img = images().get(path.substring(15));
            else res = answer(StubServers.query(ex), post);
        }
        if (res != null) StubServers.sendJson(ex, res);
        else StubServers.send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
    }

    // ---- azioni

    Map<String, Object> answer(Map<String, String> q, byte[] post) {
        String action = str(q.get("action"));
        if (action.equals("user_login") || action.equals("user_register") || action.equals("user_lost_password")) return account(action, q);
        if (action.equals("image_upload")) {
            if (post.length == 0) return fail("immagine vuota");
            String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            images().put(name, post);
            Map<String, Object> r = ok();
            r.put("image_url", name);
            return r;
        }
        if (action.equals("specie_add")) {
            String nome = str(q.get("nome")).trim();
            for (Map<String, Object> s : rows("specie")) if (nome.equalsIgnoreCase(str(s.get("nome")))) return fail("exists");
            if (nome.isEmpty()) return fail("empty");
            q.put("nome", nome);
            Map<String, Object> s = create("specie", q);
            Map<String, Object> r = item("specie", s);
            r.put("message", "ok");
            return r;
        }
        if (action.equals("specie_get_all")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> s : rows("specie")) l.add(out("specie", s));
            sort(l, "nome", false, "id_specie");
            return page(l, q);
        }
        Map<String, Object> user = find("utenti", q.get("id_usr"));
        if (user == null) return fail("utente non valido");
        int uid = (Integer) user.get("id_appusers");
        if (action.equals("user_update_mine")) {
            String e = clash(q, uid);
            if (e != null) return fail(e);
            if (str(q.get("password")).isEmpty()) q.remove("password");
            fill("utenti", user, q, false);
            return item("utenti", user);
        }
        if (action.equals("misc_get_mine_stats") || action.startsWith("stat_")) return stats(action, q, uid);

        String[] a = ACTION.get(action.split("_")[0]);
        if (a == null) return fail("azione sconosciuta");
        String t = a[0], op = action.substring(action.indexOf('_') + 1), idKey = key(SCHEMA.get(t)[0]);
        List<Map<String, Object>> mine = mine(t, uid);
        if (op.equals("get_mine")) return page(order(mine, q.get("order"), idKey), q);
        if (op.startsWith("get_mine_by_")) {
            // righe collegate a un luogo (id_l) o a una giornata (id_g), le piu' recenti prima
            String by = op.substring(12), fk = by.equals("luogo") ? "fk_id_luoghi" : "fk_id_giornate";
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : mine) if (num(r.get(fk)) == num(q.get("id_" + by.charAt(0)))) l.add(r);
            return page(order(l, "data_desc", idKey), q);
        }
        if (op.equals("add_mine")) {
            q.put("fk_id_appuser", "" + uid);
            return item(t, create(t, q));
        }
        // l'id arriva come id_l/id_g/id_c/id_m o con la chiave JSON; mont_get_single lo manda come id_l
        Map<String, Object> row = find(t, q.get(q.containsKey(a[1]) ? a[1] : q.containsKey(idKey) ? idKey : "id_l"));
        if (row == null || num(row.get("fk_id_appuser")) != uid) return fail("elemento non trovato");
        if (op.equals("get_single")) return item(t, row);
        if (op.equals("update_mine")) {
            fill(t, row, q, false);
            return item(t, row);
        }
        if (op.equals("delete_mine")) {
            rows(t).remove(row);
            // chi puntava alla riga cancellata resta senza (0 = non impostato)
            if (a[2] != null) for (String other : SCHEMA.keySet())
                for (Map<String, Object> r : rows(other)) if (r.containsKey(a[2]) && num(r.get(a[2])) == num(row.get(idKey))) r.put(a[2], 0);
            return ok();
        }
        return fail("azione sconosciuta");
    }

    /** user_login (username = e-mail o nome utente), user_register, user_lost_password: busta "stato". */
    Map<String, Object> account(String action, Map<String, String> q) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        String login = str(q.get("username")), error = null;
        Map<String, Object> u = null;
        for (Map<String, Object> x : rows("utenti"))
            if (!login.isEmpty() && (login.equalsIgnoreCase(str(x.get("email"))) || login.equalsIgnoreCase(str(x.get("username"))))) u = x;
        if (action.equals("user_lost_password")) {
            r.put("stato", u == null ? 1 : 0);
            r.put("error", u == null ? "Utente non trovato" : "");
            return r;
        }
        if (action.equals("user_login")) {
            if (u == null || !str(q.get("password")).equalsIgnoreCase(str(u.get("password")))) error = "Email o password non corretti";
        } else {
            q.put("nome", str(q.get("name")));
            q.put("cognome", str(q.get("surname")));
            error = login.isEmpty() || str(q.get("email")).isEmpty() || str(q.get("password")).isEmpty() ? "Compila tutti i campi" : clash(q, 0);
            if (error == null) {
                u = create("utenti", q);
                u.put("active", 1);
            }
        }
        r.put("stato", error == null ? 0 : 1);
        r.put("error", error == null ? "" : error);
        if (error != null) return r;
        String ts = str(u.get("timestamp"));
        r.put("idAppuser", "" + u.get("id_appusers"));
        r.put("username", u.get("username"));
        r.put("image_url", u.get("image_url"));
        r.put("data_iscrizione", ts.substring(8, 10) + "/" + ts.substring(5, 7) + "/" + ts.substring(0, 4));
        return r;
    }

    static String clash(Map<String, String> q, int self) {
        for (Map<String, Object> x : rows("utenti")) if (num(x.get("id_appusers")) != self) {
            if (q.containsKey("username") && str(q.get("username")).equalsIgnoreCase(str(x.get("username")))) return "Nome utente già in uso";
            if (q.containsKey("email") && str(q.get("email")).equalsIgnoreCase(str(x.get("email")))) return "Email già registrata";
        }
        return null;
    }

    /** misc_get_mine_stats, stat_giornate_* (una riga per giornata, in ordine di data), stat_catture_* e stat_specie_luogo. */
    Map<String, Object> stats(String action, Map<String, String> q, int uid) {
        List<Map<String, Object>> c = mine("catture", uid), data = new ArrayList<Map<String, Object>>();
        Map<String, Object> r = ok();
        if (action.equals("misc_get_mine_stats")) {
            double tot = 0;
            Double maxP = null, maxL = null;
            for (Map<String, Object> x : c) {
                double p = num(x.get("peso")), l = num(x.get("lunghezza"));
                tot += p;
                if (maxP == null || p > maxP) maxP = p;
                if (maxL == null || l > maxL) maxL = l;
            }
            r.put("peso_totale", n(tot));
            r.put("prede_totale", c.size());
            r.put("max_peso", maxP == null ? null : n(maxP));
            r.put("max_lunghezza", maxL == null ? null : n(maxL));
            return r;
        }
        if (action.startsWith("stat_giornate_")) {
            for (Map<String, Object> g : order(mine("giornate", uid), "data_asc", "id_giornate")) {
                String d = str(g.get("data_giornata"));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("value", g.get(action.endsWith("peso") ? "totale_peso" : "totale_prede"));
                row.put("data_giornata", d.substring(0, 5));
                row.put("data_giornata_full", full(d));
                data.add(row);
            }
        } else {
            // catture raggruppate per specie, montatura, luogo o stagione
            String by = action.substring(action.lastIndexOf('_') + 1);
            if (action.equals("stat_specie_luogo")) {
                by = "specie";
                for (int i = c.size() - 1; i >= 0; i--) if (num(c.get(i).get("fk_id_luoghi")) != num(q.get("id_l"))) c.remove(i);
            }
            boolean stagione = by.equals("stagione");
            String fk = by.equals("luogo") ? "fk_id_luoghi" : "fk_id_" + by, nk = by.equals("luogo") ? "nome_luogo" : "nome_" + by;
            String cnt = stagione ? "cnt" : "count_graph";
            Map<Integer, Map<String, Object>> groups = new HashMap<Integer, Map<String, Object>>();
            for (Map<String, Object> x : c) {
                int id = (int) num(x.get(fk));
                String nome = stagione ? (id >= 0 && id < STAGIONI.length ? STAGIONI[id] : "") : str(x.get(nk));
                if (nome.isEmpty()) continue;
                Map<String, Object> g = groups.get(id);
                if (g == null) {
                    groups.put(id, g = new LinkedHashMap<String, Object>());
                    g.put(cnt, 0);
                    g.put("nome", nome);
                    data.add(g);
                }
                g.put(cnt, (Integer) g.get(cnt) + 1);
            }
            sort(data, cnt, true, cnt);
        }
        r.put("data", data);
        return r;
    }

    // ---- righe

    static Map<String, Object> create(String t, Map<String, String> q) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        fill(t, r, q, true);
        r.put(key(SCHEMA.get(t)[0]), next(t));
        if (r.containsKey("fk_id_appuser")) r.put("fk_id_appuser", (int) num(q.get("fk_id_appuser")));
        rows(t).add(r);
        return r;
    }

    /** Scrive i parametri che hanno il nome di una colonna; alla creazione le altre prendono il valore vuoto. */
    static void fill(String t, Map<String, Object> r, Map<String, String> q, boolean nuovo) {
        for (String col : SCHEMA.get(t)) {
            String k = key(col), v = q.get(k);
            char ty = col.length() > k.length() ? col.charAt(k.length() + 1) : 's';
            boolean server = Character.isUpperCase(ty);
            if (nuovo && (server || v == null)) r.put(k, value(ty, ""));
            else if (!server && v != null) r.put(k, value(ty, v));
        }
        if (!nuovo && r.containsKey("lastmod")) r.put("lastmod", value('T', ""));
    }

    static Object value(char ty, String v) {
        switch (ty) {
            case 'i': case 'I': return (int) num(v);
            case 'n': return n(num(v));
            case 'g': return num(v) == 0 ? "0" : v.trim().replace(',', '.');
            case 'd': return date(v);
            case 'T': return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            case 'H': return UUID.randomUUID().toString().replace("-", "");
            default: return v;
        }
    }

    /** Entita' completa come la leggono le app: con i nomi e i totali derivati dalle altre tabelle. */
    static Map<String, Object> out(String t, Map<String, Object> r) {
        Map<String, Object> o = new LinkedHashMap<String, Object>(r);
        if (t.equals("utenti")) o.put("password", "");
        if (t.equals("giornate")) {
            int n = 0;
            double w = 0;
            for (Map<String, Object> c : rows("catture")) if (num(c.get("fk_id_giornate")) == num(r.get("id_giornate"))) {
                n++;
                w += num(c.get("peso"));
            }
            o.put("nome_luogo", name("luoghi", r.get("fk_id_luoghi"), "nome"));
            o.put("totale_prede", n);
            o.put("totale_peso", n(w));
        }
        if (t.equals("catture")) {
            o.put("nome_specie", name("specie", r.get("fk_id_specie"), "nome"));
            o.put("nome_montatura", name("montature", r.get("fk_id_montatura"), "nome"));
            o.put("nome_luogo", name("luoghi", r.get("fk_id_luoghi"), "nome"));
            o.put("luogo_indirizzo", name("luoghi", r.get("fk_id_luoghi"), "indirizzo"));
        }
        return o;
    }

    static String name(String t, Object id, String k) {
        Map<String, Object> r = find(t, id);
        return r == null ? "" : str(r.get(k));
    }

    static Map<String, Object> find(String t, Object id) {
        String k = key(SCHEMA.get(t)[0]);
        for (Map<String, Object> r : rows(t)) if (num(id) > 0 && num(r.get(k)) == num(id)) return r;
        return null;
    }

    static List<Map<String, Object>> mine(String t, int uid) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : rows(t)) if (num(r.get("fk_id_appuser")) == uid) l.add(out(t, r));
        return l;
    }

    /** order: recenti (o nessuno) = ultime inserite prima; altrimenti data_, catture_, peso_, specie_ + asc/desc. */
    static List<Map<String, Object>> order(List<Map<String, Object>> l, String order, String idKey) {
        String[] o = str(order).split("_");
        String keys = o.length == 2 ? ORDINI.get(o[0]) : null, k = idKey;
        boolean desc = true;
        if (keys != null && !l.isEmpty()) for (String c : keys.split(" ")) if (l.get(0).containsKey(c)) {
            k = c;
            desc = o[1].equals("desc");
        }
        sort(l, k, desc, idKey);
        return l;
    }

    static void sort(List<Map<String, Object>> l, final String k, final boolean desc, final String idKey) {
        l.sort((a, b) -> {
            Object x = a.get(k), y = b.get(k);
            int c = x instanceof Number ? Double.compare(num(x), num(y)) : sortable(k, x).compareToIgnoreCase(sortable(k, y));
            return c != 0 ? (desc ? -c : c) : Double.compare(num(b.get(idKey)), num(a.get(idKey)));
        });
    }

    static String sortable(String k, Object v) {
        String[] p = str(v).split("/");
        return k.startsWith("data_") && p.length == 3 ? p[2] + p[1] + p[0] : str(v);
    }

    /** page 1.. = 10 righe per pagina, 0 o -1 = tutte; limit taglia la risposta. */
    static Map<String, Object> page(List<Map<String, Object>> l, Map<String, String> q) {
        int p = (int) num(q.get("page")), total = l.size(), lim = (int) num(q.get("limit"));
        if (p > 0) l = l.subList(Math.min((p - 1) * 10, total), Math.min(p * 10, total));
        if (lim > 0 && l.size() > lim) l = l.subList(0, lim);
        Map<String, Object> r = ok();
        r.put("data", l);
        r.put("count_total", total);
        r.put("count", l.size());
        return r;
    }

    static Map<String, Object> item(String t, Map<String, Object> row) {
        Map<String, Object> r = ok();
        r.put("item", out(t, row));
        return r;
    }

    static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("error", 0);
        return r;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("error", 1);
        r.put("message", message);
        return r;
    }

    // ---- valori

    static String key(String col) {
        return col.split(":")[0];
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(str(o).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Numeri in JSON: interi senza decimali, gli altri arrotondati ai millesimi. */
    static Number n(double d) {
        double r = Math.round(d * 1000) / 1000.0;
        return r == Math.rint(r) ? (Number) Long.valueOf((long) r) : (Number) Double.valueOf(r);
    }

    /** Date in dd/MM/yyyy (accetta anche dd-MM-yyyy e yyyy-MM-dd); vuota = oggi. */
    static String date(String v) {
        String[] p = v.trim().split("[/-]");
        if (p.length != 3) return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        if (p[0].length() == 4) {
            String y = p[0];
            p[0] = p[2];
            p[2] = y;
        }
        return String.format(Locale.ROOT, "%02d/%02d/%s", (int) num(p[0]), (int) num(p[1]), p[2].trim());
    }

    static String full(String d) {
        try {
            return new SimpleDateFormat("d MMMM yyyy", Locale.ITALIAN).format(new SimpleDateFormat("dd/MM/yyyy").parse(d));
        } catch (ParseException e) {
            return d;
        }
    }
}
