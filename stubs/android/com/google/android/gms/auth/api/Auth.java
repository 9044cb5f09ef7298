// Stands in for Play services' Auth. GoogleSignInApi works through the Google account picker, an
// activity started for a result (action "com.google.android.gms.auth.GOOGLE_SIGN_IN", package
// "com.google.android.gms"). It hands the account back as string extras of the result intent: "id",
// "displayName", "email", "photoUrl" (the last two optional). No data or no "id" is a failure.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new Picker();

    private Auth() { }

    private static final class Picker implements com.google.android.gms.auth.api.signin.GoogleSignInApi {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id") == null) {
                return new GoogleSignInResult(null);
            }
            String photo = data.getStringExtra("photoUrl");
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                    data.getStringExtra("displayName"), data.getStringExtra("email"),
                    photo == null ? null : Uri.parse(photo)));
        }
    }
}
