/*
 * Holds one request's settings for NetworkHelper.addRequest, filled by chained setters that each
 * return this. Nothing is checked or copied: the maps and callback are kept as passed. addRequest
 * reads them when Volley asks for them, so a map changed after being set changes what is sent.
 */
package com.jaldeza.genericapp.models;

import android.app.Activity;
import android.content.Context;

import com.jaldeza.genericapp.network.NetworkHelper;

import java.util.HashMap;

/**
 * One request to the store: the endpoint (relative to the base URL), its form fields and headers,
 * a message for the error log, and the callback that gets the reply.
 */
public class NetworkModel {
    private Context context;
    private Activity activity;
    private String url;
    /**
     * Put before the Volley error in the log entry addRequest writes on failure.
     */
    private String message;
    /**
     * May stay null; addRequest then sends no extra headers.
     */
    private HashMap<String, String> headerParams;
    private HashMap<String, String> params;
    /**
     * Gets the raw reply text on success or the VolleyError on failure; it must be set before the
     * request completes.
     */
    private NetworkHelper.RequestCallback callback;

    /**
     * addRequest uses this context for the base URL, the URL suffix and error logging.
     */
    public NetworkModel(Context context) {
        this.context = context;
    }

    public NetworkModel setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public NetworkModel setContext(Context context) {
        this.context = context;
        return this;
    }

    public NetworkModel setURL(String url) {
        this.url = url;
        return this;
    }

    public NetworkModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public NetworkModel setHeaderParams(HashMap<String, String> headerParams) {
        this.headerParams = headerParams;
        return this;
    }

    public NetworkModel setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public NetworkModel setVolleyCallback(NetworkHelper.RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getURL() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, String> getHeaderParams() {
        return headerParams;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public NetworkHelper.RequestCallback getVolleyCallback() {
        return callback;
    }
}
