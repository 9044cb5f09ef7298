// Stands in for Play services' GoogleApiClient. With no Play services app to bind to, connect()
// always succeeds (failure listeners are never called): it posts to the main looper a task that marks
// the client connected and calls onConnected(null), unless disconnect() came first. The APIs work
// over the client's context.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) { this.context = context; }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }

        public Builder addApi(Api<?> api) { return this; }

        public <O> Builder addApi(Api<O> api, O options) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = new ArrayList<>(b.callbacks);
    }

    public Context getContext() { return context; }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    /** Ends the connection, or a connect() still pending, so onConnected is not called. */
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() { return connected; }
}
