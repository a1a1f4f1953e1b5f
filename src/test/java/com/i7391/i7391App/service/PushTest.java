/*
 * Signs in as user 1001, opens the home tab, then calls the two Firebase services directly. A
 * token refresh has to register the current token for that user in the server's pushTokens. A
 * received message has to show its text in a dialog on the screen in front.
 */
package com.i7391.i7391App.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.i7391.i7391App.R;
import com.i7391.i7391App.message.OtherScreens;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push: a new token reaches the server through the main screen; a message shows on the screen in front. */
public class PushTest extends OtherScreens {

    @Test
    public void newTokenIsRegisteredAndAMessageIsShown() throws Exception {
        signIn(1001);
        mainTab(R.id.btn_NaviHome);
        // Clearing the tokens first means the entry found below can only come from this refresh.
        server.state().pushTokens.clear();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        settle();
        // pushTokens maps each token to a user id stored as Integer, so the expected value is
        // boxed with Integer.valueOf for equals to match.
        assertEquals(Integer.valueOf(1001), server.state().pushTokens.get(FirebaseInstanceId.getInstance().getToken()));

        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("news", Collections.singletonMap("type", "1"), "您的訂單已出貨"));
        idle();
        assertTrue(dialogText().contains("您的訂單已出貨"));
    }
}
