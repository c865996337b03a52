package com.norbelix.android.fishermanlog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norbelix.android.R;
import com.norbelix.android.adapter.SpinnerAdapter;
import com.norbelix.android.classes.PermissionManager;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.ApiConfigs;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.fishermanlog.api.bean.Montatura;
import com.norbelix.android.fishermanlog.api.controller.LuoghiController;
import com.norbelix.android.fishermanlog.api.controller.MontatureController;
import com.norbelix.android.materialnews.BaseActivity;
import com.squareup.picasso.Picasso;
import com.taltero.wordpress.fetcher.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base comune dei form (luoghi, giornate, catture, profilo): coda Volley, foto scelta dalla
 * galleria o scattata, caricamento della foto (image_upload) e invio del salvataggio all'API.
 */
public abstract class BaseFormActivity extends BaseActivity {

    public static final int FOTO_GALLERIA = 2010;
    public static final int FOTO_FOTOCAMERA = 2020;
    private static final int CONST_CAMERA = 1020;
    public static final SimpleDateFormat FORMATO_DATA = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

    public String TAG = getClass().getSimpleName();
    public RequestQueue queue;
    public ProgressDialog loader;
    public ImageView foto;
    /** Byte JPEG della foto scelta; null se la foto non è stata cambiata */
    public byte[] foto_jpeg;
    /** Chiave JSON della foto nell'entità (foto, foto_url, image_url): il nome del file va anche lì */
    public String chiave_foto = "image_url";
    /** Id dell'elemento in modifica; null per un nuovo inserimento */
    public String id;
    /** Luoghi e montature degli spinner, con la voce "Seleziona" in testa */
    public ArrayList<Luogo> luoghi = new ArrayList<Luogo>();
    public ArrayList<Montatura> montature = new ArrayList<Montatura>();

    /** Url dell'azione di salvataggio con i parametri del form (senza image_url e scrt) */
    protected abstract String urlSalvataggio();

    /** Controlla i campi obbligatori, segnando in errore quelli vuoti */
    protected abstract boolean isValid();

