/*
 * Receives Firebase Cloud Messaging pushes and turns data messages into system notifications.
 * Messages that Freshchat recognises are only logged. Other messages with a non-empty data map are
 * read for "title", "body", an optional "link" and a numeric "nid", and the result is handed to
 * NotificationHelper before it is shown. Both display paths also start FcmIntentService to report
 * the message to the server. Messages without a link open SplashScreenActivity with the message
 * details as extras, on channel "1". Messages with a link open that link through an ACTION_VIEW
 * intent, on channel "2".
 */
package telvelor.mastero.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.RemoteMessage;

import telvelor.mastero.R;
import telvelor.mastero.SplashScreenActivity;
import telvelor.mastero.helpers.NotificationHelper;
import telvelor.mastero.models.notifications.MasteroNotification;

import java.util.Random;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private String TAG = "FirebaseMessagingService";

    @Override    
    public void onNewToken(@NonNull final String s) {
        // The new token is only logged and is not stored by this method.
        Log.e(TAG, "FCM TOKEN received");

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "MasteroNotification received");
        Log.d(TAG, remoteMessage.getFrom());
        Log.e(TAG, remoteMessage.toString());

        // Freshchat messages get no notification and no server report from this class.
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            Log.e(TAG, "Fresh Chat Notification received");
        } else {
            // A message with an empty data map, for example one carrying only a notification
            // payload, produces nothing here.
            if (remoteMessage.getData().size() > 0) {
                Log.e(TAG, "MasteroNotification received");
                Log.e(TAG, remoteMessage.getData().toString());
                String body = remoteMessage.getData().get("body");
                String title = remoteMessage.getData().get("title");
                String link = null;
                if (remoteMessage.getData().containsKey("link"))
                    link = remoteMessage.getData().get("link");

                // "nid" must be present and numeric; a message with a missing or non-numeric value
                // is dropped before any notification is shown.
                int nid;
                try {
                    nid = Integer.parseInt(remoteMessage.getData().get("nid"));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Notification without a numeric nid dropped", e);
                    return;
                }

                // The model is filled from the parsed fields and given to the shared
                // NotificationHelper instance before any notification is posted.
                MasteroNotification notification = new MasteroNotification();
                notification.setTitle(title);
                notification.setBody(body);
                notification.setId(nid);

                if (link != null)
                    notification.setLink(link);

                NotificationHelper.getInstance().setNotification(notification);

                // Messages with a link open it directly instead of the app
                if (link == null)
                    sendNotification(body, title, notification);
                else
                    sendNotificationOfLink(body, title, Uri.parse(link));
            }
        }
    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
    }

    /**
     * Starts the server report and then posts a notification on channel "1". Tapping it opens
     * SplashScreenActivity with the message details.
     */
    private void sendNotification(@NonNull final String messageBody, @NonNull final String title, final MasteroNotification notification) {
        Log.e(TAG, "Notification received, in sendNotification");

        // The report is started here, so it goes out whether or not the user ever taps the
        // notification.
        Intent intent = new Intent(this, FcmIntentService.class);
        intent.putExtra("message", messageBody);
        startService(intent);
        Intent intent1 = new Intent(this, SplashScreenActivity.class);
        // If SplashScreenActivity is already in the task, the activities above it are cleared and
        // it is brought to the front.
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.putExtra("is_app_started_from_notification", true);
        intent1.putExtra("body", messageBody);
        intent1.putExtra("title", title);
        // The id travels as a string extra, so nid 42 arrives as "42".
        intent1.putExtra("nid", String.valueOf(notification.getId()));
        // A random request code usually makes this PendingIntent distinct from earlier ones for
        // the same activity. FLAG_UPDATE_CURRENT overwrites the extras only when an existing
        // PendingIntent matches.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "1")
                        .setSmallIcon(R.drawable.mastero_logo_mono)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0. Creating one again with the same id is allowed and
        // keeps the existing channel. On those versions the channel's IMPORTANCE_DEFAULT governs,
        // and PRIORITY_MAX affects only older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "Apps notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            Log.e("Created", "Notification Channel");
        }


        // The fixed id 0 means each new non-link notification replaces the previous one if it is
        // still shown.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Same flow as sendNotification, except a tap opens the given URI instead of the app, on
     * channel "2".
     */
    private void sendNotificationOfLink(final String messageBody, final String title, final Uri link) {
        Log.e(TAG, "LINK Notification received");

        Intent  intent = new Intent(this, FcmIntentService.class);
        intent.putExtra("message", messageBody);
        startService(intent);

        // The system picks an app that handles the URI, for example a browser for an https link.
        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.setData(link);
        // With request code 0 and no flags, an existing matching PendingIntent is reused
        // unchanged. Matching compares the data URI, so different links get different
        // PendingIntents.
        PendingIntent pendingIntent2 = PendingIntent.getActivity(this, 0, intent2, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "2")
                        .setSmallIcon(R.drawable.mastero_logo_mono)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
        .setContentIntent(pendingIntent2);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("2", "Link notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            Log.e("Created", "Notification Channel");
        }


        // Id 2 is separate from the id 0 used above, so a link notification and an app
        // notification can be shown together. A newer link notification replaces the older one.
        notificationManager.notify(2, notificationBuilder.build());

    }

}
