package com.norbelix.android.fishermanlog.interfaces;

import com.norbelix.android.fishermanlog.api.bean.Specie;

// Callback per la chiusura del dialog delle specie (inserimento o aggiornamento).
public interface SpecieDialogDismiss {

    void handleDialogCloseInsert(Specie specie);
    /**
     * On update only the new name arrives, with no id or Specie object.
     */
    void handleDialogCloseUpdate(String new_nome);

}
