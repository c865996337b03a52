/*
 * Robolectric tests for the side-menu services (weather, bug report, rating, contacts, invite,
 * sharing), the push notifications and the Facebook login screen. Each test runs with the local
 * stub servers started in setUp, and a test that needs a missing service stops them itself. The
 * helpers build real activities, fill and click their views, and then read the shadow
 * application's queue of started activities. Network results are awaited with waitFor, or by
 * running the main looper's virtual clock. Mail goes to a GreenMail SMTP server or a silent socket
 * on port 587. A push is sent as a GCM broadcast, and the test then runs the service the receiver
 * started.
 */
package com.norbelix.android;

import static com.norbelix.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norbelix.android.activity.AboutActivity;
import com.norbelix.android.activity.BugReportActivity;
import com.norbelix.android.activity.FromurlActivity;
import com.norbelix.android.activity.InappFromurlActivity;
import com.norbelix.android.activity.VotaActivity;
import com.norbelix.android.activity.WeatherActivity;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fragment.FacebookFragmentActivity;
import com.norbelix.android.fragment.VotaFragment;
import com.norbelix.android.fragment.WeatherDialog;
import com.norbelix.android.gcm.GcmIntentService;
import com.norbelix.android.gcm.Installation;
import com.norbelix.android.materialnews.DetailActivity;
import com.norbelix.android.materialnews.MainActivity;
import com.norbelix.android.materialnews.SplashScreenActivity;
import com.taltero.wordpress.fetcher.cmn.Category;
import com.taltero.wordpress.fetcher.cmn.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import stubs.server.PushRegistry;
import stubs.server.StubServers;

/** Servizi del menu laterale (meteo, segnalazioni, voto, contatti, inviti) e notifiche push. */
@RunWith(RobolectricTestRunner.class)
public class MagazineServicesTest {

    @Before
    public void setUp() {
        // Every test begins with the stub servers running. Tests that need an unreachable backend
        // call StubServers.stop themselves.
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.start();
    }

    private static Application app() {
        // The Robolectric application shared by all helpers; its shadow holds the queues of
        // started activities and services that the assertions read.
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The same private "PREFS" file the app uses, so tests can seed keys such as METEO_CITY
        // before launching a screen and read back what the app stored.
        return app().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    private static void idle(long ms) {
        // Advances the main looper's virtual clock by ms and runs every task that falls due, so
        // delayed callbacks and timeouts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** La prossima attivita' avviata con questa classe (o azione), saltando le altre. */
    private static Intent started(String what) {
        // Each call pops one intent from the queue, so any non-matching intents met on the way are
        // consumed and gone for later calls. An intent with an explicit component is matched by
        // class name; otherwise its action is compared.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (what.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) {
                return i;
            }
        }
        // Reached when the queue is empty without a match, which fails the test.
        throw new AssertionError(what + " non avviata");
    }

