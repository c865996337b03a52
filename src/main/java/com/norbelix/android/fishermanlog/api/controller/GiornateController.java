/*
 * Turns a JSON response string into Giornata objects and display labels, and reads the
 * "count_total" number from the same kind of response. A typical path is pharseJSON, then
 * optionally addFirstRecordNull, then getLabels, so label i matches item i. All methods are static
 * and share no state.
 */
package com.norbelix.android.fishermanlog.api.controller;

import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.bean.Giornata;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GiornateController {

    public static ArrayList<Giornata> pharseJSON(String responseString) {

        ArrayList<Giornata> list = new ArrayList<Giornata>();

        // Any JSONException, from a missing "data" key or a bad element, ends the loop and returns
        // the items parsed so far, possibly none, instead of throwing.
        try {
            // legge il JSON e lo converte in JSON Object
            // Il JSONArray contiene l'array, con la chiave "data".
            JSONArray items = JsonUtil.parseJson(responseString).getJSONArray("data");

            // Inizia a ciclare
            for (int i = 0; i < items.length(); ++i) {
                Giornata giornata = new Giornata(items.getJSONObject(i));
                list.add(giornata);
            }
        } catch (JSONException e) {
        }

        return list;

    }

    // Inserisce in testa una voce segnaposto con id 0 ("nessuna selezione")
    public static ArrayList<Giornata> addFirstRecordNull(ArrayList<Giornata> lg_collection) {

        Giornata no_select = new Giornata();
        no_select.setId_giornate(0);
        no_select.setData_giornata("Seleziona una giornata");

        // Mutates and returns the caller's list; every real item shifts up by one, so a second
        // call adds a second placeholder.
        lg_collection.add(0, no_select);

        return lg_collection;
    }

    public static int getTotalCountFromJson(String responseString) {

        // Stays 0 when the key is missing or unreadable, so 0 stands for both an empty result and
        // a failed parse; only this controller logs the failure.
        int total_items = 0;

        try {
            // legge il count dal JSON
            total_items = JsonUtil.parseJson(responseString).getInt("count_total");

        } catch (JSONException e) {
            Utils.Logv("ERROR", "ERRORE JSON GiornateController.java");
        }

        return total_items;
    }

    public static List<String> getLabels(ArrayList<Giornata> list) {

        List<String> ret = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            try {
                // Reformats with the pattern "EEEE, d MMMM yyyy" (weekday name, day, month name,
                // year); on ParseException the raw text is added instead, so the label list keeps
                // the same length as the input.
                ret.add(Utils.formatDateNoContext(list.get(i).getData_giornata(), "EEEE, d MMMM yyyy"));
            } catch (ParseException e) {
                // data non interpretabile: usa il testo originale
                ret.add(list.get(i).getData_giornata());
            }
        }

        return ret;
    }

}
