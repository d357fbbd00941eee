/*
 * Application-start hook that initialises the density, toast and theme helpers and then creates
 * the single Database, which it keeps in a static field for app-wide access.
 */
package com.zalrevio.superapplib.plugin;

import android.app.Application;
import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.zalrevio.core.base.AppInit;
import com.zalrevio.superapplib.orm.Database;
import com.zalrevio.superapplib.utils.DensityUtils;
import com.zalrevio.superapplib.utils.ThemeUtils;

public class AppInitImpl implements AppInit {

    /**
     * Stays null until onCreate runs, so getDatabase returns null before application start.
     */
    private static Database database;

    @Override
    public void onCreate(Application application) {
        DensityUtils.init(application);
        ToastUtils.init(application);
        ThemeUtils.init();
        database = new Database(application);
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    public static Database getDatabase() {
        return database;
    }

}
