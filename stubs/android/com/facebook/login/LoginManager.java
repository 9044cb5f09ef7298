// Stands in for the Facebook SDK's LoginManager. Logging in starts the Facebook login activity for a
// result: action "com.facebook.LOGIN", the asked permissions as the string-array-list extra
// "permissions", request code 64206. The Facebook app hands the profile back as string extras of a
// RESULT_OK intent: "id", "first_name", "name", "link". The callback manager passes that result to
// the registered callback: a profile becomes the current Profile and onSuccess (the asked
// permissions granted); RESULT_CANCELED gives onCancel; anything without an "id", onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    private Set<String> askedPermissions = Collections.emptySet();

    private LoginManager() { }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
                    callback.onError(new FacebookException("Facebook login returned no profile"));
                } else {
                    String link = data.getStringExtra("link");
                    Profile.setCurrentProfile(new Profile(data.getStringExtra("id"), data.getStringExtra("first_name"),
                            data.getStringExtra("name"), link == null ? null : Uri.parse(link)));
                    callback.onSuccess(new LoginResult(askedPermissions));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        askedPermissions = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }
}
