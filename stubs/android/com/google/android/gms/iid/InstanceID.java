// Stands in for Play services' InstanceID. The install's id is a random UUID made on first use and
// kept in the SharedPreferences file "com.google.android.gms.iid"; a token is the URL-safe Base64
// SHA-256 of that id, the sender and the scope: the same install, sender and scope give the same one.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) { return new InstanceID(context); }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String id;
        synchronized (InstanceID.class) {
            id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (id + "\n" + authorizedEntity + "\n" + scope).getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
