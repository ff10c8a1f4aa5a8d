package com.appnext.widget.core;

/**
 * One entry of R.string.action_strings_params, read by Gson.
 */
public class ActionDetails {

    /**
     * Gson fills these from the JSON keys "title" and "param"; a missing key leaves the field
     * null.
     */
    private String title;
    private String param;

    public String getTitle() {
        return title;
    }

    public String getParam() {
        return param;
    }
}
