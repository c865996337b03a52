package com.norbelix.android.classes;

import java.util.regex.Pattern;

/**
 * Controlli sui dati inseriti nei form.
 */
public class Validate {

    private static final Pattern EMAIL =
            Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);

    /**
     * Stessa regola di BugReportActivity.isEmailValid.
     */
    public static boolean isEmailValid(String email) {
        return EMAIL.matcher(email).matches();
    }
}
