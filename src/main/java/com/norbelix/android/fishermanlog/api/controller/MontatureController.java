/*
 * Turns a JSON response string into Montatura objects and their names as labels, and reads either
 * the "count_total" or the "count" number. Callers can prepend a placeholder with
 * addFirstRecordNull before getLabels so the positions of labels and items stay aligned. All
 * methods are static with no shared state.
 */
package com.norbelix.android.fishermanlog.api.controller;

import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.fishermanlog.api.bean.Montatura;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MontatureController {

    public static ArrayList<Montatura> pharseJSON(String responseString) {

        ArrayList<Montatura> list = new ArrayList<Montatura>();

        // A JSONException at any point stops parsing and returns whatever was added before it,
        // possibly an empty list.
        try {
            // legge il JSON e lo converte in JSON Object
            // Il JSONArray contiene l'array, con la chiave "data".
            JSONArray items = JsonUtil.parseJson(responseString).getJSONArray("data");

            // Inizia a ciclare
            for (int i = 0; i < items.length(); ++i) {
                Montatura montatura = new Montatura(items.getJSONObject(i));
                list.add(montatura);
            }
        } catch (JSONException e) {
        }

        return list;

    }

    // Inserisce in testa una voce segnaposto con id 0 ("nessuna selezione")
    public static ArrayList<Montatura> addFirstRecordNull(ArrayList<Montatura> lg_collection) {

        Montatura no_select = new Montatura();
        no_select.setId_montature(0);
        no_select.setNome("Seleziona una montatura");

        // Index 0 now holds the id-0 placeholder; the caller's list is changed in place and
        // returned, and repeated calls add more placeholders.
        lg_collection.add(0, no_select);

        return lg_collection;
    }

    public static int getTotalCountFromJson(String responseString) {

        int total_items = 0;

        try {
            // legge il count dal JSON
            total_items = JsonUtil.parseJson(responseString).getInt("count_total");

        } catch (JSONException e) {
        }

        return total_items;
    }

    public static int getCountFromJson(String responseString) {

        // Both counters default to 0 when their key is absent or unreadable; "count_total" and
        // "count" are read independently of each other.
        int total_items = 0;

        try {
            // legge il count dal JSON
            total_items = JsonUtil.parseJson(responseString).getInt("count");

        } catch (JSONException e) {
        }

        return total_items;
    }

    public static List<String> getLabels(ArrayList<Montatura> list) {

        List<String> ret = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            ret.add(list.get(i).getNome());
        }

        return ret;
    }

}
