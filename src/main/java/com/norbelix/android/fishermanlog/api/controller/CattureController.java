package com.norbelix.android.fishermanlog.api.controller;

import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.fishermanlog.api.bean.Cattura;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns server responses into Cattura lists and reads the total count. JSON errors are swallowed,
 * so callers get an empty list or zero, never an exception.
 */
public class CattureController {

    public static ArrayList<Cattura> pharseJSON(String responseString) {

        ArrayList<Cattura> list = new ArrayList<Cattura>();

        try {
            // legge il JSON e lo converte in JSON Object
            // Il JSONArray contiene l'array, con la chiave "data".
            JSONArray items = JsonUtil.parseJson(responseString).getJSONArray("data");

            // Inizia a ciclare
            for (int i = 0; i < items.length(); ++i) {
                // If element i fails to parse, the loop stops there and the list keeps only the
                // items before it.
                Cattura cattura = new Cattura(items.getJSONObject(i));
                list.add(cattura);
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

        // Stays 0 when "count_total" is missing or not a number.
        return total_items;
    }

}
