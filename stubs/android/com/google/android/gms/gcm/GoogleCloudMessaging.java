// Stands in for Play services' GoogleCloudMessaging: the scope InstanceID tokens are asked for.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() { }
}
