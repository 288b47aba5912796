package com.elnevan.kupi.bean;

import java.util.HashMap;
import java.util.List;

/**
 * A web page's request to sign a url with its parameters.
 */
public class WebBean {
    private String url;
    private List<HashMap<String, String>> params;

    public List<HashMap<String, String>> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }
}
