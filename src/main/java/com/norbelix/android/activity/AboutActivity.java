/*
 * Shows the about screen from its layout, sets the action bar title in a bold asset font, starts a
 * Tracker named after this class, and closes when the home arrow is tapped.
 */
package com.norbelix.android.activity;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import com.norbelix.android.R;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.TypefaceSpan;
import com.norbelix.android.materialnews.BaseActivity;

/**
 * Pagina contatti e "Seguici": sito, indirizzo email e pagina social; i link si aprono
 * toccandoli (autoLink nel layout).
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.about;
    }

    @Override
    protected void initViews() {
        SpannableString s = new SpannableString(getResources().getString(R.string.about_titolo));
        // The span covers the whole string, from 0 to its length; with EXCLUSIVE_EXCLUSIVE, text
        // inserted at either edge would not take the font.
        s.setSpan(new TypefaceSpan(getApplicationContext(), "ComfortaaBold.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        new Tracker(this, getClass().getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whichever screen started this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
