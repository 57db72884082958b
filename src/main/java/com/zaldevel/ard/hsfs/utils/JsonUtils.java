/*
 * Parses a JSON string into a given Type, such as a TypeToken's type for a generic list, using one
 * shared Gson.
 */
package com.zaldevel.ard.hsfs.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON
 */
public final class JsonUtils {
    private final static Gson gson = new Gson();
    private final static com.google.gson.JsonParser jsonParser = new com.google.gson.JsonParser();

    public static <T> T fromJson(String src, Type typeOfT) {
        return gson.fromJson(src, typeOfT);
    }
}
