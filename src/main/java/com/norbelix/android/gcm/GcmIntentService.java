/*
 * Turns incoming push messages into a system notification. onHandleIntent runs on the
 * IntentService worker thread and accepts only regular messages that have extras. It waits, reads
 * the title, message, category and post id, and calls sendNotification when the ids qualify. It
 * then releases the wake lock held through GcmBroadcastReceiver. sendNotification stores either
 * the category or the post id in the PREFS preferences, and that choice also decides which
 * activity the notification opens.
 */
package com.norbelix.android.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norbelix.android.R;
import com.norbelix.android.activity.FromurlActivity;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.materialnews.MainActivity;

public class GcmIntentService extends IntentService {

	/**
	 * Every notification is posted under this one id, so a new message replaces any notification
	 * still shown.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	public String TAG="NOTIFI_LOG";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Only regular messages are handled
		if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
				.equals(messageType)) {
			/*
			 * This loop represents the service doing some work.
			 */
			for (int i = 0; i < 5; i++) {
				// Five 5-second sleeps delay each message by about 25 seconds before its
				// notification; an interruption is only logged and the loop goes on.
				Utils.Logv(TAG, "Working... " + (i + 1)
						+ "/5 @ " + SystemClock.elapsedRealtime());
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Utils.Logi("SLEEP", "ERROR");
				}
			}
			final String title = intent.getExtras().getString("title");
			final String msg = intent.getExtras().getString("msg");
			final String categoria = intent.getExtras().getString("categoria");
			final String post_id= intent.getExtras().getString("post_id");
			final String fragment_to_show= intent.getExtras().getString("frag_to_show");

			// Notifies only when post_id and categoria are both non-null and at least one of them
			// is non-empty: post_id "" with categoria "5" notifies, but both empty does not.
			if (post_id!=null && categoria!=null && ((!post_id.equals("") && !post_id.equals(null)) || !(categoria.equals("") || categoria.equals(null))))
				sendNotification(title, msg, categoria,post_id, fragment_to_show);
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String title,String msg,String categoria,String post_id,String fragment_to_show) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		final SharedPreferences settings=getSharedPreferences("PREFS",Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		Intent contentIntent;
		// An empty post_id opens MainActivity and saves the category under CAT_ID; any other
		// post_id opens FromurlActivity and saves it under POST_ID_STORED. commit writes
		// synchronously, so the value is stored before the notification is posted.
		if (post_id.equals("")){
			contentIntent = new Intent(this,MainActivity.class);
			editor.putString("CAT_ID", categoria);
			editor.commit();
		} else {
			contentIntent = new Intent(this,FromurlActivity.class);
			editor.putString("POST_ID_STORED", post_id);
			editor.commit();
		}
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.logo_notifiche)
		.setContentTitle(title)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setSound(alarmSound)
		.setAutoCancel(true)
		.setContentText(msg);
		// Request code 0 and flags 0 let the system return an existing PendingIntent for an equal
		// intent; these intents carry no extras, because the data travels through the preferences
		// saved above.
		PendingIntent inten = PendingIntent.getActivity(this, 0, contentIntent, 0);
		mBuilder.setContentIntent(inten);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
