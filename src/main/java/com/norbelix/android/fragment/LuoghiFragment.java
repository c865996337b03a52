/*
 * Shows the signed-in user's places as a paged list fetched with Volley, and lets the user open,
 * edit or delete each one. initViews builds the views and a request queue and asks for page 1, and
 * onScroll asks for later pages when the last row comes into view. Each page response fills or
 * extends data_list, which GridAdapter reads directly. isLoadingMore, hasNext, current_page and
 * count_total decide whether another page may be requested. A row's position is saved in shared
 * preferences before the detail or form screen opens, and onResume reloads that one row from the
 * server.
 */
package com.norbelix.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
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
import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.classes.FloatingButtonManager;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.customtypes.ComfortaaTextView;
import com.norbelix.android.fishermanlog.LuoghiFormActivity;
import com.norbelix.android.fishermanlog.LuoghiShowActivity;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.fishermanlog.api.controller.LuoghiController;
import com.norbelix.android.materialnews.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is the screen itself. It also serves as the list's scroll listener, so onScroll drives
 * the loading of later pages.
 */
public class LuoghiFragment extends BaseActivity implements AbsListView.OnScrollListener{

    public Button error_btn_redo;
    public RelativeLayout load_page;
    public SharedPreferences.Editor editor;
    public View empty;
    public ListView lista_fish;
    public SharedPreferences settings;
    /**
     * Each field holds the last request of its kind that was built. The queue keeps its own
     * reference, and these fields are only reassigned with the timeout-wrapped request.
     */
    public StringRequest getallRequest,getsingleRequest,deleteRequest;
    public RequestQueue queue;
    public ProgressBar load_more_content;
    /**
     * Shared list behind the adapter. The first page replaces it, later pages are appended, a
     * deletion removes a row and a form result is inserted at index 0.
     */
    public ArrayList<Luogo> data_list = new ArrayList<Luogo>();
    /**
     * Holds only the most recent page parsed after the first, before it is appended to data_list.
     */
    public ArrayList<Luogo> data_list2 = new ArrayList<Luogo>();
    /**
     * current_page is the next page to ask for: it starts at 1 and rises only on a response whose
     * error field is 0. count is the size of the latest page, and count_total comes from the first
     * page's response.
     */
    public int current_page = 1, count = 0,count_total;
    /**
     * isLoadingMore stops overlapping page requests. hasNext turns false once a later page brings
     * fewer than 10 items.
     */
    public boolean isLoadingMore = false,hasNext=true;
    public RelativeLayout api_list_error;
    private GridAdapter mAdapter;
    /**
     * Holds the id of the row last long-pressed, and is read when a dialog entry is chosen.
     */
    private int _id;
    private static final String TAG = "LuoghiFragment";
    /**
     * Preference key holding the position of the row opened for viewing or editing; -1 in onResume
     * means there is nothing to refresh.
     */
    private static final String TAG_EDIT_POS = "EDITED_POSITION_LUOGO";

    private InterstitialAd interstitial;


    @Override
    protected int getLayoutId() {
        return R.layout.listview;
    }

    public void initViews() {
        lista_fish = (ListView) findViewById(R.id.lista_fish);
        load_more_content = (ProgressBar) findViewById(R.id.load_more_content);
        load_page = (RelativeLayout)findViewById(R.id.loader_page);
        api_list_error = (RelativeLayout)findViewById(R.id.fisherman_api_list_error);
        error_btn_redo = (Button)findViewById(R.id.error_btn_redo);




        // The same preferences hold the ad counter and the edited position, and editor writes
        // both.
        settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        editor = settings.edit();

        // A fresh queue is created each time the screen opens and is stopped in onDestroy.
        // Clearing its cache keeps earlier cached responses from being served.
        queue = Volley.newRequestQueue(getApplicationContext());
        queue.getCache().clear();

        // The first page is always requested as "1". Its success moves current_page to 2, so
        // scrolling then asks for "2".
        getAllByUser("1");


        lista_fish.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position and id are captured now, so the choice made later in the dialog acts on
                // the row that was long-pressed.
                final int pos = position;

                final Luogo c = data_list.get(position);
                _id = c.getId_luoghi();

                final CharSequence[] items = {"Modifica", "Elimina"};

                AlertDialog.Builder builder = new AlertDialog.Builder(LuoghiFragment.this);
                builder.setTitle(getResources().getString(R.string.azioni));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The action is chosen by comparing the entry's label text, so the strings
                        // here must match the items array.
                        if (items[item].equals("Elimina")) {
                            deleteLuogo(_id,pos);
                        } else if (items[item].equals("Modifica")) {
                            startEdit(pos);
                        } else if (items[item].equals("Condividi")) {
                            Toast.makeText(getApplicationContext(), "DA IMPLEMENTARE", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                AlertDialog alert = builder.create();

                alert.show();
                return true;
            }
        });


