/*
 * Shows a screen asking the user to rate the app: a title in a custom typeface, five stars that
 * appear one after another, an optional banner ad and a button that opens the app's store page.
 * Everything is set up once in initViews, and the toolbar home button closes the screen.
 */
package com.norbelix.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelix.android.R;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.TypefaceSpan;
import com.norbelix.android.materialnews.BaseActivity;

public class VotaActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.vota;
    }

    @Override
    protected void initViews() {

        SpannableString s = new SpannableString(getResources().getString(R.string.vota_titolo));
        // The span covers the whole string, so every character of the title uses the bundled font.
        s.setSpan(new TypefaceSpan(this.getApplicationContext(), "ComfortaaBold.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(s);

        int animDuration = 350;

        ImageView img1 = (ImageView) findViewById(R.id.star1);
        ImageView img2 = (ImageView) findViewById(R.id.star2);
        ImageView img3 = (ImageView) findViewById(R.id.star3);
        ImageView img4 = (ImageView) findViewById(R.id.star4);
        ImageView img5 = (ImageView) findViewById(R.id.star5);


        AdView adView = (AdView) this.findViewById(R.id.home_admob);
        // An ad is requested only if the layout has the home_admob view.
        if( adView!=null ) {
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }



        Button btn = (Button) findViewById(R.id.vota_btn);


        Animation show_star1 = AnimationUtils.loadAnimation(this, R.anim.show_star);
        Animation show_star2 = AnimationUtils.loadAnimation(this, R.anim.show_star);
        // The offsets grow in steps of 350 ms, so the stars appear at 0, 350, 700, 1050 and 1400
        // ms. Only this offset uses animDuration; the others are written out as numbers.
        show_star2.setStartOffset(animDuration);

        Animation show_star3 = AnimationUtils.loadAnimation(this, R.anim.show_star);
        show_star3.setStartOffset(700);

        Animation show_star4 = AnimationUtils.loadAnimation(this, R.anim.show_star);
        show_star4.setStartOffset(1050);

        Animation show_star5 = AnimationUtils.loadAnimation(this, R.anim.show_star);
        show_star5.setStartOffset(1400);

        img1.startAnimation(show_star1);
        img2.startAnimation(show_star2);
        img3.startAnimation(show_star3);
        img4.startAnimation(show_star4);
        img5.startAnimation(show_star5);


        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // Tries the market: scheme first so a store app can handle it.
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norbelix.android")));
                }
                catch(ActivityNotFoundException anfe) {
                    // If no app handles market: links, ActivityNotFoundException is caught and the
                    // same listing opens as a web page in a browser.
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.norbelix.android")));
                }

            }
        });

        new Tracker(this, getClass().getSimpleName());

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
