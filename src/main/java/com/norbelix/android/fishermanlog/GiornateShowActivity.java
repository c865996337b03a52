/*
 * Shows one fishing day fetched from the server, together with its catches, place and rig.
 * initViews binds the widgets, may show an interstitial ad, and calls getSingle. A successful
 * response is handed to populateView, which can start getLuogo and getMontatura; getCatture and
 * the edit button listener follow. All requests go through one Volley queue owned by this screen
 * and carry the TAG value, so onStop can cancel the pending ones. onScrollChanged fades a coloured
 * overlay in and shrinks the header photo while the page scrolls.
 */
package com.norbelix.android.fishermanlog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norbelix.android.R;
import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.classes.FloatingButtonManager;
import com.norbelix.android.classes.ObservableScrollView;
import com.norbelix.android.classes.ScrollViewListener;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.ApiConfigs;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Cattura;
import com.norbelix.android.fishermanlog.api.bean.Giornata;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.fishermanlog.api.bean.Montatura;
import com.norbelix.android.fishermanlog.api.controller.CattureController;
import com.norbelix.android.materialnews.BaseActivity;
import com.norbelix.android.materialnews.ImagezoomActivity;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiornateShowActivity extends BaseActivity implements ScrollViewListener {

    private InterstitialAd interstitial;
    /**
     * Used only as the Volley request tag, so onStop can cancel every request this screen queued
     * with cancelAll(TAG).
     */
    public String TAG = "CattureShowActivity";
    public ObservableScrollView sv;
    public Giornata giornata_obj;
    public TextView commento ,commento_label,data_cattura,pressione,ora,umidita,tot_prede,tot_peso,luogo,stagione,montatura,tempo_name,cosahocatt_label;
    public RelativeLayout load_page;
    public LinearLayout umidita_label;
    public Luogo luogo_obj;
    public Montatura montatura_obj;
    public ImageView season_image,fish_image;
    public LinearLayout catture_container;
    public RequestQueue queue;
    public Toolbar mToolbar;
    /**
     * Each request is reassigned with the object returned by RequestManager.setTimeout before it
     * is queued.
     */
    public StringRequest getCattureRequest,getsingleRequest,getLuoghiRequest,getmontaturaRequest;
    public View custom;
    /**
     * Read from the launching Intent as a string and appended unchanged to the URLs; if the extra
     * is missing, string concatenation writes the text "null" into the query.
     */
    public String id_giornata;
    /**
     * Zero means the full header height has not been measured yet; onScrollChanged records it on
     * the first scroll and reuses it afterwards.
     */
    public int header_image_height = 0;

    @Override
    protected int getLayoutId() {
        return  R.layout.profilo_visualizzagiornata;
    }

    @Override
    public void initViews() {
        this.initToolbar();
        // getSingle below reads this id, so it has to be set before the first request is built.
        id_giornata = getIntent().getStringExtra("id_giornata");

        sv = (ObservableScrollView) findViewById(R.id.scrollView1);
        sv.setScrollViewListener(this);
        // Each screen gets its own queue, and clearing the cache makes the responses come from the
        // network instead of Volley's disk cache.
        queue = Volley.newRequestQueue(getApplicationContext());
        queue.getCache().clear();
        custom = findViewById(R.id.aaaa2);
        data_cattura = (TextView) findViewById(R.id.data_cattura);
        tot_prede = (TextView) findViewById(R.id.tot_prede);
        tot_peso = (TextView) findViewById(R.id.tot_peso);
        pressione = (TextView) findViewById(R.id.pressione);
        umidita = (TextView) findViewById(R.id.umidita);
        umidita_label = (LinearLayout) findViewById(R.id.umiditactr);
        luogo= (TextView) findViewById(R.id.luogo_name);
        stagione= (TextView) findViewById(R.id.stagione_name);
        montatura  = (TextView) findViewById(R.id.montatura_name);
        commento = (TextView) findViewById(R.id.commento);
        commento_label = (TextView) findViewById(R.id.commento_label);
        ora= (TextView) findViewById(R.id.ora);
        cosahocatt_label = (TextView) findViewById(R.id.cosahocatt_label);
        tempo_name = (TextView) findViewById(R.id.tempo_name);
        fish_image = (ImageView) findViewById(R.id.img_bg);
        catture_container=(LinearLayout) findViewById(R.id.catture_container);
        season_image = (ImageView) findViewById(R.id.season_image);
        load_page= (RelativeLayout) findViewById(R.id.loader_page);
		/* Floating btn */
        new FloatingButtonManager(this, getApplicationContext(),"");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The PREFS file holds a counter of visits, used to space out the interstitial ads.
        final SharedPreferences settings = getSharedPreferences("PREFS",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        /*Start Advertisiment*/
        int MOSTRA_INTERSTITIAL_cat = settings.getInt(Utils.PREF_ADMOB_INT_NORMAL, 1);
        // The counter starts at 1 when nothing is stored, and the ad is only requested when the
        // counter is a multiple of the interval; with an interval of N, roughly every Nth opening
        // of this screen tries to show one.
        if (MOSTRA_INTERSTITIAL_cat % Utils.INTERVALLO_ADMOB_FISHERMANS == 0){
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_video));
            AdRequest adRequest2 = new AdRequest
                    .Builder().build();
            interstitial.loadAd(adRequest2);
            // The ad gets four seconds to load; if isLoaded is still false then, it is skipped for
            // this visit and is not retried.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }, 4000);
        }
        // The counter is incremented and saved on every visit, whether or not an ad was shown;
        // apply writes it asynchronously.
        editor.putInt(Utils.PREF_ADMOB_INT_NORMAL,++MOSTRA_INTERSTITIAL_cat);
        editor.apply();
		/*End Advertisiment*/
        /*Try to get data  */
        getSingle();

        // Tracker is given the screen name as a string.
        new Tracker(this,"GiornateShowActivity");

    }
    /**
     * Only called after getSingle has parsed a day, so giornata_obj is already set when the button
     * is pressed.
     */
    private void initFloatingListner(){
        FloatingActionButton fab =(FloatingActionButton) findViewById(R.id.edit_floating);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The form is opened only for a real id; finish() takes this screen off the back
                // stack, so Back from the form does not return here.
                if(giornata_obj.getId_giornate() > 0){
                    Intent i = new Intent(getApplicationContext(), GiornateFormActivity.class);
                    i.putExtra("id_giornata",""+giornata_obj.getId_giornate());
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout the default action bar stays in place.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

        }


    }

    /**
     * Example: y = 300 gives i = 150; with a header first measured at 600 px, the new height is
     * 600 − 300 = 300 px. From y = 400 on, i stays at 200, so the image stops shrinking after a
     * total of 400 px.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Fade in the header colour and shrink the header image while scrolling
        if (fish_image.getVisibility() == View.VISIBLE) {
            // Half the scroll offset, clamped to 0..200, drives both the overlay alpha and the
            // shrink, so both change at the same rate.
            int i = y/2;
            if (i>200)
                i=200;
            if (i<0)
                i=0;
            String color = "#ff27ae60";

            String alph = Utils.changeAlpha(i);
            // Cutting "#ff" keeps the RGB part "27ae60", and the alpha hex from Utils.changeAlpha
            // is put in front of it.
            color = color.substring(3);
            int overlay_color = Color.parseColor("#"+alph+color);
            custom.setBackgroundColor(overlay_color);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fish_image.getLayoutParams();
            // The height is read only once, because the image shrinks with each scroll; reading it
            // again would measure the already reduced height and shrink it further.
            if (header_image_height == 0)
                header_image_height = fish_image.getHeight();
            // The current width is written back unchanged, so only the height is animated.
            int image_width = fish_image.getWidth();
            int new_height = header_image_height - (i * 2);
            // Clamping at zero keeps a tall scroll from making the height negative.
            if (new_height < 0)
                new_height = 0;
		/*Gestione immagine font di sfondo*/
            params.width = image_width;
            params.height = new_height;
            fish_image.setLayoutParams(params);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps the menu built by the base class visible.
        super.onCreateOptionsMenu(menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
    /* Per LA GESTIONE DEI PARAMETRI COMPLETI */
    public void getSingle(){
        // When offline nothing is requested and the loader overlay stays visible, because only
        // populateView hides it.
        if (Utils.isOnline(getApplicationContext())){
            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("giornate_get_single", "0");
            url+="&id_g="+id_giornata;
            getsingleRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Only an error value of 0 is handled; any other value is ignored
                                // silently and the page stays on the loader.
                                int stato = JsonUtil.parseJson(response).getInt("error");
                                if(stato == 0){
                                    JSONObject giornata_json = JsonUtil.parseJson(response).getJSONObject("item");
                                    giornata_obj = new Giornata(giornata_json);

                                    // populateView runs first to fill the header; getCatture then
                                    // fills the list, and the edit button is wired only now that
                                    // giornata_obj exists.
                                    populateView(giornata_obj);
                                    /*Poi devo settare le catture*/
                                    getCatture();
                                    /* Init floating */
                                    initFloatingListner();
                                }
                            }catch (JSONException e) {
                                // A malformed response is logged and shown as a toast; the loader
                                // stays visible.
                                Utils.Logv("ERROR","ERRORE JSON " + getClass().getSimpleName());
                                Utils.showTextError(getApplicationContext(), getString(R.string.json_error));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.Logi("MYTAG", "Non ha funzionato");
                            Utils.showConnectionError(getApplicationContext());
                        }
                    });
            getsingleRequest.setTag(TAG);
            // The request gets its timeout from RequestManager before it is queued.
            getsingleRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getsingleRequest);
            queue.add(getsingleRequest);
        }else{
            Utils.showConnectionError(getApplicationContext());
        }
    }
    public void getCatture(){
        if (Utils.isOnline(getApplicationContext())){
            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("catture_get_mine_by_giornata", "0");
            url+="&id_g="+id_giornata;
            // The list size is capped by ApiConfigs.RELATED_LIST_COUNT.
            url+="&limit="+ApiConfigs.RELATED_LIST_COUNT;        	 	// Generate scrt key
            // The hash is computed over the URL built so far, so scrt must be the last parameter;
            // anything appended after it would not be covered by the hash.
            String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
            url+="&scrt="+hash;
            getCattureRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                int stato = JsonUtil.parseJson(response).getInt("error");
                                if(stato == 0){
                                    // CattureController.pharseJSON turns the response into the
                                    // list of catches for this day.
                                    ArrayList<Cattura> catture = CattureController.pharseJSON(response);
                                    populateViewCatture(catture);
                                }
                            }catch (JSONException e) {
                                // Unlike getSingle, failures here are only logged, and the catch
                                // section keeps whatever the layout shows.
                                Utils.Logv("ERROR","ERRORE JSON " + getClass().getSimpleName());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.Logi("MYTAG", "Non ha funzionato");
                        }
                    });
            getCattureRequest.setTag(TAG);
            getCattureRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getCattureRequest);
            queue.add(getCattureRequest);
        }else{
            Utils.showConnectionError(getApplicationContext());
        }
    }
    /**
     * An empty list hides the section heading and the container. Otherwise the container is
     * cleared and one row is inflated per catch, so calling this again replaces the rows instead
     * of adding to them.
     */
    public void populateViewCatture(ArrayList<Cattura> catture){

        if(catture.size() > 0){
            catture_container.removeAllViews();
            for (int i =0; i< catture.size(); i++){
                final Cattura c = catture.get(i);
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflating with a null parent means the layout_* attributes of the row's root are
                // not applied; the container's defaults are used.
                final View view = vi.inflate(R.layout.profilo_catture_single_lista,null);
                TextView lunghezza = (TextView) view.findViewById(R.id.lunghezza);
                TextView circonferenza = (TextView) view.findViewById(R.id.circonferenza);
                TextView peso = (TextView) view.findViewById(R.id.peso);
                TextView nome_luogo = (TextView) view.findViewById(R.id.nome_luogo);
                lunghezza.setText(c.getLunghezza()+ " "+ContentArrays.def_length);
                circonferenza.setText(c.getCirconferenza()+ " "+ContentArrays.def_length);
                peso.setText(c.getPeso()+ " "+ContentArrays.def_weight);
                // The place counts as missing when it is null, empty, or the literal text "null"
                // that a JSON null can become once it is converted to a string; in those cases the
                // label is hidden.
                if (c.nome_luogo != null && !c.nome_luogo.equals("") && !c.nome_luogo.equals("null")){
                    nome_luogo.setText("Pescato a: "+c.nome_luogo);
                }else{
                    nome_luogo.setVisibility(View.GONE);
                }
                TextView specie = (TextView) view.findViewById(R.id.specie);
                // nome_specie must not be null here, because equals is called on it; an empty name
                // falls back to the "species not found" string.
                if (!c.nome_specie.equals("")){
                    specie.setText(c.nome_specie);
                }else{
                    specie.setText(getResources().getString(R.string.specie_non_trovata));
                }
                ImageView img = (ImageView) view.findViewById(R.id.foto_stub);
                // Picasso loads the photo from IMAGE_BASE_PATH plus the catch's file name
                // asynchronously, after the row has been added.
                Picasso.with(img.getContext())
                        .load(ApiConfigs.IMAGE_BASE_PATH+c.getFoto())
                        .into(img);

       /* Aggiungo le onclicklistner */
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(getApplicationContext(), CattureShowActivity.class);
                        TextView text =(TextView) v.findViewById(R.id.id_entity);
                        //popolo i dettagli
                        i.putExtra("id_cattura",""+c.getId_catture());
                        startActivity(i);
                    }
                });
                // The index equals the current child count because the container was just cleared,
                // so rows keep the order of the list.
                catture_container.addView(view,i);
            }
        }else{
            cosahocatt_label.setVisibility(View.GONE);
            catture_container.setVisibility(View.GONE);
        }
    }
    /**
     * Nothing happens unless the id is positive; in that case the loader is never hidden.
     */
    public void populateView(final Giornata p_giornata){
        final Giornata giornata= p_giornata;
        if(giornata.getId_giornate() > 0){
            // The season icon is looked up by resource name, for example fk_id_stagione 2 gives
            // "season2".
            season_image.setImageDrawable(getResources().getDrawable(Utils.getAndroidDrawable("season"+giornata.getFk_id_stagione(),this)));

            // Without a photo, both the image and the overlay are hidden; onScrollChanged then
            // does nothing, because it checks that the image is visible.
            if(!giornata.getFoto_url().equals("")){
                Picasso.with(fish_image.getContext())
                        .load(ApiConfigs.IMAGE_BASE_PATH+p_giornata.getFoto_url())
                        .into(fish_image);
                // The overlay above the photo takes the clicks and opens the zoom screen with the
                // full image URL and a "CATT_" prefixed id.
                custom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        Intent defActivity = new Intent(getApplicationContext(), ImagezoomActivity.class);
                        defActivity.putExtra("POST_ID", "CATT_" + giornata.getId_giornate());
                        defActivity.putExtra("IMAGE", ApiConfigs.IMAGE_BASE_PATH + giornata.getFoto_url());
                        startActivity(defActivity);
                    }
                });
                fish_image.setVisibility(View.VISIBLE);
                custom.setVisibility(View.VISIBLE);
            }else{
                fish_image.setVisibility(View.GONE);
                custom.setVisibility(View.GONE);
            }

            String[] tempo_arr;
            // giornata.tempo is used as an index into this array, so it must stay within the
            // bounds of profilo_tempo.
            tempo_arr = getResources().getStringArray(R.array.profilo_tempo);

            // The temperature is added only when it is positive. For example, 18 gives the weather
            // name followed by "(18 " and the unit; zero or below shows just the name.
            if (giornata.getTemperatura() > 0){
                tempo_name.setText(tempo_arr[giornata.tempo]+ " ("+giornata.temperatura+" "+ContentArrays.def_temperature+")");
            }else{
                tempo_name.setText(tempo_arr[giornata.tempo]);
            }
            ora.setText(giornata.ora+" - "+giornata.ora_fine);


            // "".equals is false for a null comment, so a null comment takes the first branch.
            if(!"".equals(giornata.commento)){
                commento.setText(giornata.commento);
                commento_label.setVisibility(View.VISIBLE);
            }else{
                commento_label.setVisibility(View.GONE);
                commento.setVisibility(View.GONE);
            }


            // The place name is filled in later by the getLuogo callback; with no place id, a
            // fixed "not set" string is shown instead.
            if (giornata.getFk_id_luoghi() > 0){
                getLuogo(giornata.getFk_id_luoghi());
            }else{
                luogo.setText(getString(R.string.luogo_nonimpostato));
            }
            // fk_id_stagione also serves as an index into ContentArrays.seasons.
            stagione.setText(ContentArrays.seasons[giornata.getFk_id_stagione()]);
            commento.setText(giornata.getCommento());
            tot_prede.setText(""+giornata.getTotale_prede());
            tot_peso.setText(giornata.getTotale_peso()+ " "+ContentArrays.def_weight);
            // A pressure of zero or below counts as not recorded and shows "--".
            if (giornata.getPressione() > 0){
                pressione.setText(giornata.getPressione()+ " "+ContentArrays.def_pressure);
            }else{
                pressione.setText("--");
            }
            // Without a humidity value, the whole humidity row is hidden, not just the number.
            if (giornata.getUmidita() > 0){
                umidita.setText(getResources().getString(R.string.meteo_umidita)+ " "+giornata.getUmidita()+" %");
            }else{
                umidita_label .setVisibility(View.GONE);
            }
            // With no rig id, the rig text keeps whatever the layout shows.
            if (giornata.getFk_id_montatura()> 0){
                getMontatura(giornata.getFk_id_montatura());
            }
            try {
                // The date is shown in long form with the weekday and month names; if parsing
                // fails, the raw server string is used for both the text and the title.
                data_cattura.setText(Utils.formatDate(giornata.getData_giornata(), "EEEE, d MMMM yyyy", this));
                getSupportActionBar().setTitle(Utils.formatDate(giornata.getData_giornata(), "EEEE, d MMMM yyyy", this));
            } catch (ParseException e) {
                data_cattura.setText(giornata.getData_giornata());
                getSupportActionBar().setTitle(giornata.getData_giornata());
            }
            // Hidden only here, after a day has loaded, so every failure path above leaves the
            // loader on screen.
            load_page.setVisibility(View.GONE);
        }
    }
    /**
     * Loads the place by id, shows its name and makes the name clickable to open the place screen;
     * the scrt hash is appended last, as in getCatture.
     */
    public void getLuogo(int id_luogo){
        if (Utils.isOnline(getApplicationContext())){
            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("luoghi_get_single", "0");
            url+="&id_l="+id_luogo;

            // Generate scrt key
            String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
            url+="&scrt="+hash;
            getLuoghiRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                int stato = JsonUtil.parseJson(response).getInt("error");
                                if(stato == 0){
                                    JSONObject luogo_json = JsonUtil.parseJson(response).getJSONObject("item");
                                    // Kept in a field so the click listener below can read the
                                    // place id later.
                                    luogo_obj = new Luogo(luogo_json);
                                    luogo.setText(luogo_obj.getNome());
                                    /*Creo l'oclick listner */
                                    luogo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(getApplicationContext(), LuoghiShowActivity.class);
                                            i.putExtra("id_luogo", "" + luogo_obj.getId_luoghi());
                                            startActivity(i);
                                        }
                                    });
                                }
                            }catch (JSONException e) {
                                Utils.Logv("ERROR","ERRORE JSON " + getClass().getSimpleName());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.Logi("MYTAG", "Non ha funzionato");
                        }
                    });
            getLuoghiRequest.setTag(TAG);
            getLuoghiRequest  = RequestManager.getInstance(getApplicationContext()).setTimeout(getLuoghiRequest );
            queue.add(getLuoghiRequest);
        }else{
            Utils.showConnectionError(getApplicationContext());
        }
    }
    /**
     * Loads the rig by id and shows its name; the rig id is sent as the id_l parameter, followed
     * by the scrt hash.
     */
    public void getMontatura(int id_montatura){
        if (Utils.isOnline(getApplicationContext())){
            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("mont_get_single", "0");
            url+="&id_l="+id_montatura;

            // Generate scrt key
            String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
            url+="&scrt="+hash;
            getmontaturaRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                int stato = JsonUtil.parseJson(response).getInt("error");
                                if(stato == 0){
                                    JSONObject montatura_json = JsonUtil.parseJson(response).getJSONObject("item");
                                    montatura_obj = new Montatura(montatura_json);
                                    // Only the name is shown; the parsed object is kept in
                                    // montatura_obj.
                                    montatura.setText(montatura_obj.getNome());
                                }
                            }catch (JSONException e) {
                                Utils.Logv("ERROR","ERRORE JSON " + getClass().getSimpleName());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.Logi("MYTAG", "Non ha funzionato");
                        }
                    });
            getmontaturaRequest.setTag(TAG);
            getmontaturaRequest  = RequestManager.getInstance(getApplicationContext()).setTimeout(getmontaturaRequest );
            queue.add(getmontaturaRequest);
        }else{
            Utils.showConnectionError(getApplicationContext());
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Pending requests are cancelled, so no callback touches the views after this point;
        // onResume does not request them again, so a day cut off by leaving the screen stays
        // unloaded when the user returns.
        if (queue != null){
            queue.cancelAll(TAG);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This relies on initViews having created the queue; after stop() no further requests are
        // sent.
        queue.stop();
    }

}
