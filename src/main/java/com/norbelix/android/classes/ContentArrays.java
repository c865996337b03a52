package com.norbelix.android.classes;

import com.norbelix.android.R;

/**
 * Costanti e tabelle condivise dalle schermate.
 */
public class ContentArrays {

    /**
     * Chiave sviluppatore della YouTube Android Player API.
     */
    public static String YOUTUBE_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Chiave booleana in PREFS: true quando l'intro del Fisherman's Log e' stata vista.
     */
    public static String SKIP_INTRO = "SKIP_INTRO";

    public static String def_weight = "KG";
    public static String def_length = "cm";
    public static String def_temperature = "°C";
    public static String def_pressure = "mbar";

    public static String[] seasons = {
            "Primavera",
            "Estate",
            "Autunno",
            "Inverno"
    };

    /**
     * Icona di ogni tipologia di luogo, nello stesso ordine (e numero) di R.array.tipologia_luoghi:
     * Lago, Fiume, Mare, Laghetto, Torrente, Canale.
     */
    public static int[] icone_luoghi = {
            R.drawable.carp,
            R.drawable.trt,
            R.drawable.mar,
            R.drawable.sp,
            R.drawable.mos,
            R.drawable.fisher_luoghi
    };
}
