/*
 * Collects key–value pairs and serializes them, or any object, as a UTF-8 JSON request body via
 * Gson.
 */
package com.huangyou.baselib.net;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds JSON request bodies.
 */
public class RequestBodyBuilder {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    /**
     * Insertion-ordered; re-adding a key keeps its first position but replaces the value.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    /**
     * Returns a fresh builder, so parameters never carry over between requests.
     */
    public static RequestBodyBuilder getBuilder() {
        return new RequestBodyBuilder();
    }

    public RequestBodyBuilder add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /** The added keys as one JSON object. */
    public RequestBody build() {
        return createBody(params);
    }

    /** A map or bean as JSON. */
    public RequestBody createBody(Object object) {
        return RequestBody.create(JSON, GSON.toJson(object));
    }
}
