package com.taltero.wordpress.fetcher.cmn;

import java.io.Serializable;

/**
 * Voce del menu: una categoria WordPress (id e slug del sito) oppure una voce interna dell'app,
 * distinta dal tipo ("main", "contacts", "section", "subsection", "inapp").
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mId;

    private String mTitle;

    private String mType;

    private String mSlug;

    public Category(int id, String title, String type, String slug) {
        mId = id;
        mTitle = title;
        mType = type;
        mSlug = slug;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public String getSlug() {
        return mSlug;
    }
}
