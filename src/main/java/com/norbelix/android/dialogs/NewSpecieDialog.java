/*
 * Shows a dialog that cannot be cancelled, with a single name field, for adding a Specie entry, or
 * in edit mode when given a positive id. onCreateDialog loads the arguments and builds the view.
 * onStart wires Save to isValid and addUpdate. addUpdate sends a signed GET request through the
 * fragment's own Volley queue, and a zero error code sets salvato or new_insert before dismissing.
 * onDismiss then passes the name or the new Specie to a hosting activity that implements
 * SpecieDialogDismiss.
 */
package com.norbelix.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.R;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.customtypes.ComfortaaTextView;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Specie;
import com.norbelix.android.fishermanlog.interfaces.SpecieDialogDismiss;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogbox per l'inserimento di una nuova specie. Ma è anche utilizzato per modiicare un elemento già inserito.
 *
 */
public class NewSpecieDialog extends DialogFragment {
	/**
	 * Every request from this dialog carries this tag, so onStop can cancel all of them together.
	 */
	public String TAG="NewSpecieDialog";
	/**
	 * 0 means insert mode; a positive value selects the edit heading and the update notice.
	 */
	public int _id = 0;
	public String s_nome = "";
	public String s_description = "";
	public Context ctx;
	public SharedPreferences settings;
	public SharedPreferences.Editor editor;
	public String id_usr;
	public EditText nome;
	public Button back_btn, save_btn;
	public RequestQueue queue;
	/**
	 * Set only after a successful insert, from the response's item object.
	 */
	public Specie new_insert;
	public ProgressBar loader;
	public ComfortaaTextView error;
	public TextView titolo;
	/** Vero dopo una risposta positiva al salvataggio */
	public boolean salvato = false;

	/**
	 * Runs on every dismissal, so both branches depend on the flags that addUpdate sets before
	 * calling dismiss.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Notify the Activity object that the dialog has been dismissed
		final Activity activity = getActivity();
		// A species has only a name, so the update notice depends on a positive id, a successful
		// save and a non-empty name.
		if (_id > 0 && salvato && !s_nome.equals("")) {
			if (activity instanceof SpecieDialogDismiss)
			{
				((SpecieDialogDismiss) activity).handleDialogCloseUpdate(s_nome);
			}
		}
		else if (_id == 0 && new_insert !=null) 
		{
			if (activity instanceof SpecieDialogDismiss)
			{
				((SpecieDialogDismiss) activity).handleDialogCloseInsert(new_insert);
			}
		}
	}

	/**
	 * Costruttore 
	 */
	public NewSpecieDialog(){
		super();
		// The back key and touches outside do not close the dialog; only Back or a successful save
		// does.
		setCancelable(false);
	}

	/**
	 * Utility which creates the dialog
	 * @param _nome of the present entry
	 * @param _id of the present entry
	 * @return the dialog with its arguments set
	 */
	public static NewSpecieDialog newInstance(String _nome, int _id) {
		// For example, newInstance("Trout", 0) opens in insert mode with the name already filled
		// in.
		NewSpecieDialog frag = new NewSpecieDialog();
		Bundle args = new Bundle();
		args.putInt("id", _id);
		args.putString("nome", _nome);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		if(getArguments() != null) {
			_id = getArguments().getInt("id");
			s_nome = getArguments().getString("nome");
			s_description = getArguments().getString("descrizione");
		} else {
			// Without arguments the dialog starts in insert mode with an empty name.
			_id = 0;
			s_description = "";
			s_nome ="";
		}

		// A new queue is created for each dialog; onStop and onDestroy cancel and stop it.
		queue = Volley.newRequestQueue(getActivity().getApplicationContext());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.profilo_nuovaspecie, null);
		settings = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		id_usr = settings.getString(Utils.ID_APPUSER, "");
		titolo = (TextView) view.findViewById(R.id.title);
		nome = (EditText) view.findViewById(R.id.nome);
		save_btn = (Button) view.findViewById(R.id.montatura_save);
		back_btn = (Button) view.findViewById(R.id.montatura_back);
		loader = (ProgressBar)view.findViewById(R.id.loader);
		error = (ComfortaaTextView) view.findViewById(R.id.error);

		if (!s_nome.equals(""))
			nome.setText(s_nome);

