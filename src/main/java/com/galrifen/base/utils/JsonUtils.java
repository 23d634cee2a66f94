/*
 * Gson helpers sharing one default Gson instance built at class load; only toJson swallows errors,
 * while the two parsers let them reach the caller.
 */
package com.galrifen.base.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonUtils {

    public static Gson gson;

    static {
        gson = new GsonBuilder().create();
    }

    public JsonUtils() {
    }

    /**
     * The whole text must be a JSON array, or getAsJsonArray throws; each element is then
     * converted separately to cls, in order.
     */
    public static <T> List<T> fromJsonArray(String jsonString, Class<T> cls) throws Exception {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(jsonString).getAsJsonArray();
        List<T> list = new ArrayList();
        Iterator iterator = array.iterator();

        while(iterator.hasNext()) {
            JsonElement elem = (JsonElement)iterator.next();
            list.add(gson.fromJson(elem, cls));
        }

        return list;
    }

    public static <T> T fromJson(String json, Class<T> c) {
        return gson.fromJson(json, c);
    }

    public static String toJson(Object obj) {
        try {
            return gson.toJson(obj);
        } catch (Throwable e) {
            Log.e("JsonUtils error", e.toString());
            return "{}";
        }
    }
}
