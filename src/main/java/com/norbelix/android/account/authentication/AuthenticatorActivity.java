/*
 * Login screen that checks an email and a password, hashes the password with Utils.md5, and sends
 * both as query parameters of a GET request. The request is built from ApiLinkManager's
 * "user_login" URL and sent through a Volley queue. When the JSON reply has "stato" 0, the user's
 * id, username, image URL and signup date are stored in the "PREFS" shared preferences and
 * FishermanActivity opens; any other state shows the server's "error" text. The progress dialog
 * created in initViews is shown before submit and dismissed on success, server refusal, network
 * error, offline and failed validation. Requests carry the class-name TAG so onStop can cancel
 * them, and Back or Up returns to AccountloginActivity.
 */
package com.norbelix.android.account.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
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
import com.norbelix.android.customtypes.CustomEditText;
import com.norbelix.android.fishermanlog.FishermanActivity;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.materialnews.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class AuthenticatorActivity extends BaseActivity {

	/**
	 * The editor is taken once in initViews and reused by the response callback; its writes take
	 * effect only when commit runs.
	 */
	public SharedPreferences settings;
	public SharedPreferences.Editor editor;
	public ProgressDialog loader;
	public RequestQueue queue;
	private CustomEditText username;
	private CustomEditText password;

	public StringRequest loginRequest;

 @Override
 protected int getLayoutId() {
  return R.layout.act_login;
 }

 @Override
 protected void initViews() {
  getSupportActionBar().setTitle(getResources().getString(R.string.login_label));

  // Each activity instance gets its own queue; onStop cancels this activity's requests on it by
  // TAG.
  queue = Volley.newRequestQueue(getApplicationContext());
  settings = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
  editor = settings.edit();

  username = (CustomEditText) findViewById(R.id.accountName);
  password = (CustomEditText) findViewById(R.id.accountPassword);
  TextView passwordLost = (TextView) findViewById(R.id.passwordLost);
  // Listener Recupero password
  passwordLost.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
    Intent intent = new Intent(getBaseContext(), PasswordLostActivity.class);
    startActivity(intent);
   }
  });

  // The dialog is built once here and only shown on click, so submit and the callbacks can use
  // loader without a null check.
  loader = Utils.showMyLoaderDismissable(this);
  // MONITOR BUTTON SUBMIT
  findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // The loader appears before validation runs; submit and the request callbacks are what dismiss
    // it.
    loader.show();
    submit();
   }
  });

  // MONITOR LINK REGISTRATI
  findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Switches to sign-up and finishes login, so this screen is not left beneath it.
    Intent signup = new Intent(getBaseContext(), SignUpActivity.class);
    startActivity(signup);
    finish();
   }
  });
 }

 /**
  * The fields are read first and then validated. Only a valid form on an online device builds a
  * request, so an invalid or offline attempt never touches the queue.
  */
 public void submit() {
  String userName = username.getText().toString();
  String userPass = password.getText().toString();

  if (isValid()) {
   if (Utils.isOnline(getApplicationContext())) {
    String url;
    try {

     url = ApiLinkManager.getInstance(getApplicationContext()).generateUserUrl("user_login");
     url += "&username=" + URLEncoder.encode("" + userName, "UTF-8");
     // The password is sent as its Utils.md5 digest. Both values are URL-encoded as UTF-8, which
     // turns spaces into + and reserved characters into %XX, e.g. "a b@c" becomes "a+b%40c".
     url += "&password=" + URLEncoder.encode("" + Utils.md5(userPass), "UTF-8");

     // Clearing the Volley cache before adding the request keeps a cached body from an earlier
     // identical URL from answering this login.
     queue.getCache().clear();
     loginRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
       try {
        // The reply is parsed again for each field read. A "stato" of 0 means success; any other
        // value is a refusal whose message is in "error".
        int stato = JsonUtil.parseJson(response).getInt("stato");

        if (stato == 0) {
         editor.putString(Utils.ID_APPUSER, JsonUtil.parseJson(response).getString("idAppuser"));
         editor.putString(Utils.USERNAME_APPUSER, JsonUtil.parseJson(response).getString("username"));
         editor.putString(Utils.FOTO_APPUSER, JsonUtil.parseJson(response).getString("image_url"));
         editor.putString(Utils.DATA_ISCRIZIONE, JsonUtil.parseJson(response).getString("data_iscrizione"));
         // commit writes synchronously, so the stored user fields are saved before
         // FishermanActivity is started.
         editor.commit();
         if (loader.isShowing()) {
          loader.dismiss();
         }
         Intent intent = new Intent(getBaseContext(), FishermanActivity.class);
         startActivity(intent);
         finish();
        }
        else {
         loader.dismiss();
         Utils.showTextError(getApplicationContext(), JsonUtil.parseJson(response).getString("error"));
        }
       }
       catch (JSONException e) {
        Utils.Logi("Login", "Errore JSON");
       }
      }
     }, new Response.ErrorListener() {
      // Any transport or HTTP failure reported by Volley arrives here and is shown as a connection
      // error.
      public void onErrorResponse(VolleyError error) {
       Utils.Logi("Login", "Non ha funzionato");
       loader.dismiss();
       Utils.showConnectionError(getApplicationContext());
      }
     });
     // The tag lets onStop cancel this request with cancelAll, after which Volley delivers none of
     // its callbacks.
     loginRequest.setTag(TAG);
     queue.add(loginRequest);
    }
    catch (UnsupportedEncodingException exeption) {
     Utils.showTextError(getApplicationContext(), "Errore. Controllare il modulo e ritentare senza lasciare spazi dopo il testo");
    }
   }
   else {
    loader.dismiss();
    Utils.showConnectionError(getApplicationContext());
   }
  }// End isValid()
  else {
   if (loader.isShowing()) {
    loader.dismiss();
   }
  }
 }

 /**
  * Every rule is checked instead of stopping at the first failure, so each empty or malformed
  * field shows its own inline error at once. The views are the same ones held in username and
  * password.
  */
 public boolean isValid() {
  boolean isvalid = true;

  TextView name = (TextView) findViewById(R.id.accountName);
  TextView pass = (TextView) findViewById(R.id.accountPassword);

  // VALIDAZIONE EMAIL
  if (name.getText().toString().length() == 0) {
   name.setError("indirizzo Email obbligatorio");
   isvalid = false;
  }
  else {
   // Validazione emai se pieno
   if (!Validate.isEmailValid(name.getText().toString())) {
    name.setError("Indirizzo Email non valido");
    isvalid = false;
   }
  }

  // VALIDAZIONE PASSWORD
  if (pass.getText().toString().length() == 0) {
   pass.setError("Immetti la password");
   isvalid = false;
  }
  return isvalid;
 }

 private final String TAG = this.getClass().getSimpleName();

 @Override
 protected void onStop() {
  super.onStop();
  // Guards against onStop running before initViews has created the queue.
  if (queue != null) {
   queue.cancelAll(TAG);
  }
 }

 @Override
 public void onBackPressed() {
  Intent intent = new Intent(this, AccountloginActivity.class);
  startActivity(intent);
  finish();
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  boolean result;
  switch (item.getItemId()) {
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
