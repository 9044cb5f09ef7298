/*
 * Fetches a GCM registration token on the IntentService worker and keeps it in the default shared
 * preferences under "gcmtoken", with "gcmstatus" marking that a usable token is stored. Once
 * gcmstatus is true, later intents do nothing. A failed fetch leaves it false, so the next start
 * retries.
 */
package com.dorrotro.passageiro.web;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.dorrotro.passageiro.R;

import java.io.IOException;
import java.util.Map;

public class RegistrationIntentService extends IntentService {

    public static final String LOG = "LOG";
    private Map<String, String> params;
    private RequestQueue rq;

    public RegistrationIntentService() {
        super(LOG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG, "RegistrationIntentService onCreate");
        // The Volley queue lives from onCreate until onDestroy, where it is stopped.
        rq = Volley.newRequestQueue(this);
    }

    @Override
    public void onDestroy() {
        rq.stop();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(LOG, "RegistrationIntentService onHandleIntent");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token;

        boolean status = preferences.getBoolean("gcmstatus", false);
        // Locks on the interned LOG constant, which also names the worker thread. Any other code
        // synchronizing on the same string literal shares this lock.
        synchronized (LOG) {
            InstanceID instanceID = InstanceID.getInstance(this);
            if (!status) {
                try {
                    token = instanceID.getToken(getString(R.string.google_gcm_key), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    Log.i(LOG, "TOKEN received");
                    preferences.edit().putString("gcmtoken", token).apply();
                    // The status becomes true only for a non-blank token, so a null or whitespace
                    // token is stored but still refetched on the next run.
                    preferences.edit().putBoolean("gcmstatus", token != null && token.trim().length() > 0).apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
