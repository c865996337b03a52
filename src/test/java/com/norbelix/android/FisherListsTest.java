/*
 * Tests the Fisherman's Log lists, their map host and the place, day and catch show pages against
 * the stub servers. Each test seeds the stub API over plain HTTP with the user registered in
 * setUp, whose id also sits in the app preferences so the activities load that user's data.
 * Activities are then built with Robolectric, and their asynchronous loads are awaited with
 * waitFor. Interaction goes through small helpers: tap, longPress, addWithForm and saveDialog.
 * Several tests stop and restart the stub servers or simulate a fresh process. They check retries,
 * paging after a lifecycle round trip, and PREFS being opened first by the screen under test.
 */
package com.norbelix.android;

import static com.norbelix.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.CattureFormActivity;
import com.norbelix.android.fishermanlog.CattureShowActivity;
import com.norbelix.android.fishermanlog.FishermanActivity;
import com.norbelix.android.fishermanlog.GiornateFormActivity;
import com.norbelix.android.fishermanlog.GiornateShowActivity;
import com.norbelix.android.fishermanlog.LuoghiFormActivity;
import com.norbelix.android.fishermanlog.LuoghiShowActivity;
import com.norbelix.android.fishermanlog.api.ApiConfigs;
import com.norbelix.android.fishermanlog.api.bean.Cattura;
import com.norbelix.android.fishermanlog.api.bean.Giornata;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.fishermanlog.api.bean.Montatura;
import com.norbelix.android.fragment.CattureFragment;
import com.norbelix.android.fragment.EntryListFragment;
import com.norbelix.android.fragment.GiornateFragment;
import com.norbelix.android.fragment.LuoghiFragment;
import com.norbelix.android.fragment.LuoghiFragment2;
import com.norbelix.android.materialnews.ImagezoomActivity;
import com.taltero.wordpress.fetcher.util.JsonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import stubs.server.FisherApi;
import stubs.server.StubServers;

/** Fisherman's Log: liste e pagine di luoghi, giornate, catture e montature. */
@RunWith(RobolectricTestRunner.class)
public class FisherListsTest {

