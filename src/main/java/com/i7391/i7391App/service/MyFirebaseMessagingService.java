/*
 * Handles incoming Firebase Cloud Messaging messages. The sender is always logged, and a data
 * payload only leads to a log line through handleNow. A notification payload is forwarded as the
 * whole RemoteMessage in a local broadcast with action com.i7391.i7391App.Notification. A message
 * carrying both payloads goes through both branches, while one carrying neither is only logged.
 */
package com.i7391.i7391App.service;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.i7391.i7391App.util.AppLog;

//自定义消息
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";

	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		AppLog.logInfoWithTag(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			AppLog.logInfoWithTag(TAG, "Message data payload: "
					+ remoteMessage.getData());

			handleNow();

		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			AppLog.logInfoWithTag(TAG, "Message Notification Body: "
					+ remoteMessage.getNotification().getBody());
			sendNotification(remoteMessage);
		}

	}

	/**
	 * Schedule a job using FirebaseJobDispatcher.
	 */
	private void scheduleJob() {
		AppLog.logError("Schedule a job using FirebaseJobDispatcher.");
		// Builds a job with the Google Play driver that runs MyJobService under the tag
		// my-job-tag; the builder sets no constraints or trigger, so the dispatcher's defaults
		// apply.
		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(
				new GooglePlayDriver(this));
		Job.Builder builder = dispatcher.newJobBuilder();
		builder.setService(MyJobService.class);
		builder.setTag("my-job-tag");
		dispatcher.schedule(builder.build());
	}

	/**
	 * Handle the message within the current process.
	 */
	private void handleNow() {
		AppLog.logInfoWithTag(TAG, "Short lived task is done.");
	}

	/**
	 * Broadcast the received FCM message locally.
	 * 
	 * @param remoteMessage
	 *            FCM message received.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void sendNotification(RemoteMessage remoteMessage) {

		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(this);
		Intent intent = new Intent("com.i7391.i7391App.Notification");
		// RemoteMessage is Parcelable, so a receiver can read it back with
		// getParcelableExtra("RemoteMessage") and take the notification body and data from it.
		intent.putExtra("RemoteMessage", remoteMessage);
		broadcastManager.sendBroadcast(intent);
		
		AppLog.logError("Create and show a simple notification containing the received FCM message.");
	}
}
