/*
 * Drives the fishing-log home screen: it sends a new or logged-out user to the intro or login
 * screen, then fills the home page with the user's catch totals, a line chart of catches per
 * outing and a pie chart of catches per species. All three are fetched with Volley GET requests on
 * one shared queue, and the results are written straight into views kept in fields. A left drawer
 * shows the user's name, photo and section list, and a floating action menu with a touch overlay
 * opens the entry forms. onResume calls refreshHome, which re-runs both chart requests; the totals
 * request chains the line-chart request after it succeeds.
 */
package com.norbelix.android.fishermanlog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltero.wordpress.fetcher.cmn.Category;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.norbelix.android.R;
import com.norbelix.android.account.AccountloginActivity;
import com.norbelix.android.adapter.AdapterFishermanMenu;
import com.norbelix.android.classes.ChartUtils;
import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.classes.ImageLoader;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.ApiConfigs;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fragment.EntryListFragment;
import com.norbelix.android.fragment.StatisticheFragment;
import com.norbelix.android.intro.FishermanIntro;
import com.norbelix.android.materialnews.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FishermanActivity extends BaseActivity {
    /**
     * Species rows from the last successful species response, read by ValueTouchListenerSpecie; a
     * pie slice's index is also its index in this array, because the slices are built in array
     * order.
     */
    public JSONArray data_jsn;
    private int CONST_WRITE_EXTERNAL_STORAGE = 1010;
    private int CONST_CAMERA = 1020;
    private DrawerLayout mLeftDrawer;
    private android.support.v7.app.ActionBarDrawerToggle mDrawerToggle;
    /**
     * drawerTitle holds the action bar title saved when the drawer opens, so it can be restored on
     * close; it starts empty.
     */
    public String last_image_path,drawerTitle = "";
    public ImageView img_prof_slider;
    private ListView mCategotyListView;
    public ProgressBar progress_val,progress_val2,progress_val3,progress_val4;
    public SharedPreferences settings;
    public TextView label,section_header,descr,tot,tot2,tot3,tot4,fb_1,fb_2,fb_3,fb_4,pesci_tot,peso_tot,record_peso,record_lunghezza;
    public Typeface typeFaceB;
    public ImageLoader imgload;
    private FloatingActionsMenu actionsMenu;
    private FloatingActionButton button;
    private RelativeLayout ovlay;
    private LineChartView chart;
    private PieChartView chart_pie;
    private PieChartData data_pie;
    /**
     * Latest request of each kind; each is tagged with TAG before it is queued.
     */
    public StringRequest getGHSRequest,getSpecieData,statsRequest;
    public RequestQueue queue;
    /**
     * Fixed chart switches read while building the charts: axes are drawn, but axis names and
     * slice labels are not.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = false;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    public ScrollView scrollview,first_run;
    public SharedPreferences.Editor editor;
    /**
     * Used as the Volley tag on all three requests.
     */
    public String TAG = "ProfiloFragment";
    private int CONST_ACCESS_COARSE_LOCATION = 1030;
    private int CONST_ACCESS_FINE_LOCATION = 1040;
    @Override
    protected int getLayoutId() {
        return R.layout.fishermans_main_new;
    }

    @Override
    protected void initViews() {
        // Order matters here: settings must be loaded before initCategoryViews and
        // refreshFotoProfilo read from it, and the drawer and category views must exist before
        // setUpCategoryListView fills the list.
        imgload = new ImageLoader(this);
        actionsMenu = (FloatingActionsMenu)findViewById(R.id.multiple_actions);
        button = (FloatingActionButton)findViewById(R.id.button);
        ovlay = (RelativeLayout)findViewById(R.id.overlay);
        // Any touch on the dim overlay collapses the floating menu; returning false leaves the
        // touch unconsumed.
        ovlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleMenu();
                return false;
            }
        });


         /*
        * INIZIALIZZA LA QUEUE DELLA LIBRERIE VOLLEY PER LE CHIAMATE HTTP E SVUOTA LA CACHE
        * */
        queue =  Volley.newRequestQueue(getApplicationContext());
        queue.getCache().clear();

        settings = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        this.editor = settings.edit();

        // Snapshot of the stored photo path; refreshImage compares the current value against it.
        last_image_path = settings.getString(Utils.FOTO_APPUSER, "");
        setUpActionbarSlidingMenu();
        initCategoryViews();
        initFloatingButton();
        typeFaceB = Typeface.createFromAsset(getAssets(),"fonts/ComfortaaBold.ttf");
        TextView tv = (TextView)findViewById(R.id.section_name);
        tv.setTypeface(typeFaceB);

        String id_appuser = settings.getString(Utils.ID_APPUSER,"");

        // Until the intro has been skipped, the stored user id, name and photo are blanked and the
        // intro is shown instead; once it has been skipped, a missing user id sends the user to
        // login. Both branches close this screen.
        if(!settings.getBoolean(ContentArrays.SKIP_INTRO,false)){
            Intent intro = new Intent(this,FishermanIntro.class);
            startActivity(intro);
            editor.putString(Utils.ID_APPUSER,"");
            editor.putString(Utils.USERNAME_APPUSER,"");
            editor.putString(Utils.FOTO_APPUSER,"");

            // apply writes the cleared account values in the background, so the intro starts with
            // no user.
            editor.apply();
            // finish only schedules the close, so the rest of initViews still runs and the
            // requests below are still sent.
            finish();

        }else{
            if(id_appuser.equals("")){
                Intent login = new Intent(getApplicationContext(), AccountloginActivity.class);
                startActivity(login);
                finish();
            }
        }




        setUpCategoryListView(Utils.getAllSectionFisherman(this));



        // Reloads the same "PREFS" file with the same mode, this time through the application
        // context.
        settings = getApplicationContext().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        first_run = (ScrollView)findViewById(R.id.first_run);
        scrollview = (ScrollView)findViewById(R.id.scrollview);



        pesci_tot = (TextView)findViewById(R.id.val);
        pesci_tot.setTypeface(typeFaceB);

        peso_tot = (TextView)findViewById(R.id.val2);
        peso_tot.setTypeface(typeFaceB);

        record_peso = (TextView)findViewById(R.id.val3);
        record_peso.setTypeface(typeFaceB);

        record_lunghezza = (TextView)findViewById(R.id.val4);
        record_lunghezza.setTypeface(typeFaceB);

        progress_val = (ProgressBar)findViewById(R.id.progress_val);
        progress_val2 = (ProgressBar)findViewById(R.id.progress_val2);
        progress_val3 = (ProgressBar)findViewById(R.id.progress_val3);
        progress_val4 = (ProgressBar)findViewById(R.id.progress_val4);

        chart = (LineChartView)findViewById(R.id.chart);

        // Tapping the line chart opens the detailed statistics screen, with the graph_name extra
        // naming the chart to show.
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),StatisticheFragment.class);
                i.putExtra("graph_name","line_catture_giornata");
                startActivity(i);
            }
        });

        // With zoom off the line chart stays at the viewport set by resetViewport.
        chart.setZoomEnabled(false);

        descr = (TextView)findViewById(R.id.description);

        descr.setText(getString(R.string.grafico_home));

        label = (TextView)findViewById(R.id.label);
        chart_pie = (PieChartView)findViewById(R.id.chart_pie);
        section_header = (TextView)findViewById(R.id.section_header);

        tot = (TextView)findViewById(R.id.tot);
        tot2 = (TextView)findViewById(R.id.tot2);
        tot3 = (TextView)findViewById(R.id.tot3);
        tot4 = (TextView)findViewById(R.id.tot4);

        fb_1 = (TextView)findViewById(R.id.fb_1);
        fb_2 = (TextView)findViewById(R.id.fb_2);
        fb_3 = (TextView)findViewById(R.id.fb_3);
        fb_4 = (TextView)findViewById(R.id.fb_4);

        section_header.setTypeface(typeFaceB);
        tot.setTypeface(typeFaceB);
        tot2.setTypeface(typeFaceB);
        tot3.setTypeface(typeFaceB);
        tot4.setTypeface(typeFaceB);
        fb_1.setTypeface(typeFaceB);
        fb_2.setTypeface(typeFaceB);
        fb_3.setTypeface(typeFaceB);
        fb_4.setTypeface(typeFaceB);


        getSupportActionBar().setTitle(R.string.fishermans_log);
        // Sends the totals and species requests; the line chart follows once the totals succeed.
        refreshHome();

        // A non-empty IS_NEW_USER flag is removed before the first-run panel is shown, so the
        // panel appears only once per flag.
        if(!settings.getString(Utils.IS_NEW_USER,"").equals("")){

            editor.remove(Utils.IS_NEW_USER);
            editor.apply();
            initFirstRun();


        }

        new Tracker(this, "FishermanActivity");


    }

    /**
     * Welcome dialog whose message is two strings joined with no separator; OK simply dismisses
     * it.
     */
    public void initBeta(){

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.first_run_fisherman_welcome_title))
                .setMessage(getString(R.string.first_run_fisherman_welcome) + getString(R.string.first_run_fisherman_welcome_2)).setPositiveButton("Ok", null)
                .setNegativeButton("", null).show();


    }

    /**
     * Replaces the stats scroll view with a first-run panel: the panel is inflated, its shortcuts
     * are wired to the same forms the floating menu opens, and it is added to first_run before the
     * welcome dialog appears.
     */
    public void initFirstRun(){

        View view = getLayoutInflater().inflate(R.layout.fisherman_firstrun,null);
        // Hiding the stats area and showing first_run must both happen, or the two would overlap.
        scrollview.setVisibility(View.GONE);
        first_run.setVisibility(View.VISIBLE);

        TextView link_beta = (TextView)view.findViewById(R.id.link_beta);
        TextView link_fisher = (TextView)view.findViewById(R.id.link_fisher);

        LinearLayout add_c = (LinearLayout)view.findViewById(R.id.add_c);
        LinearLayout add_g = (LinearLayout)view.findViewById(R.id.add_g);
        LinearLayout add_l = (LinearLayout)view.findViewById(R.id.add_l);
        LinearLayout add_m = (LinearLayout)view.findViewById(R.id.add_m);

        add_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),GiornateFormActivity.class);
                startActivity(i);
            }
        });

        // Both links open a web page through ACTION_VIEW with no ActivityNotFoundException guard,
        // unlike openBetaUrl.
        link_beta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.app-site.example/fishermans-log-beta/");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });

        link_fisher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.app-site.example/fishermans-log-cose-e-come-funziona/");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });

        add_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), CattureFormActivity.class);
                startActivity(i);
            }
        });

        add_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),LuoghiFormActivity.class);
                startActivity(i);
            }
        });
        add_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),EntryListFragment.class);
                startActivity(i);
            }
        });

        // Added only after every listener is set, so the panel is never shown without working
        // buttons.
        first_run.addView(view);

        initBeta();
    }

    /**
     * Sets up the floating menu so that the custom button and the overlay control it together, and
     * every action opens its form directly.
     */
    public void initFloatingButton(){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

        ((ImageButton)findViewById(R.id.fab_expand_menu_button)).setVisibility(View.GONE);

        FloatingActionButton catture = (FloatingActionButton)findViewById(R.id.fab_cattura);
        FloatingActionButton giornata = (FloatingActionButton)findViewById(R.id.fab_giornata);
        FloatingActionButton luogo = (FloatingActionButton)findViewById(R.id.fab_luogo);
        FloatingActionButton montature = (FloatingActionButton)findViewById(R.id.fab_montatura);


        catture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(),CattureFormActivity.class);
                startActivity(i);
            }
        });

        montature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),EntryListFragment.class);
                startActivity(i);
            }
        });

        giornata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),GiornateFormActivity.class);
                startActivity(i);
            }
        });

        luogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),LuoghiFormActivity.class);
                startActivity(i);
            }
            });



    }
    /**
     * Flips the overlay and the menu together; the two stay in step only while every open and
     * close goes through this method, with both starting closed.
     */
    public void toggleMenu(){
        if(ovlay.getVisibility() == View.VISIBLE){
            ovlay.setVisibility(View.GONE);
        }else{
            ovlay.setVisibility(View.VISIBLE);
        }
        actionsMenu.toggle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_fisher, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Refresh re-runs both home requests and does not clear the views first.
        if(item.getItemId() == R.id.refresh){

            refreshHome();
            return true;
        }
        if(item.getItemId() == R.id.action_vota){
            openMarket();
            return true;
        }
        if(item.getItemId() == R.id.share){

            String  msg3 = getResources().getString(R.string.stringa_uno);
            String  msg2 = getResources().getString(R.string.stringa_due);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT,msg3);

            startActivity(Intent.createChooser(share, msg2));

            return true;
        }
        if(item.getItemId() == R.id.action_exit){
            System.exit(0);
            return true;
        }

        if(item.getItemId() == R.id.beta){
            openBetaUrl();
        }
        if(item.getItemId() == R.id.bug_report){
            Uri uri = Uri.parse("https://plus.google.com/u/0/communities/000000000000000000000");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
        if(item.getItemId() == R.id.tutorial){
            Uri uri = Uri.parse("http://goo.gl/Example");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }

        // Logout asks for confirmation; on "Si" Utils.resetAccount clears the account and this
        // screen closes, while "No" just dismisses the dialog.
        if(item.getItemId() == R.id.logout){

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.logout_confirm))
                    .setMessage(getString(R.string.logout_text_fragment))
                    .setPositiveButton("Si",   new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Utils.resetAccount(getApplicationContext());
                            finish();

                        }

                    })
                    .setNegativeButton("No", null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the beta page in a browser; if no app can handle the intent, a toast is shown instead
     * of a crash.
     */
    private void openBetaUrl() {
        Uri uri = Uri.parse("http://www.app-site.example/fishermans-log-beta/");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.cannot_launch_market, Toast.LENGTH_LONG).show();
        }

    }

    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.cannot_launch_market, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Fills the drawer list from the given sections, then forces a photo load with
     * refreshImage(true), whether or not the stored path has changed.
     */
    public void setUpCategoryListView( List<Category> categories ) {
        AdapterFishermanMenu adapter = new AdapterFishermanMenu( this, categories );
        mCategotyListView.setAdapter( adapter );

        mCategotyListView.setClickable( true );

        refreshImage(true);
    }

    /**
     * The drawer is closed before the profile form opens, so it is shut when the user comes back.
     */
    public void openAboutScreen() {
        closeLeftSlidingMenu();
        Intent intent = new Intent( this, ProfiloFormActivity.class );
        startActivity( intent );
    }

    /**
     * Set up the Action Bar Sliding Menus
     */
    private void setUpActionbarSlidingMenu() {

        mLeftDrawer = (DrawerLayout) findViewById( R.id.drawer_layout );
        // The toggle is tied to mToolbar, which is not set in this file.
        mDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle( this, (DrawerLayout) findViewById( R.id.drawer_layout ), mToolbar,
                R.string.open_dr_desc, R.string.fishermanlog ) {

            @Override
            public void onDrawerClosed( View view ) {
                getSupportActionBar().setTitle( drawerTitle );
            }

            // The current title is saved before being replaced, so onDrawerClosed can put it back;
            // a close without an earlier open would set the empty initial title.
            @Override
            public void onDrawerOpened( View drawerView ) {
                drawerTitle = getSupportActionBar().getTitle().toString();
                getSupportActionBar().setTitle( getString( R.string.open_dr_desc ) );
            }

        };
        mLeftDrawer.setDrawerListener( mDrawerToggle );
    }

    /**
     * Loads the profile photo into the drawer by joining the stored relative path with
     * ApiConfigs.IMAGE_BASE_PATH; an empty stored path leaves the image as it is.
     */
    private void refreshFotoProfilo(){
        String foto_path = settings.getString(Utils.FOTO_APPUSER,"");
        if(!foto_path.equals("")){
            imgload.DisplayImage(ApiConfigs.IMAGE_BASE_PATH+foto_path,img_prof_slider,getApplicationContext());
        }
    }


    /**
     * Looks up the drawer views, shows the stored username as the title, hides the mail line and
     * makes the about area open the profile form, then loads the photo.
     */
    private void initCategoryViews() {
        mLeftDrawer = (DrawerLayout) findViewById( R.id.drawer_layout );
        mCategotyListView = (ListView) findViewById( R.id.sliding_menu_categories_lv );
        img_prof_slider= (ImageView)findViewById(R.id.logo_image);
        String USER = settings.getString(Utils.USERNAME_APPUSER,"");
        TextView titolo = (TextView)findViewById(R.id.sliding_menu_blog_title);
        titolo.setText(USER);
        titolo.setTypeface(typeFaceB);

        TextView link = (TextView)findViewById(R.id.sliding_menu_blog_url);
        link.setText(getResources().getString(R.string.edit_profile));
        link.setTypeface(typeFaceB);

        TextView about_2 = (TextView)findViewById(R.id.sliding_menu_blog_mail);
        about_2.setVisibility(View.GONE);


        final View mSlidingAboutContainer = findViewById( R.id.sliding_menu_about_container );
        mSlidingAboutContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                openAboutScreen();
            }
        } );

        refreshFotoProfilo();
    }

    private void closeLeftSlidingMenu() {
        // Gravity.LEFT matches the drawer's side; closeDrawer needs the gravity of an existing
        // drawer.
        mLeftDrawer.closeDrawer( Gravity.LEFT );
    }


    /**
     * Fetches the user's catch totals and records. While the request runs, spinners replace the
     * four values. Only a response whose error field is 0 fills and shows the values and starts
     * the line-chart request. When offline, nothing is sent and the views are left unchanged.
     */
    public void getHomeStats(){

        if (Utils.isOnline(getApplicationContext())){
            progress_val.setVisibility(View.VISIBLE);
            progress_val2.setVisibility(View.VISIBLE);
            progress_val3.setVisibility(View.VISIBLE);
            progress_val4.setVisibility(View.VISIBLE);

            peso_tot.setVisibility(View.GONE);
            pesci_tot.setVisibility(View.GONE);
            record_lunghezza.setVisibility(View.GONE);
            record_peso.setVisibility(View.GONE);

            // Unlike the two chart requests, this URL gets no "&scrt=" hash appended.
            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("misc_get_mine_stats","0");

            statsRequest =   new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jobj = JsonUtil.parseJson(response);
                        int stato = jobj.getInt("error");

                        if(stato == 0){
                            // The weight is shown followed by a space and the
                            // ContentArrays.def_weight unit, so "12" becomes "12 " plus that unit.
                            String peso_totale = jobj.getString("peso_totale") +" "+ContentArrays.def_weight;
                            peso_tot.setText(peso_totale);
                            pesci_tot.setText(jobj.getString("prede_totale"));
                            // org.json's getString returns the text "null" for a JSON null, so a
                            // user with no catches gets the "nessuno" text instead of a number
                            // with a unit.
                            if(jobj.getString("max_peso").equals("null")){
                                record_peso.setText(getString(R.string.nessuno));
                            }else{
                                record_peso.setText(jobj.getString("max_peso")+" "+ContentArrays.def_weight);
                            }

                            if(jobj.getString("max_lunghezza").equals("null")){
                                record_lunghezza.setText(getString(R.string.nessuno));
                            }else{
                                record_lunghezza.setText(jobj.getString("max_lunghezza")+" "+ContentArrays.def_length);
                            }

                            progress_val.setVisibility(View.GONE);
                            progress_val2.setVisibility(View.GONE);
                            progress_val3.setVisibility(View.GONE);
                            progress_val4.setVisibility(View.GONE);

                            peso_tot.setVisibility(View.VISIBLE);
                            pesci_tot.setVisibility(View.VISIBLE);
                            record_lunghezza.setVisibility(View.VISIBLE);
                            record_peso.setVisibility(View.VISIBLE);

                            // Chained here, so the line chart is requested only after the totals
                            // have succeeded.
                            generateGiornateHomeData();

                        }


                    } catch (JSONException e) {
                        // A response that is not valid JSON, or that lacks a field, lands here and
                        // leaves the spinners visible.
                        Toast.makeText(getApplicationContext(), getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                    }





                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Utils.Logi("MYTAG","Non ha funzionato");


                }
            });
            statsRequest.setTag(TAG);
            // setTimeout returns the request it configured, and that returned object is what gets
            // queued.
            statsRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(statsRequest);

            queue.add(statsRequest);

        }
    }

    /**
     * Fetches per-outing catch counts and draws them as one yellow line. Each array item i becomes
     * the point (i, value), labelled on the X axis with data_giornata; so items {value 3} and
     * {value 5} give the points (0,3) and (1,5).
     */
    private void generateGiornateHomeData() {
        if(Utils.isOnline(getApplicationContext())){
            // Clearing the cache again makes every refresh fetch the chart from the server.
            queue.getCache().clear();



            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("stat_giornate_home","0");

            // The hash is computed over the URL before the parameter is appended, and is then
            // added as "&scrt=".
            String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
            url+="&scrt=" + hash;
            Utils.Logi("URL",url);


            getGHSRequest =   new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jobj = JsonUtil.parseJson(response);
                        int stato = jobj.getInt("error");

                        if(stato == 0){

                            // This array is local, so the data_jsn field read by the pie listener
                            // is left untouched.
                            JSONArray data_jsn = jobj.getJSONArray("data");
                            chart.setValueSelectionEnabled(false);
                            List<Line> lines = new ArrayList<Line>();
                            List<PointValue> values = new ArrayList<PointValue>();

                            List<AxisValue> axisValues = new ArrayList<AxisValue>();

                            for (int i = 0; i < data_jsn.length(); ++i) {
                                JSONObject js = data_jsn.getJSONObject(i);

                                 values.add(new PointValue(i, js.getInt("value")));
                                 axisValues.add(new AxisValue(i).setLabel(js.getString("data_giornata")));

                            }

                            Line line = new Line(values);
                            line.setColor(ChartUtils.pickYellow());
                            line.setShape(ValueShape.CIRCLE);
                            line.setCubic(false);
                            line.setFilled(false);
                            line.setHasLabels(false);
                            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            line.setHasLines(true);
                            line.setHasPoints(true);


                            lines.add(line);

                            LineChartData data2 = new LineChartData(lines);

                            // hasAxes is always true here, so the else branch never runs;
                            // hasAxesNames is false, so the axes carry no names.
                            if (hasAxes) {
                                Axis axisX = new Axis(axisValues);
                                Axis axisY = new Axis().setHasLines(true);
                                if (hasAxesNames) {
                                    axisX.setName("Giornate");
                                    axisY.setName("Catture");
                                }
                                data2.setAxisXBottom(axisX);
                                data2.setAxisYLeft(axisY);

                            } else {
                                data2.setAxisXBottom(null);
                                data2.setAxisYLeft(null);
                            }

                            chart.setLineChartData(data2);
                            // The viewport is reset after the data is set, so it starts from the
                            // maximum viewport computed for the new points.
                            resetViewport();
                            chart.setVisibility(View.VISIBLE);
                        }else{
                            chart.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {

                        Toast.makeText(getApplicationContext(), getString(R.string.json_error), Toast.LENGTH_SHORT).show();

                    }




                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Utils.Logi("MYTAG","Non ha funzionato");


                }
            });
            getGHSRequest.setTag(TAG);
            getGHSRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getGHSRequest);

            queue.add(getGHSRequest);

        }else{
            Utils.showConnectionError(getApplicationContext());
        }
    }

    /**
     * Pins the bottom and left edges of the chart's maximum viewport at zero and applies the
     * result as both the maximum and the current viewport; for counts between 2 and 9, the Y axis
     * then starts at 0 instead of 2.
     */
    private void resetViewport() {
        // Anchor the viewport's bottom and left edges at zero
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;

        v.left = 0;

        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }
    /**
     * Reloads the drawer photo when forced or when the stored path differs from last_image_path;
     * that field is set only in initViews, so the check compares against the path stored at start.
     * As in refreshFotoProfilo, the stored relative path is joined with ApiConfigs.IMAGE_BASE_PATH
     * and an empty path leaves the image as it is.
     */
    public void refreshImage(boolean first_open){


        if((!last_image_path.equals(settings.getString(Utils.FOTO_APPUSER, "")) || first_open == true) && !settings.getString(Utils.FOTO_APPUSER, "").equals("")){
            ImageLoader imgL = new ImageLoader(getApplicationContext());
            imgL.DisplayImage(ApiConfigs.IMAGE_BASE_PATH+settings.getString(Utils.FOTO_APPUSER, ""), img_prof_slider,getApplicationContext());
        }
    }

    /**
     * Each return to this screen re-fetches the stats and charts and reloads the photo, so entries
     * added in the form screens show up.
     */
    @Override
    public void onResume(){
        refreshHome();
        refreshFotoProfilo();

        super.onResume();
    }

    /**
     * Cancels this screen's requests and stops the queue's threads; each opening makes its own
     * queue in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.cancelAll(TAG);
        queue.stop();
    }

    /**
     * Fetches catch counts per species for the pie chart. The chart area is shown first and is
     * hidden again on an empty list, a non-zero error, bad JSON, a network failure or no
     * connection; only a non-empty list replaces the slices and stores the rows in data_jsn.
     */
    private void generateSpecieData() {
        if(Utils.isOnline(getApplicationContext())){
            showPieChart();

            queue.getCache().clear();
            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("stat_catture_specie","0");

            String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
            url+="&scrt=" + hash;
            Utils.Logi("TAG",url);

            getSpecieData = new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        JSONObject jobj = JsonUtil.parseJson(response);
                        int stato = jobj.getInt("error");

                        if(stato == 0){
                            data_jsn = jobj.getJSONArray("data");
                            if(data_jsn.length()>0){
                                int numValues = data_jsn.length();
                                // The description is replaced with fixed text, overwriting the
                                // grafico_home text set in initViews.
                                descr.setText("Grafico delle catture per specie");

                                chart_pie.setValueSelectionEnabled(true);
                                List<SliceValue> values = new ArrayList<SliceValue>();

                                for (int i = 0; i < numValues; ++i) {
                                    // Slice i takes count_graph from row i, which keeps slice
                                    // indexes and data_jsn indexes the same for the touch
                                    // listener.
                                    SliceValue sliceValue = new SliceValue(data_jsn.getJSONObject(i).getInt("count_graph"), ChartUtils.pickColor());
                                    values.add(sliceValue);
                                }

                                data_pie = new PieChartData(values);


                                data_pie.setHasLabels(hasLabels);
                                data_pie.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                data_pie.setHasLabelsOutside(true);
                                data_pie.setHasCenterCircle(true);

                                Typeface tf = Typeface
                                        .createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");

                                data_pie.setCenterText1(getResources().getString(R.string.pie_montature));
                                data_pie.setCenterText1Typeface(tf);
                                // The dimension is read in pixels and converted to sp with
                                // scaledDensity, since the font size here is given in sp.
                                data_pie.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                                        (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));

                                data_pie.setCenterText2("per specie");

                                data_pie.setCenterText2Typeface(tf);

                                data_pie.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                                        (int) getResources().getDimension(R.dimen.pie_chart_text2_size)));


                                chart_pie.setPieChartData(data_pie);

                                // A new listener is set on each successful load; it reads the
                                // data_jsn field at touch time, so it always sees the latest rows.
                                chart_pie.setOnValueTouchListener(new ValueTouchListenerSpecie());
                            }else{
                                hidePieChart();
                            }

                        }else{

                           hidePieChart();

                        }

                    } catch (JSONException e) {

                        hidePieChart();


                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Utils.Logi("MYTAG","Non ha funzionato");

                    hidePieChart();


                }
            });
            getSpecieData.setTag(TAG);
            getSpecieData = RequestManager.getInstance(getApplicationContext()).setTimeout(getSpecieData);

            queue.add(getSpecieData);

        }else{
            Utils.showConnectionError(getApplicationContext());
            hidePieChart();

        }

    }

    /**
     * Both requests go onto the same queue and may finish in either order; they write to separate
     * views.
     */
    public void refreshHome(){
        getHomeStats();
        generateSpecieData();
    }
    /**
     * The label and the description are hidden together with the chart, so no stale text stays on
     * screen.
     */
    public void hidePieChart(){
        chart_pie.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
        descr.setVisibility(View.GONE);
    }
    /**
     * Called before the species request, so the chart area is visible while the request runs.
     */
    public void showPieChart(){

        chart_pie.setVisibility(View.VISIBLE);
        label.setVisibility(View.VISIBLE);
        descr.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the species name and count for the touched slice, reading the name from data_jsn at
     * the same index; a count of 1 uses the singular wording, so a slice with value 3 whose row
     * name is N shows "N: 3 esemplari pescati".
     */
    private class ValueTouchListenerSpecie implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {

            try {
                // The slice value is a float; it is cast to int before being compared and printed.
                if((int) value.getValue() == 1){
                    label.setText(data_jsn.getJSONObject(arcIndex).getString("nome") +": " + (int) value.getValue() + " esemplare pescato");

                }else{
                    label.setText(data_jsn.getJSONObject(arcIndex).getString("nome") +": " + (int) value.getValue() + " esemplari pescati");

                }
            } catch (JSONException e) {
                // A row without a "nome" field lands here; the label then keeps its old text.
                Toast.makeText(getApplicationContext(), getString(R.string.json_error), Toast.LENGTH_SHORT).show();

            }

        }

        /**
         * Deselecting a slice leaves the last label text in place.
         */
        @Override
        public void onValueDeselected() {
        }

    }

}
