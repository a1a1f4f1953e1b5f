// Stand-in for the Facebook SDK's com.facebook.AccessToken (no real Facebook here): the user id and token
// a stand-in login hands out.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
