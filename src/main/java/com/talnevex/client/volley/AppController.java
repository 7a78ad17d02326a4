/*
 * Application subclass that keeps a static reference to itself, set in onCreate, and one Volley
 * queue shared by every request sent through it.
 */
package com.talnevex.client.volley;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application; holds the Volley request queue, made on first use.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static AppController getInstance() {
        // Null until the application's onCreate has run.
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The queue is built lazily, with the application context rather than an activity. The tag
        // lets callers cancel tagged requests later through the queue.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
