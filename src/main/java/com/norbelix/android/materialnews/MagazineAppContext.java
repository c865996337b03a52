/*
 * At application start, points the shared fetcher singleton at the site's server before any
 * activity fetches.
 */
package com.norbelix.android.materialnews;

import android.app.Application;

import com.taltero.wordpress.fetcher.worker.WordpressFetcher;

public class MagazineAppContext extends Application {
	
	@Override
	public void onCreate(){
		super.onCreate();
		WordpressFetcher wp=WordpressFetcher.getInstance(this);
		
		wp.setServerUrl("http://www.anglersite.example/");
	}
	
}
