package com.norbelix.android.fishermanlog.api.controller;

import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.fishermanlog.api.bean.Luogo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses Luogo lists, reads counts and builds name labels. JSON errors yield an empty list or
 * zero.
 */
public class LuoghiController {

    public static ArrayList<Luogo> pharseJSON(String responseString) {

        ArrayList<Luogo> list = new ArrayList<Luogo>();

        try {
            // legge il JSON e lo converte in JSON Object
            // Il JSONArray contiene l'array, con la chiave "data".
            JSONArray items = JsonUtil.parseJson(responseString).getJSONArray("data");

            // Inizia a ciclare
            for (int i = 0; i < items.length(); ++i) {
                // A malformed element ends the loop, returning only the earlier items.
                Luogo luogo = new Luogo(items.getJSONObject(i));
                list.add(luogo);
            }
        } catch (JSONException e) {
        }

        return list;

    }

    // Inserisce in testa una voce segnaposto con id 0 ("nessuna selezione")
    public static ArrayList<Luogo> addFirstRecordNull(ArrayList<Luogo> lg_collection) {

        Luogo no_select = new Luogo();
        // Id 0 marks the placeholder as "no place selected".
        no_select.setId_luoghi(0);
        no_select.setNome("Seleziona un luogo");

        // Inserts into the caller's list itself, so every index shifts by one.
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

    /**
     * Reads "count", a separate field from "count_total". Returns 0 when it is missing.
     */
    public static int getCountFromJson(String responseString) {

        int total_items = 0;

        try {
            // legge il count dal JSON
            total_items = JsonUtil.parseJson(responseString).getInt("count");

        } catch (JSONException e) {
        }

        return total_items;
    }

    public static List<String> getLabels(ArrayList<Luogo> list) {

        List<String> ret = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            // Labels line up one-to-one with list indexes. That includes the placeholder at 0 when
            // one was added.
            ret.add(list.get(i).getNome());
        }

        return ret;
    }

}
