/*
 * Handles two intent actions one at a time on the IntentService worker thread, each gated by an
 * interval and a last fetch time kept under ACTIVATE_SERVICE keys. The group action GETs the group
 * for this package and passes the package names in the reply to af.a under the packageNames key.
 * The apps action reads that string set from the ACTIVATE_SERVICE preferences, POSTs version codes
 * for this app and those apps, and hands the reply to ActivationManager. Both paths may store a
 * changed interval and call UpdateManager, and a failed request zeroes its fetch time.
 */
package com.talvivia.android.libs.activateservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.af;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateService extends IntentService {
    private static final String TAG = "ActivateService";

    /**
     * Built in onCreate, so it is set before any intent reaches onHandleIntent.
     */
    private ActivationManager activationManager;
    public ActivateService() {
        super("ActivateService");
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        activationManager = new ActivationManager(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent:" + intent);
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.talvivia.android.libs.ACTION_UPDATE_GROUP".equals(action)) {
                final long updateInterval = af.b(getApplicationContext(), "ACTIVATE_SERVICE", "group_update_interval", 86400000L);
                final long currentTime = System.currentTimeMillis();
                final long fetchTime = af.b(getApplicationContext(), "ACTIVATE_SERVICE", "group_fetch_time", 0L);
                // Runs only once the interval has passed since the last fetch: with 86400000 ms
                // (24 hours) and a fetch time of 0, as set after a failure, any real clock passes;
                // after a fetch at T the next one needs a time above T + 86400000.
                if (currentTime > (updateInterval + fetchTime)) {
                    // The time is recorded before the request so intents arriving within the
                    // window are skipped, and the failure handlers set it back to 0 to allow a
                    // retry.
                    af.a(getApplicationContext(), "ACTIVATE_SERVICE", "group_fetch_time", currentTime);

                    updateGroup();
                }
            } else if ("com.talvivia.android.libs.ACTION_UPDATE_APPS".equals(action)) {
                final long updateInterval = af.b(getApplicationContext(), "ACTIVATE_SERVICE", "apps_update_interval", 14400000L);
                final long currentTime = System.currentTimeMillis();
                final long fetchTime = af.b(getApplicationContext(), "ACTIVATE_SERVICE", "apps_fetch_time", 0L);
                // Same gate with the four-hour value 14400000 ms.
                if (currentTime > (updateInterval + fetchTime)) {
                    af.a(getApplicationContext(), "ACTIVATE_SERVICE", "apps_fetch_time", currentTime);

                    updateApps();
                }
            }
        }
    }

    /**
     * Reports version codes for this app and the group apps, then applies the server reply. The
     * body is {"main_app":{package_name,version_code},"apps":[...]}, for example with an empty
     * apps array when no package names are stored yet.
     */
    private void updateApps() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://api1.app-service.example/v0/upgrade/updatelist").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            connection.setDoOutput(true);

            final JSONObject param = new JSONObject();
            final JSONObject currentTarget = new JSONObject();
            currentTarget.put("package_name", getPackageName());
            currentTarget.put("version_code", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            param.put("main_app", currentTarget);

            final JSONArray targets = new JSONArray();
            final List<AppInfo> appInfos = getInstalledApps();
            for (int i = 0, S = appInfos.size(); i < S; i++) {
                final JSONObject app = new JSONObject();
                final AppInfo appInfo = appInfos.get(i);
                app.put("package_name", appInfo.getPackageName());
                app.put("version_code", appInfo.getVersionCode());

                targets.put(app);
            }
            param.put("apps", targets);
            Log.i(TAG, "param:" + param.toString());

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            final byte[] entity = param.toString().getBytes();
            final OutputStream out = connection.getOutputStream();
            out.write(entity);
            out.close();

            final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            final StringBuilder result = new StringBuilder();
            // Lines are joined without separators, so newlines in the reply are dropped before
            // parsing.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            reader.close();

            final String resultString = new String(result);
            Log.i(TAG, "result:" + resultString);


            final AppsUpdateResponse response = new AppsUpdateResponse(resultString, getApplicationContext());

            // The parsed response reaches ActivationManager before the interval check, so
            // activation does not depend on the interval changing.
            activationManager.activate(getApplicationContext(), response);

            final long updateInterval = response.getUpdateInterval();
            // UpdateManager is consulted only when the reply's interval differs from the value
            // af.b returns for the key; a reply of 14400000 against 14400000 skips it.
            if (updateInterval != af.b(getApplicationContext(), "ACTIVATE_SERVICE", "apps_update_interval", 14400000L)) {
                af.a(getApplicationContext(), "ACTIVATE_SERVICE", "apps_update_interval", updateInterval);

                final Context context = getApplicationContext();
                final UpdateManager updateManager = UpdateManager.getInstance();
                if (!updateManager.isActivated(context)) {
                    updateManager.activateApps(context);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "updateApps failed", e);
            // Zeroing the fetch time lets the next ACTION_UPDATE_APPS pass the gate at once; the
            // two handlers below do the same.
            af.a(getApplicationContext(), "ACTIVATE_SERVICE", "apps_fetch_time", 0L);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "updateApps failed", e);
            af.a(getApplicationContext(), "ACTIVATE_SERVICE", "apps_fetch_time", 0L);
        } catch (JSONException e) {
            Log.w(TAG, "updateApps failed", e);
            af.a(getApplicationContext(), "ACTIVATE_SERVICE", "apps_fetch_time", 0L);
        } finally {
            // The connection is null if the URL could not be opened, so the guard avoids a
            // NullPointerException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds AppInfo entries from the packageNames string set; a missing set gives an empty list,
     * this app's own package is skipped, and packages the PackageManager cannot find are dropped
     * silently.
     */
    private List<AppInfo> getInstalledApps() {
        final List<AppInfo> appInfos = new ArrayList<>();
        final Set<String> packageNames = getApplicationContext().getSharedPreferences("ACTIVATE_SERVICE", 0).getStringSet("packageNames", null);
        if (packageNames != null) {
            for (String packageName : packageNames) {
                try {
                    if (!getPackageName().equals(packageName)) {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            final AppInfo appInfo = new AppInfo(packageName, packageInfo.versionCode);

                            appInfos.add(appInfo);
                        }
                    }
                } catch (PackageManager.NameNotFoundException ignore) {}
            }
        }

        return appInfos;
    }

    /**
     * Fetches the group for this package and passes the package names of its apps on under the
     * packageNames key; an IOException resets group_fetch_time so the next ACTION_UPDATE_GROUP
     * retries.
     */
    private void updateGroup() {
        HttpURLConnection connection = null;
        try {
            final StringBuilder group = new StringBuilder();
            // Android package names hold only letters, digits, underscores and dots, so they go
            // into the query unencoded.
            group.append("?package_name=").append(getPackageName());
            connection = (HttpURLConnection) new URL("https://api1.app-service.example/v0/upgrade/group" + new String(group)).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);

            final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            final StringBuilder result = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            reader.close();

            final String resultString = new String(result);
            Log.i(TAG, "Group result" + resultString);

            final GroupUpdateResponse response = new GroupUpdateResponse(resultString, getApplicationContext());
            // A set collapses duplicate package names in the reply.
            final Set<String> packageNames = new HashSet<>();
            final List<AppInfo> appInfos = response.getApps();
            for (int i = 0, S = appInfos.size(); i < S; i++) {
                packageNames.add(appInfos.get(i).getPackageName());
            }

            final long updateInterval = response.getUpdateInterval();
            if (updateInterval != af.b(getApplicationContext(), "ACTIVATE_SERVICE", "group_update_interval", 86400000L)) {
                af.a(getApplicationContext(), "ACTIVATE_SERVICE", "group_update_interval", updateInterval);

                final Context context = getApplicationContext();
                final UpdateManager updateManager = UpdateManager.getInstance();
                if (!updateManager.isActivated(context)) {
                    updateManager.activateGroup(context);
                }
            }
            // Passed under the packageNames key that getInstalledApps reads from the
            // ACTIVATE_SERVICE preferences.
            af.a(getApplicationContext(), "ACTIVATE_SERVICE", "packageNames", packageNames);
        } catch (IOException e) {
            Log.w(TAG, "updateGroup failed", e);
            af.a(getApplicationContext(), "ACTIVATE_SERVICE", "group_fetch_time", 0L);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
