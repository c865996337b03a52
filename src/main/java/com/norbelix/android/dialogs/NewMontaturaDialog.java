/*
 * Shows a dialog that cannot be cancelled, with name and description fields, for adding a
 * Montatura entry or, when given a positive id, editing one. onCreateDialog reads the id and texts
 * from the arguments set by newInstance, builds the view and wires Back. onStart wires Save, which
 * validates the fields and then calls addUpdate. addUpdate sends a signed GET request through a
 * Volley queue owned by this fragment. On a zero error code it sets salvato or new_insert and
 * dismisses, and onDismiss then passes the edited texts or the new object to a hosting activity
 * that implements DialogDismiss.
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
import com.norbelix.android.fishermanlog.api.bean.Montatura;
import com.norbelix.android.fishermanlog.interfaces.DialogDismiss;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogbox per l'inserimento di una nuova montatura. Ma è anche utilizzato per modiicare un elemento già inserito.
 *
 */
public class NewMontaturaDialog extends DialogFragment {
	/**
	 * Every request from this dialog carries this tag, so onStop can cancel all of them together.
	 */
	public String TAG="NewMontaturaDialog";
	/** L'id dell'elemento */
	public int _id = 0;
	/** Il nome*/
	public String s_nome = "";
	/** La descrizione*/
	public String s_description = "";
	/** Il context */
	public Context ctx;
	public SharedPreferences settings;
	public SharedPreferences.Editor editor;
	public String id_usr;
	public EditText nome, descrizione;
	public Button back_btn, save_btn;
	public RequestQueue queue;
	/**
	 * Set only when an insert succeeds, built from the response's item object; with _id at 0, a
	 * non-null value is what makes onDismiss report an insert.
	 */
	public Montatura new_insert;
	public ProgressBar loader;
	public ComfortaaTextView error;
	public TextView titolo;
	/** Vero dopo una risposta positiva al salvataggio */
	public boolean salvato = false;

	/**
	 * Runs on every dismissal, both from Back and after a successful save, so the flags set by
	 * addUpdate decide which notice, if any, is sent.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Notify the Activity object that the dialog has been dismissed
		final Activity activity = getActivity();
		// Update notice needs a positive id, a successful save and both texts non-empty; Back
		// without a successful save reports nothing, so values that the server refused are not
		// passed on.
		if (_id > 0 && salvato && !s_nome.equals("") && !s_description.equals("")) {
			// Hosts that do not implement DialogDismiss receive no notice.
			if (activity instanceof DialogDismiss)
			{
				((DialogDismiss) activity).handleDialogCloseUpdate(s_nome,s_description);
			}
		}
		else if (_id == 0 && new_insert !=null) 
		{
			if (activity instanceof DialogDismiss)
			{
				((DialogDismiss) activity).handleDialogCloseInsert(new_insert);
			}
		}
	}

	/**
	 * Costruttore 
	 */
	public NewMontaturaDialog(){
		super();
		// With cancelling disabled, the back key and touches outside do not close the dialog. It
		// closes only through the Back button or after a successful save.
		setCancelable(false);
	}
	/**
	 * Utility metodo che popola il dialog
	 * @param _id of the current entry
	 * @param _nome of the current entry
	 * @param _descrizione of the current entry
	 * @return il dialog con gli argomenti impostati
	 */
	public static NewMontaturaDialog newInstance(String _nome, String _descrizione, int _id) {
		// For example, newInstance("Big rig", "Light", 4) opens in edit mode with both fields
		// filled, while an id of 0 opens in insert mode.
		NewMontaturaDialog frag = new NewMontaturaDialog();
		Bundle args = new Bundle();
		args.putInt("id", _id);
		args.putString("nome", _nome);
		args.putString("descrizione", _descrizione);
		frag.setArguments(args);
		return frag;
	}
	/**
	 * Crea il dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		if(getArguments() != null) {
			_id = getArguments().getInt("id");
			s_nome = getArguments().getString("nome");
			s_description = getArguments().getString("descrizione");
		} else {
			// Without arguments the dialog starts in insert mode with empty fields.
			_id = 0;
			s_description = "";
			s_nome ="";
		}

		// Each dialog builds its own queue here; onStop cancels its requests and onDestroy stops
		// it.
		queue = Volley.newRequestQueue(getActivity().getApplicationContext());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.profilo_nuovamontatura, null);
		// Reads the same "PREFS" file used for the user id.
		settings = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		id_usr = settings.getString(Utils.ID_APPUSER, "");
		titolo = (TextView) view.findViewById(R.id.title);
		nome = (EditText) view.findViewById(R.id.nome);
		descrizione = (EditText) view.findViewById(R.id.descrizione);
		save_btn = (Button) view.findViewById(R.id.montatura_save);
		back_btn = (Button) view.findViewById(R.id.montatura_back);
		loader = (ProgressBar)view.findViewById(R.id.loader);
		error = (ComfortaaTextView) view.findViewById(R.id.error);

		if (!s_nome.equals(""))
			nome.setText(s_nome);
		if (!s_description.equals(""))
			descrizione.setText(s_description);
		String titolo_alert = getResources().getString(R.string.errors_in_nuovamontatura);
		// A positive id switches the heading to the edit text.
		if (_id > 0)
			titolo_alert = getResources().getString(R.string.errors_in_modificamontatura);
		titolo.setText(titolo_alert);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);		
		builder.setCustomTitle(null);

		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back only dismisses, and onDismiss sends nothing unless a save has already
				// succeeded.
				dismiss();
			}
		});

		return builder.create();
	}
	/**
	 * Valida i dati del form
	 */
	public boolean isValid(){
		// Both fields are checked even when the first fails, so each empty field is marked at
		// once.
		boolean isvalid = true;
		if (nome.getText().toString().length() == 0 ) {
			nome.setError(getResources().getString(R.string.errors_in_descrizione));
			isvalid = false;
		}
		if (descrizione.getText().toString().length() == 0) {
			descrizione.setError(getResources().getString(R.string.errors_in_nome));
			isvalid = false;
		}
		return isvalid;
	}

