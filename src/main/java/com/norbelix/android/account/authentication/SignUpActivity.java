/*
 * Registration screen that checks name, surname, username, email, a password of at least 8
 * characters and a privacy checkbox. It then sends all five values as URL-encoded query parameters
 * of a GET request built from ApiLinkManager's "user_register" URL, with the password replaced by
 * its Utils.md5 digest. While an attempt is in progress both buttons are disabled and a progress
 * dialog is shown; the invalid, offline, refusal and network-error branches re-enable the buttons
 * and dismiss the dialog. When the reply has "stato" 0, the returned user fields plus IS_NEW_USER
 * set to "yes" are stored in the "PREFS" preferences and FishermanActivity opens. Back and Up
 * return to AccountloginActivity, and the alreadyMember button opens AuthenticatorActivity.
 */
package com.norbelix.android.account.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.R;
import com.norbelix.android.account.AccountloginActivity;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.classes.Validate;
import com.norbelix.android.fishermanlog.FishermanActivity;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.materialnews.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class SignUpActivity extends BaseActivity {
	/**
	 * The class simple name, set as the tag of the sign-up request.
	 */
	private String TAG = this.getClass().getSimpleName();
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public ProgressDialog loader;
    public RequestQueue queue;
    public StringRequest signUpRequest;
    /**
     * Copies of the form fields, filled in submit only after validation passes; otherwise they
     * keep their previous values, which start empty.
     */
    public String name_str = "";
    public String surname_str = "";
    public String accountName_str = "";
    public String username_str = "";
    public String accountPassword_str = "";
    /**
     * btn1 is the alreadyMember button and btn2 the submit button; submit disables both and its
     * branches turn them back on.
     */
    public Button btn1;
    public Button btn2;
    
    @Override
	protected int getLayoutId() {
		return R.layout.act_register;
	}

    
	@Override
	protected void initViews() 
	{
		this.getSupportActionBar().setTitle(getResources().getString(R.string.signup_title));
		
		queue = Volley.newRequestQueue(getApplicationContext());
        settings = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = settings.edit(); 
        CheckBox privacyCond=(CheckBox)findViewById(R.id.privacy_cond);
        // LinkMovementMethod lets links in the checkbox's label text respond to taps.
        privacyCond.setMovementMethod(LinkMovementMethod.getInstance());
        
        loader = Utils.showMyLoaderDismissable(this);
        
        
        // Opening login finishes sign-up, so login's Back and Up lead to AccountloginActivity
        // rather than back here.
        btn1=(Button)findViewById(R.id.alreadyMember);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent =new Intent(getApplicationContext(), AuthenticatorActivity.class);
                startActivity(intent);
                finish();
            }
        });
        
        btn2=(Button)findViewById(R.id.submit);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The loader appears before submit validates; submit's branches and the request
            	// callbacks dismiss it.
            	loader.show();
                submit();
            }
        });
	}
	
	/**
	 * Every rule is checked, so all failing fields show their errors together. The password gets
	 * one message, either empty or too short, never both. Example: "abc1234" has length 7 and
	 * fails the 8-character minimum, while "abc12345" passes.
	 */
	public boolean isValid()
	{
		boolean isvalid = true;
		
		TextView name=(TextView)findViewById(R.id.name);
		TextView surname=(TextView)findViewById(R.id.surname);
		TextView accountName=(TextView)findViewById(R.id.accountName);
	 	TextView username=(TextView)findViewById(R.id.username);
		TextView accountPassword=(TextView)findViewById(R.id.accountPassword);
		
		CheckBox cb = (CheckBox)findViewById(R.id.privacy_cond);
		
		// VALIDAZIONE NOME
		if(name.getText().toString().length() == 0 )
		{ 	
				name.setError( "Inserisci il tuo nome" );
			    isvalid=false;	
		}
		
		// VALIDAZIONE COGNOME
		if(surname.getText().toString().length() == 0 )
		{ 	
				surname.setError( "Inserirsci il tuo cognome" );
			    isvalid=false;	
		}
		
		// VALIDAZIONE USERNAME
		if(username.getText().toString().length() == 0 )
		{ 	
			username.setError( "Scegli un username" );
		    isvalid=false;	
	    }
		// VALIDAZIONE PASSWORD ACCOUNT
		if(accountPassword.getText().toString().length() == 0 )
		{ 	accountPassword.setError( "Scegliere una password" );
		    isvalid=false;
		}
		else
		{
			// The length counts characters as typed, spaces included, so eight spaces pass this
			// rule.
			if( accountPassword.getText().toString().length() < 8 )
			{
				accountPassword.setError( "La password deve essere lunga almeno 8 caratteri" );
			    isvalid=false;	
			}
		}
		
		// VALIDAZIONE ACCOUNTNAME (email)
		if(accountName.getText().toString().length() == 0 )
		{ 	accountName.setError( "Inserirsci il tuo indirizzo Email" );
		    isvalid=false;
		}
		else
		{
		  // Validazione emai se pieno
 		  if ( !Validate.isEmailValid( accountName.getText().toString() ) )
 		  {
			accountName.setError( "Indirizzo Email non valido" );
		    isvalid=false;	
 		  }
		}
		
		if ( !cb.isChecked() )
		{
			isvalid = false;
			// The checkbox shows its error through setError like the text fields; an unchecked box
			// blocks submission even when every text field is valid.
			cb.setError( "Devi accettare le condizioni della privacy" );
		} 
		
		 return isvalid;	
	} 
    
    public void submit() {
    	// Both buttons are disabled before validation so a second tap cannot start another request
    	// while one is pending.
    	btn2.setEnabled(false);
    	btn1.setEnabled(false);
    	if(isValid())
    	{
    		// The field values are copied into the public strings only once validation has passed.
    		name_str=((TextView)findViewById(R.id.name)).getText().toString();
    		surname_str=((TextView)findViewById(R.id.surname)).getText().toString();
    		accountName_str=((TextView)findViewById(R.id.accountName)).getText().toString();
    		username_str=((TextView)findViewById(R.id.username)).getText().toString();
    		accountPassword_str=((TextView)findViewById(R.id.accountPassword)).getText().toString();
    		
    		if( Utils.isOnline(getApplicationContext()) )
            {
                String url;
                
                    	url = ApiLinkManager.getInstance(getApplicationContext()).generateUserUrl("user_register");
                    	
                    	try {
						 	  // Each value is URL-encoded as UTF-8, so "van der" becomes "van+der"
						 	  // and "@" becomes "%40"; the password goes out only as its md5
						 	  // digest.
						 	  url += "&name=" + 		URLEncoder.encode( "" + name_str , "UTF-8");
						 	  url += "&surname=" + 		URLEncoder.encode( "" + surname_str , "UTF-8");
						 	  url += "&username=" +		URLEncoder.encode( "" + username_str , "UTF-8");
						 	  url += "&email=" + 		URLEncoder.encode( "" + accountName_str , "UTF-8");
						 	  url += "&password=" +		URLEncoder.encode( "" + Utils.md5( accountPassword_str ) , "UTF-8");
						 	  
		                      // Clearing the Volley cache keeps an earlier stored reply for an
		                      // identical URL from answering this registration.
		                      queue.getCache().clear();          
		                      signUpRequest= new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
		                      {
								  @Override
		                          public void onResponse( String response )
		                          {
		                                try {
		                                           
		                                        // A "stato" of 0 means the account was created; any
		                                        // other value is a refusal whose text is in "error".
		                                        int stato = JsonUtil.parseJson( response ).getInt("stato");
		                                   
		                                        if (stato == 0)
		                                        {
		                                              editor.putString(Utils.ID_APPUSER, JsonUtil.parseJson(response).getString("idAppuser") );
		                                              editor.putString(Utils.USERNAME_APPUSER, JsonUtil.parseJson(response).getString("username"));
		                                              editor.putString(Utils.FOTO_APPUSER, JsonUtil.parseJson(response).getString("image_url"));
		                                              editor.putString(Utils.DATA_ISCRIZIONE, JsonUtil.parseJson(response).getString("data_iscrizione"));
		                                              // Registration also stores IS_NEW_USER as "yes",
		                                              // which the login screen does not write.
		                                              editor.putString(Utils.IS_NEW_USER,"yes");
		                                              // apply makes the values visible in memory at once
		                                              // and writes them to disk in the background before
		                                              // FishermanActivity starts.
		                                              editor.apply();
		                                              
		                                              if (loader.isShowing())
		                                              {
		                                            	  loader.dismiss();
		                                              }
		                                              Intent intent =new Intent(getBaseContext(), FishermanActivity.class);  
		                                              startActivity(intent);
		                                              finish();
		                                        }
		                                        else 
		                                        {  
		                                        	if (loader.isShowing())
		          		                             {
		                                        	  loader.dismiss();
		          		                             }
		                                        	
		                                            // The server's refusal text is shown and both
		                                            // buttons are re-enabled so the form can be
		                                            // corrected and sent again.
		                                            Utils.showTextError(SignUpActivity.this.getApplicationContext(), JsonUtil.parseJson( response ).getString("error"));
		                                        	btn2.setEnabled(true);
		                                            btn1.setEnabled(true);
		                                        }
		                                    }
		                                
		                                catch (JSONException e) 
		                                {
		                                    Utils.Logi("REGISTRAZIONE", "Errore JSON");	    
		                                }
		                           }
		                      }, new Response.ErrorListener() 
		                      {
		                          // Volley reports transport and HTTP failures here; the buttons
		                          // are re-enabled so the user can retry.
		                          public void onErrorResponse(VolleyError error) {
		                              Utils.Logi("REGISTRAZIONE", "Non ha funzionato");
		                              loader.dismiss();
		                              Utils.showConnectionError(getApplicationContext());
		                              btn2.setEnabled(true);
		                              btn1.setEnabled(true);
		                          }
		                      });
		                      // The request is tagged with TAG and then queued; the response
		                      // arrives later through the listeners above.
		                      signUpRequest.setTag(TAG);
		                      queue.add(signUpRequest);
						} 
                    	catch (UnsupportedEncodingException exeption)
                    	{			
							Utils.showTextError(SignUpActivity.this.getApplicationContext(), "Errore. Controllare il modulo e ritentare senza lasciare spazi dopo il testo");
						} 	    
            }
            else
            {
                 // Offline: no request is built, so the loader and buttons are reset right away.
                 loader.dismiss();
                 Utils.showConnectionError(getApplicationContext());
                 btn2.setEnabled(true);
                 btn1.setEnabled(true);
            }
    	 } 
    	else 
    	{
    	 // Invalid form: the buttons come back immediately and the inline errors set by isValid
    	 // stay visible.
    	 btn2.setEnabled(true);
         btn1.setEnabled(true);
    	 if (loader.isShowing())
         {
       	  loader.dismiss();
         }
    	} //End isValid()   	
    }
    
    @Override
    public void onBackPressed() 
    {
        Intent intent=new Intent(this,AccountloginActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId()) 
        {
            // The Up arrow acts like Back; other menu items fall through to the base class.
            case android.R.id.home:
                Intent intent = new Intent(this, AccountloginActivity.class);
                startActivity(intent);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
     
        return result;
    }
}
