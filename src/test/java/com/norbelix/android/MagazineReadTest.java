/*
 * Robolectric tests for the magazine reading screens against stub servers: article detail,
 * favourites, search, incoming site links and the changes page. Favourites live in the PREFS
 * SharedPreferences under PREFERITI as a comma-separated id string; tests seed it directly and
 * read it back after clicks. Server replies arrive asynchronously, so helpers poll with waitFor
 * and advance the main-looper clock, and started waits for the next launched activity. Offline
 * cases stop the stub servers, and setUp and tearDown call StubServers.start again.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.android.activity.ChangesActivity;
import com.norbelix.android.activity.FavoriteActivity;
import com.norbelix.android.activity.FromurlActivity;
import com.norbelix.android.activity.InappFromurlActivity;
import com.norbelix.android.activity.SearchActivity;
import com.norbelix.android.materialnews.DetailActivity;
import com.norbelix.android.materialnews.ImagezoomActivity;
import com.norbelix.android.materialnews.MainActivity;
import com.norbelix.android.materialnews.SplashScreenActivity;
import com.taltero.wordpress.fetcher.cmn.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MagazineReadTest {

    /**
     * Base site URL; expected share text, link and image URLs are built from it.
     */
    private static final String SITE = "http://www.anglersite.example/";

    @Before
    public void setUp() {
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.start();
    }

    private static SharedPreferences prefs() {
        // The activities write PREFERITI, CAT_ID and POST_ID_STORED here, as the assertions read
        // those keys back from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    private static void idle(long ms) {
        // Advances the main-looper clock by ms, which runs delayed posts such as the favourites
        // banner hiding itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the main-looper tasks posted during setup, so views are already in their settled
        // state when tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static DetailActivity detail(String id) {
        // The post travels as a serializable Post under the "detail:_id" extra; assertOpens reads
        // the same key.
        return open(DetailActivity.class, new Intent().putExtra("detail:_id", TestSupport.post(id)));
    }

    private static Intent next(Activity a) {
        // Robolectric returns and removes the oldest recorded started intent, or null if there is
        // none, so each call sees a new launch.
        return shadowOf(a).getNextStartedActivity();
    }

    /** L'attivita' avviata, attesa finche' arriva la risposta del server. */
    private static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        // A one-element array carries the result out of the lambda; polling stops once an intent
        // has been recorded.
        waitFor(() -> (next[0] = next(a)) != null);
        return next[0];
    }

    private static void assertOpens(Intent intent, Class<?> cls, String postId) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Passing null skips the post check for targets such as the splash or main screen.
        if (postId != null) assertEquals(postId, ((Post) intent.getSerializableExtra("detail:_id")).getId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.grid);
    }

    private static GridView loaded(Activity a) {
        // Done when either an adapter is set or the no-content notice shows; empty results leave
        // the adapter null.
        waitFor(() -> grid(a).getAdapter() != null || vis(a, R.id.nocontent) == View.VISIBLE);
        return grid(a);
    }

    /** Picasso consegna dopo 200 ms dell'orologio di Robolectric: lo si fa avanzare. */
    private static void waitForImage(ImageView image) {
        // Each poll moves the clock on by 100 ms, so an image posted with a delay can arrive.
        waitFor(() -> {
            idle(100);
            return image.getDrawable() != null;
        });
    }

    /** Colonne della griglia, dopo il passaggio di layout. */
    private static int columns(GridView g) {
        // The column count is applied during layout, so the clock is advanced before reading it.
        idle(100);
        return g.getNumColumns();
    }

    private static Post item(GridView g, int i) {
        return (Post) g.getAdapter().getItem(i);
    }

    private static FavoriteActivity favourites(String ids) {
        // commit writes synchronously, so the ids are stored before the activity reads them.
        prefs().edit().putString("PREFERITI", ids).commit();
        return open(FavoriteActivity.class, new Intent());
    }

    private static SearchActivity search(String k) {
        SearchActivity a = open(SearchActivity.class, new Intent().putExtra("k", k));
        loaded(a);
        return a;
    }

    private static FromurlActivity fromUrl(String path) {
        return open(FromurlActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + path)));
    }

    // ---- DetailActivity: lettura, preferiti, condivisione, link, zoom ----

    @Test
    public void detailShowsThePostWithImageOrVideo() {
        DetailActivity a = detail("1201");
        assertEquals("Trota in torrente: le esche naturali", text(a, R.id.textview_title));
        // The month name depends on the locale, so it is matched as any non-space run.
        assertTrue(text(a, R.id.textview_date).matches("02 \\S+ 2015, 08:15"));
        ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) a.findViewById(R.id.textview_content)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", html.baseUrl);
        assertTrue(html.data.contains("<p>Lombrico, camola del miele"));
        assertEquals(View.VISIBLE, vis(a, R.id.imageview_header));
        assertEquals(View.GONE, vis(a, R.id.fragment_youtube));
        waitForImage((ImageView) a.findViewById(R.id.imageview_header));

        DetailActivity video = detail("1206");
        assertEquals(View.VISIBLE, vis(video, R.id.fragment_youtube));
        assertEquals(View.GONE, vis(video, R.id.imageview_header));
        assertTrue(text(video, R.id.textview_date).matches("19 \\S+ 2015, 16:45"));
        assertTrue(text(detail("1215"), R.id.textview_date).endsWith(", 12:00"));
    }

    @Test
    public void heartTogglesTheFavouriteAndTheBannerOpensFavourites() {
        DetailActivity a = detail("1201");
        View heart = a.findViewById(R.id.n_favorite);
        View banner = a.findViewById(R.id.preferiti_added);
        heart.performClick();
        assertEquals("1201", prefs().getString("PREFERITI", ""));
        assertEquals(View.VISIBLE, banner.getVisibility());
        idle(4000);
        assertEquals(View.GONE, banner.getVisibility());
        heart.performClick();
        // Removing the only favourite leaves an empty string rather than deleting the key; with
        // default null, a deleted key would fail the assertion.
        assertEquals("", prefs().getString("PREFERITI", null));

        // Adding it again brings the banner back, so show_pref can be clicked; opening favourites
        // also finishes the detail screen.
        heart.performClick();
        a.findViewById(R.id.show_pref).performClick();
        assertEquals(FavoriteActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noMoreThanTwentyFavourites() {
        // Twenty ids are already stored; a further add is refused with a toast and the stored
        // string stays the same.
        String twenty = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20";
        prefs().edit().putString("PREFERITI", twenty).commit();
        DetailActivity a = detail("1201");
        a.findViewById(R.id.n_favorite).performClick();
        assertEquals(a.getString(R.string.add_preferiti_problem), ShadowToast.getTextOfLatestToast());
        assertEquals(twenty, prefs().getString("PREFERITI", ""));
    }

    @Test
    public void shareSendsTitleAndUrlThroughTheChooser() {
        DetailActivity a = detail("1202");
        a.findViewById(R.id.n_share).performClick();
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Canna da spinning: come sceglierla", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(SITE + "articolo/1202-canna-da-spinning-come-sceglierla/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksOpenSiteArticlesInTheAppAndOthersOutside() {
        DetailActivity a = detail("1201");
        WebView content = (WebView) a.findViewById(R.id.textview_content);
        WebViewClient client = shadowOf(content).getWebViewClient();

        // A true return means the WebView does not load the link itself; the site article link
        // goes to FromurlActivity with the numeric id from the path.
        assertTrue(client.shouldOverrideUrlLoading(content, SITE + "articolo/1207-spigola-a-spinning-dalla-scogliera/"));
        Intent internal = next(a);
        assertEquals(FromurlActivity.class.getName(), internal.getComponent().getClassName());
        assertEquals("1207", internal.getStringExtra("POST_ID"));
        // il link interno arriva all'articolo attraverso FromurlActivity e post.php
        assertOpens(started(open(FromurlActivity.class, internal)), DetailActivity.class, "1207");

        // Links outside the site are handed to ACTION_VIEW with the same URI.
        client.shouldOverrideUrlLoading(content, "https://www.example.org/pagina");
        Intent external = next(a);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("https://www.example.org/pagina"), external.getData());

        client.shouldOverrideUrlLoading(content, "mailto:redazione@mail.example");
        // A mailto link starts nothing.
        assertNull(next(a));

        // senza app video il link breve vnd.youtube:ID si apre sul sito
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=Xq3vK2pLm8A"));
        // Only the web URL gets a resolver, and resolution checking is switched on, so nothing
        // handles the vnd.youtube scheme and the handler falls back to the web address.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(content, "vnd.youtube:Xq3vK2pLm8A");
        assertEquals(web.getData(), next(a).getData());
    }

    @Test
    public void tappingAnImageOpensTheZoom() {
        DetailActivity a = detail("1201");
        a.findViewById(R.id.imageview_header).performClick();
        Intent zoom = next(a);
        assertEquals(ImagezoomActivity.class.getName(), zoom.getComponent().getClassName());
        // Tapping the header image zooms the full-size image URL.
        assertEquals(SITE + "wp-content/uploads/2015/02/trota-torrente.png", zoom.getStringExtra("IMAGE"));

        String inText = SITE + "wp-content/uploads/2015/02/trota-torrente-300x188.png";
        WebView content = (WebView) a.findViewById(R.id.textview_content);
        // The hit test result stands for an image under the finger; an ACTION_DOWN alone is enough
        // to start the zoom with the in-text URL and the post id.
        shadowOf(content).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, inText));
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        zoom = next(a);
        assertEquals(inText, zoom.getStringExtra("IMAGE"));
        assertEquals("1201", zoom.getStringExtra("POST_ID"));

        waitForImage((ImageView) open(ImagezoomActivity.class, zoom).findViewById(R.id.imageview_header));
    }

    // ---- FavoriteActivity ----

    @Test
    public void favouritesAreListedOpenedAndRemoved() {
        // After position 0 is removed below, only 1201 remains, so the grid follows the stored
        // order and position 0 is 1205.
        FavoriteActivity a = favourites("1205,1201");
        GridView g = loaded(a);
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("Hair rig passo passo", item(g, 0).getTitle());

        g.performItemClick(null, 1, 0);
        assertOpens(next(a), DetailActivity.class, "1201");

        // A long press only shows the confirmation; the favourite is removed when show_pref_ok is
        // clicked.
        a.onItemLongClick(g, null, 0, 0);
        assertEquals(View.VISIBLE, vis(a, R.id.preferiti_confirm));
        a.findViewById(R.id.show_pref_ok).performClick();
        assertEquals("1201", prefs().getString("PREFERITI", ""));
        assertEquals(1, g.getAdapter().getCount());
        assertEquals("Trota in torrente: le esche naturali", item(g, 0).getTitle());

        // The toolbar's empty_favorite item also needs the same confirmation before it clears
        // everything.
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.empty_favorite, 0));
        a.findViewById(R.id.show_pref_ok).performClick();
        assertEquals("", prefs().getString("PREFERITI", null));
        assertEquals(View.VISIBLE, vis(a, R.id.nocontent));
        assertEquals(View.GONE, g.getVisibility());
    }

    @Test
    public void favouritesColumnChoiceIsKept() {
        FavoriteActivity a = favourites("1201");
        // The default is one column and tutto_schermo switches to two; a newly opened favourites
        // screen also has two, so the choice is stored.
        assertEquals(1, columns(loaded(a)));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.tutto_schermo));
        assertEquals(2, columns(grid(a)));
        assertEquals(2, columns(loaded(favourites("1201"))));
    }

    @Test
    public void favouritesOfflineShowTheSavedResponse() {
        // The first load happens online so that its response is saved.
        assertEquals(2, loaded(favourites("1203,1204")).getAdapter().getCount());
        StubServers.stop();
        // With the servers stopped, the same ids load from the saved response.
        GridView g = loaded(favourites("1203,1204"));
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("Bolentino dalla barca: la montatura base", item(g, 0).getTitle());
        // altri preferiti, mai scaricati: nessuna connessione, non la risposta salvata di altri
        FavoriteActivity other = favourites("1201");
        // Ids that were never downloaded get an empty adapter, not a null one, plus the
        // no-connection notice.
        assertEquals(0, loaded(other).getAdapter().getCount());
        assertEquals(View.VISIBLE, vis(other, R.id.noconnection));
    }

    // ---- SearchActivity ----

    @Test
    public void searchFindsTitleAndTextMatchesAndOpensOne() {
        SearchActivity a = search("trota");
        GridView g = grid(a);
        // Each of the four results contains the keyword in its title or in its stripped content.
        assertEquals(4, g.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertTrue((item(g, i).getTitle() + item(g, i).getContentStrip()).toLowerCase().contains("trota"));
        }
        g.performItemClick(null, 0, 0);
        assertOpens(next(a), DetailActivity.class, item(g, 0).getId());

        // senza rete torna la risposta salvata della stessa ricerca, non quella di un'altra
        StubServers.stop();
        assertEquals(4, grid(search("trota")).getAdapter().getCount());
        // Offline, a keyword that was never searched leaves the adapter null.
        assertNull(grid(search("carpa")).getAdapter());
    }

    @Test
    public void toolbarSearchNeedsThreeCharacters() {
        SearchActivity a = search("trota");
        SearchView box = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search_main).getActionView();
        // Two characters are below the three-character minimum, so a toast appears and the
        // keywords stay unchanged.
        box.setQuery("ab", true);
        assertEquals(a.getString(R.string.minimum_chars), ShadowToast.getTextOfLatestToast());
        assertEquals("trota", a.keywords);

        box.setQuery("carpa", true);
        // The new query reloads the grid with its two results and updates the title.
        waitFor(() -> grid(a).getAdapter().getCount() == 2);
        assertEquals("Risultati - carpa", a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void twoColumnResultsHaveHearts() {
        SearchActivity a = search("carpa");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.tutto_schermo));
        GridView g = grid(a);
        assertEquals(2, columns(g));
        // With convertView null, getView builds a new row whose heart container is clicked
        // directly.
        g.getAdapter().getView(0, null, g).findViewById(R.id.pref_cont).performClick();
        assertEquals(item(g, 0).getId(), prefs().getString("PREFERITI", ""));
        assertEquals(View.VISIBLE, vis(a, R.id.preferiti_added));

        // Emptying favourites after confirmation also shows the no-content notice on this screen.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.empty_favorite));
        a.findViewById(R.id.show_pref_ok).performClick();
        assertEquals("", prefs().getString("PREFERITI", null));
        assertEquals(View.VISIBLE, vis(a, R.id.nocontent));
    }

    @Test
    public void noFavouritesOrNoResultsShowTheNotice() {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        // Both an empty favourites list and a search with no results show the notice and leave the
        // adapter null.
        for (Activity a : new Activity[]{open(FavoriteActivity.class, new Intent()), search("storione")}) {
            assertEquals(View.VISIBLE, vis(a, R.id.nocontent));
            assertNull(grid(a).getAdapter());
        }
    }

    // ---- Link esterni: FromurlActivity, InappFromurlActivity ----

    @Test
    public void siteUrlsOpenTheArticleOrTheCategory() {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        FromurlActivity a = fromUrl("articolo/1203-bolentino-dalla-barca-la-montatura-base/");
        // An article URL needs a server reply before DetailActivity starts, hence started rather
        // than next; the link screen finishes.
        assertOpens(started(a), DetailActivity.class, "1203");
        assertTrue(a.isFinishing());
        assertOpens(next(fromUrl("argomenti/category/attrezzatura-pesca-sportiva/")), MainActivity.class, null);
        // A category URL opens MainActivity directly and stores the category id under CAT_ID.
        assertEquals("64", prefs().getString("CAT_ID", ""));
    }

    @Test
    public void otherUrlsAndOfflineOpenTheSplash() {
        // A non-article page, an unknown category and an article path without a numeric id each
        // open the splash at once and finish.
        for (String url : new String[]{"contatti/", "argomenti/category/sconosciuta/", "articolo/nodo-palomar/"}) {
            FromurlActivity a = fromUrl(url);
            assertOpens(next(a), SplashScreenActivity.class, null);
            assertTrue(url, a.isFinishing());
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // un articolo che il server non da' porta anch'esso alla splash
        assertOpens(started(fromUrl("articolo/9999-pesce-inesistente/")), SplashScreenActivity.class, null);
        // With no active network the splash opens at once, without a request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertOpens(next(fromUrl("articolo/1203-bolentino/")), SplashScreenActivity.class, null);
    }

    @Test
    public void inAppPostIdOpensTheArticle() {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        // un articolo che il server non da': avviso, e nessun dettaglio vuoto
        InappFromurlActivity missing = open(InappFromurlActivity.class, new Intent().putExtra("POST_ID", "9999"));
        // A missing post finishes the screen with a generic error toast and launches nothing.
        waitFor(missing::isFinishing);
        assertNull(next(missing));
        assertEquals(missing.getString(R.string.errore_generico), ShadowToast.getTextOfLatestToast());

        // A stored POST_ID_STORED value must be removed once the article opens.
        prefs().edit().putString("POST_ID_STORED", "1204").commit();
        InappFromurlActivity a = open(InappFromurlActivity.class, new Intent().putExtra("POST_ID", "1204"));
        assertOpens(started(a), DetailActivity.class, "1204");
        assertFalse(prefs().contains("POST_ID_STORED"));
    }

    // ---- ChangesActivity ----

    @Test
    public void changesPageOfThisVersionIsLoaded() throws Exception {
        ChangesActivity a = open(ChangesActivity.class, new Intent());
        String url = shadowOf((WebView) a.findViewById(R.id.changes)).getLastLoadedUrl();
        // The WebView is given the changes page URL; the test then fetches that URL from the stub
        // server.
        assertEquals("http://www.app-site.example/api/changes/1.0/change.php", url);
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream a single token, so next returns the entire
            // page.
            assertTrue(page.useDelimiter("\\A").next().contains("Meteo delle citt"));
        }
    }
}
