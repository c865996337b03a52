package com.norbelix.android.intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.norbelix.android.R;
import com.norbelix.android.account.AccountloginActivity;
import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.materialnews.BaseActivity;

/**
 * Presentazione del Fisherman's Log mostrata al primo accesso: "Inizia" segna l'intro come
 * vista (SKIP_INTRO) e porta alla creazione dell'account / login.
 */
public class FishermanIntro extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.fisherman_intro;
	}

	@Override
	public void initViews() {
		Button inizia = (Button) findViewById(R.id.intro_start);
		inizia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
				// commit: il valore e' scritto prima che si apra la schermata successiva
				settings.edit().putBoolean(ContentArrays.SKIP_INTRO, true).commit();
				Intent login = new Intent(getApplicationContext(), AccountloginActivity.class);
				startActivity(login);
				finish();
			}
		});
	}

}
