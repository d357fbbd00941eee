package com.zalrevio.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The app's shared Gson and its bridges to org.json.
 */
public class GsonInit {

    private static final Gson GSON = new Gson();

    private GsonInit() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(JSONObject json, Class<T> cls) {
        return json == null ? null : GSON.fromJson(json.toString(), cls);
    }

    public static <T> List<T> toList(JSONArray array, Class<T> cls) {
        if (array == null) {
            return null;
        }
        return GSON.fromJson(array.toString(), TypeToken.getParameterized(List.class, cls).getType());
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static JSONArray toJSONArray(List<?> list) throws JSONException {
        JsonElement tree = GSON.toJsonTree(list);
        return new JSONArray(tree.toString());
    }
}
