/*
 * Runs a keyword search against a remote posts endpoint and shows the results in a grid that can
 * switch between a two-column card layout and a one-column layout with text previews. initViews
 * reads the keywords from the launching intent, binds the views and starts FetcRecentPostById; the
 * toolbar search box can start another fetch later. The task stores each successful response so it
 * can parse the saved copy when the network or the server fails. onPostExecute publishes the list
 * to post_list, which both adapters read, and then restores the last layout from the "PREFS"
 * preferences. Tapping an item opens DetailActivity, and in the two-column layout a heart toggles
 * the post in the favorites kept by Preferiti.
 */
package com.norbelix.android.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.taltero.wordpress.fetcher.util.PreferencesUtil;
import com.norbelix.android.R;
import com.norbelix.android.classes.Preferiti;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.materialnews.BaseActivity;
import com.norbelix.android.materialnews.DetailActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Private "PREFS" store, read in onPostExecute to restore the grid layout.
     */
    private SharedPreferences settings;
    /**
     * Editor for settings; switchColumn writes to it, and nothing is saved until commit().
     */
    private SharedPreferences.Editor editor;

    /**
     * Replaced by parseAndReturnObjects, which fills this field from the background thread.
     */
    private ArrayList<Post> recentPosts;

    /**
     * Two-column adapter; it is null until the first fetch returns at least one post.
     */
    public GridAdapter mAdapter;
    /**
     * One-column adapter; like mAdapter, it is built only when a fetch returns posts.
     */
    public GridAdapterFull mAdapter2;

    // Grid view (GridView)
    private GridView mGridView;
    /**
     * Holds the latest fetch; each new search assigns a fresh task here without cancelling the
     * previous one.
     */
    FetcRecentPostById mAuthTask;
    /**
     * Search text; the URL is built from it in doInBackground, so it must be set before a task is
     * started.
     */
    public String keywords;
    /**
     * Shared by both adapters; it is replaced as a whole in onPostExecute and never changed in
     * place.
     */
    public ArrayList<Post> post_list;
    /**
     * Name of the layout currently shown; switchColumn gets it from the menu item and flips to the
     * other layout.
     */
    public String ACTIVE_ADAPTER = "norm";
    public ProgressBar prgress;

    // Favorite
    public Preferiti pref;
    public Preferiti pref_list;
    public RelativeLayout favorite_layout;
    public Button show_favorite;
    /**
     * Runs the delayed hiding of the favorite banner; removeCallbacksAndMessages(null) cancels
     * every pending hide at once.
     */
    public Handler handler;
    public RelativeLayout rlv;
    public Button ok_confirm, back_confirm;
    public MenuItem empty;
    public TextView tv_confirm;

    public RelativeLayout nocontent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {

        // Impostazioni
        settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        editor = settings.edit();

        new Tracker(this, getClass().getSimpleName());


        // A missing "k" extra leaves this null; the URL encoding in the task then throws and the
        // task falls back to the saved response.
        keywords = getIntent().getStringExtra("k");
        getSupportActionBar().setTitle("Risultati - " + keywords);


        // Setup grid
        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);


        // Interaction preferiti
        handler = new Handler();
        favorite_layout = (RelativeLayout) findViewById(R.id.preferiti_added);
        show_favorite = (Button) findViewById(R.id.show_pref);
        show_favorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), FavoriteActivity.class);
                startActivity(intent);
                // Cancels the pending 4-second hide so it cannot run after the user has left for
                // the favorites screen.
                handler.removeCallbacksAndMessages(null);

            }
        });

        // Delete msg
        rlv = (RelativeLayout) findViewById(R.id.preferiti_confirm);
        tv_confirm = (TextView) findViewById(R.id.testo);
        // This text is replaced later if the user chooses to empty the favorites.
        tv_confirm.setText(R.string.nocontent_search);
        ok_confirm = (Button) findViewById(R.id.show_pref_ok);
        back_confirm = (Button) findViewById(R.id.show_pref_annulla);

        // Preferiti
        pref = pref_list = new Preferiti(this);

        nocontent = (RelativeLayout) findViewById(R.id.nocontent);

        // Carico progress
        prgress = (ProgressBar) findViewById(R.id.progressBar);
        // Stays visible until onPostExecute hides it, whether or not the fetch found posts.
        prgress.setVisibility(View.VISIBLE);

        mAuthTask = new FetcRecentPostById();
        mAuthTask.execute((Void) null);

    }

    /**
     * Returning true consumes the long press, so a long press never also triggers onItemClick.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's getItem returns the Post from post_list, so the cast holds for either
        // layout.
        Post p = (Post) adapterView.getItemAtPosition(position);

        Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
        // The whole Post travels in the intent under "detail:_id" rather than only its id.
        intent.putExtra("detail:_id", p);
        startActivity(intent);

    }

    /**
     * Switch between data views
     * how can be "norm" or "full"
     */
    public void switchColumn(String how) {
        // Stores the first visible row so the grid can scroll back to about the same item after
        // the adapter and column count change.
        int index = mGridView.getFirstVisiblePosition();

        // Saved preferences
        editor.putString("ACTIVE_ADAPTER", how);
        if (how.equals("norm")) {

            mGridView.setAdapter(mAdapter2);
            mGridView.setNumColumns(1); // full screen

            ACTIVE_ADAPTER = "full";

        } else {

            mGridView.setAdapter(mAdapter);
            mGridView.setNumColumns(2);

            ACTIVE_ADAPTER = "norm";

        }

        // commit() writes synchronously, so the saved mode is on disk before the grid is redrawn.
        editor.commit();

        // smoothScrollToPosition animates to the saved row from the top of the new adapter.
        mGridView.smoothScrollToPosition(index);
        mGridView.computeScroll();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search_main);
        empty = menu.findItem(R.id.empty_favorite);
        final SearchView search = (SearchView) searchItem.getActionView();
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Queries shorter than three characters are rejected. For example, "ab" shows the
                // minimum_chars toast and returns false, which leaves the SearchView to handle the
                // submit, while "trota" (5 chars) starts a new fetch.
                if (query.length() >= 3) {

                    keywords = query;
                    getSupportActionBar().setTitle("Risultati - " + keywords);

                    // Carico progress
                    prgress.setVisibility(View.VISIBLE);

                    mAuthTask = new FetcRecentPostById();
                    mAuthTask.execute((Void) null);

                    // collapse the action view
                    searchItem.collapseActionView();

                    search.setIconified(true);

                    return true;

                } else {
                    Toast.makeText(getApplicationContext(), R.string.minimum_chars , Toast.LENGTH_SHORT).show();
                }

                return false;


            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Switch Column view

        if (item.getItemId() == android.R.id.home) {
            // back button
            finish();
            return true;

        } else if (item.getItemId() == R.id.tutto_schermo) {

            // Passing the current mode makes switchColumn flip to the other one, so this item
            // toggles between the layouts.
            switchColumn(ACTIVE_ADAPTER);
            return true;

        } else if (item.getItemId() == R.id.empty_favorite) {

            // Reuses the confirmation panel from initViews, replacing its text. Both buttons are
            // bound again each time this item is chosen, so only the latest listeners apply.
            tv_confirm.setText(getResources().getString(R.string.empty_all_favorite));
            rlv.setVisibility(View.VISIBLE);

            ok_confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    pref.removeAll();

                    recentPosts = new ArrayList<Post>();
                    mAdapter.notifyDataSetChanged();
                    mAdapter2.notifyDataSetChanged();
                    mGridView.setVisibility(View.GONE);
                    nocontent.setVisibility(View.VISIBLE);
                    rlv.setVisibility(View.GONE);
                    if (empty != null) empty.setVisible(false);

                }
            });

            back_confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Cancelling only hides the panel and changes nothing else.
                    rlv.setVisibility(View.GONE);

                }
            });

            return true;

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Grid adapter, class to control grid view normal
     */

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads post_list each time, so the adapter follows whatever list onPostExecute last
            // set.
            return post_list.size();
        }

        @Override
        public Post getItem(int i) {
            return post_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Integer.parseInt throws NumberFormatException if a post id is not a decimal number
            // that fits in an int.
            return Integer.parseInt(getItem(i).getId());
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Inflates only when the grid has no recycled view to reuse. A recycled view keeps its
            // old image and listener until the lines below overwrite them.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.grid_item, viewGroup, false);
            }

            if (getCount() > 0) {

                // Show view
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.noconnection);
                rl.setVisibility(View.GONE);

                RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.nocontent);
                rl2.setVisibility(View.GONE);


                final Post item = getItem(i);

                ImageView image = (ImageView) view.findViewById(R.id.imageview_item);

                // Posts with attachments show their biggest one; posts without any show the splash
                // drawable.
                if (item.getAttachments().size() > 0) {
                    Picasso.with(image.getContext()).load(item.giveMeBiggestAttachment()).into(image);
                } else {
                    Picasso.with(image.getContext()).load(R.drawable.splash).into(image);
                }


                final ImageView add_pref = (ImageView) view.findViewById(R.id.add_pref);
                final RelativeLayout pref_cont = (RelativeLayout) view.findViewById(R.id.pref_cont);

                // The heart icon shows whether this post's id is already stored in pref_list, and
                // it is refreshed on every bind.
                if (pref_list.isPresentP(item.getId())) {
                    add_pref.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_green));
                } else {
                    add_pref.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_off_green));
                }


                pref_cont.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Checks the stored state again at tap time instead of trusting the icon,
                        // which a recycled view may have drawn for another post.
                        if (!pref_list.isPresentP(item.getId())) {

                            // Aggiungo ai preferiti
                            if (pref_list.add(item.getId())) {

                                // Operazione effettuata
                                add_pref.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_green));

                                // Shows the "added to favorites" banner and hides it after 4000 ms
                                // unless the user opens the favorites or removes a favorite first.
                                favorite_layout.setVisibility(View.VISIBLE);
                                handler
                                        .postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        favorite_layout.setVisibility(View.GONE);
                                                    }
                                                },
                                                4000);

                            } else {

                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.add_preferiti_problem),
                                        Toast.LENGTH_LONG).show();

                            }

                        } else {


                            // Rimuovo
                            if (pref_list.remove(item.getId())) {

                                add_pref.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_off_green));

                                // Hides the banner at once and drops any pending delayed hide, so
                                // a hide queued by an earlier add cannot fire late.
                                favorite_layout.setVisibility(View.GONE);
                                handler.removeCallbacksAndMessages(null);

                            } else {

                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.add_preferiti_problem_remove),
                                        Toast.LENGTH_SHORT).show();


                            }

                        }

                    }
                });

                ImageView new_label = (ImageView) view.findViewById(R.id.ribbon);

                // The ribbon is shown only when getIsNew() is exactly "yes"; any other value hides
                // it.
                if (item.getIsNew().equals("yes")) {
                    new_label.setVisibility(View.VISIBLE);
                } else {
                    new_label.setVisibility(View.GONE);
                }

                TextView name = (TextView) view.findViewById(R.id.textview_name);
                name.setText(item.getTitle());

            }

            return view;
        }
    }

    /**
     * Grid adapter, class to control grid view in full mode
     */

    private class GridAdapterFull extends BaseAdapter {

        @Override
        public int getCount() {
            return post_list.size();
        }

        @Override
        public Post getItem(int i) {
            return post_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return Integer.parseInt(getItem(i).getId());
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                // Uses grid_item_full, which has the text preview this layout adds.
                view = getLayoutInflater().inflate(R.layout.grid_item_full, viewGroup, false);
            }

            if (getCount() > 0) {

                // Hide other layout (error / no content)
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.noconnection);
                rl.setVisibility(View.GONE);

                RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.nocontent);
                rl2.setVisibility(View.GONE);

                final Post item = getItem(i);

                ImageView image = (ImageView) view.findViewById(R.id.imageview_item);

                if (item.getAttachments().size() > 0) {
                    Picasso.with(image.getContext()).load(item.giveMeBiggestAttachment()).into(image);
                } else {
                    Picasso.with(image.getContext()).load(R.drawable.splash).into(image);
                }


                ImageView new_label = (ImageView) view.findViewById(R.id.ribbon);
                RelativeLayout pref_cont = (RelativeLayout) view.findViewById(R.id.pref_cont);
                // The full layout hides the favorite control, so favorites can be toggled only in
                // the two-column grid.
                pref_cont.setVisibility(View.GONE);

                if (item.getIsNew().equals("yes")) {
                    new_label.setVisibility(View.VISIBLE);
                } else {
                    new_label.setVisibility(View.GONE);
                }

                TextView name = (TextView) view.findViewById(R.id.textview_name);
                name.setText(item.getTitle());


                TextView content = (TextView) view.findViewById(R.id.textview_content);
                byte[] bytes;
                try {
                    // Encoding the text to UTF-8 and decoding it again gives the same text back;
                    // the length check after that works in UTF-16 chars.
                    bytes = item.getContentStrip().getBytes("UTF-8");

                    String utf8EncodedString = new String(bytes, "UTF-8");

                    // The preview is limited to 200 chars. For example, a 250-char text shows
                    // chars 0 to 199, and a 120-char text is shown whole.
                    if (utf8EncodedString.length() > 200) {
                        content.setText(utf8EncodedString.substring(0, 200));
                    } else {
                        content.setText(utf8EncodedString);
                    }

                } catch (UnsupportedEncodingException u) {

                    // Same 200-char cut on the raw text if the encoding round trip throws.
                    if (item.getContentStrip().length() > 200) {
                        content.setText(item.getContentStrip().substring(0, 200));
                    } else {
                        content.setText(item.getContentStrip());
                    }

                }

            }
            return view;
        }
    }

    /**
     * Fetches the search results for the current keywords in the background,
     * falling back to the saved response on failure.
     */
    public class FetcRecentPostById extends AsyncTask<Void, Void, ArrayList<Post>> {

        // ID to save json responce: one slot for each search
        String mKeyToSave = "search|" + keywords;


        private String WORDPRESS_FETCH_POSTS_BY_CAT_URL = "http://www.angler-portal.example/api/post/v2/search_posts.php?k=";

        @Override
        protected ArrayList<Post> doInBackground(Void... params) {

            ArrayList<Post> recentPosts = null;

            try {

                // The value read here is thrown away; only the read in the catch block is used.
                PreferencesUtil.getWithKey(mKeyToSave, getApplicationContext());

                //Initiate connection
                HttpClient httpclient = new DefaultHttpClient();

                Utils.Logi("URL_SEARCH", WORDPRESS_FETCH_POSTS_BY_CAT_URL + URLEncoder.encode(keywords, "utf-8"));
                // The keywords are URL-encoded as UTF-8 and appended after "k=", so spaces and
                // accents reach the server escaped.
                HttpResponse response = httpclient.execute(new HttpGet(WORDPRESS_FETCH_POSTS_BY_CAT_URL + URLEncoder.encode(keywords, "utf-8")));

                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    // all is ok, read the data
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Reads the whole body into memory. ByteArrayOutputStream.toString() then
                    // decodes it with the platform default charset.
                    response.getEntity().writeTo(out);
                    out.close();

                    // Response from the server
                    String responseString = out.toString();

                    // Save string responce
                    PreferencesUtil.saveJsonStringWithKey(
                            getApplicationContext(),
                            responseString,
                            mKeyToSave);

                    //Parese and return recent posts
                    recentPosts = parseAndReturnObjects(responseString);
                } else {

                    //Closes the connection.
                    response.getEntity().getContent().close();

                    throw new Exception();

                }


            } catch (Exception ex) {

                // Recupero le stringhe salvate nelle preferenze
                String savedStringResponce = PreferencesUtil.getWithKey(mKeyToSave, getApplicationContext());

                //Parese and return recent posts
                try {

                    recentPosts = parseAndReturnObjects(savedStringResponce);
                } catch (Exception e) {
                    // When the saved copy is missing or does not parse, the error is only logged
                    // and the method returns null.
                    Utils.Logv("ERROR", "ERRORE JSON " + this.getClass().getSimpleName());
                }


            }

            // Returns null only when neither the live response nor the saved copy could be parsed.
            return recentPosts;
        }


        @Override
        protected void onPostExecute(final ArrayList<Post> posts) {
            super.onPostExecute(posts);


            // A null result becomes an empty list, so the adapters and the size test never see
            // null.
            post_list = posts != null ? posts : new ArrayList<Post>();

            // test lista
            if (post_list.size() == 0) {
                // With no posts the adapters are not rebuilt, so the grid drops the adapter of
                // any earlier search.
                mGridView.setAdapter(null);
                prgress.setVisibility(View.GONE);
                nocontent.setVisibility(View.VISIBLE);
            } else {
                // Both adapters are rebuilt on every successful fetch, so switchColumn can hand
                // either one to the grid.
                mAdapter = new GridAdapter();
                mAdapter2 = new GridAdapterFull();

                // Restores the saved mode; with the flip in switchColumn, the layout the user last
                // chose comes back.
                String ad_active = settings.getString("ACTIVE_ADAPTER", "norm");
                switchColumn(ad_active);

                prgress.setVisibility(View.GONE);
            }

        }

        /**
         * Parse String and return ArrayList of JSON objects
         */
        private ArrayList<Post> parseAndReturnObjects(String responseString) throws Exception {

            /* pots list */
            recentPosts = new ArrayList<Post>();

            /* Json array */
            JSONObject jsonResponse = JsonUtil.parseJson(responseString);
            // The response must be a JSON object with a "posts" array; a missing key throws, and
            // for a live response that throw leads to the saved-copy fallback.
            JSONArray posts = jsonResponse.getJSONArray("posts");

            /* Iterate */
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                //Add to recent posts
                recentPosts.add(new Post(post));
            }

            return recentPosts;
        }
    }

}