    /** Prepara coda, loader, bottoni della foto e del salvataggio: chiamato da initViews */
    protected void initForm() {
        queue = Volley.newRequestQueue(getApplicationContext());
        queue.getCache().clear();
        loader = Utils.showMyLoader(this, false);
        foto = (ImageView) findViewById(R.id.foto);
        findViewById(R.id.foto_galleria).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, FOTO_GALLERIA);
            }
        });
        findViewById(R.id.foto_fotocamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Senza permesso lo si chiede: la foto si scatta al tocco successivo
                if (PermissionManager.checkPermission(BaseFormActivity.this, android.Manifest.permission.CAMERA, getApplicationContext(), CONST_CAMERA)) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FOTO_FOTOCAMERA);
                }
            }
        });
        findViewById(R.id.form_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid())
                    salva();
                else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errors_present), Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Mostra la foto già salvata sul server */
    protected void mostraFoto(String nome_file) {
        if (!nome_file.equals("") && !nome_file.equals("null")) {
            Picasso.with(getApplicationContext()).load(ApiConfigs.IMAGE_BASE_PATH + nome_file).into(foto);
        }
    }

    /** Foto scelta dalla galleria (byte così come sono) o scattata (miniatura compressa in JPEG) */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (requestCode == FOTO_GALLERIA && data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Utils.CopyStream(in, out);
                in.close();
            } else if (requestCode == FOTO_FOTOCAMERA && data.getExtras() != null && data.getExtras().get("data") != null) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                return;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.errore_generico), Toast.LENGTH_SHORT).show();
            return;
        }
        foto_jpeg = out.toByteArray();
        foto.setImageBitmap(BitmapFactory.decodeByteArray(foto_jpeg, 0, foto_jpeg.length));
    }

    /** Salva: prima carica la foto scelta (se c'è), poi invia il form con il nome del file */
    public void salva() {
        loader.show();
        if (foto_jpeg == null) {
            invia("");
            return;
        }
        String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("image_upload", "0");
        accoda(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = JsonUtil.parseJson(response);
                    if (json.getInt("error") == 0) {
                        invia(json.getString("image_url"));
                        return;
                    }
                } catch (JSONException e) {
                }
                errore();
            }
        }, erroreSalvataggio) {
            @Override
            public String getBodyContentType() {
                return "image/jpeg";
            }

            @Override
            public byte[] getBody() {
                return foto_jpeg;
            }
        });
    }

    private void invia(String image_url) {
        String url = urlSalvataggio();
        if (!image_url.equals("")) {
            url += p("image_url", image_url);
            if (!chiave_foto.equals("image_url")) {
                url += p(chiave_foto, image_url);
            }
        }
        chiama(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = JsonUtil.parseJson(response);
                    if (json.getInt("error") == 0) {
                        loader.dismiss();
                        salvato(json, response);
                        return;
                    }
                } catch (JSONException e) {
                }
                errore();
            }
        }, erroreSalvataggio);
    }

    /** Dopo il salvataggio: un inserimento restituisce la risposta al chiamante, una modifica chiude */
    protected void salvato(JSONObject json, String response) throws JSONException {
        if (id == null) {
            setResult(RESULT_OK, new Intent().putExtra("result", response));
        }
        finish();
    }

    private void errore() {
        loader.dismiss();
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.errore_inserimento), Toast.LENGTH_LONG).show();
    }

    private final Response.ErrorListener erroreSalvataggio = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errore();
        }
    };

    /** Carica l'elemento in modifica (azione *_get_single) e lo passa a mostra() */
    protected void caricaItem(String action, String param) {
        chiama(ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl(action, "0") + p(param, id), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = JsonUtil.parseJson(response);
                    if (json.getInt("error") == 0) {
                        mostra(json.getJSONObject("item"));
                        return;
                    }
                } catch (JSONException e) {
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errore_generico), Toast.LENGTH_LONG).show();
            }
        }, erroreRete);
    }

    /** Riempie i campi con l'elemento caricato */
    protected void mostra(JSONObject item) throws JSONException {
    }

    /** Chiede l'intera lista di un'azione *_get_mine (pagina -1) */
    protected void caricaLista(String action, Response.Listener<String> ok) {
        chiama(ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl(action, "-1"), ok, erroreRete);
    }

    /** Spinner dei luoghi con "Seleziona un luogo" in testa, preselezionato su id_sel */
    protected void caricaLuoghi(final Spinner sp, final int id_sel) {
        caricaLista("luoghi_get_mine", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                luoghi = LuoghiController.addFirstRecordNull(LuoghiController.pharseJSON(response));
                riempi(sp, LuoghiController.getLabels(luoghi));
                for (int i = 0; i < luoghi.size(); i++) {
                    if (luoghi.get(i).getId_luoghi() == id_sel) sp.setSelection(i);
                }
            }
        });
    }

    /** Spinner delle montature con "Seleziona una montatura" in testa, preselezionato su id_sel */
    protected void caricaMontature(final Spinner sp, final int id_sel) {
        caricaLista("mont_get_mine", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                montature = MontatureController.addFirstRecordNull(MontatureController.pharseJSON(response));
                riempi(sp, MontatureController.getLabels(montature));
                for (int i = 0; i < montature.size(); i++) {
                    if (montature.get(i).getId_montature() == id_sel) sp.setSelection(i);
                }
            }
        });
    }

    private final Response.ErrorListener erroreRete = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.showConnectionError(getApplicationContext());
        }
    };

    /** Invia una GET all'API con l'hash scrt in coda */
    protected void chiama(String url, Response.Listener<String> ok, Response.ErrorListener ko) {
        url += "&scrt=" + ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
        Utils.Logv(TAG, url);
        accoda(new StringRequest(Request.Method.GET, url, ok, ko));
    }

    private void accoda(StringRequest req) {
        req.setTag(TAG);
        req = RequestManager.getInstance(getApplicationContext()).setTimeout(req);
        queue.add(req);
    }

    protected void riempi(Spinner sp, List<String> labels) {
        SpinnerAdapter adapter = new SpinnerAdapter(getApplicationContext(), R.layout.simple_spinner_item_forms, labels);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_forms);
        sp.setAdapter(adapter);
    }

    /** Seleziona la voce pos se lo spinner la contiene */
    protected static void seleziona(Spinner sp, int pos) {
        if (pos >= 0 && pos < sp.getCount()) {
            sp.setSelection(pos);
        }
    }

    /** Parametro della query, codificato come nei dialog */
    protected static String p(String nome, String valore) {
        try {
            return "&" + nome + "=" + URLEncoder.encode(valore, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Testo del campo; per i numeri un campo vuoto vale "0" */
    protected static String testo(EditText campo) {
        return campo.getText().toString().trim();
    }

    protected static String numero(EditText campo) {
        return testo(campo).equals("") ? "0" : testo(campo).replace(',', '.');
    }

    protected static String oggi() {
        return FORMATO_DATA.format(new Date());
    }

    /** Campo obbligatorio: se vuoto lo segna in errore, come fanno i dialog */
    protected boolean obbligatorio(EditText campo) {
        if (testo(campo).length() > 0) {
            return true;
        }
        campo.setError(getResources().getString(R.string.form_campo_obbligatorio));
        Utils.setErrorState(campo, this);
        return false;
    }

    /** Data obbligatoria nel formato gg/mm/aaaa, quello che le pagine sanno leggere */
    protected boolean dataValida(EditText campo) {
        if (!obbligatorio(campo)) {
            return false;
        }
        try {
            FORMATO_DATA.setLenient(false);
            FORMATO_DATA.parse(testo(campo));
            return true;
        } catch (ParseException e) {
            campo.setError(getResources().getString(R.string.form_data_non_valida));
            Utils.setErrorState(campo, this);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.cancelAll(TAG);
        }
    }
}
