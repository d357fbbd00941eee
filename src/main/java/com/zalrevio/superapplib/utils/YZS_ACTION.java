package com.zalrevio.superapplib.utils;

/**
 * App actions (schedule and report screens) that a page may ask to open; each value is the action
 * URL without its query, as SchemeUtil compares it.
 */
public enum YZS_ACTION {
    SCHEDULE_DETAIL("yzs://schedule/detail"),
    WRITE_REPORT("yzs://report/write"),
    REPORT_DETAIL("yzs://report/detail");

    private final String value;

    YZS_ACTION(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
