/*
 * An activity that shows a list of "montature" records loaded page by page from a remote API
 * through Volley, and lets the user edit or delete them through dialogs. initViews sets up the
 * views and queue and requests page "1". The first good response fills data_list and creates
 * GridAdapter; later pages, requested by onScroll when the last row becomes visible, are appended
 * to the same list. Dialog callbacks from DialogDismiss change data_list in place, using
 * editing_position for edits or index 0 for inserts. All requests carry the TAG tag so onStop can
 * cancel them.
 */
package com.norbelix.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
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
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.customtypes.ComfortaaTextView;
import com.norbelix.android.dialogs.NewMontaturaDialog;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Montatura;
import com.norbelix.android.fishermanlog.api.controller.MontatureController;
import com.norbelix.android.fishermanlog.interfaces.DialogDismiss;
import com.norbelix.android.materialnews.BaseActivity;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class EntryListFragment extends BaseActivity implements DialogDismiss, AbsListView.OnScrollListener {

    /**
     * data_list is the only list GridAdapter reads; it is replaced by the first page and appended
     * to by every later page, edit, insert or delete.
     */
    public ListView lista_fish;
    public ArrayList<Montatura> data_list = new ArrayList<Montatura>();
    /**
     * Holds the latest non-first page just before it is merged into data_list.
     */
    public ArrayList<Montatura> data_list2 = new ArrayList<Montatura>();

    public RelativeLayout load_page, api_list_error;

    /**
     * Total read from the first page's response; 0 means nothing has loaded yet, which is when the
     * full-page loader is shown, and onScroll pages further only when it exceeds 9.
     */
    public int count_total = 0;
    /**
     * Item count of the latest non-first page; fewer than 10 clears hasNext.
     */
    public int count = 0;

    public StringRequest getallRequest;
    public StringRequest deleteRequest;

    public RequestQueue queue;

    /**
     * Index in data_list of the row open in the edit dialog, or -1 when none; set by
     * showEditDialog and reset by handleDialogCloseUpdate.
     */
    public int editing_position = -1;
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;

    /**
     * current_page is the next page to request: it starts at 1 and rises only after a response
     * with error 0. isLoadingMore stops overlapping fetches, and hasNext false stops paging for
     * good.
     */
    public int current_page=1;
    public boolean isLoadingMore=false;
    public boolean hasNext=true;
    public ProgressBar load_more_content;
    public Button error_btn_redo;

    private InterstitialAd interstitial;

    /**
     * Stays null until the first good page arrives; getAllByUser uses that null to choose between
     * replacing and appending.
     */
    private GridAdapter mAdapter;
    private static final String TAG="EntryListFragment";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    //UTILIZZA IL LAYOUT APPOSITO
    @Override
    protected int getLayoutId()
    {
        return R.layout.listview;
    }

    //INIZIALIZZA LA VIEW
    @Override
    public void initViews() {

        lista_fish=(ListView) findViewById(R.id.lista_fish);
        load_page = (RelativeLayout) findViewById(R.id.loader_page);
        api_list_error=(RelativeLayout)findViewById(R.id.fisherman_api_list_error);
        error_btn_redo=(Button)findViewById(R.id.error_btn_redo);
        load_more_content=(ProgressBar)findViewById(R.id.load_more_content);

        // A queue owned by this activity, with its cache cleared so the first list request is not
        // served stale; the first page is requested right after.
        queue = Volley.newRequestQueue(getApplicationContext());
        queue.getCache().clear();
        // SETUP THE ADAPTER AND CHECK IF THE DEVICE HAS INTERNET OR NOT
        getAllByUser("1");

        // A long press stores the row's id in the field _id and offers edit or delete; _id is read
        // when "Elimina" is chosen, while the dialog's own pos gives the row to remove.
        lista_fish.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int pos = position;

                Montatura c = data_list.get(position);
                _id = c.getId_montature();

                final CharSequence[] items = new CharSequence[]{"Modifica", "Elimina"};
                AlertDialog.Builder builder = new AlertDialog.Builder(EntryListFragment.this);
                builder.setTitle(getResources().getString(R.string.azioni));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Choices are matched by comparing against the labels in items, so
                        // renaming a label means changing these comparisons too.
                        if(items[item].equals("Elimina"))
                        {deleteMontatura(_id, pos);}
                        else if(items[item].equals("Modifica"))
                        {
                            Montatura c = data_list.get(pos);
                            showEditDialog(
                                    c.getNome(),
                                    c.getDescrizione(),
                                    c.getId_montature(),
                                    pos
                            );
                        }
                        else if(items[item].equals("Condividi")){
                            Toast.makeText(getApplicationContext(), "DA IMPLEMENTARE", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                AlertDialog alert = builder.create();

                alert.show();

                return true;
            }
        });

        // A tap opens the same edit dialog as the "Modifica" choice.
        lista_fish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Montatura c = data_list.get(position);
                showEditDialog(
                        c.getNome(),
                        c.getDescrizione(),
                        c.getId_montature(),
                        position
                );
            }
        });

        //SETUP DELLA LISTA
        View empty = getLayoutInflater().inflate(R.layout.fisherman_empty_list, null, false);
        // The empty-list panel is inflated, given custom texts, added to the list's parent and
        // placed below the error panel; as the ListView's empty view it is shown while the list
        // has no adapter or no rows.
        Button addnew=(Button)empty.findViewById(R.id.addnew);
        TextView tva=(TextView)empty.findViewById(R.id.nocontent);
        addnew.setText(getResources().getString(R.string.nocontent_add_montatura));
        addnew.setContentDescription("montature");
        tva.setText(getResources().getString(R.string.nessuna_montatura));
        ((ViewGroup)lista_fish.getParent()).addView(empty);

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.fisherman_api_list_error);

        empty.setLayoutParams(params);

        lista_fish.setEmptyView(empty);
        lista_fish.setOnScrollListener(this);
        getSupportActionBar().setTitle(R.string.fragment_montature);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingButtonManager fbm=new FloatingButtonManager(this,getApplicationContext(),"Aggiungi montatura");

        //PRATICA DI LETTURA PER INTERSTITIAL
        settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        editor = settings.edit();
        // The visit counter starts at 1 and an interstitial is built only when it divides evenly
        // by Utils.INTERVALLO_ADMOB_FISHERMANS; with an interval of 3 it would be built on counter
        // values 3, 6, 9 and so on.
        int MOSTRA_INTERSTITIAL_cat=settings.getInt(Utils.PREF_ADMOB_INT_NORMAL, 1);
        if((MOSTRA_INTERSTITIAL_cat%Utils.INTERVALLO_ADMOB_FISHERMANS)==0){

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_video));
            AdRequest adRequest2 = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest2);
            // The ad is shown 4 seconds later, and only if it has finished loading by then;
            // otherwise it is not shown on this visit.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }, 4000);
        }
        // The counter goes up on every visit, whether or not an ad was built.
        editor.putInt(Utils.PREF_ADMOB_INT_NORMAL,(MOSTRA_INTERSTITIAL_cat+1));
        editor.commit();

        Tracker t=new Tracker(this,"MontatureActivity");
    }

    /**
     * Records the row index first, so the update callback knows which element of data_list to
     * change; the dialog receives the record's current name, description and id.
     */
    public void showEditDialog(final String nome, final String descrizione, final int id_montature, final int position) {
        editing_position=position;
        NewMontaturaDialog dia=NewMontaturaDialog.newInstance(nome, descrizione, id_montature);
        dia.show(getFragmentManager(), "MONT");
    }

    // pulsante "addnew" della lista vuota (android:onClick nel layout fisherman_empty_list)
    public void startNewInsert(View v) {
        NewMontaturaDialog dia=new NewMontaturaDialog();
        dia.show(getFragmentManager(), "MONT");
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            // Opens the dialog without values; editing_position is not set here, and the insert
            // callback adds the result at the top.
            case R.id.action_add_montatura:
                NewMontaturaDialog dia=new NewMontaturaDialog();
                dia.show(getFragmentManager(), "MONT");
                return true;
            case R.id.menu_cancella_tutti:
                AlertDialog.Builder builder = new AlertDialog.Builder(EntryListFragment.this);
                builder.setTitle(getResources().getString(R.string.azioni));
                builder.setMessage("Vuoi cancellare tutte le tue montature?");
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        load_page.setVisibility(View.VISIBLE);
                        // The single delete for every rig in the list, then page 1 again from the server.
                        ArrayList<String> urls = new ArrayList<String>();
                        for (Montatura montatura : data_list) {
                            String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("mont_delete_mine", "0") + "&id_m=" + montatura.getId_montature();
                            urls.add(url + "&scrt=" + ApiLinkManager.getInstance(getApplicationContext()).generateHash(url));
                        }
                        RequestManager.getInstance(getApplicationContext()).sendAll(queue, urls, new Runnable() {
                            public void run() {
                                current_page = 1;
                                mAdapter = null;
                                isLoadingMore = false;
                                hasNext = true;
                                getAllByUser("1");
                            }
                        });
                    }
                });
                builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert=builder.create();
                alert.show();
                return true;
            // The action-bar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    //Modifica un oggetto montatura
    public void handleDialogCloseUpdate(String n_nome, String n_descrizione) {
        // Requires editing_position to be a valid index set by showEditDialog; the row is changed
        // in place and the index is reset to -1 afterwards.
        data_list.get(editing_position).setDescrizione(n_descrizione);
        data_list.get(editing_position).setNome(n_nome);
        mAdapter.notifyDataSetChanged();
        editing_position=-1;
    }

    //Inserisce un nuovo oggetto montatura
    @Override
    public void handleDialogCloseInsert(Montatura nuova){

        // Index 0 puts the new record at the top; before a first good page there is no adapter, and
        // page 1, which holds the new record, is requested instead.
        data_list.add(0, nuova);
        if (mAdapter != null) mAdapter.notifyDataSetChanged(); // update the list in the activity
        else getAllByUser("1");
    }


    //Cancella una montatura
    private int _id;

    /**
     * Sends a delete request with action "mont_delete_mine"; the id is appended before
     * generateHash so it is covered by the hash, and scrt comes last, outside the hashed text.
     * When offline, only a connection error is shown.
     */
    public void deleteMontatura(int id_montatura, final int position){
        final int pos=position;
        final int id_montatura_final=id_montatura;
        if (Utils.isOnline(getApplicationContext())) {
            load_page.setVisibility(View.VISIBLE);
            String url=ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("mont_delete_mine", "0");
            url+="&id_m="+id_montatura;

            Utils.Logi("TAG", url);
            String hash=ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

            url+="&scrt="+hash;
            deleteRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        int stato = JsonUtil.parseJson(response).getInt("error");
                        // The row at pos is removed only when the response's error field is 0; any
                        // other value just hides the loader and leaves the list unchanged.
                        if (stato == 0) {
                            data_list.remove(pos);
                            mAdapter.notifyDataSetChanged();
                        }
                        load_page.setVisibility(View.GONE);
                    } catch (JSONException exception) {
                        load_page.setVisibility(View.GONE);

                        Toast.makeText(EntryListFragment.this, "Errore durante la cancellazione. Ritentare", Toast.LENGTH_SHORT).show();

                    }

                }
            }, new Response.ErrorListener() {
                // On a network failure the error panel is shown, and its retry button repeats this
                // delete with the same id and position before hiding the panel.
                @Override
                public void onErrorResponse(VolleyError error) {
                    load_page.setVisibility(View.GONE);
                    showApiError();
                    error_btn_redo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMontatura(id_montatura_final,pos);
                            removeApiError();
                        }
                    });
                    Utils.Logi("MYTAG", "Non ha funzionato");
                }
            });

            // The tag lets onStop cancel this request; setTimeout returns the request that is then
            // queued.
            deleteRequest.setTag(TAG);
            deleteRequest= RequestManager.getInstance(getApplicationContext()).setTimeout(deleteRequest);
            queue.add(deleteRequest);
        } else {

            Utils.showConnectionError(getApplicationContext());

        }
    }


    /**
     * page is sent as text; callers pass "1" or the current value of current_page. When offline,
     * only a connection error is shown.
     */
    public void getAllByUser(String page) {
// check if the device is online or not
        if (Utils.isOnline(getApplicationContext())) {
            // The full-page loader is shown only before a first total is known; it is shown even
            // if the guard below then skips the request.
            if(count_total==0){
                load_page.setVisibility(View.VISIBLE);
            }
            // Only one page request runs at a time, and none after hasNext turns false;
            // isLoadingMore is set before sending and cleared on every response and error path.
            if(!isLoadingMore&&hasNext)
            {

                queue.getCache().clear();

                isLoadingMore=true;
                String url=ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("mont_get_mine", page);

                // The hash is computed over the URL without scrt, then appended as scrt.
                String hash=ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
                url+="&scrt="+hash;

                getallRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int stato = JsonUtil.parseJson(response).getInt("error");
                            if (stato == 0) {
                                // The first good page replaces data_list and records the total;
                                // later pages are appended. With a page of 7 items, count is 7 and
                                // hasNext becomes false, so no more fetches happen. The first page
                                // never clears hasNext; that case is covered by the count_total>9
                                // check in onScroll.
                                if(mAdapter==null)
                                {
                                    data_list = MontatureController.pharseJSON(response);
                                    count_total=MontatureController.getTotalCountFromJson(response);
                                    mAdapter = new GridAdapter(data_list);
                                    lista_fish.setAdapter(mAdapter);
                                }else{
                                    data_list2= MontatureController.pharseJSON(response);
                                    count=MontatureController.getCountFromJson(response);
                                    if(count<10) hasNext=false;
                                    data_list.addAll(data_list2);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // After the first page current_page is 2, so the next scroll
                                // requests "2".
                                current_page=current_page+1;
                            }
                            // A response with a non-zero error field shows no error panel and
                            // leaves current_page unchanged, so the same page is asked for again
                            // on the next scroll.
                            isLoadingMore=false;

                            load_page.setVisibility(View.GONE);
                        } catch (JSONException exception) {
                            showApiError();
                            isLoadingMore=false;
                            error_btn_redo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getAllByUser(""+current_page);
                                    removeApiError();
                                }
                            });

                            load_page.setVisibility(View.GONE);
                        }

                        // The footer spinner is hidden after every response, parsed or not.
                        load_more_content.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the retry button brings the footer spinner back and
                        // fetches current_page again; each error replaces any earlier retry
                        // listener on the same button.
                        showApiError();
                        isLoadingMore=false;
                        error_btn_redo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                load_more_content.setVisibility(View.VISIBLE);
                                getAllByUser(""+current_page);
                                removeApiError();
                            }
                        });
                        Utils.Logi("MYTAG", "Non ha funzionato");

                        load_page.setVisibility(View.GONE);
                        load_more_content.setVisibility(View.GONE);
                    }
                });

                getallRequest.setTag(TAG);
                getallRequest= RequestManager.getInstance(getApplicationContext()).setTimeout(getallRequest);

                queue.add(getallRequest);
            }
        } else {
            Utils.showConnectionError(getApplicationContext());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch(view.getId()) {
            case R.id.lista_fish:
                // The last row is visible when first plus visible equals total: for example 3 + 8
                // = 11 with 11 rows. An empty list also gives 0 + 0 = 0, but count_total>9 blocks
                // a fetch then.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if(!isLoadingMore&&hasNext&&count_total>9)
                    {
                        load_more_content.setVisibility(View.VISIBLE);
                        getAllByUser(""+current_page);
                    }

                }
                break;
        }

    }

    /**
     * The constructor argument is ignored; every method reads the activity's data_list field
     * directly, so replacing or changing that list is seen after notifyDataSetChanged.
     */
    private class GridAdapter extends BaseAdapter {

        private GridAdapter(ArrayList<Montatura> items) {

        }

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
            // The id is the row position, not the record's id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused, so every text field is set again below.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.fisherman_list_item, parent, false);
            }

            ComfortaaTextView nome = (ComfortaaTextView) view.findViewById(R.id.textview_name);
            nome.setText(data_list.get(position).getNome());

            ComfortaaTextView descrizione = (ComfortaaTextView) view.findViewById(R.id.textview_description);
            descrizione.setText(data_list.get(position).getDescrizione());

            ComfortaaTextView timestamp=(ComfortaaTextView)view.findViewById(R.id.textview_timestamp);
            // The timestamp is shown as "dd-MM-yyyy - HH:mm"; if it cannot be parsed, the raw
            // value is shown after the data_inserimento label.
            try {
                timestamp.setText(Utils.formatDateISO(data_list.get(position).getTimestamp(),"dd-MM-yyyy - HH:mm"));
            } catch (ParseException e) {
                timestamp.setText(getResources().getString(R.string.data_inserimento)+" "+data_list.get(position).getTimestamp());
            }
            return view;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by TAG stops Volley from delivering pending list or delete responses after
        // the activity stops, so their listeners never run: the flag and the loaders are reset
        // here, and paging works again on return; queue is null only if initViews never ran.
        if (queue != null) {
            queue.cancelAll(TAG);
            isLoadingMore = false;
            load_page.setVisibility(View.GONE);
            load_more_content.setVisibility(View.GONE);
        }
    }

    /**
     * The error panel stays visible until a retry click calls removeApiError.
     */
    public void showApiError(){
        api_list_error.setVisibility(View.VISIBLE);
    }
    public void removeApiError(){
        api_list_error.setVisibility(View.GONE);
    }

}
