/*
 * Turns each incoming Firebase Cloud Messaging message into at most one system notification. A
 * data payload takes priority: its "entrada" value is mapped to an Entrada, and the notification
 * is titled with the abonado's getDni value and opens MenuActivity carrying the entry and
 * ecoparque ids. The message's own notification title and body are shown only when the data map is
 * empty. On Android 8.0 and later, each path first registers a high-importance channel with no
 * badge and no sound. Both paths leave their result in the notif field, which one notify call at
 * the end posts.
 */
package es.quaretor.ecoparquesusuarios.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.models.Entrada;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;

import java.util.Objects;

public class SirecoFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channel id shared by both message paths, so every notification posted here goes to one
     * channel; chanelName holds its user-visible name.
     */
    private final String chanelID = "chanel";

    private final String chanelName = "chanel";
    private Notification notif;

    /**
     * Holds the entry mapped from the latest data message; it is reassigned on each such message
     * and read only within that same call.
     */
    private Entrada entrada;

    public SirecoFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Each message builds its own notification, so one that builds nothing shows nothing.
        notif = null;

        // A non-empty data map decides the path even when a notification payload is also present,
        // so data without an "entrada" key shows nothing.
        if(remoteMessage.getData()!= null && !remoteMessage.getData().isEmpty()){

            if(remoteMessage.getData().containsKey("entrada")){

                String data = remoteMessage.getData().get("entrada");
                entrada = CommonHelper.mapResponseToModel(data);

                // When the mapping yields null, notif stays null and nothing is posted.
                if(entrada != null){
                    Intent intent = new Intent(this, MenuActivity.class);
                    intent.putExtra("idEntrada", entrada.getEntrada().getId());
                    intent.putExtra("idEcoparque", entrada.getEntrada().getIdEcoparque());
                    // Request code 0 with FLAG_UPDATE_CURRENT means a later entry reuses the same
                    // PendingIntent with its extras replaced by the newest ids, because intents
                    // that differ only in extras compare equal. FLAG_IMMUTABLE is required for
                    // PendingIntents on Android 12 and later.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(chanelID, chanelName, NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setShowBadge(false);
                        notificationChannel.setSound(null,null);
                        // Recreating an existing channel id doesn't throw, and the channel keeps
                        // the importance and sound it was first created with.
                        Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);

                        Notification.Builder builder = new Notification.Builder(getApplicationContext(), chanelID);
                        builder.setContentIntent(pendingIntent)
                                .setContentTitle("Entrega realizada por " + entrada.getEntrada().getAbonado().getDni())
                                .setContentText("Pulse para ver la entrada")
                                .setSmallIcon(R.drawable.ic_notification)
                                .setAutoCancel(true);

                        notif = builder.build();
                    } else {

                        // Before Android 8.0 there are no channels, so this builder takes no
                        // channel id and no channel is created.
                        Notification.Builder builder = new Notification.Builder(getApplicationContext());
                        builder.setContentIntent(pendingIntent)
                                .setContentTitle("Entrega realizada por " + entrada.getEntrada().getAbonado().getDni())
                                .setContentText("Pulse para ver la entrada")
                                .setSmallIcon(R.drawable.ic_notification);

                        notif = builder.build();
                    }
                }
            }
        }else if (remoteMessage.getNotification() != null) {

            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();

            // Create a NotificationCompat builder
            if (title != null && message != null) {
                // Both branches build the same notification; NotificationCompat ignores the
                // channel id before Android 8.0, so only the channel creation differs.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(chanelID, chanelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setShowBadge(false);
                    notificationChannel.setSound(null,null);
                    Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);

                    notif = new NotificationCompat.Builder(this, chanelID)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .build();
                } else {
                    notif = new NotificationCompat.Builder(this, chanelID)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .build();
                }

            }

        }

        if (notif != null) {
            // The fixed id 0 makes each new notification replace the one still shown instead of
            // stacking.
            Objects.requireNonNull(notificationManager).notify(0, notif);
        }

    }

    /**
     * Hands the refreshed token only to the superclass; this method forwards it nowhere else.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }

}
