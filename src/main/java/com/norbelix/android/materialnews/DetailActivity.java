/*
 * Shows one post: a header image or a cued YouTube video, the title, the date and the HTML body in
 * a WebView, with favorite, share and +1 controls. initViews reads the Post from the intent, wires
 * the buttons, maybe schedules an interstitial, and then calls loadItem, which fills the views and
 * installs the WebView touch and link handlers. YouTube initialization answers later through
 * onInitializationSuccess or onInitializationFailure, which choose between the player and the
 * header image. The isLoadingImage flag is shared by the WebView touch listener and onResume so
 * that one tap opens one zoom screen. The handler field is shared by the favorite banner timer and
 * the button handlers.
 */
package com.norbelix.android.materialnews;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.util.DateUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.norbelix.android.R;
import com.norbelix.android.activity.FavoriteActivity;
import com.norbelix.android.activity.FromurlActivity;
import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.classes.Preferiti;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.TypefaceSpan;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.settings.AppConstants;
import com.squareup.picasso.Picasso;

public class DetailActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener,YouTubePlayer.OnFullscreenListener{
   	/**
   	 * Request code passed to both +1 buttons when onResume initializes them.
   	 */
   	@SuppressWarnings("unused")
	private static final int REQUEST_CODE = 0;
	public ImageButton n_favorite,n_share;

 
    /**
     * Intent extra key for the serializable Post that initViews reads; every later step
     * dereferences that post.
     */
    public static final String EXTRA_PARAM_ID = "detail:_id";
    /**
     * Transition names set on the header image and title, so a shared-element transition from the
     * launching screen can match these views.
     */
    public static final String VIEW_NAME_HEADER_IMAGE = "detail:header:image";
    public static final String VIEW_NAME_HEADER_TITLE = "detail:header:title";
    
    /**
     * Set when a tap on an inline image starts the zoom screen. While it is true, WebView touches
     * are ignored, and onResume clears it again.
     */
    public boolean isLoadingImage=false;

    private Post mPost;
    private ImageView mHeaderImageView;
    private TextView mHeaderTitle;
    private WebView mContent;
    public RelativeLayout favorite_layout;
    public YouTubePlayer player_video;
    public YouTubePlayerFragment youTubePlayerFragment;
    public Button show_favorite;
	public Typeface typeFaceB;
	public LinearLayout fragment_youtube;
	protected AdView mAdmobView;
	/**
	 * Request code for the recoverable-error dialog shown in onInitializationFailure.
	 */
	private static final int RECOVERY_REQUEST = 1;	
	public Preferiti pref_list;
	/**
	 * Holds the delayed banner-hide callback; handlers call removeCallbacksAndMessages(null) to
	 * drop it before hiding the banner or leaving.
	 */
	public Handler handler;
	public PlusOneButton mPlusOneButton;
	public PlusOneButton mPlusOneButtonBottom;
	private TextView mDate;
	private InterstitialAd interstitial;
	@SuppressLint("PrivateResource")
	@Override
	protected int getLayoutId() {
		return R.layout.details;
	}

	@SuppressLint("PrivateResource")
	@Override
	protected void initViews() {
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        mPlusOneButtonBottom = (PlusOneButton) findViewById(R.id.plus_one_button_bottom);
		// Holds the interstitial counter below; the editor is applied only when debug is off.
		SharedPreferences settings = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		typeFaceB = Typeface.createFromAsset(getAssets(), "fonts/ComfortaaBold.ttf");	
        mPost = (Post) this.getIntent().getSerializableExtra(EXTRA_PARAM_ID);
		youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_view);
		// Initialization is asynchronous; the outcome arrives in onInitializationSuccess or
		// onInitializationFailure.
		youTubePlayerFragment.initialize(ContentArrays.YOUTUBE_KEY, this);
        mHeaderImageView = (ImageView) findViewById(R.id.imageview_header);
        mHeaderTitle = (TextView) findViewById(R.id.textview_title);
		fragment_youtube = (LinearLayout) findViewById(R.id.fragment_youtube);
		
