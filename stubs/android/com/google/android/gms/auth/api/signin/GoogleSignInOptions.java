// Stands in for Play services' GoogleSignInOptions: what a sign-in asks for, here whether the e-mail
// is wanted (DEFAULT_SIGN_IN does not ask for it).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean emailRequested;

    private GoogleSignInOptions(boolean emailRequested) { this.emailRequested = emailRequested; }

    public boolean isEmailRequested() { return emailRequested; }

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions from) { email = from.emailRequested; }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(email); }
    }
}
