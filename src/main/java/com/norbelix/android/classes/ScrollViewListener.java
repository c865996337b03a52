/*
 * Callback for scroll changes of an ObservableScrollView, giving the new and previous x and y
 * offsets.
 */
package com.norbelix.android.classes;

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,int x,int y,int oldx,int oldy);
}
