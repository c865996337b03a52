package com.norbelix.android;

import static com.norbelix.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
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
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Intent with(String key, java.io.Serializable value) {
        return new Intent().putExtra(key, value);
    }

    private static DetailActivity detail(String id) {
        return open(DetailActivity.class, with("detail:_id", TestSupport.post(id)));
    }

    /** L'attivita' avviata dopo, attesa finche' le risposte dei server arrivano. */
    private static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void assertOpensPost(Intent intent, Class<?> cls, String id) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        if (id != null) assertEquals(id, ((Post) intent.getSerializableExtra("detail:_id")).getId());
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.grid);
    }

    private static GridView loaded(Activity a) {
        waitFor(() -> grid(a).getAdapter() != null || a.findViewById(R.id.nocontent).getVisibility() == View.VISIBLE);
        return grid(a);
    }

    private static String title(GridView g, int i) {
        return ((Post) g.getAdapter().getItem(i)).getTitle();
    }

    // ---- DetailActivity: lettura, preferiti, condivisione, link, zoom ----

    @Test
    public void detailShowsTitleDateContentAndHeaderImage() {
        DetailActivity a = detail("1201");
        assertEquals("Trota in torrente: le esche naturali", ((TextView) a.findViewById(R.id.textview_title)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.textview_date)).getText().toString().matches("02 \\S+ 2015, 08:15"));
        ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) a.findViewById(R.id.textview_content)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", html.baseUrl);
        assertTrue(html.data.contains("<p>Lombrico, camola del miele"));
        ImageView header = (ImageView) a.findViewById(R.id.imageview_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fragment_youtube).getVisibility());
        waitFor(() -> header.getDrawable() != null);
    }

    @Test
    public void videoPostShowsThePlayerInsteadOfTheImage() {
        DetailActivity a = detail("1206");
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_youtube).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.imageview_header).getVisibility());
    }

    @Test
    public void heartTogglesTheFavouriteAndTheBannerOpensFavourites() {
        DetailActivity a = detail("1201");
        View heart = a.findViewById(R.id.n_favorite);
        View banner = a.findViewById(R.id.preferiti_added);
        heart.performClick();
        assertEquals("1201", prefs().getString("PREFERITI", ""));
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, banner.getVisibility());
        heart.performClick();
        assertEquals("", prefs().getString("PREFERITI", null));

        heart.performClick();
        a.findViewById(R.id.show_pref).performClick();
        assertEquals(FavoriteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noMoreThanTwentyFavourites() {
        String twenty = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20";
        prefs().edit().putString("PREFERITI", twenty).commit();
        DetailActivity a = detail("1201");
        a.findViewById(R.id.n_favorite).performClick();
        assertEquals(a.getString(R.string.add_preferiti_problem), ShadowToast.getTextOfLatestToast());
        assertEquals(twenty, prefs().getString("PREFERITI", ""));
        assertEquals(View.GONE, a.findViewById(R.id.preferiti_added).getVisibility());
    }

    @Test
    public void shareSendsTitleAndUrlThroughTheChooser() {
        DetailActivity a = detail("1202");
        a.findViewById(R.id.n_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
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

        assertTrue(client.shouldOverrideUrlLoading(content, SITE + "articolo/1207-spigola-a-spinning-dalla-scogliera/"));
        Intent internal = shadowOf(a).getNextStartedActivity();
        assertEquals(FromurlActivity.class.getName(), internal.getComponent().getClassName());
        assertEquals("1207", internal.getStringExtra("POST_ID"));
        // il link interno arriva all'articolo attraverso FromurlActivity e post.php
        FromurlActivity from = open(FromurlActivity.class, internal);
        assertOpensPost(started(from), DetailActivity.class, "1207");

        client.shouldOverrideUrlLoading(content, "https://www.example.org/pagina");
        Intent external = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("https://www.example.org/pagina"), external.getData());

        client.shouldOverrideUrlLoading(content, "mailto:redazione@mail.example");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void tappingAnImageOpensTheZoom() {
        DetailActivity a = detail("1201");
        Post post = TestSupport.post("1201");
        a.findViewById(R.id.imageview_header).performClick();
        Intent zoom = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagezoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(post.giveMeBiggestAttachment(), zoom.getStringExtra("IMAGE"));

        String inText = SITE + "wp-content/uploads/2015/02/trota-torrente-300x188.png";
        WebView content = (WebView) a.findViewById(R.id.textview_content);
        shadowOf(content).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, inText));
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        zoom = shadowOf(a).getNextStartedActivity();
        assertEquals(inText, zoom.getStringExtra("IMAGE"));
        assertEquals("1201", zoom.getStringExtra("POST_ID"));

        ImagezoomActivity z = open(ImagezoomActivity.class, zoom);
        ImageView image = (ImageView) z.findViewById(R.id.imageview_header);
        waitFor(() -> image.getDrawable() != null);
    }

    // ---- FavoriteActivity ----

    @Test
    public void favouritesAreListedOpenedAndRemoved() {
        prefs().edit().putString("PREFERITI", "1205,1201").commit();
        FavoriteActivity a = open(FavoriteActivity.class, new Intent());
        GridView g = loaded(a);
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("Hair rig passo passo", title(g, 0));

        g.performItemClick(null, 1, 0);
        assertOpensPost(shadowOf(a).getNextStartedActivity(), DetailActivity.class, "1201");

        a.onItemLongClick(g, null, 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.preferiti_confirm).getVisibility());
        a.findViewById(R.id.show_pref_ok).performClick();
        assertEquals("1201", prefs().getString("PREFERITI", ""));
        assertEquals(1, g.getAdapter().getCount());
        assertEquals("Trota in torrente: le esche naturali", title(g, 0));

        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.empty_favorite, 0));
        a.findViewById(R.id.show_pref_ok).performClick();
        assertEquals("", prefs().getString("PREFERITI", null));
        assertEquals(View.VISIBLE, a.findViewById(R.id.nocontent).getVisibility());
        assertEquals(View.GONE, g.getVisibility());
    }

    @Test
    public void favouritesColumnChoiceIsKept() {
        prefs().edit().putString("PREFERITI", "1201").commit();
        FavoriteActivity a = open(FavoriteActivity.class, new Intent());
        assertEquals(1, loaded(a).getNumColumns());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.tutto_schermo));
        assertEquals(2, grid(a).getNumColumns());
        assertEquals(2, loaded(open(FavoriteActivity.class, new Intent())).getNumColumns());
    }

    @Test
    public void favouritesOfflineShowTheSavedResponse() {
        prefs().edit().putString("PREFERITI", "1203,1204").commit();
        assertEquals(2, loaded(open(FavoriteActivity.class, new Intent())).getAdapter().getCount());
        StubServers.stop();
        GridView g = loaded(open(FavoriteActivity.class, new Intent()));
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("Bolentino dalla barca: la montatura base", title(g, 0));
    }

    @Test
    public void noFavouritesShowsTheEmptyNotice() {
        FavoriteActivity a = open(FavoriteActivity.class, new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nocontent).getVisibility());
        assertNull(grid(a).getAdapter());
    }

    // ---- SearchActivity ----

    private static SearchActivity search(String k) {
        SearchActivity a = open(SearchActivity.class, with("k", k));
        loaded(a);
        return a;
    }

    @Test
    public void searchFindsTitleAndTextMatchesAndOpensOne() {
        SearchActivity a = search("trota");
        GridView g = grid(a);
        assertEquals(4, g.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            Post p = (Post) g.getAdapter().getItem(i);
            assertTrue((p.getTitle() + p.getContentStrip()).toLowerCase().contains("trota"));
        }
        g.performItemClick(null, 0, 0);
        assertOpensPost(shadowOf(a).getNextStartedActivity(), DetailActivity.class, ((Post) g.getAdapter().getItem(0)).getId());
    }

    @Test
    public void toolbarSearchNeedsThreeCharacters() {
        SearchActivity a = search("trota");
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.action_search_main).getActionView();
        box.setQuery("ab", true);
        assertEquals(a.getString(R.string.minimum_chars), ShadowToast.getTextOfLatestToast());
        assertEquals("trota", a.keywords);

        box.setQuery("carpa", true);
        waitFor(() -> grid(a).getAdapter().getCount() == 2);
        assertEquals("Risultati - carpa", a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void twoColumnResultsHaveHearts() {
        SearchActivity a = search("carpa");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.tutto_schermo));
        GridView g = grid(a);
        assertEquals(2, g.getNumColumns());
        View cell = g.getAdapter().getView(0, null, g);
        cell.findViewById(R.id.pref_cont).performClick();
        assertEquals(((Post) g.getAdapter().getItem(0)).getId(), prefs().getString("PREFERITI", ""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.preferiti_added).getVisibility());
        cell.findViewById(R.id.pref_cont).performClick();
        assertEquals("", prefs().getString("PREFERITI", null));
        assertEquals(View.GONE, a.findViewById(R.id.preferiti_added).getVisibility());
    }

    @Test
    public void searchWithoutResultsShowsTheNotice() {
        SearchActivity a = search("storione");
        assertEquals(View.VISIBLE, a.findViewById(R.id.nocontent).getVisibility());
        assertNull(grid(a).getAdapter());
    }

    // ---- Link esterni: FromurlActivity, InappFromurlActivity ----

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void articleUrlOpensTheArticle() {
        FromurlActivity a = open(FromurlActivity.class, view(SITE + "articolo/1203-bolentino-dalla-barca-la-montatura-base/"));
        assertOpensPost(started(a), DetailActivity.class, "1203");
        assertTrue(a.isFinishing());
    }

    @Test
    public void categoryUrlStoresTheCategoryAndOpensMain() {
        FromurlActivity a = open(FromurlActivity.class, view(SITE + "argomenti/category/attrezzatura-pesca-sportiva/"));
        assertOpensPost(shadowOf(a).getNextStartedActivity(), MainActivity.class, null);
        assertEquals("64", prefs().getString("CAT_ID", ""));
    }

    @Test
    public void otherUrlsAndOfflineOpenTheSplash() {
        String[] urls = {SITE + "contatti/", SITE + "argomenti/category/sconosciuta/", SITE + "articolo/nodo-palomar/"};
        for (String url : urls) {
            FromurlActivity a = open(FromurlActivity.class, view(url));
            assertOpensPost(shadowOf(a).getNextStartedActivity(), SplashScreenActivity.class, null);
            assertTrue(url, a.isFinishing());
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        FromurlActivity a = open(FromurlActivity.class, view(SITE + "articolo/1203-bolentino/"));
        assertOpensPost(shadowOf(a).getNextStartedActivity(), SplashScreenActivity.class, null);
    }

    @Test
    public void inAppPostIdOpensTheArticle() {
        prefs().edit().putString("POST_ID_STORED", "1204").commit();
        InappFromurlActivity a = open(InappFromurlActivity.class, with("POST_ID", "1204"));
        assertOpensPost(started(a), DetailActivity.class, "1204");
        assertFalse(prefs().contains("POST_ID_STORED"));
    }

    // ---- ChangesActivity ----

    @Test
    public void changesPageOfThisVersionIsLoaded() throws Exception {
        ChangesActivity a = open(ChangesActivity.class, new Intent());
        String url = shadowOf((WebView) a.findViewById(R.id.changes)).getLastLoadedUrl();
        assertEquals("http://www.app-site.example/api/changes/1.0/change.php", url);
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("Meteo delle citt"));
        }
        assertNotNull(a.getSupportActionBar().getTitle());
    }
}
