package com.i7391.i7391App.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.promotion.PromotionListActivity;
import com.i7391.i7391App.activity.register.AccountScreens;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Push: a new token reaches the server through the main screen; a message shows on the screen in front. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest extends AccountScreens {

    @Test
    public void newTokenIsRegisteredAndAMessageIsShown() throws Exception {
        ShopApplication.setAccessToken(server.state().login(server.state().userByName("twuser")));
        launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
        server.state().pushTokens.clear();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        settle();
        assertEquals(Integer.valueOf(1001), server.state().pushTokens.get(FirebaseInstanceId.getInstance().getToken()));

        open(PromotionListActivity.class, new Intent());
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("news", Collections.singletonMap("type", "1"), "您的訂單已出貨"));
        idle();
        assertTrue(dialogText().contains("您的訂單已出貨"));
    }
}
