/*
 * Drives the create-or-edit screen for a single catch on top of the BaseFormActivity hooks.
 * initViews wires the widgets and either asks for the catch by id, which arrives in mostra, or
 * prefills today's date; both paths end in caricaListe, which fills the four lookup spinners and
 * preselects the stored ids. The species and rig dialogs hand new records back through the two
 * handleDialogCloseInsert overloads, which append them to the shared lists and select them. On
 * save, isValid checks the date and species, and urlSalvataggio turns spinner positions back into
 * ids for a GET query string.
 */
package com.norbelix.android.fishermanlog;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.norbelix.android.R;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.dialogs.NewMontaturaDialog;
import com.norbelix.android.dialogs.NewSpecieDialog;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.bean.Giornata;
import com.norbelix.android.fishermanlog.api.bean.Montatura;
import com.norbelix.android.fishermanlog.api.bean.Specie;
import com.norbelix.android.fishermanlog.api.controller.GiornateController;
import com.norbelix.android.fishermanlog.api.controller.MontatureController;
import com.norbelix.android.fishermanlog.api.controller.SpecieController;
import com.norbelix.android.fishermanlog.interfaces.DialogDismiss;
import com.norbelix.android.fishermanlog.interfaces.SpecieDialogDismiss;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Form per inserire o modificare una cattura (extra "id_cattura" in modifica). Specie e montature
 * mancanti si aggiungono dai dialog NewSpecieDialog e NewMontaturaDialog.
 */
public class CattureFormActivity extends BaseFormActivity implements DialogDismiss, SpecieDialogDismiss {

    public EditText data_cattura, ora, esca, circonferenza, lunghezza, peso, temperatura, commento;
    public Spinner specie, montatura, giornata, luogo, stagione, tempo;
    /**
     * Holds every species as parsed, with no placeholder row, so spinner position i is specie_list
     * index i; the whole list is replaced when the response arrives.
     */
    public ArrayList<Specie> specie_list = new ArrayList<Specie>();
    /**
     * Unlike specie_list, index 0 is the placeholder added by addFirstRecordNull, which
     * urlSalvataggio reads as no day.
     */
    public ArrayList<Giornata> giornate = new ArrayList<Giornata>();

    @Override
    protected int getLayoutId() {
        return R.layout.profilo_form_cattura;
    }

