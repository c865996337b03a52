package com.norbelix.android.classes;

import com.norbelix.android.activity.BugReportActivity;

/**
 * Controlli sui dati inseriti nei form.
 */
public class Validate {

    /**
     * La regola e' quella di BugReportActivity.isEmailValid, scritta una volta sola.
     */
    public static boolean isEmailValid(String email) {
        return BugReportActivity.isEmailValid(email);
    }
}
