/*
 * Holds shared date patterns and ready-made formatters, one for parsing post publish dates and one
 * for formatting footer dates.
 */
package com.taltero.wordpress.fetcher.util;

import java.text.SimpleDateFormat;

public class DateUtil {
    /**
     * Pattern for parsing post publish dates, e.g. "2015-03-07 09:41:00".
     */
    public static final String POSTS_DATE_PUBLISHED_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final SimpleDateFormat postsDatePublishedFormatter =
            new SimpleDateFormat(POSTS_DATE_PUBLISHED_FORMAT);


    /**
     * Footer pattern, e.g. "07 March 2015, 09:41"; the month name follows the device's default
     * locale.
     */
    public final static String POSTS_DATE_FOOTER_CATEGORY = "dd MMMM yyyy, HH:mm";

    public static final SimpleDateFormat postsDateFooterFormatter =
            new SimpleDateFormat(POSTS_DATE_FOOTER_CATEGORY);


}
