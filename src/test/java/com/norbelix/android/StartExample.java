/*
 * A single demo test, run with native graphics and a 411x731 dp configuration, that reaches
 * MainActivity the same way MagazineStartTest does. It then gives the window's decor view a fixed
 * pixel size, prints its visible texts and draws it into a PNG. The stub servers are started here
 * and never stopped.
 */
package com.norbelix.android;

import static com.norbelix.android.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norbelix.android.materialnews.MainActivity;
import com.norbelix.android.materialnews.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.StubServers;

/**
 * Esempio di avvio (README): avvia i server di prova, apre lo splash, lascia passare i 4 s,
 * arriva a MainActivity con gli articoli recenti, stampa i testi a schermo e salva uno screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServers.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // le immagini di Picasso arrivano dal server di prova
        for (int i = 0; i < 50; i++) {
            // 50 rounds of 100 ms of looper time and 20 ms of real sleep give background image
            // loads at least a second of wall time. Their results are then delivered on the main
            // thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        View decor = main.getWindow().getDecorView();
        // The EXACTLY specs force 1080x1920 px whatever the configured qualifiers give, so the
        // layout matches the bitmap drawn below.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the directory the test runs in.
        File out = new File("target/start-screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE, whether INVISIBLE or GONE, is
     * skipped together with its whole subtree. Every TextView subclass with non-empty text is
     * printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
