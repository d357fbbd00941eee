package com.zalrevio.plugin.sqlite.bean;

import android.database.DatabaseUtils;

import org.json.JSONArray;

/**
 * One SQL statement and its bind arguments (null when it has none).
 */
public class SQLParams {

    private final String sql;
    private final JSONArray bindArgs;

    public SQLParams(String sql, JSONArray bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public String getSql() {
        return sql;
    }

    public JSONArray getBindArgs() {
        return bindArgs;
    }

    public boolean isQueryStatement() {
        return DatabaseUtils.getSqlStatementType(sql) == DatabaseUtils.STATEMENT_SELECT;
    }
}
