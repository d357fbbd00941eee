package com.zalrevio.superapplib.utils;

/**
 * App-wide settings.
 */
public class Constants {

    /** TESTIN: stopRecord gives the fixed test pcm file instead of the recording. */
    public enum USER_MODE {
        NORMAL, TESTIN
    }

    public static USER_MODE userMode = USER_MODE.NORMAL;
}
