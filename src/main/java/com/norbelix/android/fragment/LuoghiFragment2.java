package com.norbelix.android.fragment;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.R;
import com.norbelix.android.classes.FloatingButtonManager;
import com.norbelix.android.fishermanlog.LuoghiFormActivity;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.materialnews.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * I miei luoghi in due schede, la lista (LuoghiFragmentLista) e la mappa (LuoghiFragmentMap).
 * Un luogo aggiunto con il pulsante flottante viene passato a entrambe.
 */
public class LuoghiFragment2 extends BaseActivity {

    private static final String TAG_LISTA = "LUOGHI_LISTA";
    private static final String TAG_MAPPA = "LUOGHI_MAPPA";

    public LuoghiFragmentLista lista;
    public LuoghiFragmentMap mappa;
    public Button tab_lista, tab_mappa;

    @Override
    protected int getLayoutId() {
        return R.layout.luoghi_fragment2;
    }

    @Override
    public void initViews() {
        tab_lista = (Button) findViewById(R.id.luoghi_tab_lista);
        tab_mappa = (Button) findViewById(R.id.luoghi_tab_mappa);

        // dopo una ricreazione i fragment sono gia' nel FragmentManager
        FragmentManager fm = getFragmentManager();
        lista = (LuoghiFragmentLista) fm.findFragmentByTag(TAG_LISTA);
        mappa = (LuoghiFragmentMap) fm.findFragmentByTag(TAG_MAPPA);
        if (lista == null || mappa == null) {
            lista = LuoghiFragmentLista.newInstance();
            mappa = LuoghiFragmentMap.newInstance();
            fm.beginTransaction()
                    .add(R.id.luoghi_container, lista, TAG_LISTA)
                    .add(R.id.luoghi_container, mappa, TAG_MAPPA)
                    .commit();
            fm.executePendingTransactions();
        }
        showLista(true);

        tab_lista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLista(true);
            }
        });
        tab_mappa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLista(false);
            }
        });

        getSupportActionBar().setTitle(R.string.fragment_luoghi);
        new FloatingButtonManager(this, getApplicationContext(), "Aggiungi luogo");
    }

    /**
     * Mostra la lista o la mappa; la scheda attiva resta disattivata.
     */
    public void showLista(boolean showList) {
        if (showList) {
            getFragmentManager().beginTransaction().show(lista).hide(mappa).commit();
        } else {
            getFragmentManager().beginTransaction().show(mappa).hide(lista).commit();
        }
        tab_lista.setEnabled(!showList);
        tab_mappa.setEnabled(showList);
    }

    /**
     * Il modulo aperto dal pulsante flottante (codice 1) restituisce in "result" la risposta del
     * server, con il nuovo luogo in "item".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                String st = (String) data.getExtras().get("result");
                JSONObject luogo_json = JsonUtil.parseJson(st).getJSONObject("item");
                Luogo l = new Luogo(luogo_json);
                // la lista ha un adapter solo dopo la prima pagina; altrimenti il luogo arriva con essa
                if (lista.lista_fish != null && lista.lista_fish.getAdapter() != null) {
                    lista.updateListView(l);
                }
                if (mappa.getView() != null) {
                    mappa.updateMap(l);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pulsante "addnew" della lista vuota (android:onClick nel layout fisherman_empty_list).
     */
    public void startNewInsert(View v) {
        Intent luogo = new Intent(this, LuoghiFormActivity.class);
        startActivityForResult(luogo, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
