// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (no real Facebook login here).
// Setting: the system property "facebook.userId". logInWithReadPermissions answers, on the main thread,
// the callback registered last: onSuccess with an AccessToken of that user id (token
// "stand-in-token-<userId>") when the property is set, onCancel when it is not.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final String USER_ID_PROPERTY = "facebook.userId";

    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        final String userId = System.getProperty(USER_ID_PROPERTY);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId == null || userId.isEmpty()) {
                    target.onCancel();
                } else {
                    target.onSuccess(new LoginResult(new AccessToken("stand-in-token-" + userId, userId)));
                }
            }
        });
    }
}