    @Override
    public void initViews() {
        initForm();
        setTitle(R.string.form_titolo_cattura);
        // Null means a new catch; the same field later picks the add or update action in
        // urlSalvataggio.
        id = getIntent().getStringExtra("id_cattura");
        // Photo key for catches, the same "foto" field that mostra reads.
        chiave_foto = "foto";
        data_cattura = (EditText) findViewById(R.id.data_cattura);
        ora = (EditText) findViewById(R.id.ora);
        esca = (EditText) findViewById(R.id.esca);
        circonferenza = (EditText) findViewById(R.id.circonferenza);
        lunghezza = (EditText) findViewById(R.id.lunghezza);
        peso = (EditText) findViewById(R.id.peso);
        temperatura = (EditText) findViewById(R.id.temperatura);
        commento = (EditText) findViewById(R.id.commento);
        specie = (Spinner) findViewById(R.id.specie);
        montatura = (Spinner) findViewById(R.id.montatura);
        giornata = (Spinner) findViewById(R.id.giornata);
        luogo = (Spinner) findViewById(R.id.luogo);
        stagione = (Spinner) findViewById(R.id.stagione);
        tempo = (Spinner) findViewById(R.id.tempo);
        // Season and weather are filled locally, so their positions exist before mostra calls
        // seleziona; those positions also serve as the ids sent on save.
        riempi(stagione, Arrays.asList(Utils.seasons));
        riempi(tempo, Arrays.asList(getResources().getStringArray(R.array.profilo_tempo)));
        findViewById(R.id.add_specie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "" and 0 open the dialog for a new record, whose result comes back through
                // handleDialogCloseInsert.
                NewSpecieDialog.newInstance("", 0).show(getFragmentManager(), "NewSpecieDialog");
            }
        });
        findViewById(R.id.add_montatura).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMontaturaDialog.newInstance("", "", 0).show(getFragmentManager(), "NewMontaturaDialog");
            }
        });
        // For an edit the lookup lists are loaded only after the item arrives in mostra, so their
        // preselection can use the stored foreign keys.
        if (id != null) {
            caricaItem("catture_get_single", "id_c");
        } else {
            data_cattura.setText(oggi());
            // Nothing is stored yet, so every lookup list is loaded with id 0.
            caricaListe(0, 0, 0, 0);
        }
    }

    @Override
    protected void mostra(JSONObject item) {
        data_cattura.setText(item.optString("data_cattura"));
        ora.setText(item.optString("ora"));
        esca.setText(item.optString("esca"));
        circonferenza.setText(item.optString("circonferenza"));
        lunghezza.setText(item.optString("lunghezza"));
        peso.setText(item.optString("peso"));
        temperatura.setText(item.optString("temperatura"));
        commento.setText(item.optString("commento"));
        // Stored ids are used directly as positions, so the order of Utils.seasons and
        // R.array.profilo_tempo must match the server's ids.
        seleziona(stagione, item.optInt("fk_id_stagione"));
        seleziona(tempo, item.optInt("fk_id_tempo"));
        mostraFoto(item.optString("foto"));
        // Runs last, after every field is set; a foreign key missing from the item reaches the
        // lists as 0 through optInt.
        caricaListe(item.optInt("fk_id_specie"), item.optInt("fk_id_montatura"), item.optInt("fk_id_giornate"), item.optInt("fk_id_luoghi"));
    }

    /** Riempie gli spinner di specie, montature, giornate e luoghi, preselezionando gli id dati */
    private void caricaListe(final int id_specie, int id_montatura, final int id_giornata, int id_luogo) {
        // The two responses arrive asynchronously and in any order; each listener touches only its
        // own list and spinner.
        caricaLista("specie_get_all", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                specie_list = SpecieController.pharseJSON(response);
                riempi(specie, SpecieController.getLabels(specie_list));
                // Selects the row whose id matches. With no match the spinner keeps its default
                // selection, and with duplicate ids the last match wins.
                for (int i = 0; i < specie_list.size(); i++) {
                    if (specie_list.get(i).getId_specie() == id_specie) specie.setSelection(i);
                }
            }
        });
        caricaLista("giornate_get_mine", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The placeholder is prepended before the labels are built, so labels and giornate
                // share the same indexes.
                giornate = GiornateController.addFirstRecordNull(GiornateController.pharseJSON(response));
                riempi(giornata, GiornateController.getLabels(giornate));
                for (int i = 0; i < giornate.size(); i++) {
                    if (giornate.get(i).getId_giornate() == id_giornata) giornata.setSelection(i);
                }
            }
        });
        caricaMontature(montatura, id_montatura);
        caricaLuoghi(luogo, id_luogo);
    }

    @Override
    public void handleDialogCloseInsert(Specie nuova) {
        // Species have no placeholder, so the new record lands at size - 1; with three species
        // loaded, the new one becomes index 3 and is selected.
        specie_list.add(nuova);
        riempi(specie, SpecieController.getLabels(specie_list));
        specie.setSelection(specie_list.size() - 1);
    }

    @Override
    public void handleDialogCloseUpdate(String new_nome) {
    }

    @Override
    public void handleDialogCloseInsert(Montatura nuova) {
        // Without a placeholder the first rig would sit at position 0, which urlSalvataggio reads
        // as none and saves as 0. With an empty list the null row goes to 0, the new rig to 1, and
        // selection 1 sends its real id.
        if (montature.isEmpty()) {
            MontatureController.addFirstRecordNull(montature);
        }
        montature.add(nuova);
        riempi(montatura, MontatureController.getLabels(montature));
        montatura.setSelection(montature.size() - 1);
    }

    @Override
    public void handleDialogCloseUpdate(String nome, String descrizione) {
    }

    @Override
    protected boolean isValid() {
        // Both checks always run, so the species toast can appear together with whatever
        // dataValida reports.
        boolean valido = dataValida(data_cattura);
        // A Spinner returns -1 when nothing is selected, for example while the species list is
        // empty or still loading; position 0 is a real species.
        if (specie.getSelectedItemPosition() < 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.form_specie_obbligatoria), Toast.LENGTH_LONG).show();
            valido = false;
        }
        return valido;
    }

    @Override
    protected String urlSalvataggio() {
        // Page "0" is the value for single calls; the update action also needs id_c.
        String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl(id == null ? "catture_add_mine" : "catture_update_mine", "0");
        if (id != null) {
            url += p("id_c", id);
        }
        // These three spinners have a placeholder row, so position 0 or -1 is sent as id 0 and any
        // higher position is mapped through its list; a day at position 2 sends
        // giornate.get(2).getId_giornate().
        int pos_mont = montatura.getSelectedItemPosition(), pos_giornata = giornata.getSelectedItemPosition(), pos_luogo = luogo.getSelectedItemPosition();
        // The species lookup relies on isValid having rejected position -1, because
        // specie_list.get(-1) would throw. Season and weather go out as raw positions, mirroring
        // seleziona in mostra.
        return url + p("data_cattura", testo(data_cattura)) + p("ora", testo(ora))
                + p("fk_id_specie", "" + specie_list.get(specie.getSelectedItemPosition()).getId_specie())
                + p("fk_id_montatura", "" + (pos_mont > 0 ? montature.get(pos_mont).getId_montature() : 0))
                + p("esca", testo(esca)) + p("circonferenza", numero(circonferenza))
                + p("lunghezza", numero(lunghezza)) + p("peso", numero(peso))
                + p("fk_id_giornate", "" + (pos_giornata > 0 ? giornate.get(pos_giornata).getId_giornate() : 0))
                + p("fk_id_luoghi", "" + (pos_luogo > 0 ? luoghi.get(pos_luogo).getId_luoghi() : 0))
                + p("fk_id_stagione", "" + stagione.getSelectedItemPosition())
                + p("fk_id_tempo", "" + tempo.getSelectedItemPosition())
                + p("temperatura", numero(temperatura)) + p("commento", testo(commento));
    }
}
