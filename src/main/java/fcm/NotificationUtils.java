/*
 * Builds and posts a simple status-bar notification that opens a given intent when tapped, and
 * also offers helpers to fetch a bitmap over HTTP and to cancel all of the app's notifications.
 * showNotificationMessage passes straight to showNotificationMessage_, which sets launch flags,
 * wraps the intent in a PendingIntent and hands a builder on channel "default" to
 * showSmallNotification for posting. Only the posting path uses mContext, so an instance made with
 * the no-argument constructor suits getBitmapFromURL and clearNotifications alone.
 */
package fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import dorlenix.appcontroller;

import com.jaltetor.iqss.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NotificationUtils {

    private static String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Set only by the one-argument constructor; the PendingIntent, the builder and the
     * NotificationManager all need it.
     */
    private Context mContext;

    public NotificationUtils() {
    }

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        Log.e("arrived", "stage_0.1");
        showNotificationMessage_(title, message, timeStamp, intent);
    }

    public void showNotificationMessage_(final String title, final String message, final String timeStamp, Intent intent) {

        Log.e("arrived", "stage_1");
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target activity is reused and
        // the activities above it are removed, instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // With request code 0 and FLAG_CANCEL_CURRENT, any existing PendingIntent matching this
        // intent is cancelled and replaced, so a tap carries the newest extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        // The channel id must match the one created in showSmallNotification for the notification
        // to appear on Android O and later.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "default");

        showSmallNotification(mBuilder, R.mipmap.app_icon, title, message, resultPendingIntent);

    }

    private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, PendingIntent resultPendingIntent) {
        Log.e("arrived", "stage_2");
        Notification notification;
        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating a channel with an id that already exists
        // makes no duplicate, so this can repeat on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("default", "YOUR_CHANNEL_NAME", importance);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // setWhen(0) sets the timestamp to zero instead of the post time; auto-cancel removes the
        // notification once it is tapped.
        notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setContentText(message)
                .build();

        Log.e("arrived", "stage_3");

        NotificationManager notificationManager1 = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // A random id keeps each notification from replacing an earlier one, though two posts can
        // draw the same id.
        notificationManager1.notify(getRequestCode(), notification);
        Log.e("arrived", "stage_4");
    }

    private static int getRequestCode() {
        Random rnd = new Random();
        // nextInt(900000) gives 0 to 899999, so ids run from 100 to 900099.
        return 100 + rnd.nextInt(900000);
    }

    /**
     * Downloads an image from the given URL and decodes it into a bitmap
     */
    public Bitmap getBitmapFromURL(String strURL) {
        // The connection blocks, so call this off the main thread; an IOException yields null, and
        // so does a stream that is not a decodable image.
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cancels all notifications shown by the app
     */
    public void clearNotifications() {
        // Uses the application instance instead of mContext, so it works on an instance built with
        // the no-argument constructor.
        NotificationManager notificationManager = (NotificationManager) appcontroller.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
