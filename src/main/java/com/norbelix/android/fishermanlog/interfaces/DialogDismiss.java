package com.norbelix.android.fishermanlog.interfaces;

import com.norbelix.android.fishermanlog.api.bean.Montatura;

// Callback per la chiusura del dialog delle montature (inserimento o aggiornamento).
public interface DialogDismiss {

    void handleDialogCloseInsert(Montatura montatura);
    /**
     * On update only the name and description arrive as strings, not a Montatura object.
     */
    void handleDialogCloseUpdate(String nome, String descrizione);

}