    /** I testi delle viste con questi id (in un'attivita', un dialog o una vista), separati da "|". */
    private static String texts(Object in, int... ids) {
        // Each id must name a TextView in the given container, or the cast throws; for two ids the
        // result looks like "21°C|Sereno (cielo sereno)".
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                    : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
            out.append(out.length() > 0 ? "|" : "").append(((TextView) v).getText());
        }
        return out.toString();
    }

    // ---- Meteo ----

    private static ViewGroup days(Object in) {
        // Anything that is not an Activity is treated as a Dialog, which covers the
        // WeatherActivity and the WeatherDialog.
        return (ViewGroup) (in instanceof Activity ? ((Activity) in).findViewById(R.id.other_days_container)
                : ((Dialog) in).findViewById(R.id.other_days_container));
    }

    private static WeatherActivity weather(String saved) {
        // The city is committed before the activity is created, so the screen can read it on
        // start.
        prefs().edit().putString("METEO_CITY", saved).commit();
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // With an empty city the screen loads nothing, so waiting for day rows would never end.
        if (!saved.isEmpty()) {
            waitFor(() -> days(a).getChildCount() > 0);
        }
        return a;
    }

    private static void searchCity(WeatherActivity a, String city) {
        // The search box is the action view of the toolbar's search item; setQuery with submit
        // true runs the same search as pressing enter.
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(city, true);
    }

    /**
     * Views of the current-conditions block, read in this order by texts() to build one "|"-joined
     * line.
     */
    private static final int[] NOW = {R.id.temp, R.id.condDescr, R.id.maxmin, R.id.hum, R.id.press, R.id.windSpeed};

    @Test
    public void weatherSearchShowsTodayAndTheNextDaysAndKeepsTheCity() {
        // An empty saved city leaves the screen on its "no data" label until a search is made.
        WeatherActivity a = weather("");
        assertEquals(View.VISIBLE, a.findViewById(R.id.label_no).getVisibility());
        searchCity(a, "Roma");
        waitFor(() -> days(a).getChildCount() > 0);

        // Roma in stubs/data/weather.json: 294.15 K (287.15-297.15), 55%, 1018 hPa, 3.1 m/s 230°
        assertEquals("21°C|Sereno (cielo sereno)|14°C / 24°C|55%|1018 hPa|11.16 Km/h 230°", texts(a, NOW));
        // With four child views, the screen shows four following days.
        assertEquals(4, days(a).getChildCount());
        // Integer division truncates to the last UTC midnight, and adding 43200000 ms gives noon
        // of that day; adding 86400000 more gives tomorrow's noon, whose Italian weekday and date
        // head the first day row. For example, 1000000000000 ms gives 999993600000 at midnight,
        // 1000036800000 at noon, and 1000123200000 for the next day.
        long noon = System.currentTimeMillis() / 86400000 * 86400000 + 43200000;
        assertEquals(new SimpleDateFormat("EEEE dd/MM/yyyy", Locale.ITALIAN).format(new Date(noon + 86400000))
                + "|Nuvoloso|poche nuvole|Min/Max: 13°C / 23°C", texts(days(a).getChildAt(0),
                R.id.day_label, R.id.cond_single, R.id.condDescr_single, R.id.temperature_single));
        assertEquals("Roma", prefs().getString("METEO_CITY", ""));
        // icone 01d (oggi) e 02d (domani) di Roma
        assertEquals(R.drawable.w_01d, icon(a.findViewById(R.id.condIcon)));
        assertEquals(R.drawable.w_02d, icon(days(a).getChildAt(0).findViewById(R.id.condIcon_single)));

        // Condizioni che la mappa non traduce: il nome dato dal servizio
        searchCity(a, "Venezia");
        // The day container already holds Roma's rows, so its child count can't signal the new
        // result; the saved city changing to Venezia can.
        waitFor(() -> "Venezia".equals(prefs().getString("METEO_CITY", "")));
        assertEquals("Mist (foschia)|Fog", texts(a, R.id.condDescr) + "|" + texts(days(a).getChildAt(0), R.id.cond_single));
    }

    private static int icon(View image) {
        // The shadow remembers which drawable resource the image was inflated from, so the icon
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSavedCityOpensInTheScreenAndInTheDialog() {
        WeatherActivity a = weather("Milano");
        // Milano is loaded from the saved preference alone, with no search.
        assertTrue(texts(a, NOW).startsWith("16°C|Nuvoloso (nubi sparse)|"));
        // The dialog runs its own request, so the test waits for its own container before
        // comparing.
        Dialog d = new WeatherDialog(a);
        d.show();
        waitFor(() -> days(d).getChildCount() > 0);
        // Screen and dialog must render the same day count and the same current-conditions texts
        // for the same city.
        assertEquals(days(a).getChildCount(), days(d).getChildCount());
        assertEquals(texts(a, NOW), texts(d, NOW));
    }

    @Test
    public void unknownCityOrNoServiceShowTheirToastsAndKeepTheSavedCity() {
        WeatherActivity a = weather("Roma");
        searchCity(a, "Atlantide");
        // A city the service doesn't know gives the "not found" toast, brings back the no-data
        // label and hides the temperature.
        waitFor(() -> a.getString(R.string.meteo_notfound).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.label_no).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.temp).getVisibility());

        // With the servers down the request fails, which is shown as the slow-connection toast
        // with the spinner hidden.
        StubServers.stop();
        searchCity(a, "Milano");
        waitFor(() -> a.getString(R.string.meteo_slow_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.caricamento).getVisibility());
        // Neither failed search replaced the saved city, so only successful searches persist it.
        assertEquals("Roma", prefs().getString("METEO_CITY", ""));
    }

    // ---- Segnalazione di un problema ----

    private static BugReportActivity report(String nome, String email, String problema, String corpo) {
        // The form fields are public members of the activity and are set directly; the click on
        // R.id.send runs validation and, if that passes, the send.
        BugReportActivity a = Robolectric.buildActivity(BugReportActivity.class).setup().get();
        a.nome.setText(nome);
        a.email.setText(email);
        a.problema.setText(problema);
        a.corpo.setText(corpo);
        a.findViewById(R.id.send).performClick();
        return a;
    }

    @Test
    public void bugReportIsMailedOverSmtpWithTheAppsAccount() throws Exception {
        // A local SMTP server on the port and host the app connects to, with the account the app
        // logs in as registered, so authentication succeeds and messages are kept.
        GreenMail smtp = new GreenMail(new ServerSetup(587, "127.0.0.1", "smtp"));
        smtp.setUser("sender@mail.example", "YOUR_PASSWORD");
        smtp.start();
        try {
            BugReportActivity a = report("Mario", "mario@example.com", "Crash", "Si chiude aprendo il meteo");
            // The loader shows right after the click, while the send is still running in the
            // background.
            assertEquals(View.VISIBLE, a.findViewById(R.id.rl_loader).getVisibility());
            waitFor(() -> "Grazie per aver segnalato il problema".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_loader).getVisibility());

            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("Bug Report - Crash", got[0].getSubject());
            // The sender is the address typed in the form, and the first recipient is the app's
            // report mailbox.
            assertEquals("mario@example.com bugreports@mail.example", got[0].getFrom()[0] + " " + got[0].getAllRecipients()[0]);
            // The body joins name, email and description with HTML line breaks, in that order.
            assertEquals("Mario<br />mario@example.com<br />Si chiude aprendo il meteo", got[0].getContent().toString().trim());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void emptyFieldsAndAnInvalidAddressAreFlaggedAndNothingIsSent() {
        // All four empty fields get their own error, and no send task is created.
        BugReportActivity a = report("", "", "", "");
        assertEquals("Inserire il tuo nome", a.nome.getError().toString());
        assertEquals("Inserire il tuo indirizzo Email", a.email.getError().toString());
        assertEquals("Inserire il problema riscontrato", a.problema.getError().toString());
        assertEquals("Inserire una descrizione al problema", a.corpo.getError().toString());
        assertNull(a.mAuthTask);

        BugReportActivity b = report("Mario", "mario@example", "Crash", "Testo");
        assertEquals("Indirizzo Email non valido", b.email.getError().toString());
        // Only the email error is checked here; the empty name and the other empty fields don't
        // affect it.
        assertNull(report("", "luca@mail.museum", "", "").email.getError());
        assertNull(b.nome.getError());
        assertNull(b.mAuthTask);
    }

    @Test
    public void aFailedOrHangingSendShowsTheRetryToast() throws Exception {
        String retry = "Non è stato possibile inviare il messaggio. Ritentare";
        // Nessun server SMTP: connessione rifiutata
        report("Mario", "mario@example.com", "Crash", "Testo");
        // Nothing listens on port 587, so the connection is refused and the retry toast appears.
        waitFor(() -> retry.equals(ShadowToast.getTextOfLatestToast()));

        // Un server che accetta e tace: dopo 10 s l'invio si annulla
        ShadowToast.reset();
        // A socket that accepts TCP connections into its backlog but never answers, so the SMTP
        // handshake hangs.
        try (ServerSocket silent = new ServerSocket(587, 5, InetAddress.getByName("127.0.0.1"))) {
            BugReportActivity b = report("Mario", "mario@example.com", "Crash", "Testo");
            // Ten seconds of virtual time on the main looper reach the send timeout, which cancels
            // the task and shows the retry toast.
            idle(10000);
            assertTrue(b.mAuthTask.isCancelled());
            assertEquals(retry, ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, b.findViewById(R.id.rl_loader).getVisibility());
        }
    }

    // ---- Voto, contatti, inviti ----

    @Test
    public void votaOpensTheStoreOrElseItsWebPage() {
        // By default Robolectric starts any intent, so the market: link is recorded as it stands.
        VotaActivity a = Robolectric.buildActivity(VotaActivity.class).setup().get();
        a.findViewById(R.id.vota_btn).performClick();
        // The package name in the market link is the app's own.
        assertEquals("market://details?id=com.norbelix.android", started(Intent.ACTION_VIEW).getDataString());

        // Nessuna app per market:, solo un browser
        shadowOf(app()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        // The fake browser accepts only ACTION_VIEW with the http scheme, so only the web fallback
        // can resolve.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        String page = "http://play.google.com/store/apps/details?id=com.norbelix.android";
        a.findViewById(R.id.vota_btn).performClick();
        assertEquals(page, started(Intent.ACTION_VIEW).getDataString());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment version of the rating button, hosted in a plain FragmentActivity, must fall
        // back to the same web page.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, VotaFragment.newInstance(0)).commitNow();
        host.findViewById(R.id.vota_btn).performClick();
        assertEquals(page, started(Intent.ACTION_VIEW).getDataString());
    }

    /** Tocca la voce del menu laterale: contatti o, per le voci "inapp", la vista dentro MaterialRippleLayout. */
    private static void tapDrawer(MainActivity main, String type, int id) {
        // The drawer adapter holds Category items; a row is found by its type and id together.
        ListView drawer = (ListView) main.findViewById(R.id.sliding_menu_categories_lv);
        ListAdapter menu = drawer.getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            Category c = (Category) menu.getItem(i);
            if (c.getType().equals(type) && c.getId() == id) {
                // The row view is built by the adapter itself, so its click listeners are the real
                // ones.
                View row = menu.getView(i, null, drawer);
                View target = type.equals("contacts") ? row.findViewById(R.id.sliding_menu_about_container)
                        : ((ViewGroup) row.findViewById(R.id.more)).getChildAt(0);
                target.performClick();
                // Gives delayed work posted by the clicked view a second of virtual time to run
                // before the caller checks the started intents.
                idle(1000);
                return;
            }
        }
        throw new AssertionError("voce " + id + " assente");
    }

    @Test
    public void drawerOpensContactsServicesAndTheInvite() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDrawer(main, "contacts", 0);
        // The intent from the contacts row is kept and used below to build the AboutActivity it
        // would open.
        Intent about = started(AboutActivity.class.getName());
        tapDrawer(main, "inapp", 335);
        // The "inapp" item 335 opens the same AboutActivity; its intent is only checked, then
        // dropped.
        started(AboutActivity.class.getName());
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(a.getString(R.string.about_titolo), a.getSupportActionBar().getTitle().toString());
        // il titolo chiaro dello stile AppToolbar, leggibile sul blu
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        TextView title = null;
        // The toolbar's title is one of its TextView children; the last one found is taken.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) title = (TextView) toolbar.getChildAt(i);
        }
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        Class<?>[] screens = {WeatherActivity.class, BugReportActivity.class, VotaActivity.class};
        // Drawer item ids paired by position with the screens above: 333 opens the weather screen,
        // 336 the bug report, 337 the rating screen.
        int[] ids = {333, 336, 337};
        for (int i = 0; i < ids.length; i++) {
            tapDrawer(main, "inapp", ids[i]);
            started(screens[i].getName());
        }
        // Item 338 does not open a screen but an app chooser for sharing.
        tapDrawer(main, "inapp", 338);
        assertSharesTheAppText(started(Intent.ACTION_CHOOSER));
    }

    private static void assertSharesTheAppText(Intent chooser) {
        // The chooser carries the title text, and wraps a plain-text ACTION_SEND whose text is the
        // app's share string.
        assertEquals(app().getString(R.string.stringa_due), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        assertEquals(app().getString(R.string.stringa_uno), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareDialogShowsAndSharesTheAppText() {
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The dialog shows the share text, and its button must close the dialog as well as start
        // the chooser.
        Dialog d = Utils.showShareDialog(a, "text/plain");
        d.show();
        assertEquals(a.getString(R.string.stringa_uno), texts(d, R.id.share_text));
        d.findViewById(R.id.share_button).performClick();
        assertSharesTheAppText(started(Intent.ACTION_CHOOSER));
        assertFalse(d.isShowing());
    }

    // ---- Notifiche push ----

    /** Attende che i compiti AsyncTask gia' in coda abbiano finito. */
    private static void drainAsyncTasks() throws InterruptedException {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countdown runs
        // only after every task queued before it. If 20 s pass first, the assertion fails.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void mainRegistersForPushOnceTheServerAccepts() throws Exception {
        // The device id is read first, since the stub registry files registrations under it.
        String device = Installation.id(app());
        StubServers.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        drainAsyncTasks();
        // With the backend down the registration is not confirmed, so no id is saved.
        assertEquals("", prefs().getString(MainActivity.PREF_GCM_REG_ID, ""));

        StubServers.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        drainAsyncTasks();
        String regid = prefs().getString(MainActivity.PREF_GCM_REG_ID, "");
        // The saved id must equal what GCM returns for the app's sender id.
        assertEquals(GoogleCloudMessaging.getInstance(app()).register(MainActivity.GCM_SENDER_ID), regid);
        // remove() clears this device's entry, so the null check after the third launch proves no
        // new request was made.
        Map<String, String> sent = PushRegistry.registrations().remove(device);
        assertEquals(regid, sent.get("registrationId"));
        assertEquals("4", sent.get("app_version"));

        // Gia' registrata: nessuna nuova richiesta
        Robolectric.buildActivity(MainActivity.class).setup();
        drainAsyncTasks();
        assertNull(PushRegistry.registrations().get(device));
    }

    /**
     * Manda il push come broadcast GCM e fa lavorare il servizio avviato dal ricevitore. Le sue
     * cinque pause da 5 s vengono interrotte (il servizio prosegue), cosi' il test non aspetta 25 s.
     */
    private static Notification push(String... extras) throws InterruptedException {
        // Extras come in key/value pairs; an odd count would index past the array end.
        Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.norbelix.android");
        for (int i = 0; i < extras.length; i += 2) {
            msg.putExtra(extras[i], extras[i + 1]);
        }
        app().sendBroadcast(msg);
        // Delivers the broadcast to the receiver, which starts the service and takes a wake lock.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        Thread me = Thread.currentThread();
        // Polls every 5 ms and interrupts the test thread whenever it sleeps with a timeout, so
        // the service's pauses end at once.
        Thread waker = new Thread(() -> {
            try {
                while (true) {
                    if (me.getState() == Thread.State.TIMED_WAITING) {
                        me.interrupt();
                    }
                    Thread.sleep(5);
                }
            } catch (InterruptedException end) {
            }
        });
        waker.start();
        try {
            // The service runs on this thread, so its sleeps are the ones the waker cuts short.
            Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        } finally {
            // Interrupting the waker ends its loop through the InterruptedException.
            waker.interrupt();
            waker.join();
            // Clears any interrupt the waker set late, so it can't break later waits in the test.
            Thread.interrupted();
        }
        // The wake lock must be released once the service is done, whether or not it notified.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when the service posted nothing under its notification id.
        return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    @Test
    public void categoryPushNotifiesAndOpensTheCategory() throws Exception {
        // A category of 66 with an empty post_id makes a category notification.
        Notification n = push("title", "Pesca alla trota", "msg", "Nuove esche naturali", "categoria", "66", "post_id", "");
        assertEquals("Pesca alla trota", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nuove esche naturali", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The notification must clear itself when tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The saved intent is what the pending intent would launch when the notification is
        // tapped.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.grid);
        // MainActivity opened from the tap loads category 66 from the stub server, and its first
        // post is compared.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals("Trota in torrente: le esche naturali", ((Post) grid.getAdapter().getItem(0)).getTitle());
        // The stored category key is expected to be empty once the category has been opened.
        assertEquals("", prefs().getString("CAT_ID", ""));
    }

    @Test
    public void postPushOpensThePostThroughTheMainScreen() throws Exception {
        Notification n = push("title", "Nuovo articolo", "msg", "Leggi", "categoria", "", "post_id", "1201");
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // A post push opens FromurlActivity first; it forwards through the splash screen.
        assertEquals(FromurlActivity.class.getName(), tap.getComponent().getClassName());

        Robolectric.buildActivity(FromurlActivity.class, tap).setup();
        started(SplashScreenActivity.class.getName());
        // This MainActivity gets no extras, yet it must go on to InappFromurlActivity with POST_ID
        // 1201.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent inapp = started(InappFromurlActivity.class.getName());
        assertEquals("1201", inapp.getStringExtra("POST_ID"));
        Robolectric.buildActivity(InappFromurlActivity.class, inapp).setup();
        // peek only looks at the queue, so the DetailActivity intent stays there for started() to
        // take.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Post post = (Post) started(DetailActivity.class.getName()).getSerializableExtra(DetailActivity.EXTRA_PARAM_ID);
        assertEquals("1201", post.getId());
        // The stored post id is expected to be empty once the post has been shown.
        assertEquals("", prefs().getString("POST_ID_STORED", ""));
    }

    @Test
    public void otherMessageTypesAndPushesWithoutTargetNotifyNothing() throws Exception {
        // Three pushes that still run the service but post nothing: a non-message type, a push
        // with both targets empty, and a push with no categoria extra.
        assertNull(push("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "title", "x", "categoria", "66", "post_id", ""));
        assertNull(push("title", "x", "msg", "y", "categoria", "", "post_id", ""));
        assertNull(push("title", "x", "msg", "y", "post_id", "1201"));
    }

    // ---- Facebook ----

    @Test
    public void facebookScreenOpensASessionWithTheSdkLoginAndClosesOnCancel() {
        // The "from_content" extra is passed to the screen when it is created.
        Intent i = new Intent(app(), FacebookFragmentActivity.class).putExtra("from_content", "cnt");
        FacebookFragmentActivity a = Robolectric.buildActivity(FacebookFragmentActivity.class, i).setup().get();
        Session session = Session.getActiveSession();
        // On creation the screen opens an active session with the app's Facebook id and starts the
        // SDK's login activity for a result.
        assertEquals(SessionState.OPENING, session.getState());
        assertEquals(app().getString(R.string.facebook_app_id), session.getApplicationId());
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());

        // L'utente annulla l'accesso
        shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session.isClosed());
        assertEquals(app().getString(R.string.facebook_login_errore), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
