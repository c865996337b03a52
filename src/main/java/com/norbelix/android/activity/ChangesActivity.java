/*
 * Shows the change notes for the installed version in a WebView, building the page address from
 * the package's versionName; if the package info cannot be read, the activity closes.
 */
package com.norbelix.android.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norbelix.android.R;
import com.norbelix.android.materialnews.BaseActivity;

public class ChangesActivity extends BaseActivity {

	String URL_CHANGES = "http://www.app-site.example/api/changes/";
	String URL_CHANGES_TAIL = "/change.php";
	
	@Override
	protected int getLayoutId() {
		return R.layout.changes;
	}

	@Override
	protected void initViews() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			
	        // For versionName 2.1 the address is URL_CHANGES, then 2.1, then /change.php.
	        String URL = URL_CHANGES + version + URL_CHANGES_TAIL;
	        getSupportActionBar().setTitle("Cambiamenti");
	        WebView myWebView = (WebView) findViewById(R.id.changes);
	        // Bypassing the cache means every opening fetches the page again.
	        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        myWebView.loadUrl(URL);
	    } catch (PackageManager.NameNotFoundException e) {
	        finish();
	    } 
	}
}
