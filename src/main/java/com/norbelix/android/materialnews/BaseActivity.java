package com.norbelix.android.materialnews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelix.android.R;
import com.norbelix.android.settings.AppConstants;

/**
 * Base di tutte le schermate: imposta il layout di getLayoutId(), la toolbar,
 * il banner e poi chiama initViews().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initToolbar();
        initAdmob();
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void initAdmob() {
        AdView adView = (AdView) findViewById(R.id.home_admob);
        if (adView != null) {
            if (AppConstants.isAdmobEnabled) {
                adView.loadAd(new AdRequest.Builder().build());
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }
}
