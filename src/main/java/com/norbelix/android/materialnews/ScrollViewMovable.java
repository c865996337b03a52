/*
 * Callback contract for scroll changes: receives the new and old left and top offsets.
 */
package com.norbelix.android.materialnews;

public interface ScrollViewMovable {

	public void onScrollChanged(int l, int t, int oldl, int oldt);
}
