/*
 * Holds two app code string constants; the private constructor blocks instantiation.
 */
package com.zalrevio.superapplib.utils;

public class ScheduleHelper {

    public static final String APP_CODE = "20005";
    public static final String APP_CODE_GUIDE = "-20006";

    private ScheduleHelper() {

    }

}
