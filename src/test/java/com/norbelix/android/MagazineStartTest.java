/*
 * Robolectric tests that start the app against the stub servers and check the screens it reaches.
 * Most tests go through startFromSplash, which lets the splash delay pass on the main looper's
 * virtual clock, follows the intent the splash started and builds MainActivity from it. Network
 * replies arrive off the main thread, so tests then poll the grid's adapter with waitFor until it
 * holds posts. The last test opens every activity the manifest declares, giving some of them the
 * extras they read.
 */
package com.norbelix.android;

import static com.norbelix.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MagazineStartTest {

    @Before
    public void setUp() {
        // Each test starts with the stub servers up. The offline test relies on this for its
        // first, online start.
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.start();
    }

    /**
     * Returns a MainActivity built from the splash's own intent, so any extras the splash put in
     * reach it. It fails if the splash started another class or did not finish itself.
     */
    private static MainActivity startFromSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // idleFor moves Robolectric's scheduler clock, not wall time, so the splash's 4 s delay
        // passes at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.grid);
    }

    @Test
    public void splashThenMainShowsTheServersRecentPosts() {
        // chi esce con "indietro" durante la splash non si vede riaprire l'app
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        left.get().onBackPressed();
        // The splash is destroyed before the 4 s run out. Null at the next step means its delayed
        // start never fired after the back press.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        MainActivity main = startFromSplash();
        // waitFor idles the main looper and sleeps 20 ms between checks, for up to 60 s, until the
        // server's posts fill the grid.
        waitFor(() -> grid(main).getAdapter().getCount() > 0);
        Post first = (Post) grid(main).getAdapter().getItem(0);
        assertEquals("Campionato italiano di carpfishing: i vincitori", first.getTitle());
    }

    @Test
    public void drawerCategoryShowsThatCategorysPosts() {
        MainActivity main = startFromSplash();
        waitFor(() -> grid(main).getAdapter().getCount() > 0);
        ListView drawer = (ListView) main.findViewById(R.id.sliding_menu_categories_lv);
        ListAdapter menu = drawer.getAdapter();
        // Stays -1 if no category has id 66. Then getView(-1, ...) fails the test. With duplicate
        // ids, the last matching row wins.
        int row = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            if (((Category) menu.getItem(i)).getId() == 66) {
                row = i;
            }
        }
        // Builds the row straight from the adapter with no convertView, rather than looking for it
        // among the ListView's children.
        View item = menu.getView(row, null, drawer);
        // MaterialRippleLayout passa il click alla vista che contiene
        ((ViewGroup) item.findViewById(R.id.more)).getChildAt(0).performClick();
        // Lets the work posted by the click run before polling the grid again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> grid(main).getAdapter().getCount() > 0);
        // On the stub server, category 66 holds exactly one post.
        assertEquals(1, grid(main).getAdapter().getCount());
        assertEquals("Trota in torrente: le esche naturali", ((Post) grid(main).getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void withTheServerStoppedMainShowsTheStoredPosts() {
        MainActivity online = startFromSplash();
        waitFor(() -> grid(online).getAdapter().getCount() > 0);
        int shown = grid(online).getAdapter().getCount();

        // The second start must fill the grid without a server, from what the first start stored,
        // and show the same number of posts.
        StubServers.stop();
        MainActivity offline = startFromSplash();
        waitFor(() -> grid(offline).getAdapter().getCount() > 0);
        assertEquals(shown, grid(offline).getAdapter().getCount());
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The activities come from the manifest that Robolectric loaded for the app's package. The
        // size check fails early if that list came back nearly empty.
        ActivityInfo[] activities = pm.getPackageInfo("com.norbelix.android", PackageManager.GET_ACTIVITIES).activities;
        assertTrue(activities.length > 30);
        for (ActivityInfo info : activities) {
            // solo le schermate che leggono extra li ricevono, come da chi le apre
            Intent intent = new Intent();
            if (info.name.endsWith(".DetailActivity")) {
                // TestSupport.post fetches post 1201 over HTTP, so this also needs the stub
                // servers started in setUp.
                intent.putExtra("detail:_id", TestSupport.post("1201"));
            } else if (info.name.endsWith(".SearchActivity")) {
                intent.putExtra("k", "trota");
            } else if (info.name.endsWith("FromurlActivity") || info.name.endsWith(".ImagezoomActivity")) {
                intent.putExtra("POST_ID", "1201");
                intent.putExtra("IMAGE", "http://www.anglersite.example/wp-content/uploads/2015/02/trota.png");
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Activity> cls = (Class<? extends android.app.Activity>) Class.forName(info.name);
                assertNotNull(Robolectric.buildActivity(cls, intent).setup().get());
            } catch (Throwable t) {
                throw new AssertionError(info.name + " non si apre", t);
            }
        }
    }
}
