/*
 * Turns a JSON response string into Specie objects and a parallel list of their names, and reads
 * the "count_total" or "count" number from such a response. All methods are static and stateless,
 * and no placeholder entry is added, so label i matches the i-th parsed species.
 */
package com.norbelix.android.fishermanlog.api.controller;

import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.fishermanlog.api.bean.Specie;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpecieController {

    public static ArrayList<Specie> pharseJSON(String responseString) {

        ArrayList<Specie> list = new ArrayList<Specie>();

        // On JSONException the partial list built so far is returned rather than an error.
        try {
            // legge il JSON e lo converte in JSON Object
            // Il JSONArray contiene l'array, con la chiave "data".
            JSONArray items = JsonUtil.parseJson(responseString).getJSONArray("data");

            // Inizia a ciclare
            for (int i = 0; i < items.length(); ++i) {
                Specie specie = new Specie(items.getJSONObject(i));
                list.add(specie);
            }
        } catch (JSONException e) {
        }

        return list;

    }

    public static int getTotalCountFromJson(String responseString) {

        // 0 is returned both for a real zero and for a missing or non-numeric "count_total".
        int total_items = 0;

        try {
            // legge il count dal JSON
            total_items = JsonUtil.parseJson(responseString).getInt("count_total");

        } catch (JSONException e) {
        }

        return total_items;
    }

    public static int getCountFromJson(String responseString) {

        int total_items = 0;

        try {
            // legge il count dal JSON
            total_items = JsonUtil.parseJson(responseString).getInt("count");

        } catch (JSONException e) {
        }

        return total_items;
    }

    public static List<String> getLabels(ArrayList<Specie> list) {

        List<String> ret = new ArrayList<String>();

        // One name per item, in the same order as the input list.
        for (int i = 0; i < list.size(); i++) {
            ret.add(list.get(i).getNome());
        }

        return ret;
    }

}
