/*
 * Collects a bug report from four form fields and mails it in the background. Tapping send runs
 * isValid, which flags every empty or malformed field. Only when all fields pass does it start a
 * new EmailSender: onPreExecute fades in the loader overlay, doInBackground calls sendEmail, and
 * onPostExecute hides the overlay and toasts whatever ToastMessage sendEmail left. Each tap also
 * starts a 10-second timer that cancels that tap's task if it is still running and shows its own
 * failure toast.
 */
package com.norbelix.android.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelix.android.R;
import com.norbelix.android.classes.GMailSender;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.TypefaceSpan;
import com.norbelix.android.materialnews.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BugReportActivity extends BaseActivity {

	/**
	 * Built once in initViews and shared by every send; sendEmail overwrites its recipient,
	 * sender, subject and body each time.
	 */
	public GMailSender m;
	public EditText email;
	public EditText problema;
	public EditText corpo;
	public EditText nome;
	public RelativeLayout rl;
	/**
	 * Written by sendEmail on the background thread and read by onPostExecute on the UI thread to
	 * build the toast.
	 */
	public String ToastMessage;
	public Context ctx;
	/**
	 * Holds only the latest task, since every valid tap replaces it; earlier tasks keep running
	 * under their own timers.
	 */
	public EmailSender mAuthTask;
	
	@Override
	protected int getLayoutId() {
		return R.layout.bug_report;
	}

	@Override
	protected void initViews() {
		ctx = this;
		SpannableString s = new SpannableString(getResources().getString(R.string.bugreport_titolo));
		// The bold font span covers the whole title, from index 0 to its full length.
		s.setSpan(new TypefaceSpan(getApplicationContext(), "ComfortaaBold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		
		nome = (EditText) findViewById(R.id.nome);
		email = (EditText) findViewById(R.id.email);
		problema = (EditText) findViewById(R.id.problema);
		corpo = (EditText) findViewById(R.id.corpo);
		
		rl = (RelativeLayout) findViewById(R.id.rl_loader);
		
		m = new GMailSender("sender@mail.example", "YOUR_PASSWORD");
		
		AdView adView = (AdView)this.findViewById(R.id.home_admob);
	    if (adView != null) {
	    	AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
	    }
	    
		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isValid())
				{
					mAuthTask = new EmailSender();
					mAuthTask.execute((Void) null);
					final EmailSender task = mAuthTask;
				   
					// Give up on the send after 10 seconds
					Handler handler = new Handler();
			    	// The Handler is created on the UI thread, so run executes there and may hide
			    	// the overlay and show a toast.
			    	handler.postDelayed(new Runnable() {
			      	  @Override
			          public void run() {
			      		  // Each timeout checks the task of its own tap.
			      		  if(task.getStatus() == AsyncTask.Status.RUNNING) {
			      		    nascondiLoader();
			      	        // cancel(true) asks the AsyncTask to interrupt its thread; if the task
			      	        // has not finished, onPostExecute is not called, so this toast is the
			      	        // only one shown.
			      	        task.cancel(true);
			      	        ToastMessage = "Non è stato possibile inviare il messaggio. Ritentare";
			      	        Toast toast = Toast.makeText(ctx, ToastMessage, Toast.LENGTH_LONG);
			     			toast.show();
			      		  }
			          }
			    	}, 10000 );     
				}
			}
		});
		new Tracker(this, this.getClass().getSimpleName());
	}
	
	/**
	 * Checks all four fields without stopping at the first failure, so every bad field shows its
	 * error at once, and returns true only if none failed. For example, an empty name plus the
	 * email abc gives two errors and false.
	 */
	public boolean isValid() {
        boolean isvalid = true;

        if (nome.getText().toString().length() == 0) {
        	nome.setError("Inserire il tuo nome");
            isvalid = false;
        } 
        
        if (email.getText().toString().length() == 0) {
        	email.setError("Inserire il tuo indirizzo Email");
            isvalid = false;
        } else if (!isEmailValid(email.getText().toString())) {
        	email.setError("Indirizzo Email non valido");
            isvalid = false;
        }
        
        if (problema.getText().toString().length() == 0) {
        	problema.setError("Inserire il problema riscontrato");
            isvalid = false;
        }
        
        if (corpo.getText().toString().length() == 0) {
        	corpo.setError("Inserire una descrizione al problema");
            isvalid = false;
        }
        return isvalid;
    }
	
	/**
	 * Makes the loader overlay visible with a one-second decelerating fade from transparent to
	 * opaque; onPreExecute calls it on the UI thread.
	 */
	public void mostraLoader()
	{
		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(1000);
		
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeInAnimation);
		
		rl.setAnimation(animation);
		rl.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The fade-out waits a 1000 ms start offset and then runs for 1000 ms; both onPostExecute and
	 * the timeout call this.
	 */
	public void nascondiLoader()
	{
		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setStartOffset(1000);
		fadeOutAnimation.setDuration(1000);
		
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeOutAnimation);
		rl.setAnimation(animation);
		rl.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * An AsyncTask runs only once, which is why the click handler builds a new instance for every
	 * send.
	 */
	public class EmailSender extends AsyncTask<Void, Void, Boolean> {
	  
	  @Override
	  protected void onPreExecute() {
		  mostraLoader();
	  }
	  
	  @Override
	  protected Boolean doInBackground(Void...params) {
	    sendEmail();
	    // Returns true whatever sendEmail did, so the result reaches the user only through
	    // ToastMessage.
	    return true;
	  }
	  
	  @Override
	  protected void onPostExecute(final Boolean success) {
	    nascondiLoader();
	    Toast toast = Toast.makeText(ctx, ToastMessage, Toast.LENGTH_LONG);
	    toast.show();
	  }

	  @Override
	  protected void onCancelled() {

	  }
	  
	}
	
	public static boolean isEmailValid(String email) {
	    boolean isValid = false;
	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
	
	
	
	/**
	 * Runs on the background thread from doInBackground. It sets ToastMessage to one of three
	 * texts: thanks when send returns true, retry-later when it returns false, and the failure
	 * text when it throws.
	 */
	public void sendEmail() {
	    String[] toArr = { "bugreports@mail.example"};
	    m.setTo(toArr);
	   
    	// The reporter's typed address becomes the sender, and the body joins name, address and
    	// description with HTML line breaks.
    	m.setFrom(email.getText().toString());
    	m.setSubject("Bug Report - " + problema.getText().toString());
    	m.setBody(nome.getText().toString() + "<br />" + email.getText().toString() + "<br />" + corpo.getText().toString());
  	   
	    try {
	      if(m.send()) {
	        ToastMessage = "Grazie per aver segnalato il problema";
	      } else {
	        ToastMessage = "Problema durante l'invio, ritentare più tardi";
	      }
	    } catch(Exception e) {
	    	ToastMessage = "Non è stato possibile inviare il messaggio. Ritentare";
	    }
	}
}
