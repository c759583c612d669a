/*
 * Holds one process-wide Volley request queue and builds Instagram GET requests, along with their
 * headers and the error text shown to the user. getHeaders reads the saved account from
 * AppPreferences to fill the Cookie header. instagramRequest attaches those headers to each
 * StringRequest it builds. errorMessage maps a VolleyError to a string resource by HTTP status.
 */
package net.selbezo.android;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.selbezo.android.model.Account;
import net.selbezo.android.util.RandomUtils;
import net.selbezo.android.util.UserAgent;

public class RequestManager {
    private static RequestManager instance;
    private static Context appContext;
    /**
     * Set in the constructor through getRequestQueue and reused for every request after that.
     */
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Only the first caller's context is kept in the static field. Later calls ignore their
     * argument.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            // Built from the application context, so the queue does not keep an Activity alive.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> entityRequest) {

        getRequestQueue().add(entityRequest);
    }

    /**
     * Cancels every queued or running request that carries this tag.
     */
    public void cancelAll(Object tag){
        if (requestQueue != null){
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * The headers the share screen sends to Instagram, with the stored Cookie whenever the account
     * has a non-null user id.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        Account account_data = AppPreferences.getInstance(context).getAccount();
        headers.put("Connection", "Keep-Alive");
        headers.put("Accept", "*/*");
        headers.put("Accept-Language", "en-US");
        headers.put("X-IG-Capabilities", "3brTvw==");
        // A new random value is drawn on every call between 1000 and 3700, e.g. 2450 gives
        // "2450kbps".
        headers.put("X-IG-Connection-Speed", RandomUtils.randomInt(1000, 3700) + "kbps");
        headers.put("X-IG-Connection-Type", "WIFI");
        headers.put("X-IG-Bandwidth-Speed-KBPS", "-1.000");
        headers.put("X-IG-Bandwidth-TotalBytes-B", "0");
        headers.put("X-IG-Bandwidth-TotalTime-MS", "0");
        headers.put("X-IG-App-ID", "YOUR_IG_APP_ID");
        if (account_data.getUserId() != null) {
            headers.put("Cookie", account_data.getCookie());
        }
        // A new UserAgent is built for each call from the given context.
        UserAgent userAgent = new UserAgent();
        headers.put("User-Agent", userAgent.buildUserAgent(context));
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return headers;
    }

    /**
     * A GET to Instagram with the headers the share screen sends, the saved account's cookie among
     * them.
     */
    public static StringRequest instagramRequest(final Context context, String url, Response.Listener<String> listener,
                                                 Response.ErrorListener errorListener) {
        return new StringRequest(Request.Method.GET, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when it sends the request, so the headers reflect the account
                // stored at that moment, not when the request was created.
                return RequestManager.getHeaders(context);
            }
        };
    }

    /**
     * What a failed Instagram request tells the user: no answer, an unknown user, a session that
     * Instagram refuses, or anything else.
     */
    public static String errorMessage(Context context, VolleyError error) {
        // A null networkResponse means no HTTP reply arrived, as with a timeout or no connection.
        // A status not handled below, e.g. 500, falls through to the generic message.
        if (error.networkResponse == null) {
            return context.getString(R.string.network_error_message);
        } else if (error.networkResponse.statusCode == 404) {
            return context.getString(R.string.user_not_found);
        } else if (error.networkResponse.statusCode == 403) {
            return context.getString(R.string.session_expired);
        }
        return context.getString(R.string.something_went_wrong_restart);
    }
}