	/**
	 * Blocca il dialog nel caso siano stati passati campi vuoti
	 */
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
	 * Va ad inserire o modificare una montatura
	 */
	public void addUpdate()
	{
		// The buttons stay hidden while the request runs, so Save cannot be pressed twice; every
		// failure path shows them again.
		showButtons(View.GONE);
		hideError();
		// The texts are copied before sending, so onDismiss reports exactly what was submitted.
		s_nome = nome.getText().toString();
		s_description = descrizione.getText().toString();
		try
		{	
			String url;
			if (_id>0){
				url = ApiLinkManager.getInstance(getActivity().getApplicationContext()).generateBaseUrl("mont_update_mine","0");
				// Example: _id 5 and the name "Big rig" give &id_m=5&nome=Big+rig, because
				// URLEncoder turns spaces into plus signs.
				url=url+"&id_m="+_id+"&nome="+URLEncoder.encode(s_nome, "UTF-8")+"&descrizione="+URLEncoder.encode(s_description, "UTF-8");
				// The hash covers the whole query built so far, so scrt must be appended last. A
				// parameter added after it would not be covered by the hash.
				String hash = ApiLinkManager.getInstance(getActivity().getApplicationContext()).generateHash(url);
				url=url+"&scrt="+hash;
			}
			else
			{
				url = ApiLinkManager.getInstance(getActivity().getApplicationContext()).generateBaseUrl("mont_add_mine","0");
				url=url+"&nome="+URLEncoder.encode(s_nome, "UTF-8")+"&descrizione="+URLEncoder.encode(s_description, "UTF-8");
				String hash = ApiLinkManager.getInstance(getActivity().getApplicationContext()).generateHash(url);
				url=url+"&scrt="+hash;
			}
			loader.setVisibility(View.VISIBLE);
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// A zero "error" value means success. A missing key throws JSONException
						// and is handled as a failure below.
						int stato = JsonUtil.parseJson(response).getInt("error");
						if (stato == 0) {
							if (_id==0){
								JSONObject mnt_json = JsonUtil.parseJson(response).getJSONObject("item");
								new_insert = new Montatura(mnt_json);
							}
							// salvato is set before dismiss because dismiss triggers onDismiss,
							// which checks it.
							salvato = true;
							loader.setVisibility(View.GONE);
							dismiss();
						} else {
							showButtons(View.VISIBLE);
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
			// Reached only if the UTF-8 charset is rejected; no request is sent in that case.
			showButtons(View.VISIBLE);
			showError(getActivity().getApplicationContext().getResources().getString(R.string.errore_generico));
		}

	}
	/**
	 * Mostra il messaggio di errore
	 * @param error_Str
	 */
	private void showError(String error_Str)
	{
		// Hiding the loader here means every error path ends with the spinner gone.
		loader.setVisibility(View.GONE);
		error.setVisibility(View.VISIBLE);
		error.setText(error_Str);
	}
	/**
	 * Nasconde il messaggio di errore
	 */
	private void hideError()
	{
		error.setVisibility(View.GONE);
	}
	/**
	 * Gestiamo la visibilità dei bottoni nel dialog
	 * @param show
	 */
	private void showButtons(int show)
	{
		// Applies a View visibility constant, such as GONE or VISIBLE, to both buttons together.
		back_btn.setVisibility(show); save_btn.setVisibility(show);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (queue != null) {
			// Cancelled Volley requests deliver no callback, so no response touches the views
			// after the dialog stops.
			queue.cancelAll(TAG);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			// The queue belongs to this fragment alone, so stopping it here halts its dispatcher
			// threads.
			queue.stop();
		}
	}
}
