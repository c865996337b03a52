/*
 * Lists the catches returned by the server's catture_get_mine call in a ListView, loading further
 * pages as the user scrolls, with a sort order kept in shared preferences. initViews asks for page
 * 1; the first good answer builds GridAdapter over data_list, and later pages are appended to that
 * same list, while current_page, isLoadingMore and hasNext decide whether a request may start.
 * Tapping a row opens the show activity, and a long press offers edit or delete; before either
 * activity opens, the row's position is saved in preferences so that onResume can reload just that
 * row with getSingle. A catch returned by the form under request code 1 is put at the top, and
 * choosing a sort order or deleting everything restarts paging through reloadWithOrder. All list,
 * single and delete requests carry TAG, so onStop and reloadWithOrder can cancel them together.
 */
package com.norbelix.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norbelix.android.R;
import com.norbelix.android.classes.FloatingButtonManager;
import com.norbelix.android.classes.ImageLoader;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.CattureFormActivity;
import com.norbelix.android.fishermanlog.CattureShowActivity;
import com.norbelix.android.fishermanlog.api.ApiConfigs;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Cattura;
import com.norbelix.android.fishermanlog.api.controller.CattureController;
import com.norbelix.android.fishermanlog.api.controller.LuoghiController;
import com.norbelix.android.materialnews.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CattureFragment extends BaseActivity implements AbsListView.OnScrollListener {

    private static final String TAG = CattureFragment.class.getSimpleName();

    public ListView lista_fish;
    /**
     * data_list backs the adapter and holds every row loaded so far; data_list2 only holds the
     * latest extra page before it is appended to data_list.
     */
    public ArrayList<Cattura> data_list = new ArrayList<Cattura>(),data_list2 = new ArrayList<Cattura>();
    public ImageLoader imgload;
    public ProgressBar load_more_content;
    public RequestQueue queue;
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;

    /**
     * Number of the next page to ask for; it goes up by one only after a page answers with error
     * 0, so a retry asks for the same page again.
     */
    public int current_page = 1;
    /**
     * isLoadingMore is true while a page request is in flight; hasNext turns false once a page
     * comes back with fewer than 10 items.
     */
    public boolean isLoadingMore = false, hasNext = true;
    public RelativeLayout load_page,api_list_error;
    /**
     * count is the item count of the latest page; count_total is read only from the first page of
     * a load and is used to choose between the full-page loader and the footer spinner.
     */
    public int count,count_total;
    public Button error_btn_redo;
    /**
     * Sort key sent as the order parameter; it is saved under Utils.ORDER_CATTURE and defaults to
     * "recenti".
     */
    public String ORDER;

    //JSON CALL
    public StringRequest getallRequest,deleteRequest,getsingleRequest;


    private GridAdapter mAdapter;

    /**
     * Id of the row last long-pressed; the delete option of the dialog reads it.
     */
    private int _id;
    private InterstitialAd interstitial;


    /**
     * Preferences key for the row position that onResume should refresh; -1 (key absent) means
     * nothing to refresh.
     */
    private static final String TAG_EDIT_POS = "EDITED_POSITION_CATTURA";


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.listview;
    }

    /**
     * Opens the form with request code 1, the same code that onActivityResult handles.
     */
    public void startNewInsert(View v){

        Intent catture = new Intent(this,CattureFormActivity.class);
        startActivityForResult(catture, 1);

    }

    @Override
    public void initViews() {
        lista_fish = (ListView) findViewById(R.id.lista_fish);
        load_more_content = (ProgressBar) findViewById(R.id.load_more_content);
        load_page = (RelativeLayout) findViewById(R.id.loader_page);
        api_list_error = (RelativeLayout) findViewById(R.id.fisherman_api_list_error);
        error_btn_redo = (Button)findViewById(R.id.error_btn_redo);


        settings = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = settings.edit();
        // An unset preference comes back as the empty string, which the next check turns into the
        // default order.
        ORDER = settings.getString(Utils.ORDER_CATTURE, "");


        if (ORDER.equals("")) {
            ORDER = "recenti";
        }


        queue = Volley.newRequestQueue(getApplicationContext());
        // Clears Volley's cache so the first list is read from the server rather than from a
        // stored answer.
        queue.getCache().clear();

        imgload = new ImageLoader(this);

        // First page request; the adapter is built only when this answers, so the list stays
        // without an adapter until then.
        getAllByUser("1");


        lista_fish.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position,long id) {

                // The position and id are copied before the dialog opens, because the dialog's
                // listener runs later and needs final or field values.
                final int pos = position;
                Cattura c = data_list.get(position);
                _id = c.getId_catture();

                final CharSequence[] items = {"Modifica","Elimina"};

                AlertDialog.Builder builder = new AlertDialog.Builder(CattureFragment.this);
                builder.setTitle(getResources().getString(R.string.azioni));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Choices are matched by their label text, so renaming a label in items
                        // also needs the matching string here.
                        if (items[item].equals("Elimina")) {
                            deleteCattura(_id,pos);

                        } else if (items[item].equals("Modifica")) {

                            startEdit(pos);
                        }else if (items[item].equals("Condividi")) {
                            Toast.makeText(getApplicationContext(),"DA IMPLEMENTARE",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });

        lista_fish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                startView(position);
            }

        });

        lista_fish.setOnScrollListener(this);


        // The empty view is inserted into the list's parent and placed below the error bar, and
        // setEmptyView makes the ListView show it only while the adapter has no rows.
        View empty = getLayoutInflater().inflate(R.layout.fisherman_empty_list, null, false);

        Button tv = (Button) empty.findViewById(R.id.addnew);
        TextView tva = (TextView) empty.findViewById(R.id.nocontent);

        tv.setText(getResources().getString(R.string.nocontent_add_giornata));
        tv.setContentDescription("giornate");
        tva.setText(getResources().getString(R.string.nessuna_cattura));

        ((ViewGroup) lista_fish.getParent()).addView(empty);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.BELOW, R.id.fisherman_api_list_error);
        empty.setLayoutParams(p);
        lista_fish.setEmptyView(empty);


        getSupportActionBar().setTitle(R.string.fragment_catture);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingButtonManager fl = new FloatingButtonManager(this,getApplicationContext(),"Aggiungi cattura");


        // Counter of how many times this screen has been opened, starting from 1 when unset; an
        // interstitial is loaded only when the counter is a multiple of
        // Utils.INTERVALLO_ADMOB_FISHERMANS, so with an interval of 3 it happens on opens 3, 6, 9
        // and so on.
        int MOSTRA_INTERSTITIAL_cat = settings.getInt(Utils.PREF_ADMOB_INT_NORMAL,1);

        if (MOSTRA_INTERSTITIAL_cat % Utils.INTERVALLO_ADMOB_FISHERMANS == 0) {

            interstitial = new InterstitialAd(CattureFragment.this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_video));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            // The ad is shown 4000 ms later, and only if it has finished loading by then;
            // otherwise it is not shown on this visit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

            }, 4000);
        }


        // The counter is increased on every open, whether or not an ad was requested.
        editor.putInt(Utils.PREF_ADMOB_INT_NORMAL, MOSTRA_INTERSTITIAL_cat + 1);
        editor.commit();


        Tracker t2 = new Tracker(CattureFragment.this, "CattureActivity");



    }

    /**
     * The form is started without a result; the change made there is picked up instead by
     * onResume, through the saved position.
     */
    public void startEdit(int position){

        Cattura g = data_list.get(position);

        Intent i = new Intent(getApplicationContext(),CattureFormActivity.class);
        // The id goes into the extra as a String, by concatenation with an empty string.
        i.putExtra("id_cattura",""+g.getId_catture());
        editor.putInt(TAG_EDIT_POS,position);
        editor.commit();
        startActivity(i);

    }

    /**
     * Saves the position as well, so a change made from the show screen is also reloaded on
     * return.
     */
    public void startView(int position){

        Cattura c = data_list.get(position);

        Intent i = new Intent(getApplicationContext(),CattureShowActivity.class);
        i.putExtra("id_cattura",""+c.getId_catture());
        editor.putInt(TAG_EDIT_POS,position);
        editor.commit();
        startActivity(i);

    }



    @Override
    public void onResume() {
        super.onResume();
        // The key is removed after use, so each saved position triggers at most one refresh.
        int edited_position = settings.getInt(TAG_EDIT_POS, -1);

        if (edited_position > -1) {
            refreshItemAtPosition(edited_position);
            editor.remove(TAG_EDIT_POS);
            editor.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    public void refreshItemAtPosition(int position) {

        // Skips the refresh while no rows are loaded, for example on the first resume before page
        // 1 has answered.
        if (data_list.size() > 0) {

            Cattura g = data_list.get(position);

            getSingle(g.getId_catture(),position);
        }
    }

    /**
     * Fetches one catch by id and replaces the row at position with it; when offline nothing is
     * sent and the row keeps its old data.
     */
    public void getSingle(int id_cattura,int position) {

        final int pos = position;


        if (Utils.isOnline(getApplicationContext())) {

            String url = ApiLinkManager.getInstance(getApplicationContext())
                    .generateBaseUrl("catture_get_single", "0");

            // The base URL is built with page "0", and the catch id is passed as id_c.
            url += "&id_c=" + id_cattura;

            getsingleRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        int stato = JsonUtil.parseJson(response).getInt("error");

                        if (stato == 0) {

                            JSONObject cattura_json = JsonUtil.parseJson(response).getJSONObject("item");
                            Cattura cattura_obj = new Cattura(cattura_json);

                            // Replaces the row in place, so the list keeps its length and scroll
                            // position.
                            data_list.set(pos,cattura_obj);
                            mAdapter.notifyDataSetChanged();

                        }

                    } catch (JSONException e) {
                        Utils.Logv("ERROR", "ERRORE JSON " + getClass().getSimpleName());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.Logi("MYTAG", "Non ha funzionato");
                }
            });

            // Tagged so that onStop and reloadWithOrder cancel it along with the list requests.
            getsingleRequest.setTag(TAG);
            getsingleRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getsingleRequest);
            queue.add(getsingleRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        // Each sort item restarts paging with its order key; the chosen key is also saved for the
        // next visit.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.catture_menu_recenti:
                reloadWithOrder("recenti");
                return true;

            case R.id.catture_menu_peso_asc:
                reloadWithOrder("peso_asc");
                return true;

            case R.id.catture_menu_peso_desc:
                reloadWithOrder("peso_desc");
                return true;

            case R.id.catture_menu_specie_asc:
                reloadWithOrder("specie_asc");
                return true;


            case R.id.catture_menu_specie_desc:
                reloadWithOrder("specie_desc");
                return true;


            case R.id.action_add_cattura:

                // Shows the full-page loader while the form is opening.
                load_page.setVisibility(View.VISIBLE);

                Intent catture = new Intent(this, CattureFormActivity.class);
                startActivityForResult(catture, 1);
                return true;

            case R.id.menu_cancella_tutti:

                AlertDialog.Builder builder = new AlertDialog.Builder(CattureFragment.this);
                builder.setTitle(getResources().getString(R.string.azioni));
                builder.setMessage("Vuoi cancellare tutte le tue montature?");
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        load_page.setVisibility(View.VISIBLE);
                        // The single delete for every catch in the list, then a reload from the server.
                        ArrayList<String> urls = new ArrayList<String>();
                        for (Cattura cattura : data_list) {
                            urls.add(ApiLinkManager.getInstance(getApplicationContext())
                                    .generateBaseUrl("catture_delete_mine", "0") + "&id_c=" + cattura.getId_catture());
                        }
                        // The Runnable passed to sendAll reloads page 1 in the current order, so
                        // the list is rebuilt from the server instead of by removing rows locally.
                        RequestManager.getInstance(getApplicationContext()).sendAll(queue, urls, new Runnable() {
                            public void run() {
                                reloadWithOrder(ORDER);
                            }
                        });

                    }
                });
                builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

                return true;



            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Resets paging state and re-requests page 1 with the new order. The order is saved to prefs
     * so initViews restores it next time. Requests still in flight are cancelled, so no answer in
     * the old order is taken for page 1 and none changes a row of the old list. data_list gets a
     * new list, and the response replaces it anyway because mAdapter is null; the list view drops
     * the old adapter, which would now count no rows without a notice.
     */
    public void reloadWithOrder(String p_order) {

        load_page.setVisibility(View.VISIBLE);
        // Must happen before the state reset below, otherwise an old answer could still land on
        // the new, empty list.
        queue.cancelAll(TAG);

        ORDER = p_order;
        editor.putString(Utils.ORDER_CATTURE, ORDER);
        editor.commit();

        current_page = 1;
        mAdapter = null;
        lista_fish.setAdapter(null);


        data_list = new ArrayList<Cattura>();

        isLoadingMore = false;
        hasNext = true;

        getAllByUser("1");

    }

    /**
     * page is the page number as a string; the request runs only when online and when the two
     * flags allow it, and the answer either builds the adapter (first page) or appends to
     * data_list (later pages).
     */
    public void getAllByUser(String page) {

        if (Utils.isOnline(getApplicationContext())) {


            // count_total is 0 only before any first page has answered, so the full-page loader
            // covers just the first load and later pages rely on the footer spinner.
            if(count_total == 0){
                load_page.setVisibility(View.VISIBLE);
            }

            // Stops a second page request while one is in flight, and any request after the last
            // page. Both flags are reset by reloadWithOrder, isLoadingMore also by onStop.
            if (!isLoadingMore && hasNext) {

                isLoadingMore = true;

                String url = ApiLinkManager.getInstance(getApplicationContext())
                        .generateBaseUrl("catture_get_mine", page);

                // The hash is computed over the base URL before the order parameter is added, and
                // is then sent as scrt.
                String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

                url += "&order="+ORDER;
                url += "&scrt=" + hash;
                Utils.Logv(TAG, url);

                // Cleared before every page request so that each page is read from the server and
                // not from Volley's cache.
                queue.getCache().clear();

                getallRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            int stato = JsonUtil.parseJson(response).getInt("error");

                            if (stato == 0) {

                                // A null adapter means this is page 1 of a fresh load, either
                                // after start or after reloadWithOrder, so the parsed list
                                // replaces data_list instead of being appended to it.
                                if (mAdapter == null) {

                                    data_list = CattureController.pharseJSON(response);
                                    // The total is taken here only, from the first page; later
                                    // pages update count alone.
                                    count_total = LuoghiController.getTotalCountFromJson(response);
                                    count = LuoghiController.getCountFromJson(response);


                                    // a page with fewer than 10 items is the last one
                                    if(count < 10){
                                        hasNext = false;
                                    }

                                    mAdapter = new GridAdapter();
                                    lista_fish.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();

                                } else {

                                    data_list2 = CattureController.pharseJSON(response);
                                    count = LuoghiController.getCountFromJson(response);

                                    if(count < 10){
                                        hasNext = false;
                                    }

                                    data_list.addAll(data_list2);
                                    mAdapter.notifyDataSetChanged();
                                }

                                // Advanced only on error 0, so a page that answered with an error
                                // is asked for again on the next scroll.
                                current_page++;


                            } else {
                                Utils.Logv("ERROR", "ERRORE JSON " + getClass().getSimpleName());
                            }

                            // Reached for any parsed answer, including a non-zero error, so the
                            // loader is hidden and the next scroll may retry.
                            load_page.setVisibility(View.GONE);
                            isLoadingMore = false;

                        } catch (JSONException e) {

                            // An answer that is not valid JSON shows the error bar, whose button
                            // asks for current_page again, the page that just failed.
                            showApiError();
                            isLoadingMore = false;

                            error_btn_redo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getAllByUser(""+current_page);
                                    removeApiError();
                                }
                            });

                            load_page.setVisibility(View.GONE);

                        }

                        // The footer spinner is hidden after both good and bad answers.
                        load_more_content.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.Logi("MYTAG", "Non ha funzionato");
                        isLoadingMore = false;

                        // A network or timeout failure shows the error bar too; its retry shows
                        // the footer spinner and asks for the same page.
                        showApiError();
                        isLoadingMore = false;

                        error_btn_redo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                load_more_content.setVisibility(View.VISIBLE);
                                getAllByUser(""+current_page);
                                removeApiError();
                            }
                        });

                        load_page.setVisibility(View.GONE);

                        load_more_content.setVisibility(View.GONE);

                    }
                });


                // Tagged so that onStop and reloadWithOrder can cancel it; the listeners of a
                // cancelled request do not run.
                getallRequest.setTag(TAG);
                getallRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getallRequest);
                queue.add(getallRequest);

            }
        }else{
            // Offline: the loaders are hidden and the flags are left as they were, so the next
            // scroll tries again.
            load_page.setVisibility(View.GONE);
            load_more_content.setVisibility(View.GONE);
            Utils.showConnectionError(getApplicationContext());
        }

    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        switch (view.getId()) {
            case R.id.lista_fish:
                // load the next page once the last item becomes visible
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {

                    // With a total of 9 or fewer, everything fits on page 1, so no further page is
                    // asked for.
                    if (!isLoadingMore && hasNext && count_total > 9) {
                        load_more_content.setVisibility(View.VISIBLE);
                        getAllByUser("" + current_page);
                    }
                }
                break;

            default:
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles request code 1 by prepending the returned item; before a first good page there is
        // no adapter, and page 1, which holds the item, is requested instead. A JSON failure is
        // ignored and the list stays unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                String st = (String) data.getExtras().get("result");

                JSONObject cattura_json = JsonUtil.parseJson(st).getJSONObject("item");
                Cattura l = new Cattura(cattura_json);
                data_list.add(0, l);

                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                else getAllByUser("1");
            } catch (JSONException e) {
            }
        }

    }


    /**
     * Every request is tagged with TAG, so this cancels all pending list, single and delete
     * requests once the activity is no longer visible. Their listeners then never run, so the flag
     * and the loaders are reset here, and paging works again on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (queue != null) {
            queue.cancelAll(TAG);
            isLoadingMore = false;
            load_page.setVisibility(View.GONE);
            load_more_content.setVisibility(View.GONE);
        }
    }

    /**
     * id_cattura_final and position are captured so the retry button can repeat the same delete. The
     * row is removed locally only after the server answers with error == 0.
     */
    public void deleteCattura(final int id_cattura_final,final int position) {

        // The loader is shown before the online check; the offline branch hides it again.
        load_page.setVisibility(View.VISIBLE);

        final int p = position;

        if (Utils.isOnline(getApplicationContext())) {


            String url = ApiLinkManager.getInstance(getApplicationContext())
                    .generateBaseUrl("catture_delete_mine", "0");

            url += "&id_c=" + id_cattura_final;


            // Sent as a GET with the id in the query, like the other calls here.
            deleteRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        int stato = JsonUtil.parseJson(response).getInt("error");

                        // A non-zero "error" leaves the list as it is.
                        if (stato == 0) {

                            // Removes by the position captured at long-press time, which is why a
                            // retry passes the same p.
                            data_list.remove(p);
                            mAdapter.notifyDataSetChanged();

                        }
                        load_page.setVisibility(View.GONE);

                    } catch (JSONException e) {

                        load_page.setVisibility(View.GONE);
                        Utils.Logi("MYTAG", "Non ha funzionato");

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    load_page.setVisibility(View.GONE);

                    showApiError();

                    // The retry button repeats the same delete with the same id and position.
                    error_btn_redo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCattura(id_cattura_final,p);
                            removeApiError();
                        }
                    });

                    Utils.Logi("MYTAG", "Non ha funzionato");
                }
            });

            deleteRequest.setTag(TAG);
            deleteRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(deleteRequest);
            queue.add(deleteRequest);

        }else{
            // Offline: only a connection message is shown, and no retry is set up on the error
            // bar.
            load_page.setVisibility(View.GONE);
            Utils.showConnectionError(getApplicationContext());
        }
    }


    /**
     * Reads the data_list field on every call, so it shows whichever list the field currently
     * points to; when a reload replaces that list, a new adapter is made and attached.
     */
    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data_list.size();
        }

        @Override
        public Object getItem(int position) {
            return data_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so the ids do not stay with a catch once rows are
            // inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled row when there is one; every field below is set on each call, so
            // no value is left over from an earlier row.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.profilo_catture_single_lista, parent, false);
            }

            TextView specie = (TextView) view.findViewById(R.id.specie);
            TextView circonferenza = (TextView) view.findViewById(R.id.circonferenza);
            TextView lunghezza = (TextView) view.findViewById(R.id.lunghezza);
            TextView peso = (TextView) view.findViewById(R.id.peso);
            TextView nome_luogo = (TextView) view.findViewById(R.id.nome_luogo);
            ImageView immagine = (ImageView) view.findViewById(R.id.foto_stub);

            specie.setText(""+data_list.get(position).getNome_specie());
            circonferenza.setText(""+data_list.get(position).getCirconferenza());
            lunghezza.setText(""+data_list.get(position).getLunghezza());
            peso.setText(""+data_list.get(position).getPeso());

            // The place name is hidden when it is empty or is the literal text "null", which is
            // how a missing value arrives here.
            if(!data_list.get(position).getNome_luogo().equals("") && !data_list.get(position).getNome_luogo().equals("null")){
                nome_luogo.setText(data_list.get(position).getNome_luogo());
                nome_luogo.setVisibility(View.VISIBLE);
            }else{
                nome_luogo.setVisibility(View.GONE);
            }


            // A relative photo path is added to ApiConfigs.IMAGE_BASE_PATH and loaded by Picasso.
            if (!data_list.get(position).getFoto().equals("")) {

                Picasso.with(immagine.getContext())
                        .load(ApiConfigs.IMAGE_BASE_PATH + data_list.get(position).getFoto())
                        .into(immagine);

            } else {
                // The placeholder is set explicitly so that a recycled row does not keep the
                // previous row's photo.
                immagine.setImageResource(R.drawable.slug_photo);
            }

            return view;
        }
    }

    /**
     * Shows the error bar, whose retry button each failing request sets up with its own action.
     */
    public void showApiError(){
        api_list_error.setVisibility(View.VISIBLE);
    }

    public void removeApiError(){
        api_list_error.setVisibility(View.GONE);
    }
}