        lista_fish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startView(position);
            }
        });


        lista_fish.setOnScrollListener(this);

        // The empty view is inflated without a parent, added next to the list, and set as the
        // list's empty view. The ListView shows it whenever it has no adapter or an empty one, so
        // it also appears before the first page arrives.
        empty = getLayoutInflater().inflate(R.layout.fisherman_empty_list, null, false);
        Button tv = (Button)empty.findViewById(R.id.addnew);
        TextView tva = (TextView)empty.findViewById(R.id.nocontent);
        tv.setText(getResources().getString(R.string.nocontent_add_luogo));
        tv.setContentDescription("luoghi");
        tva.setText(getResources().getString(R.string.nessun_luogo));

        ((ViewGroup)lista_fish.getParent()).addView(empty);
        // These layout params assume the list's parent is a RelativeLayout. They place the empty
        // view below the API error panel so that both can be visible at once.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.BELOW, R.id.fisherman_api_list_error);
        empty.setLayoutParams(p);
        lista_fish.setEmptyView(empty);



        /*
        *  ADMOB
        * */
        int interstitialCount = settings.getInt(Utils.PREF_ADMOB_INT_NORMAL, 1);
        // The counter defaults to 1 and rises by one on every opening. An interstitial is loaded
        // only on openings whose counter is a multiple of INTERVALLO_ADMOB_FISHERMANS.
        if (interstitialCount % Utils.INTERVALLO_ADMOB_FISHERMANS == 0) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_video));


            AdRequest adRequest2 = new AdRequest.Builder()
                    .build();
            interstitial.loadAd(adRequest2);

            // The ad is shown 4000 ms later, and only if it finished loading by then; otherwise it
            // is skipped for this opening.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run(){
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }, 4000);
        }
        // The counter is incremented after the check, so the value tested on the next opening is
        // one higher. For example, the first opening tests 1 and stores 2.
        editor.putInt(Utils.PREF_ADMOB_INT_NORMAL, ++interstitialCount);
        editor.commit();

        /*
        *   NUOVA TOOLBAR
        * */
        getSupportActionBar().setTitle(R.string.fragment_luoghi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new FloatingButtonManager(this, getApplicationContext(), "Aggiungi luogo");

        new Tracker(this, "LuoghiActivity");

    }



    /**
     * The place id is passed as a string extra. The position is saved first and committed
     * synchronously, so onResume finds it on return and reloads that row.
     */
    public void startEdit(int position){
        Luogo c = data_list.get(position);
        Intent i = new Intent(getApplicationContext(),LuoghiFormActivity.class);
        i.putExtra("id_luogo", ""+c.getId_luoghi());
        editor.putInt(TAG_EDIT_POS,position);
        editor.commit();
        startActivity(i);
    }



    /**
     * Works the same way as startEdit, but opens the read-only screen. Returning from it also
     * triggers a reload of the row.
     */
    public void startView(int position){
        Luogo c = data_list.get(position);
        Intent i = new Intent(getApplicationContext(),LuoghiShowActivity.class);
        i.putExtra("id_luogo", "" + c.getId_luoghi());
        editor.putInt(TAG_EDIT_POS, position);
        editor.commit();
        startActivity(i);
    }


    /**
     * Only handles request code 1 with RESULT_OK. The "result" extra must be a JSON string with an
     * "item" object, and a JSON error only prints a stack trace.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                try {
                    String st = (String) data.getExtras().get("result");
                    JSONObject luogo_json = JsonUtil.parseJson(st).getJSONObject("item");
                    Luogo l = new Luogo(luogo_json);
                    // Before the first page there is no adapter: that page brings the new item.
                    if(mAdapter != null){
                        data_list.add(0,l);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is not used, and the form
     * opens with no id.
     */
    public void startNewInsert(View v){
        Intent luogo = new Intent(this, LuoghiFormActivity.class);
        startActivity(luogo);
    }

    public void onResume(){
        super.onResume();

        // A value of -1 means no row was opened from this list since the last refresh.
        int edited_position = settings.getInt(TAG_EDIT_POS, -1);
        if(edited_position > -1){
            refreshItemAtPosition(edited_position);
            // The key is removed after use, so later resumes do not reload the same row again.
            editor.remove(TAG_EDIT_POS);
            editor.commit();
        }


    }


    /**
     * Skips the refresh when the list is still empty. Otherwise the saved position must still be a
     * valid index into data_list.
     */
    public void refreshItemAtPosition(int position){
        if(data_list.size() > 0){
            Luogo g = data_list.get(position);
            getSingle(g.getId_luoghi(),position);
        }
    }


    /**
     * Fetches one place by id and replaces the row at the given position. It does nothing when
     * offline, and a non-zero error or a JSON error leaves the row unchanged.
     */
    public void getSingle(int id_luogo,final int position){
        if(Utils.isOnline(getApplicationContext())){
            final int pos = position;
            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("luoghi_get_single","0");
            // Page "0" is passed for this single-item call, and the place id is appended as id_l.
            url += "&id_l="+id_luogo;

            getsingleRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        int stato = JsonUtil.parseJson(response).getInt("error");
                        if (stato == 0) {
                            JSONObject luogo_json = JsonUtil.parseJson(response).getJSONObject("item");
                            Luogo luogo_obj = new Luogo(luogo_json);
                            // Replaces the row in place, so its position in the list does not
                            // change.
                            data_list.set(pos,luogo_obj);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.Logi("MYTAG", "Non ha funzionato");
                }
            });
            // The tag is set before the timeout wrapper, so onStop's cancelAll(TAG) also cancels
            // this request.
            getsingleRequest.setTag(TAG);
            getsingleRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getsingleRequest);
            queue.add(getsingleRequest);
        }
    }


    /*
    *
    * MENU PULSANTE LASTRA
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled items; any other item's result comes from the
        // superclass.
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_add_luogo:
                Intent luogo = new Intent(this, LuoghiFormActivity.class);
                startActivity(luogo);
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }




    /**
     * Requests one page of the user's places as a string page number. When offline it only shows
     * the connection error; when a page is already loading or none is left, it does nothing.
     */
    public void getAllByUser(String page){

        if(Utils.isOnline(getApplicationContext())){
            // The full-screen loader is shown only while count_total is still 0, that is before a
            // first page that reported a total.
            if(count_total == 0)load_page.setVisibility(View.VISIBLE);

            // The flag is set here and cleared in every callback path and in onStop. Without that,
            // no further page could ever be requested.
            if (!isLoadingMore && hasNext){
                isLoadingMore = true;

                String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("luoghi_get_mine", page);

    //CREAZIONE HASHCODE
                String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
                // The hash is computed over the URL without this parameter and then appended to it
                // as scrt.
                url += "&scrt="+hash;
    //FINE CREAZIONE HASHCODE


                queue.getCache().clear();
                // The cache is cleared again just before each page request, as in initViews.
                getallRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            int stato = JsonUtil.parseJson(response).getInt("error");
                            if (stato == 0) {
                                // A missing adapter marks the first page. It sets data_list and
                                // count_total and creates the adapter, but leaves hasNext
                                // unchanged.
                                if (mAdapter == null) {
                                    data_list = LuoghiController.pharseJSON(response);
                                    count_total = LuoghiController.getTotalCountFromJson(response);
                                    count = LuoghiController.getCountFromJson(response);
                                    // The constructor argument is not stored: the adapter always
                                    // reads the data_list field.
                                    mAdapter = new GridAdapter(data_list);
                                    lista_fish.setAdapter(mAdapter);
                                } else {

                                    data_list2 = LuoghiController.pharseJSON(response);
                                    count = LuoghiController.getCountFromJson(response);
                                    // A later page with fewer than 10 items is treated as the
                                    // last. For example, a page with count 4 sets hasNext to false
                                    // and stops further requests.
                                    if(count < 10)hasNext = false;
                                    data_list.addAll(data_list2);
                                    mAdapter.notifyDataSetChanged();
                                }

                                // The page number advances only on responses with error 0, so a
                                // retry asks for the same page again.
                                current_page++;
                            } else {
                                // A non-zero error adds no rows and resets the empty view on the
                                // list.
                                lista_fish.setEmptyView(empty);

                            }

                            load_page.setVisibility(View.GONE);
                            isLoadingMore = false;
                        } catch (JSONException e) {
                            // A response that cannot be parsed shows the error panel. The retry
                            // button then asks for the current page and hides the panel.
                            showApiError();
                            isLoadingMore = false;
                            error_btn_redo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getAllByUser("" + current_page);
                                    removeApiError();
                                }
                            });

                        }
                        load_more_content.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server failure the loaders are hidden and the flag is
                        // cleared, so the retry button, or scrolling, can ask for the same page
                        // again.
                        showApiError();
                        isLoadingMore = false;
                        load_page.setVisibility(View.GONE);
                        error_btn_redo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                load_more_content.setVisibility(View.VISIBLE);
                                getAllByUser("" + current_page);
                                removeApiError();
                                load_page.setVisibility(View.GONE);
                            }
                        });
                        load_more_content.setVisibility(View.GONE);

                        Utils.Logi("MYTAG", "Non ha funzionato");
                    }
                });
                getallRequest.setTag(TAG);
                // The timeout wrapper returns the request that is queued; it is stored back into
                // getallRequest.
                getallRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getallRequest);
                queue.add(getallRequest);
            }
        }else{
            Utils.showConnectionError(getApplicationContext());
        }
    }


    @Override
    protected void onStop(){
        super.onStop();

        if(queue != null){
            // All requests tagged with TAG are cancelled when the screen stops, so their callbacks
            // do not touch views after that. A cancelled page calls back no listener, so the flag
            // and the loader are reset here and scrolling asks for that page again on return.
            queue.cancelAll(TAG);
        }
        isLoadingMore = false;
        load_more_content.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Each opening has its own queue (initViews): its dispatcher threads end with the screen.
        queue.stop();
    }







    /**
     * Deletes a place on the server by id. Only after a response with error 0 is the row at the
     * given position removed locally.
     */
    public void deleteLuogo(int idLuogo, final int position){
        // A final copy of the id, so the retry handlers can call deleteLuogo again with the same
        // arguments.
        final int id_luogo = idLuogo;

        if(Utils.isOnline(getApplicationContext())){

            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("luoghi_delete_mine", "0");
            url += "&id_l="+id_luogo;

            deleteRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        int stato = JsonUtil.parseJson(response).getInt("error");
                        if (stato == 0) {
                            // The removal uses the position captured when the dialog opened, not a
                            // lookup by id.
                            data_list.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        showApiError();
                        // The retry button is rebound on each failure, so a single click repeats
                        // only the last failed action.
                        error_btn_redo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteLuogo(id_luogo,position);
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showApiError();
                    error_btn_redo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteLuogo(id_luogo,position);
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
            Utils.showConnectionError(getApplicationContext());
        }
    }







    /**
     * Required by OnScrollListener; scroll state changes are not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only scroll events from lista_fish can trigger a page load.
        switch(view.getId()){
            case R.id.lista_fish:
                // The last row counts as visible when first visible + visible count equals the
                // total. For example, 5 + 5 == 10 means row 9 of 10 is on screen.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (!isLoadingMore) {
                        // count_total > 9 requires a reported total of at least 10 before a second
                        // page is asked for. With an empty list, 0 + 0 == 0 matches, but
                        // count_total of 0 blocks the request.
                        if(hasNext && count_total > 9){
                            load_more_content.setVisibility(View.VISIBLE);
                            getAllByUser("" + current_page);
                        }
                    }
                }
                break;
        }
    }




    public void showApiError(){
        api_list_error.setVisibility(View.VISIBLE);
    }

    public void removeApiError(){
        api_list_error.setVisibility(View.GONE);
    }



    /**
     * Adapter that reads rows straight from the activity's data_list. Any change to that list
     * shows only after notifyDataSetChanged.
     */
    private class GridAdapter extends BaseAdapter {


        /**
         * The list passed in is ignored; rows always come from the data_list field.
         */
        private GridAdapter(ArrayList<Luogo> items) {

        }

        @Override
        public int getCount() {
            // Reading the field's current size keeps the adapter correct after the first page
            // replaces data_list.
            return data_list.size();
        }

        @Override
        public Object getItem(int position) {
            return data_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so it changes when earlier rows are inserted or
            // removed.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and every field is rewritten below, so no text or
            // icon from another row remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.profilo_luogo_single_lista, parent, false);
            }

            final ComfortaaTextView nome_luogo = (ComfortaaTextView) convertView.findViewById(R.id.nome_luogo);
            final ComfortaaTextView indirizzo = (ComfortaaTextView) convertView.findViewById(R.id.indirizzo);
            final ComfortaaTextView provincia = (ComfortaaTextView) convertView.findViewById(R.id.provincia);
            final ImageView foto_stub = (ImageView)convertView.findViewById(R.id.foto_stub);

            nome_luogo.setText(data_list.get(position).getNome());
            indirizzo.setText(data_list.get(position).getIndirizzo());
            provincia.setText(data_list.get(position).getProvincia());

            // The place's type id is used directly as an index into ContentArrays.icone_luoghi, so
            // it must be within that array. For example, a type id of 2 picks icone_luoghi[2].
            foto_stub.setImageDrawable(getResources().getDrawable(ContentArrays.icone_luoghi[data_list.get(position).getFk_id_tipologia()]));

            return convertView;

        }

    }


}
