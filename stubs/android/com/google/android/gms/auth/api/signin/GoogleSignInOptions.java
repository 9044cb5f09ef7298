// Stands in for Play services' GoogleSignInOptions: what a sign-in asks for. The stand-in's account
// picker always hands back the e-mail it has, so the options change nothing here.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() { }

    public static final class Builder {
        public Builder(GoogleSignInOptions from) { }

        public Builder requestEmail() { return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
