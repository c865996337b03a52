/*
 * Opens a single post from inside the app, given its id in the POST_ID extra. onCreate validates
 * the id, starts FetcRecentPostById and removes the POST_ID_STORED preference. Without
 * connectivity, or with an invalid id, it just closes the activity. The task downloads the post
 * JSON, saves it through PreferencesUtil and parses the post object. It then either opens
 * DetailActivity with the post or shows a generic error text, and finishes the activity in both
 * cases.
 */
package com.norbelix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.taltero.wordpress.fetcher.util.PreferencesUtil;
import com.norbelix.android.R;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.materialnews.DetailActivity;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class InappFromurlActivity extends Activity {

    /**
     * The task's doInBackground reads this field to build the request URL.
     */
    String post_id = "0";
    InappFromurlActivity.FetcRecentPostById mAuthTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fromurl);
        SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        new Tracker(this, getClass().getSimpleName());
        Intent intent = this.getIntent();

        if(Utils.isOnline(getApplicationContext())) {
                    // The id comes only from the extra; no URI path is read here.
                    post_id = intent.getStringExtra("POST_ID");
                // The literal "0" is rejected; on rejection the activity closes without opening
                // any other screen.
                if (Utils.isInteger(post_id) && !post_id.equals("0")) {
                    mAuthTask = new InappFromurlActivity.FetcRecentPostById();
                    mAuthTask.execute((Void) null);
                    // The stored id is removed only after a fetch has actually been started.
                    editor.remove("POST_ID_STORED");
                    editor.commit();
                }else {
                    finish();
                }


        }else {
            finish();

        }


     }

    public class FetcRecentPostById extends AsyncTask<Void, Void, Post> {

        String mKeyToSave;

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

                // A non-200 status closes the content stream and throws, so the task returns null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();

                    // The raw response is saved before parsing, so it is kept even when parsing
                    // fails.
                    PreferencesUtil.saveJsonStringWithKey(getApplicationContext(), responseString, mKeyToSave);

                    post = parseAndReturnObjects(responseString);
                } else {
                    response.getEntity().getContent().close();
                    throw new Exception();
                }
            } catch (Exception e) {
                Utils.Logv("ASYNC POST", "Throw Exception while parsing Post objects ");
            }

            return post;
        }

        @Override
        protected void onPostExecute(Post result) {
            super.onPostExecute(result);
            // Null means the download, the status check or the parse failed; the user sees the
            // generic error text and the activity closes.
            if (result == null) {
                Utils.showTextError(getApplicationContext(), getString(R.string.errore_generico));
                finish();
                return;
            }

            Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
            intent.putExtra("detail:_id", result);
            startActivity(intent);
            finish();
        }

        /**
         * Throws on malformed JSON or a missing post member, and doInBackground turns that into a
         * null result.
         */
        private Post parseAndReturnObjects(String responseString) throws Exception {

            JSONObject postObject = JsonUtil.parseJson(responseString)
                    .getJSONObject("post");

            return new Post(postObject);
        }

    }
}
