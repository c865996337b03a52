/*
 * Password-recovery screen that requires a non-empty username and sends it as a GET request to
 * ApiLinkManager's "user_lost_password" URL through Volley. When the reply has "stato" 0, the form
 * is replaced by a confirmation text. A progress dialog is shown before submit and dismissed by
 * the validation, offline, reply and network-error branches. Once email_sent is set, the next
 * onResume finishes the activity, so coming back to this screen closes it. Back and Up relaunch
 * AccountloginActivity.
 */
package com.norbelix.android.account.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.norbelix.android.customtypes.CustomEditText;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.materialnews.BaseActivity;

import org.json.JSONException;

public class PasswordLostActivity extends BaseActivity {

 public SharedPreferences settings;
 public SharedPreferences.Editor editor;
 public ProgressDialog loader;
 public RequestQueue queue;
 private CustomEditText username;
 /**
  * Set only after a successful reply and read in onResume.
  */
 private boolean email_sent = false;
 private Button recupera;
 private TextView passwordLost;

 public StringRequest passwordLostRequest;

 @Override
 protected int getLayoutId() {
  return R.layout.act_lost_password;
 }

 @Override
 protected void initViews() {
  this.getSupportActionBar().setTitle(getResources().getString(R.string.recupero_password));

  queue = Volley.newRequestQueue(getApplicationContext());
  settings = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
  editor = settings.edit();

  // The accountName view doubles as the username input; isValid and submit both read it through
  // this field.
  username = (CustomEditText) findViewById(R.id.accountName);
  recupera = (Button) findViewById(R.id.recupera);
  passwordLost = (TextView) findViewById(R.id.passwordLost);

  loader = Utils.showMyLoaderDismissable(this);

  // MONITOR BUTTON SUBMIT
  recupera.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    loader.show();
    submit();
   }
  });

 }

 /**
  * Validation runs before any network check, so an empty username never reaches the queue and only
  * dismisses the loader.
  */
 public void submit() {
  String userName = username.getText().toString();

  if (isValid()) {
   if (Utils.isOnline(getApplicationContext())) {
    String url;

    url = ApiLinkManager.getInstance(getApplicationContext()).generateUserUrl("user_lost_password");
    // Uri.encode percent-encodes spaces as %20, not as URLEncoder's +, so "ab c" becomes "ab%20c".
    url += "&username=" + Uri.encode(userName);

    Utils.Logi("RECUPERO_PASSWORD", url);
    // Clearing the cache keeps a stored reply for the same URL from being reused instead of making
    // a new request.
    queue.getCache().clear();
    passwordLostRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
     @Override
     public void onResponse(String response) {
      try {
       int stato = JsonUtil.parseJson(response).getInt("stato");

       // The "error" key is read for both outcomes, so the reply must contain it even when stato
       // is 0, or the JSONException branch is taken.
       final String message = JsonUtil.parseJson(response).getString("error");

       if (stato == 0) {
        // On success the prompt text becomes the confirmation, and the input and button are
        // hidden, so the request cannot be sent again from this screen.
        passwordLost.setText(getResources().getString(R.string.password_recover_text_confirm));
        email_sent = true;
        if (loader.isShowing()) {
         loader.dismiss();
        }
        username.setVisibility(View.GONE);
        recupera.setVisibility(View.GONE);
       }
       else {
        loader.dismiss();
        Utils.showTextError(getApplicationContext(), message);
       }
      }
      catch (JSONException e) {
       Utils.Logi("RECUPERO_PASSWORD", "Errore JSON");
      }
     }
    }, new Response.ErrorListener() {
     public void onErrorResponse(VolleyError error) {
      Utils.Logi("RECUPERO_PASSWORD", "Non ha funzionato");
      loader.dismiss();
      Utils.showConnectionError(getApplicationContext());
     }
    });
    // The tag ties the request to this activity so onStop can cancel it.
    passwordLostRequest.setTag(TAG);
    queue.add(passwordLostRequest);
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
  * Only emptiness is checked here; unlike login, the value is not tested as an email.
  */
 public boolean isValid() {
  boolean isvalid = true;

  // VALIDAZIONE NOME
  if (username.getText().toString().length() == 0) {
   username.setError("Immetti il nome utente");
   isvalid = false;
  }

  return isvalid;
 }

 private final String TAG = this.getClass().getSimpleName();

 @Override
 protected void onStop() {
  super.onStop();
  // Guards against onStop running before the queue exists.
  if (queue != null) {
   queue.cancelAll(TAG);
  }
 }

 @Override
 protected void onResume() {
  super.onResume();
  // After a successful request, returning to this screen finishes it instead of showing the used
  // form again.
  if (email_sent) {
   this.finish();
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
