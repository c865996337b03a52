package com.norbelix.android.data;

import com.taltero.wordpress.fetcher.cmn.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiene in memoria gli articoli recenti scaricati durante lo splash (quelli dal server e quelli
 * salvati per l'uso offline), finche' MainActivity non li prende.
 */
public class MagazineAppDataHolder {

    private static MagazineAppDataHolder sInstance;

    private final ArrayList<Post> mCurrentPosts = new ArrayList<Post>();

    private final ArrayList<Post> mCurrentPostsStored = new ArrayList<Post>();

    public static synchronized MagazineAppDataHolder getInstance() {
        if (sInstance == null) {
            sInstance = new MagazineAppDataHolder();
        }
        return sInstance;
    }

    public synchronized void addToCurrentPosts(List<Post> posts) {
        mCurrentPosts.addAll(posts);
    }

    public synchronized void addToCurrentPostsStored(List<Post> posts) {
        mCurrentPostsStored.addAll(posts);
    }

    /**
     * Restituisce gli articoli dal server e svuota il contenitore.
     */
    public synchronized ArrayList<Post> takeCurrentPosts() {
        ArrayList<Post> ret = new ArrayList<Post>(mCurrentPosts);
        mCurrentPosts.clear();
        return ret;
    }

    /**
     * Restituisce gli articoli salvati e svuota il contenitore.
     */
    public synchronized ArrayList<Post> takeCurrentPostsStored() {
        ArrayList<Post> ret = new ArrayList<Post>(mCurrentPostsStored);
        mCurrentPostsStored.clear();
        return ret;
    }
}
