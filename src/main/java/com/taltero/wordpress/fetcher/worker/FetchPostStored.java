/*
 * Loads posts from a stored server response instead of the network. onPreExecute formats the
 * request URL, either for one category's posts or for recent posts, and derives a storage key from
 * it. doInBackground reads the stored JSON under that key and parses it into posts. onPostExecute
 * passes the list to the listener. The URL field is overwritten during formatting and then read by
 * setUpOfflineKey, so the key can only be built after the URL is ready.
 */
package com.taltero.wordpress.fetcher.worker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.taltero.wordpress.fetcher.cmn.Category;
import com.taltero.wordpress.fetcher.cmn.OfflineModelKey;
import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.taltero.wordpress.fetcher.util.PreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Async task responsible for fetching saved posts
 */
public class FetchPostStored extends AsyncTask<Void, Void, ArrayList<Post>> {

    private final static String TAG = FetchPostStored.class.getSimpleName();

    /**
     * Format arguments are server URL, category id, page size and page; onPreExecute replaces it
     * with the formatted URL, including the recent-posts variant.
     */
    private String WORDPRESS_FETCH_POSTS_BY_CAT_URL =
            "%s?json=get_category_posts&category_id=%s&count=%s&page=%s";

    private String WORDPRESS_FETCH_RECENT_POSTS_URL =
            "%s?json=get_recent_posts&count=%s&page=%s";

    private WordpressFetcherable mCallbackListener;

    private Context mContext;

    private Category mCategory;

    private int mPage;

    private String mKeyToSave;


    public FetchPostStored(Context context,
                           WordpressFetcherable callbackListener,
                           Category category,
                           int page) {
        mContext = context;
        mCallbackListener = callbackListener;
        mCategory = category;
        mPage = page;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        String page = "";

        try {
            // UTF-8 is always supported, so the catch should not run; page 2 simply becomes "2".
            page = "" + URLEncoder.encode("" + mPage, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //for category fetching
        if (mCategory != null) {
            String categoryId = "";
            try {
                categoryId = "" + URLEncoder.encode("" + mCategory.getId(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //fetch posts by category
            WORDPRESS_FETCH_POSTS_BY_CAT_URL
                    = String.format(WORDPRESS_FETCH_POSTS_BY_CAT_URL,
                    WordpressFetcher.getInstance(mContext).getServerUrl(),
                    categoryId,
                    WordpressFetcher.getInstance(mContext).getPostCountResult(),
                    page);
        } else {
            //fetch recent posts
            WORDPRESS_FETCH_POSTS_BY_CAT_URL
                    = String.format(WORDPRESS_FETCH_RECENT_POSTS_URL,
                    WordpressFetcher.getInstance(mContext).getServerUrl(),
                    WordpressFetcher.getInstance(mContext).getPostCountResult(),
                    page);

        }
        // Must come after the URL is formatted, because the key is derived from it.
        setUpOfflineKey();
    }

    @Override
    protected ArrayList<Post> doInBackground(Void... params) {
        // Stays null if reading or parsing throws; onPostExecute replaces null with an empty list.
        ArrayList<Post> recentPosts = null;

        try {
            String savedStringResponce = PreferencesUtil.getWithKey(mKeyToSave, mContext);

            recentPosts = parseAndReturnObjects(savedStringResponce);

        } catch (Exception e) {
            // Any exception from reading or parsing is logged here and swallowed.
            Log.i(TAG, "Throw Exception while parsing Post objects ");
        }

        return recentPosts;
    }

    @Override
    protected void onPostExecute(ArrayList<Post> result) {
        super.onPostExecute(result);

        // Ensures the listener gets a non-null list, empty when reading or parsing failed.
        if (result == null) {
            result = new ArrayList<Post>();
        }
        mCallbackListener.resultAllPostsForCategoryStored(result);
    }

    /**
     * Parses a stored JSON response into a list of posts.
     */
    private ArrayList<Post> parseAndReturnObjects(String responseString) throws Exception {
        ArrayList<Post> recentPosts
                = new ArrayList<Post>();

        JSONObject jObject = JsonUtil.parseJson(responseString);

        // Throws if there is no "posts" array, and doInBackground catches that.
        JSONArray items = jObject.getJSONArray("posts");
        for (int i = 0; i < items.length(); i++) {
            //posts fetched by category do not get the total posts counter
            if (mCategory != null) {
                recentPosts.add(new Post(items.getJSONObject(i), mCategory));
            } else {
                Post post = new Post(items.getJSONObject(i));
                // count_total comes from the top-level object; if it is absent, getInt throws and
                // the whole list is lost.
                post.setRecentPostsCounter(jObject.getInt("count_total"));
                recentPosts.add(post);
            }
        }


        return recentPosts;
    }

    private void setUpOfflineKey() {
        // Recent-posts requests pass an empty title, so only the URL and page vary their key.
        OfflineModelKey offlineKey = new OfflineModelKey(WORDPRESS_FETCH_POSTS_BY_CAT_URL,
                mCategory == null ? "" : mCategory.getTitle()
                , mPage);
        mKeyToSave = offlineKey.getUniqueKey();
    }
}
