package com.norbelix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.norbelix.android.R;

/**
 * Accesso a Facebook: apre la sessione attiva (con la schermata di login del SDK se serve)
 * e si chiude appena la sessione e' aperta, cosi' dalla schermata di contenuto che l'ha
 * aperta (extra "from_content" = "cnt") si puo' ripetere la condivisione.
 */
public class FacebookFragmentActivity extends FragmentActivity {

	private final Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				finish();
			} else if (state.isClosed()) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.facebook_login_errore),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.facebook_login_in_corso);
		setContentView(text);
		Session.openActiveSession(this, true, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(this, requestCode, resultCode, data);
	}
}
