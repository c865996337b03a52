/*
 * Shows the logout screen, where one button asks for confirmation before the stored account is
 * cleared with Utils.resetAccount and the activity is closed.
 */
package com.norbelix.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norbelix.android.R;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.materialnews.BaseActivity;

public class LogoutFragment extends BaseActivity  {

	public EditText email,nome,problema,corpo;
	public RelativeLayout rl;
	public Context ctx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    protected int  getLayoutId() { return R.layout.profilo_logout; }

    @Override
    public void initViews() {
    	// The only control wired here is the logout button; the declared fields are not set in
    	// this class.
    	Button btn = (Button) findViewById(R.id.logout); 
    	btn.setOnClickListener(new View.OnClickListener() { 
      		 public void onClick(final View v) {

      			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
      	    	builder.setIcon(android.R.drawable.ic_dialog_alert);
      	    	builder.setTitle(getString(R.string.logout_confirm));
      	    	builder.setMessage(getString(R.string.logout_confirm_txt));
      	    	
      	    	// "Si" resets the account first and then finishes the activity, so the account is
      	    	// already cleared when the screen closes.
      	    	builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {   
      	    		public void onClick(DialogInterface dialog, int which) {
      	    			Utils.resetAccount(v.getContext());
      	    			finish(); 
  				   }
			      });
			     // A null listener makes "No" only close the dialog.
			     builder.setNegativeButton("No", null);
			     
			    AlertDialog alert 	= builder.create();
				alert.show();
				
      			
     		 }});
    }

}
