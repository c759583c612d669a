package net.selbezo.android;

import android.content.Context;

import c.a.a.o;
import c.a.a.w.n;

public class RequestManager {
    private static RequestManager instance;
    private static Context appContext;
    private o requestQueue;

    private RequestManager(Context context) {
        appContext = context;
        // The queue is built as soon as the singleton is created, not on the first request.
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public o getRequestQueue() {

        if (requestQueue == null) {
            // Uses the application context, so the queue is not tied to the caller's lifetime.
            requestQueue = n.a(appContext.getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(c.a.a.n<T> entityRequest) {

        getRequestQueue().a(entityRequest);
    }

    public void cancelAll(Object tag){
        // Does nothing if no queue exists yet.
        if (requestQueue != null){
            requestQueue.a(tag);
        }
    }
}
