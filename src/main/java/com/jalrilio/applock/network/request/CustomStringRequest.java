package com.jalrilio.applock.network.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The string request WallpaperManager makes for a page of wallpapers.
 */
public class CustomStringRequest extends StringRequest {

    public CustomStringRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
