// Stand-in for the Facebook SDK's com.facebook.Profile (no real Facebook here): there is no current profile.
package com.facebook;

public class Profile {
    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return null;
    }

    public String getName() {
        return name;
    }
}
