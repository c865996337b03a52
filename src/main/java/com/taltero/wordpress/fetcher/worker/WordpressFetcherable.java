/*
 * Callbacks the fetching tasks use to return live category posts, the category list, and posts
 * loaded from a stored response.
 */
package com.taltero.wordpress.fetcher.worker;

import com.taltero.wordpress.fetcher.cmn.Category;
import com.taltero.wordpress.fetcher.cmn.Post;

import java.util.List;

/**
 * Listener used by the fetching tasks
 */
public interface WordpressFetcherable {

    public void resultAllPostsForCategory(List<Post> postInCategory);

    public void resultAllCategories(List<Category> allCategories);

    /**
     * FetchPostStored calls this with a non-null, possibly empty list.
     */
    public void resultAllPostsForCategoryStored(List<Post> postInCategory);

}
