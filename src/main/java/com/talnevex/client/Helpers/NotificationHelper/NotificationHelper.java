/*
 * Static helpers that post and clear this app's status-bar notifications. MakeServiceNotification
 * only builds a Notification for ClientService and leaves posting it to the caller.
 * ShowNotification posts an alert that opens MainActivity and then plays a bundled sound through
 * notifySound. The int constants are the ids that callers pass to ShowNotification. Posting again
 * with an id that is already shown replaces that notification instead of adding a second one, and
 * clear removes every notification the app has posted.
 */
package com.talnevex.client.Helpers.NotificationHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v7.app.NotificationCompat;

import com.talnevex.client.BackgroundService.ClientService;
import com.talnevex.client.MainActivity;
import com.talnevex.client.R;

public class NotificationHelper {
    /**
     * The ids run from 3 to 9 with no repeats. Each event kind therefore has its own slot, and a
     * newer message of one kind replaces the older one.
     */
    public static final int DRIVER_HERE_NOTIFICATION_ID = 3;
    public static final int START_TRIP_NOTIFICATION_ID = 4;
    public static final int End_TRIP_NOTIFICATION_ID = 5;
    public static final int RESERVATIN_DONE_NOTIFICATION_ID = 6;
    public static final int BAD_RESERVATION_NOTIFICATION_ID = 7;
    public static final int START_RESERVATION_TRIP_NOTIFICATION_ID = 8;
    public static final int CANCEL_COMMING_NOTIFICATION_ID = 9;

    public static void clear(Context context)
    {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancelAll();
    }

    public static Notification MakeServiceNotification(Context context){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle("Client Service");
        builder.setTicker("Wslni Taxi");
        builder.setContentText("Client Service is running");

        Intent notificationIntent = new Intent(context, ClientService.class);

        // A tap sends this intent to ClientService. Request code 0 with no flags means a matching
        // PendingIntent that the system already holds is reused.
        PendingIntent pi = PendingIntent.getService(context,0, notificationIntent,0);
        builder.setContentIntent(pi);

        return builder.build();
    }

    /**
     * Any failure while building or posting is printed and then swallowed, so callers get no
     * signal. If posting fails, the extra sound is not played either.
     */
    public static void ShowNotification(Context context, String Title, String message, int NotifID) {
        try{
            android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(Title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            // Creates an explicit intent for an Activity in your app

            Intent resultIntent = new Intent(context, MainActivity.class);

            // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a new
            // copy.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Creates the PendingIntent
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,0,resultIntent,PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
            // FLAG_ONE_SHOT lets the tap fire only once. Every call uses request code 0, so
            // FLAG_UPDATE_CURRENT makes each new notification refresh the same PendingIntent
            // rather than create another.
            mBuilder.setContentIntent(resultPendingIntent);

           NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            mNotifyMgr.notify(NotifID, mBuilder.build());
            // The raw clip plays in addition to the default notification sound set on the builder,
            // so both can be heard.
            notifySound(context);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Plays the raw clip once and releases the player at its end. Failures are ignored, including a null player returned by create.
     */
    private static void notifySound(Context context){
        try{
            MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.waselni);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
        catch(Exception e){
        }

    }

}
