/*
 * Fetches one page of posts at a time and routes the outcome to a WordpressFetcherable callback. A
 * single shared instance holds the application context and a Volley queue that is created lazily
 * on first fetch. setServerUrl has to be called before fetching, because every request URL is
 * built from it. A parsed answer is stored under a key built from URL, category title and page
 * before the posts are delivered. A network error, a timeout or any JSONException instead starts
 * FetchPostStored for the same category and page.
 */
package com.taltero.wordpress.fetcher.worker;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltero.wordpress.fetcher.cmn.Category;
import com.taltero.wordpress.fetcher.cmn.OfflineModelKey;
import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.taltero.wordpress.fetcher.util.PreferencesUtil;
import com.taltero.wordpress.fetcher.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads posts from a WordPress site through the JSON API plugin. A fetch asks the server; a
 * valid answer is saved under its OfflineModelKey and handed to resultAllPostsForCategory, while
 * a network error or an invalid answer falls back to FetchPostStored, which hands the saved copy
 * to resultAllPostsForCategoryStored.
 */
public class WordpressFetcher {

    private final static String TAG = WordpressFetcher.class.getSimpleName();

    /**
     * Posts asked for in each page.
     */
    private final static int POST_COUNT_RESULT = 10;

    /**
     * Per-request timeout in milliseconds, used with zero retries.
     */
    private final static int TIMEOUT_MS = 10000;

    // Same templates as FetchPostStored, so the saved keys match.
    private final static String WORDPRESS_FETCH_POSTS_BY_CAT_URL =
            "%s?json=get_category_posts&category_id=%s&count=%s&page=%s";

    private final static String WORDPRESS_FETCH_RECENT_POSTS_URL =
            "%s?json=get_recent_posts&count=%s&page=%s";

    private static WordpressFetcher sInstance;

    private Context mContext;

    private RequestQueue mQueue;

    /**
     * Empty until setServerUrl; a fetch before that builds a URL that starts directly with
     * "?json=".
     */
    private String mServerUrl = "";

    private WordpressFetcher(Context context) {
        mContext = context;
    }

    public static synchronized WordpressFetcher getInstance(Context context) {
        // Keeping the application context stops the singleton from holding on to an Activity.
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (sInstance == null) {
            sInstance = new WordpressFetcher(app);
        } else if (sInstance.mContext != app) {
            // A new Application (process restart) gets a new queue bound to it.
            if (sInstance.mQueue != null) {
                // Stopping ends the old queue's dispatcher threads. Clearing the field makes
                // getQueue build a new queue on the new context at the next fetch.
                sInstance.mQueue.stop();
                sInstance.mQueue = null;
            }
            sInstance.mContext = app;
        }
        return sInstance;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public int getPostCountResult() {
        return POST_COUNT_RESULT;
    }

    /**
     * Fetches one page of posts of the category, or of the recent posts when category is null.
     */
    public void fetchPostsForCategoryWithCallback(final WordpressFetcherable callback,
                                                  final Category category,
                                                  final int page) {
        // Example: server S, category id 7, page 2 gives
        // "S?json=get_category_posts&category_id=7&count=10&page=2"; with a null category it is
        // "S?json=get_recent_posts&count=10&page=2".
        final String url = buildUrl(category, page);
        // Recent posts use "" as the title, so their key differs from any category's key for the
        // same page.
        final String key = new OfflineModelKey(url,
                category == null ? "" : category.getTitle(), page).getUniqueKey();
        Utils.Logi(TAG, url);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<Post> posts;
                        try {
                            // Parsing comes before saving, so an unparseable body never replaces a
                            // good saved copy for this key.
                            posts = parseAndReturnObjects(response, category);
                        } catch (JSONException e) {
                            Utils.Loge(TAG, "Invalid response from " + url);
                            new FetchPostStored(mContext, callback, category, page).execute();
                            return;
                        }
                        // Volley delivers this listener on the main thread; the save finishes
                        // before the callback receives the posts.
                        PreferencesUtil.saveJsonStringWithKey(mContext, response, key);
                        callback.resultAllPostsForCategory(posts);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.Loge(TAG, "Fetch failed, reading saved posts: " + error);
                        new FetchPostStored(mContext, callback, category, page).execute();
                    }
                });
        // Volley's own HTTP cache is off, so offline data comes only from the copy stored through
        // PreferencesUtil.
        request.setShouldCache(false);
        // Zero retries means one attempt only. After 10000 ms without an answer the error listener
        // runs and reads the saved posts; the backoff multiplier has no effect here.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getQueue().add(request);
    }

    private synchronized RequestQueue getQueue() {
        // Synchronized lazy creation makes concurrent first fetches share one queue.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        return mQueue;
    }

    private String buildUrl(Category category, int page) {
        String pageParam = "";
        try {
            // Encoding a decimal integer leaves it unchanged, so page 2 becomes "2".
            pageParam = URLEncoder.encode("" + page, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A null category selects the recent-posts template, which takes no category id.
        if (category == null) {
            return String.format(WORDPRESS_FETCH_RECENT_POSTS_URL, mServerUrl,
                    getPostCountResult(), pageParam);
        }
        String categoryId = "";
        try {
            categoryId = URLEncoder.encode("" + category.getId(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format(WORDPRESS_FETCH_POSTS_BY_CAT_URL, mServerUrl, categoryId,
                getPostCountResult(), pageParam);
    }

    /**
     * Parses a response like FetchPostStored does: category posts keep their category, recent
     * posts carry the site's count_total.
     */
    private ArrayList<Post> parseAndReturnObjects(String responseString, Category category)
            throws JSONException {
        ArrayList<Post> posts = new ArrayList<Post>();
        JSONObject jObject = JsonUtil.parseJson(responseString);
        // A body without a "posts" array throws here, which leads to the stored copy. An empty
        // array gives an empty list that is saved and delivered.
        JSONArray items = jObject.getJSONArray("posts");
        for (int i = 0; i < items.length(); i++) {
            if (category != null) {
                posts.add(new Post(items.getJSONObject(i), category));
            } else {
                Post post = new Post(items.getJSONObject(i));
                // "count_total" is read once per recent post. If it is missing, JSONException
                // rejects the whole page, while category pages never need it.
                post.setRecentPostsCounter(jObject.getInt("count_total"));
                posts.add(post);
            }
        }
        return posts;
    }
}
