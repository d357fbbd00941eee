package com.zalrevio.core.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks app resources up by name at run time. A name may carry its type as a prefix
 * ("string.plugin_param_err"). A missing resource throws Resources.NotFoundException.
 */
public class ResFinder {

    private ResFinder() {
    }

    public static int id(Context context, String type, String name) {
        String prefix = type + ".";
        if (name != null && name.startsWith(prefix)) {
            name = name.substring(prefix.length());
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }

    public static int stringId(Context context, String name) {
        return id(context, "string", name);
    }

    public static String string(Context context, String name) {
        return context.getString(stringId(context, name));
    }
}
