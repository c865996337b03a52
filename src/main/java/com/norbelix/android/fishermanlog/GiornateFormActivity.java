/*
 * Drives the create-or-edit screen for a fishing day on the same BaseFormActivity hooks as the
 * catch form. A new day gets today's date and place and rig lists loaded with id 0. An existing
 * day is loaded by id and filled in mostra, which then loads the two lists with the stored ids.
 * urlSalvataggio maps the spinners back to ids for the add or update GET call.
 */
package com.norbelix.android.fishermanlog;

import android.widget.EditText;
import android.widget.Spinner;

import com.norbelix.android.R;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Form per inserire o modificare una giornata di pesca (extra "id_giornata" in modifica).
 */
public class GiornateFormActivity extends BaseFormActivity {

    public EditText data_giornata, ora, ora_fine, temperatura, pressione, umidita, commento;
    public Spinner stagione, tempo, luogo, montatura;

    @Override
    protected int getLayoutId() {
        return R.layout.profilo_form_giornata;
    }

    @Override
    public void initViews() {
        initForm();
        setTitle(R.string.form_titolo_giornata);
        id = getIntent().getStringExtra("id_giornata");
        // Days keep their photo under "foto_url", the same field mostra reads.
        chiave_foto = "foto_url";
        data_giornata = (EditText) findViewById(R.id.data_giornata);
        ora = (EditText) findViewById(R.id.ora);
        ora_fine = (EditText) findViewById(R.id.ora_fine);
        temperatura = (EditText) findViewById(R.id.temperatura);
        pressione = (EditText) findViewById(R.id.pressione);
        umidita = (EditText) findViewById(R.id.umidita);
        commento = (EditText) findViewById(R.id.commento);
        stagione = (Spinner) findViewById(R.id.stagione);
        tempo = (Spinner) findViewById(R.id.tempo);
        luogo = (Spinner) findViewById(R.id.luogo);
        montatura = (Spinner) findViewById(R.id.montatura);
        riempi(stagione, Arrays.asList(Utils.seasons));
        riempi(tempo, Arrays.asList(getResources().getStringArray(R.array.profilo_tempo)));
        // The place and rig lists are loaded here only for a new day; for an edit, mostra loads
        // them once the stored ids are known.
        if (id != null) {
            caricaItem("giornate_get_single", "id_g");
        } else {
            data_giornata.setText(oggi());
            caricaLuoghi(luogo, 0);
            caricaMontature(montatura, 0);
        }
    }

    @Override
    protected void mostra(JSONObject item) {
        data_giornata.setText(item.optString("data_giornata"));
        ora.setText(item.optString("ora"));
        ora_fine.setText(item.optString("ora_fine"));
        temperatura.setText(item.optString("temperatura"));
        pressione.setText(item.optString("pressione"));
        umidita.setText(item.optString("umidita"));
        commento.setText(item.optString("commento"));
        seleziona(stagione, item.optInt("fk_id_stagione"));
        // Weather is read and saved under "tempo", not under "fk_id_tempo" as for catches, and the
        // stored value is used as a spinner position.
        seleziona(tempo, item.optInt("tempo"));
        mostraFoto(item.optString("foto_url"));
        caricaLuoghi(luogo, item.optInt("fk_id_luoghi"));
        caricaMontature(montatura, item.optInt("fk_id_montatura"));
    }

    @Override
    protected boolean isValid() {
        // Only the date is required; every other field may be left empty.
        return dataValida(data_giornata);
    }

    @Override
    protected String urlSalvataggio() {
        String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl(id == null ? "giornate_add_mine" : "giornate_update_mine", "0");
        if (id != null) {
            url += p("id_g", id);
        }
        // Position 0 or -1 sends id 0, while a place at position 3 sends
        // luoghi.get(3).getId_luoghi(). Season and weather go out as raw positions, matching
        // seleziona in mostra.
        int pos_luogo = luogo.getSelectedItemPosition(), pos_mont = montatura.getSelectedItemPosition();
        return url + p("data_giornata", testo(data_giornata)) + p("fk_id_stagione", "" + stagione.getSelectedItemPosition())
                + p("tempo", "" + tempo.getSelectedItemPosition()) + p("temperatura", numero(temperatura))
                + p("pressione", numero(pressione)) + p("umidita", numero(umidita))
                + p("ora", testo(ora)) + p("ora_fine", testo(ora_fine))
                + p("fk_id_luoghi", "" + (pos_luogo > 0 ? luoghi.get(pos_luogo).getId_luoghi() : 0))
                + p("fk_id_montatura", "" + (pos_mont > 0 ? montature.get(pos_mont).getId_montature() : 0))
                + p("commento", testo(commento));
    }
}
