/*
 * Holds a single compile-time string constant shared across the library.
 */
package com.zalrevio.superapplib.utils

object ReportHttpService {
    const val WORK_REPORT_APP_CODE: String = "20007"
}
