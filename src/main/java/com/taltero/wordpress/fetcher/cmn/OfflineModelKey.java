package com.taltero.wordpress.fetcher.cmn;

/**
 * Key under which a fetched response is saved: the same URL, category title and page always
 * give the same key, so WordpressFetcher (writer) and FetchPostStored (reader) meet.
 */
public class OfflineModelKey {

    private String mUrl;

    private String mCategoryTitle;

    private int mPage;

    public OfflineModelKey(String url, String categoryTitle, int page) {
        mUrl = url;
        mCategoryTitle = categoryTitle;
        mPage = page;
    }

    public String getUniqueKey() {
        return "offline|" + mUrl + "|" + mCategoryTitle + "|" + mPage;
    }
}