		String titolo_alert = getResources().getString(R.string.errors_in_nuovaspecie);
		// A positive id switches the heading to the edit text.
		if (_id > 0)
			titolo_alert = getResources().getString(R.string.errors_in_modificaspecie);
		titolo.setText(titolo_alert);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);		
		builder.setCustomTitle(null);

		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back only dismisses, and onDismiss reports nothing unless a save has succeeded.
				dismiss();
			}
		});

		return builder.create();
	}

	/**
	 * The name is the only required field; when it is empty the field is marked and saving is
	 * blocked.
	 */
	public boolean isValid(){
		boolean isvalid = true;
		if (nome.getText().toString().length() == 0 ) {
			nome.setError(getResources().getString(R.string.errors_in_descrizione));
			isvalid = false;
		}
		return isvalid;
	}

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog d = (AlertDialog)getDialog();
		if(d != null)
		{
			// Invalid input only shows a toast, so the dialog stays open for correction.
			save_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isValid())				
						addUpdate();
					else
						Toast.makeText(getActivity(), getResources().getString(R.string.errors_present), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Call the RestFul Service to insert data
	 */
	public void addUpdate()
	{
		// Hiding both buttons prevents a second Save while the request is pending; each failure
		// path restores them.
		showButtons(View.GONE);
		hideError();
		// Stored before sending, so onDismiss reports the submitted name.
		s_nome = nome.getText().toString();
		try
		{	
			String url;
			// The request is built the same way for any _id, with the name as its only parameter;
			// "Sea bass", for example, is sent as nome=Sea+bass.
			url = ApiLinkManager.getInstance(getActivity().getApplicationContext()).generateBaseUrl("specie_add","0");
			url=url+"&nome="+URLEncoder.encode(s_nome, "UTF-8");
			Utils.Logv(TAG,url);
			// The hash is taken over the complete query, so scrt has to be the last parameter
			// appended.
			String hash = ApiLinkManager.getInstance(getActivity().getApplicationContext()).generateHash(url);
			url=url+"&scrt="+hash;
			loader.setVisibility(View.VISIBLE);

			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						int stato = JsonUtil.parseJson(response).getInt("error");
						// Both keys must be present; a missing "message" throws JSONException and
						// counts as a failed save even when error is 0.
						String message = JsonUtil.parseJson(response).getString("message");
						if (stato == 0) {
							if (_id==0){
								JSONObject specie_json = JsonUtil.parseJson(response).getJSONObject("item");
								new_insert = new Specie(specie_json);
							}
							// Set before dismiss so that onDismiss, which dismiss triggers, sees
							// the success.
							salvato = true;
							loader.setVisibility(View.GONE);
							dismiss();
						} else {
							showButtons(View.VISIBLE);
							// A message of "exists" selects a dedicated error text; every other
							// failure shows the generic insert error.
							if (message.equals("exists"))
								showError(getActivity().getApplicationContext().getResources().getString(R.string.errore_exists));
							else
								showError(getActivity().getApplicationContext().getResources().getString(R.string.errore_inserimento));
						}
					} catch (JSONException e) {
						showButtons(View.VISIBLE);
						showError(getActivity().getApplicationContext().getResources().getString(R.string.errore_inserimento));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showButtons(View.VISIBLE);
					loader.setVisibility(View.GONE);
					showError(getActivity().getApplicationContext().getResources().getString(R.string.errore_inserimento));
				}
			});
			stringRequest.setTag(TAG);
			stringRequest = RequestManager.getInstance(getActivity()).setTimeout(stringRequest);
			queue.add(stringRequest);
		}
		catch (UnsupportedEncodingException ex)
		{
			// Reached only if UTF-8 encoding is rejected; no request is queued.
			showButtons(View.VISIBLE);
			showError(getActivity().getApplicationContext().getResources().getString(R.string.errore_generico));
		}

	}

	private void showError(String error_Str)
	{
		// Hiding the loader here leaves every error path without a spinner.
		loader.setVisibility(View.GONE);
		error.setVisibility(View.VISIBLE);
		error.setText(error_Str);
	}

	private void hideError()
	{
		error.setVisibility(View.GONE);
	}


	private void showButtons(int show)
	{
		back_btn.setVisibility(show); save_btn.setVisibility(show);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (queue != null) {
			// Cancelled Volley requests deliver no callback, so responses cannot reach the views
			// after the stop.
			queue.cancelAll(TAG);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			// The queue is owned by this fragment, so stopping it releases its dispatcher threads.
			queue.stop();
		}
	}
}
