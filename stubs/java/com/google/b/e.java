// Stand-in for Gson (shortened name e): hands every call on to com.google.gson.Gson.
package com.google.b;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class e {

    private final Gson gson = new Gson();

    public e() {
    }

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T a(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
