// Stand-in for SearchableSpinner of the searchable-spinner library
// (com.toptoche.searchablespinnerlibrary), which no registry serves to this build: a plain
// Spinner without the search dialog.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
