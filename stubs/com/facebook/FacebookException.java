// Stand-in for the Facebook SDK's com.facebook.FacebookException (no real Facebook here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
