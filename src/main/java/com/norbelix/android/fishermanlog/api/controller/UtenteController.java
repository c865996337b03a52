/*
 * Parses the "data" array of a JSON response into Montatura objects, lists their names, and reads
 * the "count_total" or "count" number. The methods are static and keep no state, and no
 * placeholder entry is inserted.
 */
package com.norbelix.android.fishermanlog.api.controller;

import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.fishermanlog.api.bean.Montatura;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UtenteController {

    public static ArrayList<Montatura> pharseJSON(String responseString) {

        ArrayList<Montatura> list = new ArrayList<Montatura>();

        // Parsing stops at the first JSONException and the items built so far are returned, so a
        // bad element yields a shorter list, not an error.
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

        // Defaults to 0 if "count" is absent or unreadable.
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

        // Labels keep the list order, so label i names item i.
        for (int i = 0; i < list.size(); i++) {
            ret.add(list.get(i).getNome());
        }

        return ret;
    }

}
