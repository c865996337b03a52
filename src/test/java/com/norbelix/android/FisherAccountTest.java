/*
 * Drives the account and home screens under Robolectric against stub servers started before each
 * test. Data is seeded by calling the stub API directly over URL, then results are checked through
 * views, toasts, stored preferences and the rows the stub API holds. Navigation is checked by
 * popping the next started intent from the shadow of each activity. Network work runs
 * asynchronously through Volley, so assertions that depend on a response first wait on a visible
 * condition such as a started activity, a toast or a re-enabled button.
 */
package com.norbelix.android;

import static com.norbelix.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.norbelix.android.account.AccountloginActivity;
import com.norbelix.android.account.authentication.AuthenticatorActivity;
import com.norbelix.android.account.authentication.PasswordLostActivity;
import com.norbelix.android.account.authentication.SignUpActivity;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.CattureFormActivity;
import com.norbelix.android.fishermanlog.FishermanActivity;
import com.norbelix.android.fishermanlog.GiornateFormActivity;
import com.norbelix.android.fishermanlog.LuoghiFormActivity;
import com.norbelix.android.fishermanlog.ProfiloFormActivity;
import com.norbelix.android.fragment.CattureFragment;
import com.norbelix.android.fragment.EntryListFragment;
import com.norbelix.android.fragment.GiornateFragment;
import com.norbelix.android.fragment.LogoutFragment;
import com.norbelix.android.fragment.LuoghiFragment2;
import com.norbelix.android.fragment.StatisticheFragment;
import com.norbelix.android.intro.FishermanIntro;
import com.norbelix.android.materialnews.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;
import stubs.server.FisherApi;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class FisherAccountTest {

    /**
     * The password has 9 characters, above the 8-character minimum that signUpChecksEveryField
     * expects. The API receives it as an MD5 hash, as register and the sign-up assertion show.
     */
    private static final String EMAIL = "mario@example.it", PASSWORD = "lenza2015";

    @Before
    public void setUp() {
        // Servers are restarted here because several tests stop them to reach the no-network path.
        StubServers.start();
        // Data is cleared per test, so rows("utenti").get(0) is always the user created by the
        // current test.
        FisherApi.reset();
    }

    // ---- aiuti

    /** Chiamata diretta all'API di prova, per preparare i dati. */
    private static JSONObject api(String query) throws Exception {
        // Talks to the stub host directly, bypassing the app, and reads the whole body as one
        // UTF-8 JSON object.
        try (InputStream in = new URL("http://www.fishing-app.example/api/v1/index.php?action=" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Id della riga creata da un'azione di inserimento. */
    private static String add(String query, String key) throws Exception {
        // Insert actions answer with an "item" object that holds the new row's id under the given
        // key.
        return api(query).getJSONObject("item").getString(key);
    }

    private static String register() throws Exception {
        // Creates the same user, username "mario", that the login, lost-password and home tests
        // rely on; sending the MD5 hash lets logging in with PASSWORD match.
        return api("user_register&name=Mario&surname=Rossi&username=mario&email=" + EMAIL + "&password=" + Utils.md5(PASSWORD)).getString("idAppuser");
    }

    private static <T extends Activity> T start(Class<T> c) {
        // setup() runs create, start and resume, so redirects made in onCreate are already
        // recorded when the caller asserts.
        return Robolectric.buildActivity(c).setup().get();
    }

    private static final String NO_NETWORK = "Rete assente, controlla la tua connessione";

    private static SharedPreferences prefs() {
        // "PREFS" is the app's preference file that the tests both seed and inspect.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Explicit intents give their class name, and implicit ones such as store or web links
        // give their data string; calling this when nothing was started throws.
        return i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName();
    }

    private static void opens(Activity a, Class<?> screen) {
        assertEquals(screen.getName(), next(a));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the dialog's button run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home di un utente entrato, intro gia' vista. */
    private static FishermanActivity home(String id) {
        // Setting SKIP_INTRO, user id and username keeps FishermanActivity open instead of
        // redirecting to the intro or login. commit() writes synchronously, before the activity
        // starts.
        prefs().edit().putBoolean("SKIP_INTRO", true).putString(Utils.ID_APPUSER, id).putString(Utils.USERNAME_APPUSER, "mario").commit();
        return start(FishermanActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PieChartView pie(Activity a) {
        return (PieChartView) a.findViewById(R.id.chart_pie);
    }

    // ---- ingresso

    @Test
    public void introThenLoginScreensLeadToEachOther() {
        // With empty preferences, the home redirects to the intro and finishes itself.
        FishermanActivity first = start(FishermanActivity.class);
        opens(first, FishermanIntro.class);
        assertTrue(first.isFinishing());

        FishermanIntro intro = start(FishermanIntro.class);
        intro.findViewById(R.id.intro_start).performClick();
        // The intro's start button is what stores SKIP_INTRO.
        assertTrue(prefs().getBoolean("SKIP_INTRO", false));
        opens(intro, AccountloginActivity.class);

        // intro vista ma nessun utente: si va al login
        FishermanActivity again = start(FishermanActivity.class);
        opens(again, AccountloginActivity.class);

        AccountloginActivity entry = start(AccountloginActivity.class);
        entry.findViewById(R.id.btnAddAccount).performClick();
        opens(entry, SignUpActivity.class);
        SignUpActivity signUp = start(SignUpActivity.class);
        signUp.findViewById(R.id.alreadyMember).performClick();
        opens(signUp, AuthenticatorActivity.class);
        AuthenticatorActivity login = start(AuthenticatorActivity.class);
        login.findViewById(R.id.passwordLost).performClick();
        opens(login, PasswordLostActivity.class);
    }

    // ---- registrazione

    private static SignUpActivity fillSignUp(String email) {
        SignUpActivity a = start(SignUpActivity.class);
        type(a, R.id.name, "Mario");
        type(a, R.id.surname, "Rossi");
        type(a, R.id.username, "mario");
        type(a, R.id.accountName, email);
        type(a, R.id.accountPassword, PASSWORD);
        ((CheckBox) a.findViewById(R.id.privacy_cond)).setChecked(true);
        return a;
    }

    @Test
    public void signUpCreatesTheUserAndShowsTheFirstRunPanel() {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        SignUpActivity a = fillSignUp("giulia@pesca.example");
        a.findViewById(R.id.submit).performClick();
        // Sign-up completes asynchronously, so the test waits until some activity has been
        // started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        opens(a, FishermanActivity.class);
        Map<String, Object> user = FisherApi.rows("utenti").get(0);
        assertEquals("giulia@pesca.example", user.get("email"));
        assertEquals(Utils.md5(PASSWORD), user.get("password"));
        // The stored id is the created row's id_appusers turned into a string.
        assertEquals("" + user.get("id_appusers"), prefs().getString(Utils.ID_APPUSER, ""));

        prefs().edit().putBoolean("SKIP_INTRO", true).commit();
        FishermanActivity home = start(FishermanActivity.class);
        // A new user's home hides the statistics scroll view and shows the first-run panel with
        // one child; the IS_NEW_USER flag then reads as empty.
        assertEquals(View.GONE, home.findViewById(R.id.scrollview).getVisibility());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.first_run)).getChildCount());
        assertEquals("", prefs().getString(Utils.IS_NEW_USER, ""));
        home.findViewById(R.id.add_c).performClick();
        opens(home, CattureFormActivity.class);
    }

    @Test
    public void signUpWithATakenNameShowsTheServersMessage() throws Exception {
        // fillSignUp always uses username "mario", so registering first makes this sign-up clash
        // on the username even though the email differs.
        register();
        SignUpActivity a = fillSignUp("altro@example.it");
        a.findViewById(R.id.submit).performClick();
        // Re-enabling the submit button marks that the server's answer has been handled.
        waitFor(() -> a.findViewById(R.id.submit).isEnabled());
        assertEquals("Nome utente già in uso", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(1, FisherApi.rows("utenti").size());

        // server irraggiungibile, poi nessuna rete: messaggio, loader chiuso, si puo' ritentare
        StubServers.stop();
        a.findViewById(R.id.submit).performClick();
        waitFor(() -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.submit).isEnabled() && !a.loader.isShowing());
        // The toast is reset so the next assertion sees only the toast from the next click.
        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check happens before any request, so the toast is asserted
        // without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.submit).performClick();
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.alreadyMember).isEnabled() && !a.loader.isShowing());
    }

    @Test
    public void signUpChecksEveryField() {
        SignUpActivity a = start(SignUpActivity.class);
        // An empty form reports an error on every field at once, with each message as the app
        // defines it.
        a.findViewById(R.id.submit).performClick();
        assertEquals("Inserisci il tuo nome", error(a, R.id.name));
        assertEquals("Inserirsci il tuo cognome", error(a, R.id.surname));
        assertEquals("Scegli un username", error(a, R.id.username));
        assertEquals("Scegliere una password", error(a, R.id.accountPassword));
        assertEquals("Inserirsci il tuo indirizzo Email", error(a, R.id.accountName));
        assertEquals("Devi accettare le condizioni della privacy", error(a, R.id.privacy_cond));

        // An email without "@" and a 5-character password are both rejected locally, and nothing
        // reaches the server.
        SignUpActivity b = fillSignUp("mario.example.it");
        type(b, R.id.accountPassword, "corta");
        b.findViewById(R.id.submit).performClick();
        assertEquals("La password deve essere lunga almeno 8 caratteri", error(b, R.id.accountPassword));
        assertEquals("Indirizzo Email non valido", error(b, R.id.accountName));
        assertTrue(FisherApi.rows("utenti").isEmpty());
    }

    // ---- accesso

    private static AuthenticatorActivity login(String email, String password) {
        AuthenticatorActivity a = start(AuthenticatorActivity.class);
        type(a, R.id.accountName, email);
        type(a, R.id.accountPassword, password);
        a.findViewById(R.id.submit).performClick();
        return a;
    }

    @Test
    public void loginStoresTheUserAndOpensTheHome() throws Exception {
        String id = register();
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        AuthenticatorActivity a = login(EMAIL, PASSWORD);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        opens(a, FishermanActivity.class);
        assertEquals(id, prefs().getString(Utils.ID_APPUSER, ""));
        assertEquals("mario", prefs().getString(Utils.USERNAME_APPUSER, ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordKeepsTheUserOut() throws Exception {
        register();
        AuthenticatorActivity a = login(EMAIL, "sbagliata");
        // loginRequest is the activity's Volley request; waiting for its delivery avoids asserting
        // before the rejection is processed.
        waitFor(() -> a.loginRequest.hasHadResponseDelivered());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A rejected login leaves the stored user id at its default "".
        assertEquals("", prefs().getString(Utils.ID_APPUSER, ""));
        assertEquals("Email o password non corretti", ShadowToast.getTextOfLatestToast());
        assertFalse(a.loader.isShowing());
        StubServers.stop();
        AuthenticatorActivity down = login(EMAIL, PASSWORD);
        waitFor(() -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(down.loader.isShowing());

        // Empty fields are checked locally, with messages that differ from the sign-up screen's.
        AuthenticatorActivity empty = login("", "");
        assertEquals("indirizzo Email obbligatorio", error(empty, R.id.accountName));
        assertEquals("Immetti la password", error(empty, R.id.accountPassword));
        assertEquals("Indirizzo Email non valido", error(login("mario", PASSWORD), R.id.accountName));
    }

    // ---- password persa

    @Test
    public void lostPasswordConfirmsForAKnownUserOnly() throws Exception {
        register();
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        PasswordLostActivity a = start(PasswordLostActivity.class);
        // Submitting with an empty field stops at the field error, before any request.
        a.findViewById(R.id.recupera).performClick();
        assertEquals("Immetti il nome utente", error(a, R.id.accountName));

        type(a, R.id.accountName, "nessuno@example.it");
        a.findViewById(R.id.recupera).performClick();
        waitFor(() -> "Utente non trovato".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.loader.isShowing());
        // The server is stopped for the no-network path and restarted so the last step can reach
        // it.
        StubServers.stop();
        a.findViewById(R.id.recupera).performClick();
        waitFor(() -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()) && !a.loader.isShowing());
        StubServers.start();

        // The field accepts the username: "mario" matches the user created by register.
        type(a, R.id.accountName, "mario");
        a.findViewById(R.id.recupera).performClick();
        String confirm = a.getString(R.string.password_recover_text_confirm);
        waitFor(() -> confirm.equals(text(a, R.id.passwordLost)));
        assertEquals(View.GONE, a.findViewById(R.id.recupera).getVisibility());
    }

    // ---- home

    @Test
    public void homeShowsTotalsChartAndSpeciesOfTheStoredCatches() throws Exception {
        // Seeds two species, two fishing days and three catches for this user; every call carries
        // page=0 and the user id through the suffix u.
        String id = register(), u = "&page=0&id_usr=" + id;
        String spigola = add("specie_add&nome=Spigola", "id_specie"), orata = add("specie_add&nome=Orata", "id_specie");
        String g1 = add("giornate_add_mine&data_giornata=01/03/2015" + u, "id_giornate");
        String g2 = add("giornate_add_mine&data_giornata=08/03/2015" + u, "id_giornate");
        api("catture_add_mine&data_cattura=01/03/2015&peso=2.5&lunghezza=60&fk_id_specie=" + spigola + "&fk_id_giornate=" + g1 + u);
        api("catture_add_mine&data_cattura=08/03/2015&peso=1.25&lunghezza=40&fk_id_specie=" + spigola + "&fk_id_giornate=" + g2 + u);
        api("catture_add_mine&data_cattura=08/03/2015&peso=0.5&lunghezza=30&fk_id_specie=" + orata + "&fk_id_giornate=" + g2 + u);

        FishermanActivity a = home(id);
        // il grafico parte con i dati d'esempio di hellocharts (4 punti): si aspettano le 2 giornate
        waitFor(() -> ((LineChartView) a.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues().size() == 2
                && pie(a).getPieChartData().getValues().size() == 2);
        // Expected values: 3 catches, 2.5 + 1.25 + 0.5 = 4.25 KG in total, 2.5 KG heaviest and 60
        // cm longest.
        assertEquals("3", text(a, R.id.val));
        assertEquals("4.25 KG", text(a, R.id.val2));
        assertEquals("2.5 KG", text(a, R.id.val3));
        assertEquals("60 cm", text(a, R.id.val4));
        assertEquals("mario", text(a, R.id.sliding_menu_blog_title));
        List<PointValue> line = ((LineChartView) a.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues();
        // One point per day: 1 catch on the first day and 2 on the second.
        assertEquals(1f, line.get(0).getY(), 0);
        assertEquals(2f, line.get(1).getY(), 0);
        pie(a).getOnValueTouchListener().onValueSelected(0, pie(a).getPieChartData().getValues().get(0));
        // The first pie slice is Spigola, caught twice.
        assertEquals("Spigola: 2 esemplari pescati", text(a, R.id.label));

        // una nuova cattura compare dopo "Aggiorna"
        api("catture_add_mine&data_cattura=08/03/2015&peso=3&lunghezza=70&fk_id_specie=" + orata + u);
        shadowOf(a).clickMenuItem(R.id.refresh);
        waitFor(() -> "4".equals(text(a, R.id.val)) && "70 cm".equals(text(a, R.id.val4)));
        assertEquals("3 KG", text(a, R.id.val3));
    }

    @Test
    public void homeWithoutCatchesShowsNoneAndHidesThePie() throws Exception {
        FishermanActivity a = home(register());
        String nessuno = a.getString(R.string.nessuno);
        // With no catches, heaviest and longest show the "nessuno" string and the pie is hidden.
        waitFor(() -> nessuno.equals(text(a, R.id.val3)) && pie(a).getVisibility() == View.GONE);
        assertEquals(nessuno, text(a, R.id.val4));

        // chiusa la home, il thread della sua coda Volley si ferma
        FishermanActivity chiusa = Robolectric.buildActivity(FishermanActivity.class).setup().destroy().get();
        // Reflection reads Volley's private cache-dispatcher thread from the destroyed activity's
        // queue; a 5-second join followed by isAlive checks that destroy stopped it.
        Field f = RequestQueue.class.getDeclaredField("mCacheDispatcher");
        f.setAccessible(true);
        Thread cache = (Thread) f.get(chiusa.queue);
        cache.join(5000);
        assertFalse(cache.isAlive());
    }

    @Test
    public void drawerHeaderChartFloatingMenuAndMenuOpenTheirScreens() throws Exception {
        FishermanActivity a = home(register());
        ListView drawer = (ListView) a.findViewById(R.id.sliding_menu_categories_lv);
        Class<?>[] expected = {GiornateFragment.class, CattureFragment.class, EntryListFragment.class, LuoghiFragment2.class,
                StatisticheFragment.class, MainActivity.class, LogoutFragment.class};
        // The drawer holds exactly seven rows, and the order of the expected screens matches their
        // positions.
        assertEquals(expected.length, drawer.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            ((ViewGroup) row.findViewById(R.id.more)).getChildAt(0).performClick();
            // Idling 50 ms lets a delayed launch from the drawer click run before the started
            // intent is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            opens(a, expected[i]);
        }
        a.findViewById(R.id.sliding_menu_about_container).performClick();
        // The drawer header opens the profile form.
        opens(a, ProfiloFormActivity.class);
        a.findViewById(R.id.chart).performClick();
        // Tapping the home chart passes the graph name as an intent extra.
        assertEquals("line_catture_giornata", shadowOf(a).getNextStartedActivity().getStringExtra("graph_name"));

        int[] fabs = {R.id.fab_cattura, R.id.fab_giornata, R.id.fab_luogo, R.id.fab_montatura};
        Class<?>[] forms = {CattureFormActivity.class, GiornateFormActivity.class, LuoghiFormActivity.class, EntryListFragment.class};
        a.findViewById(R.id.button).performClick();
        // The main floating button shows the overlay before the four action buttons are clicked in
        // order.
        assertEquals(View.VISIBLE, a.findViewById(R.id.overlay).getVisibility());
        for (int i = 0; i < fabs.length; i++) {
            a.findViewById(fabs[i]).performClick();
            opens(a, forms[i]);
        }
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.share).isVisible());
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.action_exit).isVisible());
        shadowOf(a).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clickMenuItem(R.id.action_vota);
        // Rating the app opens the store page by package name, so next() returns the data string.
        assertEquals("market://details?id=com.norbelix.android", next(a));
        shadowOf(a).clickMenuItem(R.id.beta);
        assertEquals("http://www.app-site.example/fishermans-log-beta/", next(a));
    }

    // ---- uscita

    @Test
    public void logoutFromTheMenuAndFromItsScreenForgetsTheUser() throws Exception {
        FishermanActivity a = home(register());
        shadowOf(a).clickMenuItem(R.id.logout);
        confirm();
        // The "x" default tells a value written as "" apart from a removed key: logout stores
        // empty strings.
        assertEquals("", prefs().getString(Utils.ID_APPUSER, "x"));
        assertEquals("", prefs().getString(Utils.USERNAME_APPUSER, "x"));
        assertTrue(a.isFinishing());

        // A user id is seeded so the logout screen has a user to forget.
        prefs().edit().putString(Utils.ID_APPUSER, "1").commit();
        LogoutFragment l = start(LogoutFragment.class);
        l.findViewById(R.id.logout).performClick();
        confirm();
        assertEquals("", prefs().getString(Utils.ID_APPUSER, "x"));
        assertTrue(l.isFinishing());
    }
}
