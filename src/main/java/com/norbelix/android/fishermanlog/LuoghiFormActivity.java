/*
 * Drives the create-or-edit screen for a fishing place. For an edit, mostra fills the text fields
 * and the type spinner from a Luogo built from the item and also keeps its stored coordinates. On
 * save, urlSalvataggio geocodes the address plus province and sends the result with the other
 * fields. With no id the form starts empty, since it needs no lookup lists.
 */
package com.norbelix.android.fishermanlog;

import android.widget.EditText;
import android.widget.Spinner;

import com.norbelix.android.R;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Form per inserire o modificare un luogo di pesca (extra "id_luogo" in modifica).
 * La posizione sulla mappa si ricava dall'indirizzo e dalla provincia.
 */
public class LuoghiFormActivity extends BaseFormActivity {

    public EditText nome, descrizione, indirizzo, provincia;
    public Spinner tipologia;
    /** Coordinate salvate: "0" finché l'indirizzo non dà una posizione */
    public String latitude = "0", longitude = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.profilo_form_luogo;
    }

    @Override
    public void initViews() {
        initForm();
        setTitle(R.string.form_titolo_luogo);
        id = getIntent().getStringExtra("id_luogo");
        chiave_foto = "foto";
        nome = (EditText) findViewById(R.id.nome);
        descrizione = (EditText) findViewById(R.id.descrizione);
        indirizzo = (EditText) findViewById(R.id.indirizzo);
        provincia = (EditText) findViewById(R.id.provincia);
        tipologia = (Spinner) findViewById(R.id.tipologia);
        // Type positions serve as fk_id_tipologia: mostra selects by the stored id and the save
        // sends the position.
        riempi(tipologia, Arrays.asList(getResources().getStringArray(R.array.tipologia_luoghi)));
        if (id != null) {
            caricaItem("luoghi_get_single", "id_l");
        }
    }

    @Override
    protected void mostra(JSONObject item) {
        Luogo luogo = new Luogo(item);
        nome.setText(luogo.getNome());
        descrizione.setText(luogo.getDescrizione());
        indirizzo.setText(luogo.getIndirizzo());
        provincia.setText(luogo.getProvincia());
        seleziona(tipologia, luogo.getFk_id_tipologia());
        // Kept so that a save whose geocoding fails still sends the previous coordinates instead
        // of "0".
        latitude = luogo.getLatitude();
        longitude = luogo.getLongitude();
        mostraFoto(luogo.getFoto());
    }

    @Override
    protected boolean isValid() {
        // Only the name is required; address and province may be empty.
        return obbligatorio(nome);
    }

    @Override
    protected String urlSalvataggio() {
        // With no address there is no geocoding, and the coordinates stay as loaded, or "0" for a
        // new place.
        if (testo(indirizzo).length() > 0) {
            // The query joins address and province with a space, so "Via Roma 1" and "MI" give
            // "Via Roma 1 MI".
            LatLng pos = Utils.getLocationFromAddress(testo(indirizzo) + " " + testo(provincia), this);
            // A (0, 0) result counts as no position found and leaves the previous values in place.
            if (pos.latitude != 0 || pos.longitude != 0) {
                latitude = "" + pos.latitude;
                longitude = "" + pos.longitude;
            }
        }
        String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl(id == null ? "luoghi_add_mine" : "luoghi_update_mine", "0");
        if (id != null) {
            url += p("id_l", id);
        }
        return url + p(Luogo.col_nome, testo(nome)) + p(Luogo.col_fk_id_tipologia, "" + tipologia.getSelectedItemPosition())
                + p(Luogo.col_descrizione, testo(descrizione)) + p(Luogo.col_indirizzo, testo(indirizzo))
                + p(Luogo.col_provincia, testo(provincia)) + p(Luogo.col_latitude, latitude) + p(Luogo.col_longitude, longitude);
    }
}
