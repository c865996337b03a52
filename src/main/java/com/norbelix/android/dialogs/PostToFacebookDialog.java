/*
 * Declares a dialog fragment that holds only fields: ids, text values, preference handles, input
 * views, a progress bar, a button, a Handler and a progress dialog.
 */
package com.norbelix.android.dialogs;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

/** Dialogbox for facebook */
public class PostToFacebookDialog extends DialogFragment {
	/** L'id */
	public int _id = 0;
	/** Il tipo */
	public String s_tipo = "";
	/** La description*/
	public String s_description = "";
	/** Il context */
	public Context ctx;
	public SharedPreferences settings;
	public SharedPreferences.Editor editor;
	public String id_usr;
	public EditText nome, descrizione;
	public ProgressBar caricam;
	public Button meteo_btn;
	/**
	 * Created without a Looper argument, this Handler binds to the Looper of the thread that
	 * constructs the fragment.
	 */
	private Handler mRunOnUi = new Handler();
	private ProgressDialog mProgress;


	
}
