// Stands in for the Facebook SDK's LoginResult: a successful login and the permissions it granted.
package com.facebook.login;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LoginResult {
    private final Set<String> granted;

    public LoginResult(Set<String> recentlyGrantedPermissions) {
        granted = Collections.unmodifiableSet(new HashSet<>(recentlyGrantedPermissions));
    }

    public Set<String> getRecentlyGrantedPermissions() { return granted; }
}
