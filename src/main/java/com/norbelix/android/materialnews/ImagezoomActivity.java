/*
 * Full-screen, title-less viewer that loads the image URL from the "IMAGE" extra through Picasso
 * into a pinch-and-pan image view; POST_ID only labels the tracker.
 */
package com.norbelix.android.materialnews;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norbelix.android.R;
import com.norbelix.android.classes.Tracker;
import com.polites.android.GestureImageView;
import com.squareup.picasso.Picasso;

public class ImagezoomActivity extends Activity {
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.zoomimage);
        GestureImageView mHeaderImageView = (GestureImageView) findViewById(R.id.imageview_header);

        String post_id = getIntent().getStringExtra("POST_ID");
        String image = getIntent().getStringExtra("IMAGE");
        
        Picasso.with(mHeaderImageView.getContext()).load(image).into(mHeaderImageView);
        
        // The tracker label reuses the detail screen's text, so views here are recorded under that
        // same label.
        new Tracker(this, "DetailActivity - PostID: "+post_id);
    }
}