    /**
     * Every request appends an action name to this base, then its parameters as query pairs.
     */
    private static final String API = "http://www.fishing-app.example/api/v1/index.php?action=";
    private String uid;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        FisherApi.reset();
        // registrazione tramite l'API, poi l'id nelle preferenze come fa l'app dopo il login
        uid = get(API + "user_register&name=Mario&surname=Rossi&username=mario&email=mario%40pesca.it&password="
                + Utils.md5("segreta123")).getString("idAppuser");
        // commit() writes synchronously, so activities built afterwards already see the user id
        // and skip the intro.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString(Utils.ID_APPUSER, uid).putBoolean("SKIP_INTRO", true).commit();
    }

    @After
    public void tearDown() {
        // Some tests stop the stub servers, so they are started again here for the next test.
        StubServers.start();
    }

    private static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is decoded as UTF-8 and parsed as one JSON object; try-with-resources
            // closes the stream even when parsing fails.
            return JsonUtil.parseJson(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Risposta dell'azione per l'utente registrato (parametri a coppie chiave, valore). */
    private JSONObject save(String action, String... kv) throws Exception {
        // Every call adds page=0 and the test user's id. Keys go in as given, while each value is
        // URL-encoded, so "Lago d'Iseo" travels as Lago+d%27Iseo.
        StringBuilder url = new StringBuilder(API + action + "&page=0&id_usr=" + uid);
        // Pairs are read two at a time; an odd number of varargs makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return get(url.toString());
    }

    /** Salva un'entita' e ne restituisce l'id (idKey). */
    private int add(String action, String idKey, String... kv) throws Exception {
        // Add actions answer with the stored row under "item", and idKey names its primary-key
        // field, for example id_luoghi.
        return save(action, kv).getJSONObject("item").getInt(idKey);
    }

    private static <T extends Activity> T open(Class<T> cls, String extra, int id) {
        // The id goes in as a string extra, the form the show pages read, and the component is set
        // explicitly so the intent resolves to cls.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(extra, "" + id);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String started(Activity act, Class<?> cls, String extra) {
        // Takes the next intent the activity started and fails unless it targets cls; the
        // requested extra is returned so callers can compare ids.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next.getStringExtra(extra);
    }

    private static Object at(ListView list, int pos) {
        return list.getAdapter().getItem(pos);
    }

    private static int rows(ListView list) {
        // Returns -1 while no adapter is set, so "not loaded yet" stays distinct from an empty
        // loaded list (0).
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static void tap(ListView list, int pos) {
        // The row view is built through the adapter and its position doubles as the id, as the
        // list's click listener receives it.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** Pressione lunga sulla riga, poi "Modifica" (0) o "Elimina" (1). */
    private static void longPress(ListView list, int pos, int item) {
        // The long-click listener is called directly with a null view, and then the chosen item of
        // the context dialog it opens is clicked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static ViewGroup group(Activity act, int id) {
        return (ViewGroup) act.findViewById(id);
    }

    /** Il modulo aperto dal pulsante "+" restituisce la risposta del server in "result". */
    private static void addWithForm(Activity act, JSONObject response) {
        act.findViewById(R.id.fab_btn).performClick();
        // The add button must open the place form, and this helper is used only on place lists and
        // the map host.
        Intent form = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(LuoghiFormActivity.class.getName(), form.getComponent().getClassName());
        // The server response is sent back as the form would send it, a JSON string under
        // "result", and no form activity is actually run.
        shadowOf(act).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("result", response.toString()));
    }

    /** Un processo appena avviato su Android 7 o piu': PREFS non e' ancora aperto e il modo viene controllato. */
    private static void nuovoProcesso() {
        ShadowContextImpl.reset();
        // Raising targetSdkVersion to N applies the Android 7 rules on preference modes.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and
        // setAccessible lets the test read a private field.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // ---- luoghi

    @Test
    public void luoghiListOpensAddsAndRefreshesTheVisitedRow() throws Exception {
        int id = add("luoghi_add_mine", "id_luoghi", "nome", "Lago di Garda", "indirizzo", "Riva");
        // processo nuovo (ripristinato su questa schermata): e' lei ad aprire PREFS per prima
        nuovoProcesso();
        ActivityController<LuoghiFragment> ctl = Robolectric.buildActivity(LuoghiFragment.class).setup();
        LuoghiFragment act = ctl.get();
        // Exactly one row means the stored place was loaded under the user id the screen read from
        // PREFS.
        waitFor(() -> rows(act.lista_fish) == 1);
        View riga = act.lista_fish.getAdapter().getView(0, null, act.lista_fish);
        assertEquals("Riva", ((TextView) riga.findViewById(R.id.indirizzo)).getText().toString());

        tap(act.lista_fish, 0);
        assertEquals("" + id, started(act, LuoghiShowActivity.class, "id_luogo"));
        // il luogo cambia mentre e' aperto: al ritorno la riga si ricarica
        save("luoghi_update_mine", "id_l", "" + id, "nome", "Lago Maggiore");
        // A pause and resume stands in for coming back from the show page, and the visited row
        // must reload with the new name.
        ctl.pause().resume();
        waitFor(() -> ((Luogo) at(act.lista_fish, 0)).getNome().equals("Lago Maggiore"));

        addWithForm(act, save("luoghi_add_mine", "nome", "Lago d'Iseo"));
        // A place returned by the form is inserted at the top without waiting for a reload.
        assertEquals("Lago d'Iseo", ((Luogo) at(act.lista_fish, 0)).getNome());
    }

    @Test
    public void luoghiListPagesPastTenAndDeletes() throws Exception {
        // Twelve places are two more than the first page of ten, so a second page is needed.
        for (int i = 1; i <= 12; i++) {
            add("luoghi_add_mine", "id_luoghi", "nome", "Posto " + i);
        }
        ActivityController<LuoghiFragment> ctl = Robolectric.buildActivity(LuoghiFragment.class).setup();
        LuoghiFragment act = ctl.get();
        waitFor(() -> rows(act.lista_fish) == 10);
        // la pagina chiesta all'ultima riga e annullata uscendo si chiede di nuovo scorrendo al ritorno
        act.onScroll(act.lista_fish, 0, 10, 10);
        ctl.pause().stop().restart().resume();
        act.lista_fish.setSelection(9);
        waitFor(() -> rows(act.lista_fish) == 12);
        // Newest places come first, so after both pages "Posto 1" is the twelfth row.
        assertEquals("Posto 1", ((Luogo) at(act.lista_fish, 11)).getNome());

        // Item 1 of the long-press dialog deletes the top row, "Posto 12", leaving 11 rows locally
        // and on the server.
        longPress(act.lista_fish, 0, 1);
        waitFor(() -> rows(act.lista_fish) == 11);
        assertEquals(11, FisherApi.rows("luoghi").size());
        assertEquals("Posto 11", ((Luogo) at(act.lista_fish, 0)).getNome());
        longPress(act.lista_fish, 0, 0);
        // Item 0 opens the place form for editing, and only the target class is checked.
        started(act, LuoghiFormActivity.class, "id_luogo");
    }

    @Test
    public void luoghiListRetriesAfterANetworkErrorAndTakesAPlaceAddedMeanwhile() throws Exception {
        add("luoghi_add_mine", "id_luoghi", "nome", "Lago di Garda");
        StubServers.stop();
        LuoghiFragment act = Robolectric.buildActivity(LuoghiFragment.class).setup().get();
        // While the servers are down the first load must show the error bar and hide the page
        // loader.
        waitFor(() -> act.api_list_error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, act.load_page.getVisibility());
        StubServers.start();
        // aggiunto prima che arrivi la prima pagina: arriva con essa
        addWithForm(act, save("luoghi_add_mine", "nome", "Lago d'Iseo"));
        act.error_btn_redo.performClick();
        // Two rows, not three: the place added through the form arrives with the retried first
        // page and must not appear twice.
        waitFor(() -> rows(act.lista_fish) == 2);
    }

    @Test
    public void drawerPlacesEntryOpensTheListAndMapHost() {
        FishermanActivity home = Robolectric.buildActivity(FishermanActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.sliding_menu_categories_lv);
        // Position 3 of the drawer adapter is the places entry, and its more container holds the
        // button that opens the list and map host.
        View item = drawer.getAdapter().getView(3, null, drawer); // id 1003, luoghi
        ((ViewGroup) item.findViewById(R.id.more)).getChildAt(0).performClick();
        // The start is checked only after idling for a second, so work posted with a delay on the
        // main looper has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A null extra means only the target class is checked.
        started(home, LuoghiFragment2.class, null);
    }

    @Test
    public void luoghiListAndMapShowTheSamePlacesAndTheInfoWindowOpensOne() throws Exception {
        int id = add("luoghi_add_mine", "id_luoghi", "nome", "Fiume Po", "fk_id_tipologia", "1", "latitude", "45.1", "longitude", "10.2");
        add("luoghi_add_mine", "id_luoghi", "nome", "Senza coordinate");
        ActivityController<LuoghiFragment2> ctl = Robolectric.buildActivity(LuoghiFragment2.class).setup();
        LuoghiFragment2 act = ctl.get();
        // Both places appear in the list, but only the one with coordinates gets a marker.
        waitFor(() -> rows(act.lista.lista_fish) == 2 && act.mappa.data_map.size() == 1);
        // Row 1 is the older place, "Fiume Po", because the list puts newer places first.
        tap(act.lista.lista_fish, 1);
        assertEquals("" + id, started(act, LuoghiShowActivity.class, "id_luogo"));
        save("luoghi_update_mine", "id_l", "" + id, "nome", "Fiume Po di Goro");
        ctl.pause().resume();
        waitFor(() -> ((Luogo) at(act.lista.lista_fish, 1)).getNome().equals("Fiume Po di Goro"));
        assertTrue(act.lista.isVisible() && act.mappa.isHidden());
        act.tab_mappa.performClick();
        // Idling runs the fragment transaction that swaps the visible tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.mappa.isVisible() && act.lista.isHidden());

        // The map's listeners are read through reflection and called directly, standing in for
        // taps on the marker's info window.
        GoogleMap map = ((MapView) act.mappa.getView().findViewById(R.id.mapView)).getMap();
        Marker marker = act.mappa.data_map.keySet().iterator().next();
        View window = ((GoogleMap.InfoWindowAdapter) field(map, "infoWindowAdapter")).getInfoContents(marker);
        assertEquals("Fiume Po", ((TextView) window.findViewById(R.id.title)).getText().toString());
        ((GoogleMap.OnInfoWindowClickListener) field(map, "onInfoWindowClickListener")).onInfoWindowClick(marker);
        assertEquals("" + id, started(act, LuoghiShowActivity.class, "id_luogo"));

        addWithForm(act, save("luoghi_add_mine", "nome", "Mare", "latitude", "44", "longitude", "9"));
        assertEquals("Mare", ((Luogo) at(act.lista.lista_fish, 0)).getNome());
        // "Mare" has coordinates, so a second marker appears.
        assertEquals(2, act.mappa.data_map.size());
        // un server che tiene le coordinate vuote: il luogo resta senza segnaposto
        JSONObject vuote = save("luoghi_add_mine", "nome", "Stagno");
        // The response is edited so latitude and longitude come back as empty strings; the place
        // must still be listed without a marker.
        vuote.getJSONObject("item").put("latitude", "").put("longitude", "");
        addWithForm(act, vuote);
        assertEquals(2, act.mappa.data_map.size());

        // eliminazione fallita per la rete: "Riprova" la ripete
        StubServers.stop();
        longPress(act.lista.lista_fish, 0, 1);
        waitFor(() -> act.lista.api_list_error.getVisibility() == View.VISIBLE);
        StubServers.start();
        act.lista.error_btn_redo.performClick();
        // Four places were stored, and the retried delete removes one, leaving 3 rows in the list
        // and 3 on the server.
        waitFor(() -> rows(act.lista.lista_fish) == 3);
        assertEquals(3, FisherApi.rows("luoghi").size());
    }

    @Test
    public void luoghiShowHasDetailsPhotoMarkerCatchesDaysAndEdit() throws Exception {
        int l = add("luoghi_add_mine", "id_luoghi", "nome", "Lago di Como", "fk_id_tipologia", "2", "foto", "como.jpg", "latitude", "45.9", "longitude", "9.2");
        int g = add("giornate_add_mine", "id_giornate", "data_giornata", "05/04/2015", "fk_id_luoghi", "" + l);
        // The catch is linked to both the day and the place, so each container on the place page
        // gets one child.
        int c = add("catture_add_mine", "id_catture", "fk_id_giornate", "" + g, "fk_id_luoghi", "" + l, "data_cattura", "05/04/2015");
        LuoghiShowActivity act = open(LuoghiShowActivity.class, "id_luogo", l);
        waitFor(() -> group(act, R.id.catture_container).getChildCount() == 1 && group(act, R.id.giornate_container).getChildCount() == 1);
        // Type code 2 must be shown as "Mare".
        assertEquals("Mare", text(act, R.id.tipologia));
        assertEquals("Lago di Como", text(act, R.id.titolo));
        MapFragment map = (MapFragment) act.getFragmentManager().findFragmentById(R.id.img_bg);
        // The place has coordinates, so the page's own map shows exactly one marker.
        assertEquals(1, ((List<?>) field(map.getMap(), "markers")).size());

        act.findViewById(R.id.immagine).performClick();
        assertEquals(ApiConfigs.IMAGE_BASE_PATH + "como.jpg", started(act, ImagezoomActivity.class, "IMAGE"));
        group(act, R.id.catture_container).getChildAt(0).performClick();
        assertEquals("" + c, started(act, CattureShowActivity.class, "id_cattura"));
        group(act, R.id.giornate_container).getChildAt(0).performClick();
        assertEquals("" + g, started(act, GiornateShowActivity.class, "id_giornata"));
        act.findViewById(R.id.edit_floating).performClick();
        assertEquals("" + l, started(act, LuoghiFormActivity.class, "id_luogo"));
        // The menu's edit item must open the same place form as the floating button.
        shadowOf(act).clickMenuItem(R.id.action_edit_cattura);
        assertEquals("" + l, started(act, LuoghiFormActivity.class, "id_luogo"));

        // coordinate vuote dal server: la pagina si apre senza mappa
        int vuoto = add("luoghi_add_mine", "id_luoghi", "nome", "Laghetto", "longitude", "9.2");
        // The second stored place gets an empty latitude directly in the stub table, since it was
        // saved with only a longitude.
        FisherApi.rows("luoghi").get(1).put("latitude", "");
        LuoghiShowActivity senza = open(LuoghiShowActivity.class, "id_luogo", vuoto);
        waitFor(() -> text(senza, R.id.titolo).equals("Laghetto"));
        assertEquals(View.GONE, senza.findViewById(R.id.navigation).getVisibility());
    }

    // ---- giornate

    @Test
    public void giornateListSortsByDateDeletesAndEdits() throws Exception {
        for (String d : new String[]{"01/03/2015", "20/05/2015", "10/01/2015"}) {
            add("giornate_add_mine", "id_giornate", "data_giornata", d);
        }
        // processo nuovo (ripristinato sulle giornate) su Android 7 o piu': e' la lista ad aprire PREFS
        nuovoProcesso();
        GiornateFragment act = Robolectric.buildActivity(GiornateFragment.class).setup().get();
        waitFor(() -> rows(act.lista_fish) == 3);
        // The first row shows which of the three stored dates the default order puts on top.
        assertEquals("10/01/2015", ((Giornata) at(act.lista_fish, 0)).getData_giornata());

        // un altro ordine scelto mentre arriva la pagina del primo: conta solo l'ultimo
        shadowOf(act).clickMenuItem(R.id.giornate_data_asc);
        // The pause lets the first order's request start before the second one is chosen, so the
        // two requests overlap.
        Thread.sleep(500);
        shadowOf(act).clickMenuItem(R.id.giornate_data_desc);
        waitFor(() -> rows(act.lista_fish) == 3 && ((Giornata) at(act.lista_fish, 0)).getData_giornata().equals("20/05/2015"));
        // The last chosen order is kept in the preferences under Utils.ORDER_GIORNATE.
        assertEquals("data_desc", act.settings.getString(Utils.ORDER_GIORNATE, ""));

        longPress(act.lista_fish, 0, 1);
        waitFor(() -> rows(act.lista_fish) == 2);
        assertEquals(2, FisherApi.rows("giornate").size());
        longPress(act.lista_fish, 0, 0);
        started(act, GiornateFormActivity.class, "id_giornata");
    }

    @Test
    public void giornateListShowsTheApiErrorBarAndRetries() throws Exception {
        add("giornate_add_mine", "id_giornate", "data_giornata", "01/03/2015");
        StubServers.stop();
        GiornateFragment act = Robolectric.buildActivity(GiornateFragment.class).setup().get();
        waitFor(() -> act.api_list_error.getVisibility() == View.VISIBLE);
        StubServers.start();
        act.error_btn_redo.performClick();
        waitFor(() -> rows(act.lista_fish) == 1);
        // A successful retry must hide the error bar again.
        assertEquals(View.GONE, act.api_list_error.getVisibility());
    }

    @Test
    public void giornateShowHasWeatherTimesPlaceRigTotalsAndCatches() throws Exception {
        int l = add("luoghi_add_mine", "id_luoghi", "nome", "Lago Trasimeno");
        int m = add("mont_add_mine", "id_montature", "nome", "Feeder", "descrizione", "Pasturatore");
        // Fields cover every section of the day page: times, place, rig, weather code, temperature
        // and pressure.
        int g = add("giornate_add_mine", "id_giornate", "data_giornata", "05/04/2015", "ora", "06:00", "ora_fine", "11:00",
                "fk_id_luoghi", "" + l, "fk_id_montatura", "" + m, "tempo", "1", "temperatura", "18", "pressione", "1015");
        int c = add("catture_add_mine", "id_catture", "fk_id_giornate", "" + g, "peso", "2.5", "data_cattura", "05/04/2015");
        nuovoProcesso();
        GiornateShowActivity act = open(GiornateShowActivity.class, "id_giornata", g);
        waitFor(() -> text(act, R.id.luogo_name).equals("Lago Trasimeno") && text(act, R.id.montatura_name).equals("Feeder")
                && group(act, R.id.catture_container).getChildCount() == 1);
        // The page derives the season from the date, so 05/04/2015 shows "Primavera".
        assertEquals("Primavera", text(act, R.id.stagione_name));
        assertEquals("Poco nuvoloso (18 °C)", text(act, R.id.tempo_name));
        assertEquals("06:00 - 11:00", text(act, R.id.ora));
        assertEquals("1", text(act, R.id.tot_prede));
        // The totals come from the one linked catch: 1 catch weighing 2.5.
        assertEquals("2.5 KG", text(act, R.id.tot_peso));
        assertEquals("1015 mbar", text(act, R.id.pressione));
        assertEquals("domenica, 5 aprile 2015", text(act, R.id.data_cattura));

        act.findViewById(R.id.luogo_name).performClick();
        assertEquals("" + l, started(act, LuoghiShowActivity.class, "id_luogo"));
        group(act, R.id.catture_container).getChildAt(0).performClick();
        assertEquals("" + c, started(act, CattureShowActivity.class, "id_cattura"));
        act.findViewById(R.id.edit_floating).performClick();
        assertEquals("" + g, started(act, GiornateFormActivity.class, "id_giornata"));
    }

    // ---- catture

    @Test
    public void cattureListSortsByWeightDeletesAndRefreshesTheVisitedRow() throws Exception {
        int s = add("specie_add", "id_specie", "nome", "Carpa");
        // Three catches weighing 4, 9 and 1 kg make the weight sort easy to check.
        for (String peso : new String[]{"4", "9", "1"}) {
            add("catture_add_mine", "id_catture", "fk_id_specie", "" + s, "peso", peso, "data_cattura", "05/04/2015");
        }
        ActivityController<CattureFragment> ctl = Robolectric.buildActivity(CattureFragment.class).setup();
        CattureFragment act = ctl.get();
        waitFor(() -> rows(act.lista_fish) == 3);
        assertEquals("Carpa", ((Cattura) at(act.lista_fish, 0)).getNome_specie());

        shadowOf(act).clickMenuItem(R.id.catture_menu_peso_desc);
        waitFor(() -> rows(act.lista_fish) == 3 && ((Cattura) at(act.lista_fish, 0)).getPeso().equals("9"));
        // With the descending weight order the heaviest catch, 9, comes first and the lightest, 1,
        // last.
        assertEquals("1", ((Cattura) at(act.lista_fish, 2)).getPeso());

        // Deleting the top row removes the 9 kg catch, and the editor then opens on the 4 kg one
        // at the top.
        longPress(act.lista_fish, 0, 1);
        waitFor(() -> rows(act.lista_fish) == 2);
        assertEquals(2, FisherApi.rows("catture").size());
        longPress(act.lista_fish, 0, 0);
        String id = started(act, CattureFormActivity.class, "id_cattura");
        // The edited catch is changed on the server, and returning to the list must reload that
        // row.
        save("catture_update_mine", "id_c", id, "peso", "4.2");
        ctl.pause().resume();
        waitFor(() -> ((Cattura) at(act.lista_fish, 0)).getPeso().equals("4.2"));
        tap(act.lista_fish, 1);
        started(act, CattureShowActivity.class, "id_cattura");

        // nuova cattura dal menu: al ritorno dal modulo e' in cima e il caricamento e' chiuso
        shadowOf(act).clickMenuItem(R.id.action_add_cattura);
        // The list is paused and stopped before the result arrives, as it is while the form covers
        // it.
        ctl.pause().stop(); // il modulo copre la lista
        Intent form = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("result", save("catture_add_mine", "peso", "3").toString()));
        shadowOf(Looper.getMainLooper()).idle();
        ctl.restart().resume();
        assertEquals("3", ((Cattura) at(act.lista_fish, 0)).getPeso());
        // The inserted row must not leave the page loader showing.
        assertEquals(View.GONE, act.load_page.getVisibility());
        // senza rete eliminare o riordinare da' solo l'avviso, il caricamento non resta
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        longPress(act.lista_fish, 0, 1);
        assertEquals(View.GONE, act.load_page.getVisibility());
        shadowOf(act).clickMenuItem(R.id.catture_menu_recenti);
        assertEquals(View.GONE, act.load_page.getVisibility());
        // poi un tocco sulla lista, che non ha piu' righe
        int[] xy = new int[2];
        act.lista_fish.getLocationInWindow(xy);
        long t = SystemClock.uptimeMillis();
        // A tap at a point inside the list after its last row was removed. The test passes only if
        // handling it and idling for a second throw nothing.
        act.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + 10, xy[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void cattureShowHasSpeciesMeasuresPlacePhotoAndEdit() throws Exception {
        int l = add("luoghi_add_mine", "id_luoghi", "nome", "Fiume Adda", "indirizzo", "Lodi");
        int s = add("specie_add", "id_specie", "nome", "Luccio");
        int m = add("mont_add_mine", "id_montature", "nome", "Spinning", "descrizione", "Cucchiaino");
        int c = add("catture_add_mine", "id_catture", "fk_id_specie", "" + s, "fk_id_luoghi", "" + l, "fk_id_montatura", "" + m,
                "peso", "5", "lunghezza", "80", "esca", "Rapala", "fk_id_stagione", "2", "data_cattura", "12/10/2015",
                "ora", "07:30", "foto", "luccio.jpg");
        CattureShowActivity act = open(CattureShowActivity.class, "id_cattura", c);
        waitFor(() -> text(act, R.id.specie_name).equals("Luccio"));
        assertEquals("Spinning", text(act, R.id.montatura_name));
        assertEquals("Rapala", text(act, R.id.esca_name));
        // The expected label contains two spaces before "cm".
        assertEquals("80  cm", text(act, R.id.lunghezza_label));
        assertEquals("5 KG", text(act, R.id.peso_label));
        // Season code 2 must render as "Autunno".
        assertEquals("Autunno", text(act, R.id.stagione_name));
        assertEquals("Lodi", text(act, R.id.luogo_address));
        // The date and time are joined into one long Italian date, with the weekday worked out
        // from 12/10/2015.
        assertEquals("lunedì, 12 ottobre 2015 - 07:30", text(act, R.id.data_cattura));

        act.findViewById(R.id.aaaa2).performClick();
        assertEquals(ApiConfigs.IMAGE_BASE_PATH + "luccio.jpg", started(act, ImagezoomActivity.class, "IMAGE"));
        act.findViewById(R.id.c_luogo).performClick();
        assertEquals("" + l, started(act, LuoghiShowActivity.class, "id_luogo"));
        act.findViewById(R.id.edit_floating).performClick();
        assertEquals("" + c, started(act, CattureFormActivity.class, "id_cattura"));

        // senza rete, in un processo nuovo: la pagina si apre e avvisa
        nuovoProcesso();
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(CattureShowActivity.class, "id_cattura", c);
        // The offline show page must still open and warn with this toast.
        assertEquals("Rete assente, controlla la tua connessione", ShadowToast.getTextOfLatestToast());
    }

    // ---- montature

    @Test
    public void montatureListAddsEditsAndDeletesWithTheDialog() throws Exception {
        EntryListFragment act = Robolectric.buildActivity(EntryListFragment.class).setup().get();
        // A loaded empty list has 0 rows, which rows() keeps distinct from -1, not loaded.
        waitFor(() -> rows(act.lista_fish) == 0);
        // lista vuota: il suo pulsante apre il dialog
        act.lista_fish.getEmptyView().findViewById(R.id.addnew).performClick();
        saveDialog(act, "Bolognese", "Galleggiante");
        waitFor(() -> rows(act.lista_fish) == 1);
        act.findViewById(R.id.fab_btn).performClick();
        saveDialog(act, "Ledgering", "Piombo scorrevole");
        waitFor(() -> rows(act.lista_fish) == 2);
        // The newest rig is shown first.
        assertEquals("Ledgering", ((Montatura) at(act.lista_fish, 0)).getNome());

        tap(act.lista_fish, 1);
        saveDialog(act, "Bolognese leggera", "Galleggiante 2 g");
        waitFor(() -> ((Montatura) at(act.lista_fish, 1)).getNome().equals("Bolognese leggera"));
        // Tapping a row opens the same dialog for editing, and the first stored rig on the server
        // gets the new description.
        assertEquals("Galleggiante 2 g", FisherApi.rows("montature").get(0).get("descrizione"));

        longPress(act.lista_fish, 0, 1);
        waitFor(() -> rows(act.lista_fish) == 1);
        assertEquals(1, FisherApi.rows("montature").size());

        // prima pagina fallita: la montatura aggiunta fa richiedere la pagina 1
        StubServers.stop();
        EntryListFragment off = Robolectric.buildActivity(EntryListFragment.class).setup().get();
        waitFor(() -> off.api_list_error.getVisibility() == View.VISIBLE);
        StubServers.start();
        off.findViewById(R.id.fab_btn).performClick();
        saveDialog(off, "Feeder", "Pasturatore");
        // The failed first load is redone after the dialog save: the rig kept from before plus
        // "Feeder" give 2 rows.
        waitFor(() -> rows(off.lista_fish) == 2);
    }

    /** Le liste lasciate mentre arriva la pagina 2 riprendono a scorrere al ritorno. */
    @Test
    public void listsLeftWhileAPageLoadsPageAgainOnReturn() throws Exception {
        // Twelve of each entity, so every list needs a second page.
        for (int i = 1; i <= 12; i++) {
            add("giornate_add_mine", "id_giornate", "data_giornata", "01/03/2015");
            add("catture_add_mine", "id_catture", "peso", "" + i, "data_cattura", "05/04/2015");
            add("mont_add_mine", "id_montature", "nome", "Rig " + i);
        }
        pagesAgainAfterStop(GiornateFragment.class);
        pagesAgainAfterStop(CattureFragment.class);
        pagesAgainAfterStop(EntryListFragment.class);
    }

    private static void pagesAgainAfterStop(Class<? extends Activity> cls) {
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls).setup();
        ListView list = (ListView) ctl.get().findViewById(R.id.lista_fish);
        waitFor(() -> rows(list) == 10);
        // in fondo alla lista parte la pagina 2, e l'utente esce prima che arrivi
        ((AbsListView.OnScrollListener) ctl.get()).onScroll(list, 0, 10, 10);
        ctl.pause().stop().restart().resume();
        list.setSelection(9);
        // Both pages must load, and the footer spinner must be hidden once the second page
        // arrives.
        waitFor(() -> rows(list) == 12 && ctl.get().findViewById(R.id.load_more_content).getVisibility() == View.GONE);
    }

    // ---- cancella tutti

    /** Conferma "Cancella tutti" nella lista di due righe: il server non ne ha piu' e si vede la lista vuota. */
    private static void cancellaTutti(Activity act, String table) {
        ListView list = (ListView) act.findViewById(R.id.lista_fish);
        waitFor(() -> rows(list) == 2);
        shadowOf(act).clickMenuItem(R.id.menu_cancella_tutti);
        // Confirms the dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list) == 0 && act.findViewById(R.id.loader_page).getVisibility() == View.GONE);
        assertTrue(FisherApi.rows(table).isEmpty());
        // Once everything is deleted the list's empty view must be shown.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    @Test
    public void cancellaTuttiDeletesEveryDayCatchAndRigOnTheServer() throws Exception {
        for (int i = 1; i <= 2; i++) {
            // The prefix builds the days 01/03/2015 and 02/03/2015.
            add("giornate_add_mine", "id_giornate", "data_giornata", "0" + i + "/03/2015");
            add("catture_add_mine", "id_catture", "peso", "" + i, "data_cattura", "05/04/2015");
            add("mont_add_mine", "id_montature", "nome", "Rig " + i);
        }
        cancellaTutti(Robolectric.buildActivity(GiornateFragment.class).setup().get(), "giornate");
        cancellaTutti(Robolectric.buildActivity(CattureFragment.class).setup().get(), "catture");
        cancellaTutti(Robolectric.buildActivity(EntryListFragment.class).setup().get(), "montature");
    }

    private static void saveDialog(Activity act, String nome, String descrizione) {
        // Idling commits the dialog fragment transaction, so the fragment tagged "MONT" and its
        // dialog exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View v = ((DialogFragment) act.getFragmentManager().findFragmentByTag("MONT")).getDialog().getWindow().getDecorView();
        ((TextView) v.findViewById(R.id.nome)).setText(nome);
        ((TextView) v.findViewById(R.id.descrizione)).setText(descrizione);
        // The save button submits the dialog for both adding and editing a rig.
        v.findViewById(R.id.montatura_save).performClick();
    }
}
