/*
 * Entry screen that shows the app title, applies the bundled ComfortaaBold font to one label, and
 * offers a single button that opens sign-up.
 */
package com.norbelix.android.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.norbelix.android.R;
import com.norbelix.android.account.authentication.SignUpActivity;
import com.norbelix.android.materialnews.BaseActivity;

public class AccountloginActivity extends BaseActivity{

	@Override
	protected int getLayoutId() {
		return R.layout.activity_authenticator;
	}

	@Override
	protected void initViews() {
		this.getSupportActionBar().setTitle(R.string.fishermans_log);
		/*Applichiamo il FONT al TextView */
		Typeface typeFaceB = Typeface.createFromAsset(getAssets(), "fonts/ComfortaaBold.ttf");
		TextView tv=(TextView)findViewById(R.id.textView1);
		tv.setTypeface(typeFaceB);
		
		
		findViewById(R.id.btnAddAccount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewAccount();
			}
        });
	}
	
    /**
     * Opens SignUpActivity and finishes this screen, so it is not left in the back stack;
     * sign-up's own Back and Up handlers relaunch it explicitly.
     */
    private void addNewAccount() {
        Intent intent=new Intent(this,SignUpActivity.class);
        startActivity(intent);
        finish();
        
    }

}
