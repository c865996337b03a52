/*
 * Edits the logged-in user's name. The name, photo and sign-up date are read from the "PREFS"
 * preferences, the same file ApiLinkManager reads the user id from. After a successful save,
 * salvato copies the name and photo URL returned by the server back into those preferences and
 * closes the screen.
 */
package com.norbelix.android.fishermanlog;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelix.android.R;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form del profilo: nome utente e foto, come li mostra l'intestazione del menu di FishermanActivity.
 * Dopo il salvataggio li riscrive in PREFS, così il menu li mostra al ritorno.
 */
public class ProfiloFormActivity extends BaseFormActivity {

    public EditText username;
    public SharedPreferences settings;

    @Override
    protected int getLayoutId() {
        return R.layout.profilo_form_profilo;
    }

    @Override
    public void initViews() {
        initForm();
        setTitle(R.string.form_titolo_profilo);
        // Same file that generateBaseUrl reads the user id from, so the save URL carries this
        // user's id.
        settings = getSharedPreferences("PREFS", MODE_PRIVATE);
        username = (EditText) findViewById(R.id.username);
        username.setText(settings.getString(Utils.USERNAME_APPUSER, ""));
        ((TextView) findViewById(R.id.data_iscrizione)).setText(getResources().getString(R.string.form_iscrizione, settings.getString(Utils.DATA_ISCRIZIONE, "")));
        mostraFoto(settings.getString(Utils.FOTO_APPUSER, ""));
    }

    @Override
    protected boolean isValid() {
        return obbligatorio(username);
    }

    @Override
    protected String urlSalvataggio() {
        // Only the name is sent; no record id is added because the base URL already identifies the
        // user.
        return ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("user_update_mine", "0") + p("username", testo(username));
    }

    @Override
    protected void salvato(JSONObject json, String response) throws JSONException {
        // getJSONObject and getString throw if "item", "username" or "image_url" is missing;
        // commit is never reached, so the preferences stay unchanged and the screen stays open.
        JSONObject item = json.getJSONObject("item");
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Utils.USERNAME_APPUSER, item.getString("username"));
        editor.putString(Utils.FOTO_APPUSER, item.getString("image_url"));
        // commit writes synchronously, so the new values are stored before finish returns to the
        // previous screen.
        editor.commit();
        finish();
    }
}
