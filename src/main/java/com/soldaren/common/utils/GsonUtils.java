/*
 * Converts objects to JSON and JSON arrays to typed lists with one shared Gson instance.
 */
package com.soldaren.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> ArrayList<T> jsonToList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        // The JSON must be an array, or getAsJsonArray throws. Each element is converted to clazz
        // on its own, and an empty array gives an empty list.
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
