/*
 * Routes an incoming link, or a POST_ID extra, to the matching screen and then closes itself.
 * onCreate reads the intent's URI path. A category path stores the matching category id in the
 * PREFS preferences and opens MainActivity, an article path extracts a numeric post id, and
 * anything else falls back to SplashScreenActivity. A valid id reaches FetcRecentPostById through
 * the shared post_id field. The task downloads and parses the post off the main thread, and its
 * onPostExecute opens the detail or splash screen and finishes the activity.
 */
package com.norbelix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.taltero.wordpress.fetcher.cmn.Category;
import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.taltero.wordpress.fetcher.util.PreferencesUtil;
import com.norbelix.android.R;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.materialnews.DetailActivity;
import com.norbelix.android.materialnews.MainActivity;
import com.norbelix.android.materialnews.SplashScreenActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FromurlActivity extends Activity {

    /**
     * Set in onCreate before the task is executed, because doInBackground builds its request URL
     * from this field.
     */
    String post_id = "0";
    FetcRecentPostById mAuthTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fromurl);
        SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        // The editor is used only in the category branch, to persist the chosen category id.
        final SharedPreferences.Editor editor = settings.edit();
        new Tracker(this, getClass().getSimpleName());
        Intent intent = this.getIntent();

        // Offline launches skip all parsing and go straight to the splash screen in the final
        // else.
        if(Utils.isOnline(getApplicationContext())) {
            if (intent.getData() != null) {
                List<String> segments = intent.getData().getPathSegments();
                // At least two segments are needed, since both the category test and the article
                // id read index 1; shorter paths fall to the splash screen.
                if (segments.size() > 1) {
                    Utils.Logv("ASD", segments.get(1)+">--<"+segments.get(0));
                    // A category link is matched by its last path segment against each known
                    // category slug; the first category whose getSlug() equals it has its id
                    // stored as a string under CAT_ID.
                    if (segments.get(1).contains("category")) {
                        Intent contentIntent = null;

                        ArrayList<Category> lists = Utils.getAllCategories(FromurlActivity.this);
                        boolean isfound=false;
                        for (int i = 0; i < lists.size(); i++) {
                            Category tmp = lists.get(i);
                            Utils.Logv("SEGMENT", tmp.getSlug()+" <->"+segments.get(segments.size()-1));

                            if (tmp.getSlug().equals(segments.get(segments.size()-1))) {
                                contentIntent =  new Intent(FromurlActivity.this, MainActivity.class);
                                editor.putString("CAT_ID", "" + tmp.getId());
                                // commit writes the value synchronously before the next screen is
                                // started.
                                editor.commit();
                                startActivity(contentIntent);
                                isfound=true;
                                break;
                            }
                        }
                        // No slug matched, so the link falls back to the splash screen.
                        if(!isfound) {
                            contentIntent = new Intent(FromurlActivity.this, SplashScreenActivity.class);
                            startActivity(contentIntent);
                        }
                        finish();
                            return;



                    } else if (segments.get(0).equals("articolo")) {

                        // The post id is the leading part of the article slug
                        post_id=segments.get(1).split("-")[0];
                        // For segments [articolo, 1234-some-title] the id is "1234". Non-numeric
                        // prefixes and the default "0" are rejected. A valid id starts the fetch,
                        // and the activity stays open until onPostExecute finishes it.
                        if (Utils.isInteger(post_id) && !post_id.equals("0")) {
                                mAuthTask = new FetcRecentPostById();
                                mAuthTask.execute((Void) null);
                            } else {
                                Intent defActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
                                startActivity(defActivity);
                                finish();
                            }


                    } else {
                        Intent defActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        startActivity(defActivity);
                        finish();
                    }
            } else {
                    Intent defActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    startActivity(defActivity);
                finish();
                }
        } else if (intent.hasExtra("POST_ID")) {
                post_id = intent.getStringExtra("POST_ID");
                // Same validation as the article path, plus a null check on the extra.
                if (post_id != null && Utils.isInteger(post_id) && !post_id.equals("0")) {
                    mAuthTask = new FetcRecentPostById();
                    mAuthTask.execute((Void) null);
                } else {
                    Intent defActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    startActivity(defActivity);
                    finish();
                }

            }else {
                Intent defActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
                startActivity(defActivity);
                finish();

            }
        }else {
            Intent defActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
            startActivity(defActivity);
            finish();

        }
    }

    /**
     * Fetches the post named by post_id with an HTTP GET on a worker thread, then routes on
     * whether parsing produced a Post.
     */
    public class FetcRecentPostById extends AsyncTask<Void, Void, Post> {

            String mKeyToSave;

        /**
         * The id is appended directly as the value of the id query parameter.
         */
        private String WORDPRESS_FETCH_POSTS_BY_CAT_URL = "http://www.news-portal.example/api/post/v2/post.php?id=";

        @Override
        protected Post doInBackground(Void... params) {
            String responseString = null;
            Post post = null;

            try {
                HttpClient httpclient = new DefaultHttpClient();
                Utils.Logi("URL_POST", WORDPRESS_FETCH_POSTS_BY_CAT_URL + post_id);
                HttpResponse response = httpclient.execute(new HttpGet(WORDPRESS_FETCH_POSTS_BY_CAT_URL + post_id));
                StatusLine statusLine = response.getStatusLine();

                // Only a 200 response is read. Any other status closes the entity stream and
                // throws, so control drops to the catch and null is returned.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // The bytes are decoded with the platform default charset.
                    responseString = out.toString();

                    // The raw JSON is saved before parsing, so it is kept even if parsing then
                    // fails.
                    PreferencesUtil.saveJsonStringWithKey(getApplicationContext(), responseString, mKeyToSave);
                    Utils.Logv("asd", responseString);
                    post = parseAndReturnObjects(responseString);
                } else {
                    response.getEntity().getContent().close();
                    throw new Exception();
                }
            } catch (Exception e) {
                // Any network, status or parse failure ends here and leaves post null.
                Utils.Logv("ASYNC POST", "Throw Exception while parsing Post objects ");
            }

            return post;
        }

        @Override
        protected void onPostExecute(Post result) {
            super.onPostExecute(result);

            // A null result from any failure in doInBackground opens the splash screen instead of
            // the detail screen; the Post travels as the detail:_id extra.
            Intent intent = new Intent(getApplicationContext(), result != null ? DetailActivity.class : SplashScreenActivity.class);
            intent.putExtra("detail:_id", result);
            startActivity(intent);
            finish();
        }

        /**
         * Expects a top-level object with a post member. Malformed JSON or a missing member
         * throws, which doInBackground turns into a null result.
         */
        private Post parseAndReturnObjects(String responseString) throws Exception {

            JSONObject postObject = JsonUtil.parseJson(responseString)
                    .getJSONObject("post");

            return new Post(postObject);
        }

    }
}
