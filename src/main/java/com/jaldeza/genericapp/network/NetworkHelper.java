package com.jaldeza.genericapp.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.models.NetworkModel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's requests to the store through one Volley queue. Each request is a POST of the
 * model's form fields to base URL + endpoint + URL suffix; the reply comes back on the main
 * thread. The cart and wishlist counts that a reply carries are kept in GlobalClass.
 */
public class NetworkHelper {

    public interface RequestCallback {
        void onSuccess(String response);

        void onError(VolleyError error);
    }

    /**
     * One shared instance, replaced only when the application object changes.
     */
    private static NetworkHelper instance;
    private final RequestQueue requestQueue;
    private final GlobalClass globalClass;

    private NetworkHelper(Context context) {
        globalClass = (GlobalClass) context.getApplicationContext();
        // Built on the application context, so the queue holds no activity.
        requestQueue = Volley.newRequestQueue(globalClass);
    }

    public static synchronized NetworkHelper getInstance(Context context) {
        // Compared by identity with the application context, so any Context of the same
        // application returns this same instance.
        if (instance == null || instance.globalClass != context.getApplicationContext()) {
            // A new application (a restarted process) gets a new queue
            if (instance != null) {
                // Stops the old queue's dispatcher threads so they do not keep running beside the
                // new queue.
                instance.requestQueue.stop();
            }
            instance = new NetworkHelper(context);
        }
        return instance;
    }

    public void addRequest(final NetworkModel model) {
        final Context context = model.getContext();
        // All three parts are read per request, so a changed base URL or suffix applies to the
        // next request.
        String url = AppSettings.getBaseUrl(context) + model.getURL() + AppUtils.getUrlSuffix(context);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Counts are stored before the callback runs, so the screen already sees the
                    // new counts.
                    JSONObject reply = new JSONObject(response);
                    if (reply.has("cart_count")) {
                        globalClass.setCartCount(reply.getString("cart_count"));
                    }
                    if (reply.has("wishlist_count")) {
                        globalClass.setWishlistCount(reply.getString("wishlist_count"));
                    }
                } catch (Exception e) {
                    // Not JSON: the screen's own parsing reports it
                }
                // Called even when the reply is not JSON or carries no counts.
                model.getVolleyCallback().onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logError(context, AppUtils.getUserEmail(context), "NetworkHelper", "addRequest",
                        model.getMessage() + ": " + error);
                model.getVolleyCallback().onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these as the POST body.
                return model.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Never returns null: an empty map is used when no headers were set.
                return model.getHeaderParams() != null ? model.getHeaderParams() : new HashMap<String, String>();
            }
        };
        // Volley runs the request off the main thread and calls both listeners on the main thread.
        requestQueue.add(request);
    }
}
