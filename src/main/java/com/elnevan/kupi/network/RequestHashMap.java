/*
 * Form-field map for tracking uploads; its addParam stores null values as empty strings.
 */
package com.elnevan.kupi.network;

import java.util.HashMap;

/**
 * 埋点上报的参数表
 */
public class RequestHashMap extends HashMap<String, String> {

    public void addParam(String key, String value) {
        put(key, value == null ? "" : value);
    }
}
