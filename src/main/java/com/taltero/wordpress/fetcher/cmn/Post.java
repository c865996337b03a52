/*
 * Builds one post from a single object of a WordPress JSON API response, which is how
 * WordpressFetcher turns each entry of "posts" into a Post. Title and content go through
 * Html.fromHtml to get plain text. The date is parsed with DateUtil's shared formatter. The
 * attachments are scanned to keep every image URL plus the one with the largest pixel area. A bad
 * date comes out as JSONException, the same failure as malformed JSON, so callers need to handle
 * only one exception type.
 */
package com.taltero.wordpress.fetcher.cmn;

import android.text.Html;

import com.taltero.wordpress.fetcher.util.DateUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post of the WordPress JSON API ("id", "url", "title", "content", "date", "attachments")
 * plus the app's own fields "youtube_id" and "is_new".
 */
public class Post implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mId;

    private String mUrl;

    private String mTitle;

    private String mContentString;

    private String mContentStrip;

    private Date mPublishedDate;

    private String mYoutubeId;

    /**
     * Holds the "is_new" value as a string, or "no" when the field is absent.
     */
    private String mIsNew;

    /**
     * Biggest image URL of each image attachment, in the order of the response.
     */
    private ArrayList<String> mAttachments = new ArrayList<String>();

    /**
     * URL with the largest width × height over all kept attachments, or null when no attachment
     * yields a URL.
     */
    private String mBiggestAttachment;

    private Category mCategory;

    /**
     * Total post count of the site: WordpressFetcher sets it from "count_total" only for recent
     * posts, and it stays 0 for category posts.
     */
    private int mRecentPostsCounter;

    public Post(JSONObject json) throws JSONException {
        // "id" is the only required text field, because getString throws JSONException when it is
        // missing, and that rejects the whole page in WordpressFetcher.parseAndReturnObjects.
        mId = json.getString("id");
        mUrl = json.optString("url", "");
        // fromHtml decodes entities and drops tags, so the title is plain text.
        mTitle = Html.fromHtml(json.optString("title", "")).toString();
        mContentString = json.optString("content", "");
        // Testo senza tag per l'anteprima: le immagini diventano U+FFFC e si tolgono
        mContentStrip = Html.fromHtml(mContentString).toString().replace("\uFFFC", "").trim();
        mYoutubeId = json.optString("youtube_id", "");
        mIsNew = json.optString("is_new", "no");
        try {
            // One formatter instance is shared by all posts, so the lock makes concurrent
            // constructions parse one at a time.
            synchronized (DateUtil.postsDatePublishedFormatter) {
                mPublishedDate = DateUtil.postsDatePublishedFormatter.parse(json.getString("date"));
            }
        } catch (ParseException e) {
            // Rethrown as JSONException, so in WordpressFetcher a bad date sends the page to the
            // saved offline copy, like any malformed response.
            throw new JSONException("Bad date: " + json.optString("date"));
        }
        parseAttachments(json.optJSONArray("attachments"));
    }

    /**
     * Only this constructor sets mCategory; posts built with the single-argument one keep it null.
     */
    public Post(JSONObject json, Category category) throws JSONException {
        this(json);
        mCategory = category;
    }

    private void parseAttachments(JSONArray attachments) throws JSONException {
        if (attachments == null) {
            return;
        }
        // Starts at -1 so the first attachment that yields a URL becomes the biggest even when its
        // area is 0.
        long biggestArea = -1;
        for (int i = 0; i < attachments.length(); i++) {
            JSONObject attachment = attachments.getJSONObject(i);
            JSONObject images = attachment.optJSONObject("images");
            String url = null;
            long area = 0;
            if (images != null) {
                // Sceglie la dimensione con l'area maggiore tra full, large, medium, thumbnail...
                Iterator<String> sizes = images.keys();
                long best = -1;
                while (sizes.hasNext()) {
                    JSONObject image = images.optJSONObject(sizes.next());
                    // Sizes without a URL are skipped. Missing width or height counts as 0, so
                    // such a size can still win if nothing larger exists.
                    if (image == null || image.optString("url", "").length() == 0) {
                        continue;
                    }
                    // The long cast keeps width × height from overflowing int. Example: full
                    // 1024×768 gives 786432 and thumbnail 150×150 gives 22500, so the full URL is
                    // kept.
                    long a = (long) image.optInt("width", 0) * image.optInt("height", 0);
                    if (a > best) {
                        best = a;
                        url = image.getString("url");
                    }
                }
                area = best;
            } else if (attachment.optString("mime_type", "").startsWith("image")) {
                url = attachment.optString("url", null);
            }
            // Skipped attachments add nothing to the list and never become the biggest.
            if (url == null || url.length() == 0) {
                continue;
            }
            mAttachments.add(url);
            // The strict comparison means a tie keeps the earlier attachment.
            if (area > biggestArea) {
                biggestArea = area;
                mBiggestAttachment = url;
            }
        }
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContentString() {
        return mContentString;
    }

    public String getContentStrip() {
        return mContentStrip;
    }

    public Date getPublishedDate() {
        return mPublishedDate;
    }

    public String getYoutube_id() {
        return mYoutubeId;
    }

    public String getIsNew() {
        return mIsNew;
    }

    public List<String> getAttachments() {
        return mAttachments;
    }

    public String giveMeBiggestAttachment() {
        return mBiggestAttachment;
    }

    public void setRecentPostsCounter(int counter) {
        mRecentPostsCounter = counter;
    }

    public int getRecentPostsCounter() {
        return mRecentPostsCounter;
    }
}
