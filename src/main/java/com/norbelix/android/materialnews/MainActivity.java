/*
 * Schermata principale del magazine: griglia degli articoli (i recenti su "Home", altrimenti
 * quelli della categoria scelta nel menu laterale), a due colonne con il cuore dei preferiti o a
 * una colonna con l'anteprima del testo. Gli articoli arrivano a pagine dal WordpressFetcher;
 * senza rete si mostrano quelli salvati. All'avvio usa gli articoli scaricati dallo splash, apre
 * la categoria o l'articolo lasciati in PREFS da un link o da una notifica ("CAT_ID",
 * "POST_ID_STORED"), una volta per versione la pagina dei cambiamenti e, una volta sola, si
 * registra alle notifiche push.
 */
package com.norbelix.android.materialnews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norbelix.android.R;
import com.norbelix.android.activity.ChangesActivity;
import com.norbelix.android.activity.FavoriteActivity;
import com.norbelix.android.activity.InappFromurlActivity;
import com.norbelix.android.activity.SearchActivity;
import com.norbelix.android.adapter.AdapterSlidingMenu;
import com.norbelix.android.classes.Preferiti;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.data.MagazineAppDataHolder;
import com.norbelix.android.gcm.DeviceRegistrar;
import com.squareup.picasso.Picasso;
import com.taltero.wordpress.fetcher.cmn.Category;
import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.worker.WordpressFetcher;
import com.taltero.wordpress.fetcher.worker.WordpressFetcherable;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Mittente (progetto GCM) delle notifiche push e chiave PREFS dell'id di registrazione.
     */
    public static final String GCM_SENDER_ID = "YOUR_SENDER_ID";
    public static final String PREF_GCM_REG_ID = "GCM_REG_ID";

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private DrawerLayout mLeftDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mCategotyListView;

    private GridView mGridView;
    public GridAdapter mAdapter;
    public GridAdapterFull mAdapter2;
    /**
     * Articoli mostrati, letti da entrambi gli adapter; le pagine successive si aggiungono in coda.
     */
    public ArrayList<Post> post_list = new ArrayList<Post>();
    /**
     * Stessa convenzione di SearchActivity e FavoriteActivity (chiave PREFS "ACTIVE_ADAPTER"):
     * switchColumn riceve la vista attuale e passa all'altra.
     */
    public String ACTIVE_ADAPTER = "norm";

    public ProgressBar prgress;
    public RelativeLayout noconnection, nocontent, favorite_layout;
    public Button show_favorite;
    public Handler handler;
    public Preferiti pref_list;

    /**
     * Categoria mostrata; null per gli articoli recenti ("Home").
     */
    private Category mCategory;
    /**
     * Ultima pagina caricata: la prima si chiede come pagina 0 (come lo splash, che per WordPress
     * e' la pagina 1), le successive come 2, 3, ...
     */
    private int mPage;
    private boolean mLoading;
    private boolean mHasMore;
    /**
     * Solo le risposte della richiesta piu' recente vengono mostrate.
     */
    private MainFetcher mCurrentFetcher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        editor = settings.edit();

        new Tracker(this, getClass().getSimpleName());

        pref_list = new Preferiti(this);
        handler = new Handler();

        // Griglia
        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Arrivati in fondo si carica la pagina successiva
                if (!mLoading && mHasMore && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage(mPage + 1);
                }
            }
        });
        mAdapter = new GridAdapter();
        mAdapter2 = new GridAdapterFull();
        switchColumn(settings.getString("ACTIVE_ADAPTER", "norm"));

        prgress = (ProgressBar) findViewById(R.id.progressBar);
        nocontent = (RelativeLayout) findViewById(R.id.nocontent);
        noconnection = (RelativeLayout) findViewById(R.id.noconnection);
        // Tocco sul pannello "nessuna connessione": si riprova dalla prima pagina
        noconnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategory(mCategory);
            }
        });

        // Banner "aggiunto ai preferiti"
        favorite_layout = (RelativeLayout) findViewById(R.id.preferiti_added);
        show_favorite = (Button) findViewById(R.id.show_pref);
        show_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FavoriteActivity.class);
                startActivity(intent);
                handler.removeCallbacksAndMessages(null);
                favorite_layout.setVisibility(View.GONE);
            }
        });

        // Menu laterale
        setUpActionbarSlidingMenu();
        mCategotyListView = (ListView) findViewById(R.id.sliding_menu_categories_lv);
        mCategotyListView.setAdapter(new AdapterSlidingMenu(this, Utils.getAllCategories(this)));

        // Categoria (link o notifica) e articolo (notifica) in attesa; "POST_ID_STORED" lo
        // toglie InappFromurlActivity quando carica l'articolo
        String cat_id = settings.getString("CAT_ID", "");
        String post_id = settings.getString("POST_ID_STORED", "");
        editor.remove("CAT_ID");
        editor.commit();

        if (!cat_id.equals("")) {
            openCategory(findCategory(cat_id));
        } else {
            showHome();
        }

        if (!post_id.equals("")) {
            Intent intent = new Intent(this, InappFromurlActivity.class);
            intent.putExtra("POST_ID", post_id);
            startActivity(intent);
        }

        showChanges();
        registerForPush();
    }

    /**
     * Registrazione alle notifiche push, una volta sola: l'id avuto da GCM va al server
     * (DeviceRegistrar) e si salva in PREFS solo se il server l'ha accettato.
     */
    private void registerForPush() {
        if (!settings.getString(PREF_GCM_REG_ID, "").equals("")) {
            return;
        }
        final Context ctx = getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String regid = GoogleCloudMessaging.getInstance(ctx).register(GCM_SENDER_ID);
                    DeviceRegistrar.registerWithServer(ctx, regid);
                    ctx.getSharedPreferences("PREFS", MODE_PRIVATE).edit().putString(PREF_GCM_REG_ID, regid).commit();
                } catch (Exception e) {
                    Utils.Logv("GCM", "Registrazione non riuscita: " + e);
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // I preferiti possono essere cambiati in altre schermate
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (mLeftDrawer.isDrawerOpen(Gravity.LEFT)) {
            closeLeftSlidingMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Voce di sezione o sottosezione del menu: "Home" (id 0) mostra gli articoli recenti.
     */
    public void openMenuItem(Category category) {
        closeLeftSlidingMenu();
        openCategory(category.getId() == 0 ? null : category);
    }

    /**
     * Articoli recenti: prima quelli gia' scaricati dallo splash, altrimenti dal server.
     */
    private void showHome() {
        setUpCategory(null);
        ArrayList<Post> posts = MagazineAppDataHolder.getInstance().takeCurrentPosts();
        ArrayList<Post> stored = MagazineAppDataHolder.getInstance().takeCurrentPostsStored();
        if (posts.size() > 0) {
            addPosts(posts, 0);
        } else if (stored.size() > 0) {
            Utils.showConnectionError(this);
            addPosts(stored, 0);
        } else {
            loadPage(0);
        }
    }

    private void openCategory(Category category) {
        setUpCategory(category);
        loadPage(0);
    }

    private void setUpCategory(Category category) {
        mCategory = category;
        getSupportActionBar().setTitle(category == null ? getString(R.string.app_name) : category.getTitle());
        post_list.clear();
        mPage = 0;
        mHasMore = false;
        mCurrentFetcher = null;
        mAdapter.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        noconnection.setVisibility(View.GONE);
        nocontent.setVisibility(View.GONE);
    }

    /**
     * Cerca l'id tra le sezioni del menu; un id che il menu non ha apre comunque la categoria.
     */
    private Category findCategory(String cat_id) {
        ArrayList<Category> lists = Utils.getAllCategories(this);
        for (int i = 0; i < lists.size(); i++) {
            Category tmp = lists.get(i);
            if (tmp.getType().endsWith("section") && ("" + tmp.getId()).equals(cat_id)) {
                return tmp.getId() == 0 ? null : tmp;
            }
        }
        if (Utils.isInteger(cat_id) && !cat_id.equals("0")) {
            return new Category(Integer.parseInt(cat_id), getString(R.string.app_name), "section", "");
        }
        return null;
    }

    private void loadPage(int page) {
        mLoading = true;
        if (post_list.size() == 0) {
            prgress.setVisibility(View.VISIBLE);
        }
        mCurrentFetcher = new MainFetcher(page);
        WordpressFetcher.getInstance(this).fetchPostsForCategoryWithCallback(mCurrentFetcher, mCategory, page);
    }

    private void addPosts(List<Post> posts, int page) {
        mLoading = false;
        prgress.setVisibility(View.GONE);
        noconnection.setVisibility(View.GONE);
        mPage = page < 1 ? 1 : page;
        post_list.addAll(posts);

        // Altre pagine finche' le pagine sono piene e, per i recenti, fino a count_total
        mHasMore = posts.size() >= WordpressFetcher.getInstance(this).getPostCountResult();
        if (mCategory == null && posts.size() > 0) {
            mHasMore = mHasMore && post_list.size() < posts.get(0).getRecentPostsCounter();
        }

        mAdapter.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        nocontent.setVisibility(post_list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Risposta dal server o dai salvataggi per una pagina.
     */
    private class MainFetcher implements WordpressFetcherable {

        private int page;

        MainFetcher(int page) {
            this.page = page;
        }

        private boolean isCurrent() {
            return this == mCurrentFetcher && !isFinishing();
        }

        @Override
        public void resultAllPostsForCategory(List<Post> postInCategory) {
            if (isCurrent()) {
                addPosts(postInCategory, page);
            }
        }

        @Override
        public void resultAllCategories(List<Category> allCategories) {
        }

        @Override
        public void resultAllPostsForCategoryStored(List<Post> postInCategory) {
            if (!isCurrent()) {
                return;
            }
            Utils.showConnectionError(getApplicationContext());
            if (postInCategory.size() > 0) {
                addPosts(postInCategory, page);
            } else {
                // Nessuna copia salvata: si smette di caricare pagine
                mLoading = false;
                mHasMore = false;
                prgress.setVisibility(View.GONE);
                if (post_list.size() == 0) {
                    noconnection.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Post p = (Post) adapterView.getItemAtPosition(position);
        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
        intent.putExtra(DetailActivity.EXTRA_PARAM_ID, p);
        startActivity(intent);
    }

    /**
     * Switch between data views
     * how is the view shown now, "norm" or "full"
     */
    public void switchColumn(String how) {
        int index = mGridView.getFirstVisiblePosition();

        editor.putString("ACTIVE_ADAPTER", how);
        if (how.equals("norm")) {
            mGridView.setAdapter(mAdapter2);
            mGridView.setNumColumns(1);
            ACTIVE_ADAPTER = "full";
        } else {
            mGridView.setAdapter(mAdapter);
            mGridView.setNumColumns(2);
            ACTIVE_ADAPTER = "norm";
        }
        editor.commit();

        mGridView.setSelection(index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search_main);
        final SearchView search = (SearchView) searchItem.getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Come in SearchActivity servono almeno tre caratteri
                if (query.length() >= 3) {
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    intent.putExtra("k", query);
                    startActivity(intent);
                    searchItem.collapseActionView();
                    return true;
                }
                Toast.makeText(getApplicationContext(), R.string.minimum_chars, Toast.LENGTH_SHORT).show();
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
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.tutto_schermo) {
            switchColumn(ACTIVE_ADAPTER);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up the Action Bar Sliding Menus
     */
    private void setUpActionbarSlidingMenu() {
        mLeftDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mLeftDrawer, mToolbar,
                R.string.open_dr_desc, R.string.main_chiudi_menu);
        mLeftDrawer.setDrawerListener(mDrawerToggle);
    }

    private void closeLeftSlidingMenu() {
        mLeftDrawer.closeDrawer(Gravity.LEFT);
    }

    /**
     * La pagina dei cambiamenti si apre una volta per ogni versione installata.
     */
    private void showChanges() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (!settings.getString(Utils.PREF_CHANGES, "").equals(version)) {
                editor.putString(Utils.PREF_CHANGES, version);
                editor.commit();
                startActivity(new Intent(this, ChangesActivity.class));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Utils.Logv("CHANGES", "Versione non trovata");
        }
    }

    /**
     * Grid adapter, due colonne con il cuore dei preferiti
     */
    private class GridAdapter extends BaseAdapter {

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
                view = getLayoutInflater().inflate(R.layout.grid_item, viewGroup, false);
            }
            final Post item = getItem(i);

            bindCommon(view, item);

            final ImageView add_pref = (ImageView) view.findViewById(R.id.add_pref);
            RelativeLayout pref_cont = (RelativeLayout) view.findViewById(R.id.pref_cont);
            pref_cont.setVisibility(View.VISIBLE);
            add_pref.setImageResource(pref_list.isPresentP(item.getId())
                    ? R.drawable.ic_favorite_green : R.drawable.ic_favorite_off_green);

            pref_cont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!pref_list.isPresentP(item.getId())) {
                        if (pref_list.add(item.getId())) {
                            add_pref.setImageResource(R.drawable.ic_favorite_green);
                            favorite_layout.setVisibility(View.VISIBLE);
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    favorite_layout.setVisibility(View.GONE);
                                }
                            }, 4000);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.add_preferiti_problem),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (pref_list.remove(item.getId())) {
                            add_pref.setImageResource(R.drawable.ic_favorite_off_green);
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

            return view;
        }
    }

    /**
     * Grid adapter, una colonna con l'anteprima del testo
     */
    private class GridAdapterFull extends GridAdapter {

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.grid_item_full, viewGroup, false);
            }
            Post item = getItem(i);

            bindCommon(view, item);
            view.findViewById(R.id.pref_cont).setVisibility(View.GONE);

            // Anteprima di al massimo 200 caratteri
            TextView content = (TextView) view.findViewById(R.id.textview_content);
            String text = item.getContentStrip();
            content.setText(text.length() > 200 ? text.substring(0, 200) : text);

            return view;
        }
    }

    /**
     * Immagine, nastro "nuovo" e titolo, comuni alle due viste.
     */
    private void bindCommon(View view, Post item) {
        ImageView image = (ImageView) view.findViewById(R.id.imageview_item);
        if (item.getAttachments().size() > 0) {
            Picasso.with(image.getContext()).load(item.giveMeBiggestAttachment()).into(image);
        } else {
            Picasso.with(image.getContext()).load(R.drawable.splash).into(image);
        }

        ImageView new_label = (ImageView) view.findViewById(R.id.ribbon);
        new_label.setVisibility(item.getIsNew().equals("yes") ? View.VISIBLE : View.GONE);

        TextView name = (TextView) view.findViewById(R.id.textview_name);
        name.setText(item.getTitle());
    }
}
