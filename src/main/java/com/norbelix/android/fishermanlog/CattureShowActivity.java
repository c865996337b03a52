/*
 * Shows one catch record fetched from the server and lets the user open it for editing. initViews
 * binds the views, reads the record id from the launching intent and calls getSingle, which queues
 * a signed Volley GET tagged with TAG. When the reply has error 0, it is turned into a Cattura and
 * passed to populateView, which fills or hides each section and then the loader is hidden. As the
 * page scrolls, onScrollChanged tints the header overlay and shrinks the header photo. The
 * lifecycle callbacks forward to a Facebook UiLifecycleHelper, and onDestroy cancels the tagged
 * request and stops this activity's own queue.
 */
package com.norbelix.android.fishermanlog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norbelix.android.R;
import com.norbelix.android.classes.FloatingButtonManager;
import com.norbelix.android.classes.ObservableScrollView;
import com.norbelix.android.classes.ScrollViewListener;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.ApiConfigs;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Cattura;
import com.norbelix.android.fragment.FacebookFragmentActivity;
import com.norbelix.android.materialnews.BaseActivity;
import com.norbelix.android.materialnews.ImagezoomActivity;
import com.squareup.picasso.Picasso;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CattureShowActivity extends BaseActivity implements ScrollViewListener {

    /**
     * Read from the "id_cattura" intent extra and used both in the fetch URL and when opening the
     * edit form; if the extra is missing it is null and both edit actions do nothing.
     */
    public String id_cattura;
    private UiLifecycleHelper uiHelper;
    public String TAG = "CattureShowActivity";
    public StringRequest getsingleRequest;
    public RequestQueue queue;
    /**
     * Assigned only after a successful reply, so it stays null while loading or after a failure.
     */
    public Cattura cattura_obj;
    public RelativeLayout load_page;
    public TextView nome_specie, data_cattura, luogo, luogo_address, commento_lbl, commento;
    public TextView montatura, stagione, tempo_name, esca, tecnica_label;
    public TextView circonferenza, lunghezza, peso;
    public LinearLayout c_esca, c_tecnica, c_luogo;
    public ImageView fish_image, season_image;
    public ObservableScrollView sv;
    public View custom;
    /**
     * Zero means the header photo's height has not been measured yet; it is captured on the first
     * scroll so that later shrinking is always computed from the full height, not an already
     * reduced one.
     */
    public int header_image_height = 0;
    private InterstitialAd interstitial;

    @Override
    protected int getLayoutId() {
        return R.layout.profilo_visualizzacattura;
    }


    @Override
    public void initViews() {
        // Each activity owns its own queue, which onDestroy stops; clearing the cache keeps the
        // request from being answered with a previously stored response.
        queue = Volley.newRequestQueue(getApplicationContext());
        queue.getCache().clear();

        initToolbar();
        id_cattura = getIntent().getStringExtra("id_cattura");

        sv = (ObservableScrollView) findViewById(R.id.scrollView1);
        sv.setScrollViewListener(this);
        custom = findViewById(R.id.aaaa2);

        load_page = (RelativeLayout) findViewById(R.id.loader_page);
        nome_specie = (TextView) findViewById(R.id.specie_name);
        data_cattura = (TextView) findViewById(R.id.data_cattura);
        circonferenza = (TextView) findViewById(R.id.circonferenza_label);
        lunghezza = (TextView) findViewById(R.id.lunghezza_label);
        peso = (TextView) findViewById(R.id.peso_label);

        luogo = (TextView) findViewById(R.id.luogo_name);
        luogo_address = (TextView) findViewById(R.id.luogo_address);
        stagione = (TextView) findViewById(R.id.stagione_name);
        montatura = (TextView) findViewById(R.id.montatura_name);
        commento_lbl = (TextView) findViewById(R.id.commento_label);
        commento = (TextView) findViewById(R.id.commento);
        esca = (TextView) findViewById(R.id.esca_name);
        tempo_name = (TextView) findViewById(R.id.tempo_name);
        tecnica_label = (TextView) findViewById(R.id.tecnica_label);
        fish_image = (ImageView) findViewById(R.id.img_bg);
        season_image = (ImageView) findViewById(R.id.season_image);

        c_esca = (LinearLayout) findViewById(R.id.c_esca);
        c_tecnica = (LinearLayout) findViewById(R.id.c_tecnica);
        c_luogo = (LinearLayout) findViewById(R.id.c_luogo);

        uiHelper = new UiLifecycleHelper(this, null);
        // The response listener writes into the views looked up above, so they are bound before
        // the request is queued.
        getSingle();

        new FloatingButtonManager(this, getApplicationContext(), "");

        initFloatingListner();

        SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The counter defaults to 1 on first use. With an interval of 3, for example, openings 1
        // and 2 show no ad and opening 3 does.
        int MOSTRA_INTERSTITIAL_cat = settings.getInt(Utils.PREF_ADMOB_INT_NORMAL, 1);

        // Show an interstitial only every INTERVALLO_ADMOB_FISHERMANS openings
        if (MOSTRA_INTERSTITIAL_cat % Utils.INTERVALLO_ADMOB_FISHERMANS == 0) {
            interstitial = new InterstitialAd(CattureShowActivity.this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_video));
            AdRequest adRequest2 = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest2);

            // The ad gets 4000 ms to load; if it is not ready by then, it is skipped for this
            // opening.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }, 4000);

        }
        // Pre-increment stores the next value, so the counter advances on every opening whether or
        // not an ad was shown.
        editor.putInt(Utils.PREF_ADMOB_INT_NORMAL, ++MOSTRA_INTERSTITIAL_cat);
        editor.commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new Tracker(this, "CattureShowActivity");

    }

    /**
     * Empty strings mean "absent" here, so the photo, time, rig, comment, bait and place getters
     * are expected to return non-null strings because equals("") is called on them.
     */
    public void populateView(final Cattura cattura_obj) {
        if (!cattura_obj.getFoto().equals("")) {
            Picasso.with(fish_image.getContext()).load(ApiConfigs.IMAGE_BASE_PATH + cattura_obj.getFoto()).into(fish_image);
            // Tapping the overlay opens the zoom screen with the full image URL and an id prefixed
            // with "CATT_".
            custom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent defActivity = new Intent(getApplicationContext(), ImagezoomActivity.class);
                    defActivity.putExtra("POST_ID", "CATT_" + cattura_obj.getId_catture());
                    defActivity.putExtra("IMAGE", ApiConfigs.IMAGE_BASE_PATH + cattura_obj.getFoto());
                    startActivity(defActivity);
                }
            });
            custom.setVisibility(View.VISIBLE);
        } else {
            // Hiding the photo also switches off the scroll effect, because onScrollChanged acts
            // only while fish_image is visible.
            fish_image.setVisibility(View.GONE);
            custom.setVisibility(View.GONE);
        }

        // If formatDate throws a ParseException, the raw date string is shown instead. Either way,
        // the time is appended after " - " only when it is non-empty.
        try {
            data_cattura.setText(Utils.formatDate(cattura_obj.getData_cattura(), "EEEE, d MMMM yyyy", this));

            if (!cattura_obj.getOra().equals("")) {
                data_cattura.setText(data_cattura.getText() + " - " + cattura_obj.getOra());
            }

        } catch (ParseException e1) {
            data_cattura.setText(cattura_obj.getData_cattura());
            if (!cattura_obj.getOra().equals("")) {
                data_cattura.setText(data_cattura.getText() + " - " + cattura_obj.getOra());
            }
        }

        if (cattura_obj.getNome_specie() != null) {
            getSupportActionBar().setTitle(cattura_obj.getNome_specie());
            nome_specie.setText(cattura_obj.getNome_specie());
        }

        if (!cattura_obj.getNome_montatura().equals("")) {
            montatura.setText(cattura_obj.getNome_montatura());
            c_tecnica.setVisibility(View.VISIBLE);
        } else {
            c_tecnica.setVisibility(View.GONE);
        }

        circonferenza.setText(cattura_obj.getCirconferenza() + " " + Utils.def_length);
        lunghezza.setText(cattura_obj.getLunghezza() + "  " + Utils.def_length);
        peso.setText(cattura_obj.getPeso() + " " + Utils.def_weight);
        // The season id is used both as an index into Utils.seasons and to build the drawable name
        // below (id 2 gives "season2"), so it must be within the array's range.
        stagione.setText(Utils.seasons[cattura_obj.getFk_id_stagione()]);

        if (!cattura_obj.getCommento().equals("")) {
            commento.setText(cattura_obj.getCommento());
        } else {
            commento_lbl.setVisibility(View.GONE);
            commento.setVisibility(View.GONE);
        }

        if (!cattura_obj.getEsca().equals("")) {

            esca.setText(cattura_obj.getEsca());
            c_esca.setVisibility(View.VISIBLE);

        } else {
            c_esca.setVisibility(View.GONE);

        }

        // The shared technique heading is hidden only when both bait and rig are empty; if either
        // one is present, it stays visible.
        if (cattura_obj.getEsca().equals("") && cattura_obj.getNome_montatura().equals("")) {
            tecnica_label.setVisibility(View.GONE);
        } else {
            tecnica_label.setVisibility(View.VISIBLE);
        }

        String[] tempoArray = getResources().getStringArray(R.array.profilo_tempo);
        // The weather id indexes the profilo_tempo string array, so it must be a valid position in
        // it.
        tempo_name.setText(tempoArray[cattura_obj.getFk_id_tempo()]);

        // The temperature is appended only when it is above zero, so zero or negative readings are
        // never shown.
        if (cattura_obj.getTemperatura() > 0) {
            tempo_name.setText(tempo_name.getText() + " (" + cattura_obj.getTemperatura() + " " + Utils.def_temperature + ")");
        }
        season_image.setImageDrawable(getResources().getDrawable(Utils.getAndroidDrawable("season" + cattura_obj.getFk_id_stagione(), this)));

        if (!cattura_obj.getNome_luogo().equals("")) {
            luogo.setText(cattura_obj.getNome_luogo());
            luogo_address.setText(cattura_obj.getLuogo_indirizzo());

            // The place row becomes clickable only when a place name exists. The loader shown on
            // click is hidden again by onResume when the user comes back.
            c_luogo.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               load_page.setVisibility(View.VISIBLE);

                                               Intent i = new Intent(getApplicationContext(), LuoghiShowActivity.class);
                                               i.putExtra("id_luogo", "" + cattura_obj.getFk_id_luoghi());
                                               startActivity(i);
                                           }
                                       }
            );
        }
    }


    /**
     * When offline, only the connection error is shown and the loader stays visible. The hash is
     * computed over the URL after id_c is added and before scrt is appended, so it covers every
     * parameter that precedes it; adding parameters after the hash changes what it signs.
     */
    public void getSingle() {
        if (Utils.isOnline(getApplicationContext())) {
            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("catture_get_single", "0");
            url += "&id_c=" + id_cattura;
            String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
            url += "&scrt=" + hash;

            Utils.Logi("URL_UPLOAD", url);

            getsingleRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply whose error field is not 0 is ignored, leaving the loader over
                        // the page.
                        int stato = JsonUtil.parseJson(response).getInt("error");

                        if (stato == 0) {
                            JSONObject cattura_json = JsonUtil.parseJson(response).getJSONObject("item");
                            cattura_obj = new Cattura(cattura_json);

                            populateView(cattura_obj);

                            load_page.setVisibility(View.GONE);

                        }
                    } catch (JSONException e) {
                        // A malformed response is reported as a connection error, as is a network
                        // failure in the error listener.
                        Utils.showConnectionError(getApplicationContext());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.Logi("MYTAG", "Non ha funzionato");
                    Utils.showConnectionError(getApplicationContext());
                }
            });

            // The tag is what lets onDestroy cancel this request. setTimeout returns the request
            // it configured, which is then the one queued.
            getsingleRequest.setTag(TAG);
            getsingleRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getsingleRequest);
            queue.add(getsingleRequest);
        } else {
            Utils.showConnectionError(getApplicationContext());
        }

    }

    private void initFloatingListner() {
        FloatingActionButton editButton = (FloatingActionButton) findViewById(R.id.edit_floating);
        // Opens the edit form for the same id and finishes this screen, so the user does not
        // return to a view that still shows the pre-edit data.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id_cattura != null) {
                    Intent i = new Intent(getApplicationContext(), CattureFormActivity.class);
                    i.putExtra("id_cattura", "" + id_cattura);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // A layout without a toolbar simply keeps the default action bar.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the loader that the place-row click showed before leaving this screen.
        load_page.setVisibility(View.GONE);
        uiHelper.onResume();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (fish_image.getVisibility() == View.VISIBLE) {
            int i = y / 2;
            if (i > 200) {
                i = 200;
            }

            if (i < 0) {
                i = 0;
            }
            String color = "#ff27ae60";
            String alpha = Utils.changeAlpha(i);
            // Dropping the first three characters leaves the six colour digits; the alpha string
            // computed from i is then placed in front of them to build the overlay colour.
            color = color.substring(3);
            int overlayColor = (Color.parseColor("#" + alpha + color));
            custom.setBackgroundColor(overlayColor);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fish_image.getLayoutParams();
            if (header_image_height == 0) {
                header_image_height = fish_image.getHeight();
            }

            int imageWidth = fish_image.getWidth();
            // The height drops by 2*i, which equals y until i hits its cap, and it never goes
            // below zero.
            int current = header_image_height - i * 2;

            if (current < 0) {
                current = 0;
            }
            // The width is pinned to the measured width so that only the height changes.
            params.width = imageWidth;
            params.height = current;
            fish_image.setLayoutParams(params);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps the options menu displayed.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Behaves like the floating edit button: it opens the form for the current id and
            // closes this screen.
            case R.id.action_edit_cattura:
                if (id_cattura != null) {
                    Intent i = new Intent(this, CattureFormActivity.class);
                    i.putExtra("id_cattura", "" + id_cattura);
                    startActivity(i);
                    finish();
                }
                break;
        }

        // The base class is still called for every item, including the handled edit item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * With an open Facebook session, this shows a fullscreen feed dialog built from the app's
     * promo strings. Without one, it starts the login activity with the "from_content" extra
     * instead. On completion, a post_id means success, a missing post_id or a cancellation shows
     * the abort message, and any other error shows the publish error.
     */
    private void publishFeedDialog() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Bundle params = new Bundle();
            params.putString("name", getResources().getString(R.string.app_name));
            params.putString("caption", getResources().getString(R.string.app_catture_promo));
            params.putString("description", getResources().getString(R.string.app_play_promo));
            params.putString("link", "https://play.google.com/store/apps/details?id=com.norbelix.android");
            params.putString("picture", "http://www.fishing-app.example/img/share/nuovacattura.jpg");

            WebDialog feedDialog = (
                    new WebDialog.FeedDialogBuilder(this,
                            Session.getActiveSession(),
                            params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            if (error == null) {
                                final String postId = values.getString("post_id");
                                if (postId != null) {
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.facebook_share_ok_message),
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.facebook_share_abort),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else if (error instanceof FacebookOperationCanceledException) {

                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.facebook_share_abort),
                                        Toast.LENGTH_SHORT).show();
                            } else {

                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.facebook_publish_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .build();

            // The fullscreen flag is applied to the dialog window before show, so it takes effect
            // when the dialog appears.
            feedDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            feedDialog.show();
        } else {
            Intent loginIntent = new Intent(this, FacebookFragmentActivity.class);
            loginIntent.putExtra("from_content", "cnt");
            startActivity(loginIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the Facebook helper can finish any pending dialog call; both
        // callbacks deliberately take no action here.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // Cancelling by TAG stops the fetch listener from touching views after the activity is
        // gone. The queue is then stopped because it was created for this activity alone.
        queue.cancelAll(TAG);
        queue.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

}
