/*
 * Deserializes JSON from a JsonReader into any Type with one lazily created, shared Gson instance.
 */
package com.zaldevel.ard.hsfs.utils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * Gson单例
 */

public class GsonUtils {

    /**
     * Holder class: Gson is built on the first getGson call, and class loading makes that
     * initialization happen once.
     */
    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

    private static Gson getGson() {
        return GsonHolder.gson;
    }

    /**
     * json转化为想要的类型
     */
    public static <T> T fromJson(JsonReader jsonReader, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return getGson().fromJson(jsonReader, typeOfT);
    }
}