		mHeaderTitle.setTypeface(typeFaceB);
		
		favorite_layout = (RelativeLayout)findViewById(R.id.preferiti_added);
		handler = new Handler();
		show_favorite = (Button) findViewById(R.id.show_pref);
	    show_favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), FavoriteActivity.class);
		        startActivity(intent);
    	         // Cancels a pending banner-hide so it does not run after finish.
    	         handler.removeCallbacksAndMessages(null);
		        finish();
			}
		});	
        mContent = (WebView) findViewById(R.id.textview_content);
        mDate = (TextView) findViewById(R.id.textview_date);
        n_favorite = (ImageButton) findViewById(R.id.n_favorite); 
    	n_favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the favorite. The icon and banner change only when remove or add returns
				// true; otherwise a toast reports the failure.
				if(pref_list.isPresentP(mPost.getId())){ 
					if(pref_list.remove(mPost.getId())){
	    	    		 n_favorite.setImageResource(R.drawable.ic_fav_bigger_off);
	    	        	 favorite_layout.setVisibility(View.GONE);
	    	        	 handler.removeCallbacksAndMessages(null);
	    	    	 }else {
	    	    		 Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_preferiti_problem_remove), Toast.LENGTH_SHORT).show();
	    	    	} 
    	    	}else {
    	    		if(pref_list.add(mPost.getId())){
    	    			 n_favorite.setImageResource(R.drawable.ic_fav_bigger);
    	    			 favorite_layout.setVisibility(View.VISIBLE);
    	    			 // After adding, the confirmation banner hides itself after 4 seconds
    	    			 // unless a removal cancels it first.
    	    			 handler.postDelayed(new Runnable() {
    	    				 @Override
							public void run() {
    	    					favorite_layout.setVisibility(View.GONE);
							}
    	    	    	  }, 4000);
    	    		}else {
    	    			 Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_preferiti_problem), Toast.LENGTH_LONG).show();
    	    		}			
    	    	} 
			}
		});
        n_share = (ImageButton) findViewById(R.id.n_share); 
        n_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plain-text share: the title is the subject, the post URL is the body, and the
				// chooser is titled with the post title.
				Intent sendIntent = new Intent (Intent.ACTION_SEND);
				sendIntent.setType("text/plain");			
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,mPost.getTitle());
				sendIntent.putExtra(Intent.EXTRA_TEXT, mPost.getUrl());
				startActivity(Intent.createChooser(sendIntent, mPost.getTitle()));
				
			}
		});
        
        mDate.setTypeface(typeFaceB); 
        pref_list = new Preferiti(this); 
       
		if(!AppConstants.isDebugEnabled){
			// The counter defaults to 1 and grows by one per opened post. An ad is loaded only
			// when the value read is a multiple of Utils.INTERVALLO_ADMOB_VIDEO; with an interval
			// of 3, reads of 3, 6 and 9 load one.
			int admob_inter_video = settings.getInt(Utils.PREF_ADMOB_INT_VIDEO, 1);
			
			if(admob_inter_video % Utils.INTERVALLO_ADMOB_VIDEO == 0){
				//Initiate the interstitial advertisement
				  interstitial = new InterstitialAd(this);
				  interstitial.setAdUnitId(getResources().getString(R.string.interstitial_video));
				  //Create an ad request.  
				  AdRequest adRequest = new AdRequest.Builder().build();
				  interstitial.loadAd(adRequest);  
				  // The ad is shown after 4 seconds only if it has loaded by then; otherwise that
				  // chance is skipped.
				  new Handler().postDelayed(new Runnable() {
					  @Override
					  public void run() {
						  displayInterstitial();
					  }
				  },4000);
			}
			admob_inter_video+=1;
			editor.putInt(Utils.PREF_ADMOB_INT_VIDEO, admob_inter_video);
			editor.apply();
		}

		// The initial icon reflects whether this post is already stored as a favorite.
		if(pref_list.isPresentP(mPost.getId())) {
              n_favorite.setImageResource(R.drawable.ic_fav_bigger);
        }   
		
		ViewCompat.setTransitionName(mHeaderImageView, VIEW_NAME_HEADER_IMAGE);
        ViewCompat.setTransitionName(mHeaderTitle, VIEW_NAME_HEADER_TITLE);

		initAdmob();
        loadItem();
        
        // Created only for its side effect; the label carries the post id.
        new Tracker(this, "DetailActivity - PostID: "+mPost.getId());
	}
    
 // Call this method to display the advertisement
    public void displayInterstitial() {
      // Reached only from the delayed runnable scheduled right after interstitial is created, so
      // the field is set.
      if (interstitial.isLoaded()) {
          interstitial.show();
      }
    }
   
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The home/Up item closes this screen; every other item goes to the superclass.
		boolean handled;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            handled = true;
        } else {
        	handled = super.onOptionsItemSelected(item);
        }       
        return handled;
    }
 
    private void loadItem() {
		// The title appears twice: plainly in the header view, and in the action bar as a span
		// using the bold asset font.
		mHeaderTitle.setText(mPost.getTitle());
		
		SpannableString spannedTitle = new SpannableString(mPost.getTitle());
		spannedTitle.setSpan (new TypefaceSpan (getApplicationContext(), "ComfortaaBold.ttf"), 0, spannedTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		getSupportActionBar().setTitle(spannedTitle);
		
		Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		
	    // Declares a font from assets and applies it to paragraph elements. The relative url
	    // resolves against the asset base URL given to loadDataWithBaseURL.
	    String css = 	"<style>" +						
						"@font-face { " +
						"font-family: 'feast'; " +
						"src: url('fonts/Rubik-Regular.ttf'); " +
						"} "+
						"p {" +
						"font-family: 'feast';" +
						"}"+
						"</style>";
	    
	    String starter = "<div class='container'>";
		
		String stopping="</div>";
		  
		mContent.loadDataWithBaseURL("file:///android_asset/", css+starter+mPost.getContentString()+stopping, "text/html", "utf-8", null);
		mContent.setOnTouchListener(new View.OnTouchListener() {			
			// Returns false so the WebView still handles scrolling and link taps. A zoom screen
			// opens only for an image hit whose extra is non-empty and matches the web URL
			// pattern.
			@Override public boolean onTouch(View v, MotionEvent event) {
				if(!isLoadingImage){
					WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
					    if(hr != null){
							if ((hr.getType() == WebView.HitTestResult.IMAGE_TYPE) && (!hr.getExtra().equals("")) &&
							 (Patterns.WEB_URL.matcher(hr.getExtra()).matches())) {
										Intent defActivity = new Intent(DetailActivity.this.getApplicationContext(),ImagezoomActivity.class);
										defActivity.putExtra("POST_ID", mPost.getId());
										defActivity.putExtra("IMAGE",hr.getExtra());
										DetailActivity.this.startActivity(defActivity);
										Utils.Logi("TAG", "getExtra = " + hr.getExtra() + "\t\t Type=" + hr.getType());
										isLoadingImage = true;
							} 
					    }
				}
				return false;
			}
		});
		
		WebViewClient yourWebClient = new WebViewClient() {

                @Override
                public void onLoadResource(WebView view, String url) {
                }

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("http://www.anglersite") || url.startsWith("http://anglersite")||url.startsWith("www.anglersite")) {
						Utils.Logv("ASD", "TRUE");

						Intent defActivity = new Intent(getApplicationContext(),
								FromurlActivity.class);

						String post_id = url.replace("http://www.anglersite.example/", "").replace("http://anglersite.example/", "").replace("www.anglersite.example/", "").replace("articolo/","").replace("articolo","");
						String[] parts = post_id.split("-");
						post_id = parts[0]; 
						if(Utils.isInteger(post_id)){
							if(!post_id.equals("0")){
								defActivity.putExtra("POST_ID", post_id);
						        startActivity(defActivity);
							}
						} 
					} //TRATTAMENTO NO MAILTO & TEL
						else {
							// http and https links go to an external viewer. vnd.youtube gets a
							// fallback, and any other scheme, such as mailto or tel, is consumed
							// without action.
							if (url.startsWith("https")){
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}else if (url.startsWith("http")){
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}else if (url.startsWith("vnd.youtube")){
								try{
						           startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						        }catch (ActivityNotFoundException ex){
						              String[] parts = url.split(":(//)?", 2);
						              String query = parts[1];
						             startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v="+query)));
						        }
							}
						}
						
						 return true;
                }
            };
            mContent.setWebViewClient(yourWebClient);
		
        mDate.setText(DateUtil.postsDateFooterFormatter.format(mPost.getPublishedDate()));
        loadFullSizeImage();
    }
    

    @Override
    protected void initAdmob() {
        // The banner view is optional in the layout. When present, it loads an ad only when ads
        // are enabled and is hidden otherwise.
        mAdmobView=(AdView)findViewById(R.id.home_admob);
        if(mAdmobView!=null){
            if(AppConstants.isAdmobEnabled) {
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest adRequest = builder.build();
                mAdmobView.loadAd(adRequest);

            } else {
                mAdmobView.setVisibility(View.GONE);
            }
        }
    }
      
	private void loadFullSizeImage() {       
        // With attachments, the largest one fills the header and a tap opens it in the zoom
        // screen. Without attachments, the bundled splash drawable is shown and no click listener
        // is set.
        if(mPost.getAttachments().size()>0) {
        	 Picasso.with(mHeaderImageView.getContext()).load(mPost.giveMeBiggestAttachment()).into(mHeaderImageView); 
			mHeaderImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent defActivity = new Intent(DetailActivity.this.getApplicationContext(), ImagezoomActivity.class);
					defActivity.putExtra("POST_ID", mPost.getId());
					defActivity.putExtra("IMAGE", mPost.giveMeBiggestAttachment());
					DetailActivity.this.startActivity(defActivity);
				}
			});
        }else{
        	Picasso.with(mHeaderImageView.getContext()).load(R.drawable.splash).into(mHeaderImageView);
            
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both +1 buttons are re-initialized with the post URL on every resume.
        if(mPlusOneButton != null && mPlusOneButtonBottom != null){
	        if(mPost != null){
	        	mPlusOneButton.initialize(mPost.getUrl(), REQUEST_CODE);
	        	mPlusOneButtonBottom.initialize(mPost.getUrl(), REQUEST_CODE);
		       }
        }
			// Returning from ImagezoomActivity re-enables inline image taps.
			if(isLoadingImage)
				isLoadingImage = false;
        		
    }
    
    @Override
    public void onFullscreen(boolean isFullscreen) {

    }

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// When the player was restored, visibility is left as it is. Otherwise a non-empty video
		// id is cued, not played, and the player replaces the header image, while an empty id
		// keeps the image and hides the player.
		if (!wasRestored) {
			if(!mPost.getYoutube_id().equals("")){
			player_video = player;
			player_video.cueVideo(mPost.getYoutube_id());
            player_video.setOnFullscreenListener(this);
			fragment_youtube.setVisibility(View.VISIBLE);
			mHeaderImageView.setVisibility(View.GONE);
			} else{
				fragment_youtube.setVisibility(View.GONE);
				mHeaderImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		// Recoverable errors show the library's dialog; any other error shows a toast built from
		// player_error and the reason.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
		} else {
			String error = String.format(getString(R.string.player_error), errorReason.toString());
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}
}
