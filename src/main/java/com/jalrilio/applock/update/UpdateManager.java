/*
 * Fetches the remote configuration through Volley and acts on it in two separate ways.
 * getUpdateEntry stores the feature switches through UpdateEntry.saveSettings. fetchVersion checks
 * the version code and, when it is newer, broadcasts and posts an update notification. Both
 * requests go to the same URL and share one static request queue, and they are tagged with the
 * application context so cancelRequest can drop both. Tapping the notification fires
 * UpdateReceiver.ACTION_UPDATE, and closeUpdateNotification removes the notification by the same
 * id.
 */
package com.jalrilio.applock.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.util.LogWrapper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    private static final String TAG = UpdateManager.class.getSimpleName();

    public static final String URL_SHOW_NATIVE_AD = "https://api1.applock-config.example/v0/applock/configuration";

    /**
     * Notification id shared by showUpdateNotification and closeUpdateNotification; cancel finds
     * the posted notification only if both use the same value.
     */
    private static final int NOTIFICATION_FLAG = 48;

    /**
     * Read once when the class loads; if it is null, every request in this class is skipped
     * without any error.
     */
    private static RequestQueue mRequestQueue = LockApplication.getAppContext().getRequestQueue();

    /**
     * Parses the body into an UpdateEntry and saves its settings, but never checks the version.
     * Empty bodies, malformed JSON and network errors are all ignored, so stored preferences stay
     * as they were.
     */
    public static void getUpdateEntry() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_SHOW_NATIVE_AD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        UpdateEntry entry = new UpdateEntry(jsonObject);
                        entry.saveSettings();
                    } catch (JSONException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Tagging with the application context is what lets cancelRequest find and cancel this
        // request.
        stringRequest.setTag(LockApplication.getAppContext());
        if (mRequestQueue != null) {
            mRequestQueue.add(stringRequest);
        }
    }

    public static void cancelRequest() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(LockApplication.getAppContext());
        }
    }

    /**
     * Uses a JsonRequest with its own parsing, so the listener receives a ready UpdateEntry. Only
     * a true result from shouldUpdateVersion, which also stages the new code, triggers the
     * UPDATE_RECEIVE broadcast and the notification.
     */
    public static void fetchVersion(final Context context) {
        LogWrapper.d(TAG,"fetchVersion----");
        JsonRequest<UpdateEntry> request = new JsonRequest<UpdateEntry>(Request.Method.GET, URL_SHOW_NATIVE_AD, null, new Response.Listener<UpdateEntry>() {
            @Override
            public void onResponse(UpdateEntry updateEntry) {
                if (updateEntry != null && updateEntry.shouldUpdateVersion()) {
                    context.sendBroadcast(new Intent("UPDATE_RECEIVE"));
                    showUpdateNotification(context);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogWrapper.e(TAG,error);
            }
        }) {

            @Override
            protected Response<UpdateEntry> parseNetworkResponse(NetworkResponse response) {
                String jsonString;
                try {
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }
                Response<UpdateEntry> responseEntry = null;
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    UpdateEntry entry = new UpdateEntry((jsonObject));

                    responseEntry = Response.success(entry,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseEntry = Response.error(new ParseError(e));
                }

                return responseEntry;
            }

        };
        request.setTag(LockApplication.getAppContext());
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Tapping the notification broadcasts ACTION_UPDATE with EXTRA_OPEN_GP set to true, which
     * UpdateReceiver handles. Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse
     * one PendingIntent and refresh its extras instead of creating new ones, and auto-cancel
     * removes the notification once it is tapped.
     */
    public static void showUpdateNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent actionIntent = new Intent(UpdateReceiver.ACTION_UPDATE);
        actionIntent.putExtra(UpdateReceiver.EXTRA_OPEN_GP, true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification_enable);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher));
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.notification_update_title));
        builder.setContentText(context.getString(R.string.notification_update_text));
        nm.notify(NOTIFICATION_FLAG, builder.build());
    }

    public static void closeUpdateNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_FLAG);
    }
}
