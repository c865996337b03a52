/*
 * Shows an animated logo and a random loading phrase, starts fetching the first page of posts into
 * the shared data holder, and moves to MainActivity after 4 seconds whether or not fetching has
 * finished. onDestroy removes the pending message, so leaving early does not launch the main
 * screen.
 */
package com.norbelix.android.materialnews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltero.wordpress.fetcher.cmn.Category;
import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.worker.WordpressFetcher;
import com.taltero.wordpress.fetcher.worker.WordpressFetcherable;
import com.norbelix.android.R;
import com.norbelix.android.data.MagazineAppDataHolder;

import java.util.List;

public class SplashScreenActivity extends Activity {
	private String[] phrases = { "Bella giornata per andare a pesca, no?", "Preparazione filaccioni in corso",
			"Blue Marlin - Attenzione alla spada", "Preparazione barca in corso", "Preparazione esche in corso",
			"Ferrata in corso",
			"In viaggio verso il laghetto",
			"Inbobinamento del mulinello in corso", "Preparazione lenza in corso",
			"Innesco di una Boilie in corso", "Preparazione mosca in corso", "Siluro enorme all'amo. Attendi!",
			"Stampa licenza in corso", "Innesco camola in corso", "Innesco sarda in corso"};

	private SplashHandler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new SplashHandler();
		setContentView(R.layout.splash);
		Typeface typeFaceB = Typeface.createFromAsset(getAssets(), "fonts/ComfortaaBold.ttf");		
		ImageView img = (ImageView) findViewById(R.id.imageView1); 
		final TextView tv = (TextView) findViewById (R.id.textView); 
		tv.setText(phrases[randomInt()]); 
		tv.setTypeface(typeFaceB);
		Animation animBounce = AnimationUtils.loadAnimation(this, R.anim.zoom_anim);
		img.startAnimation(animBounce);
		
		Message msg = new Message();
		msg.what=0;
		
		WordpressFetcher wp=WordpressFetcher.getInstance(this);		
		// Results arrive through SplashScreenFetcher, independently of the 4-second timer below.
		wp.fetchPostsForCategoryWithCallback(new SplashScreenFetcher(),null,0);
		mHandler.sendMessageDelayed(msg,4000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(0);
	}
  	public int randomInt(){
      int min = 0;
      int max = 15;
      // Math.random is in [0,1), so the index is 0 to 14, matching the 15 phrases; for example,
      // 0.99 gives 14.85, truncated to 14.
      int randomNum = (int)(Math.random() * (max - min)) + min;
		return randomNum;
	}
	private class SplashHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Every message leads to MainActivity; its what value does not change the outcome.
			int what=msg.what;
			super.handleMessage(msg);
				Intent intent = new Intent();
				intent.setClass(SplashScreenActivity.this, MainActivity.class);
			    SplashScreenActivity.this.startActivity(intent);
				SplashScreenActivity.this.finish();
		}
	}
	
	private class SplashScreenFetcher implements WordpressFetcherable{
		
		@Override
		public void resultAllCategories(List<Category> buildingBlocks) {
		}

		@Override
		public void resultAllPostsForCategory(List<Post> postsForCategory) {			
			// Fresh and stored result sets go to separate holder lists; the category callback does
			// nothing.
			MagazineAppDataHolder.getInstance().addToCurrentPosts(postsForCategory);			
		}

        @Override
        public void resultAllPostsForCategoryStored(List<Post> postsForCategory) {
            MagazineAppDataHolder.getInstance().addToCurrentPostsStored(postsForCategory);
        }
	}
}
