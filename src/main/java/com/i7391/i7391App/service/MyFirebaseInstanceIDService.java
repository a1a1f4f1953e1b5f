/*
 * Reacts to Firebase refreshing this install's registration token: it reads the current token,
 * logs it, and broadcasts it inside the app through LocalBroadcastManager with action
 * com.i7391.i7391App.FCM_token and extra FCM_token. Nothing here sends the token over the network;
 * only a receiver registered locally for that action gets it.
 */
package com.i7391.i7391App.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.i7391.i7391App.util.AppLog;

//注册
public class MyFirebaseInstanceIDService extends
		FirebaseInstanceIdService {

	private static final String TAG = "MyFirebaseIIDService";

	private void sendRegistrationToServer(String token) {
		 LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);  
		   Intent intent = new Intent("com.i7391.i7391App.FCM_token");  
		   intent.putExtra("FCM_token", token);  
		   broadcastManager.sendBroadcast(intent); 
	}

	@Override
	public void onTokenRefresh() {

		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		AppLog.logInfoWithTag(TAG, "Refreshed token: " + refreshedToken);

		// Broadcast the token locally.
		sendRegistrationToServer(refreshedToken);
	}

}
