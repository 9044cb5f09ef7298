// Stands in for the Facebook SDK's Profile: the logged-in person's public profile; a login sets the
// current one.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static volatile Profile current;

    private final String id;
    private final String firstName;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String firstName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() { return current; }

    public static void setCurrentProfile(Profile profile) { current = profile; }

    public String getId() { return id; }

    public String getFirstName() { return firstName; }

    public String getName() { return name; }

    public Uri getLinkUri() { return linkUri; }
}
