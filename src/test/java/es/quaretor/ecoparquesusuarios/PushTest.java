/*
 * Feeds push messages to SirecoFirebaseMessagingService and checks what the NotificationManager
 * then holds, and checks that a push token sent through MenuPresenter reaches the backend.
 * Messages are built as Bundles with the keys the service reads, and the first two tests start no
 * backend.
 */
package es.quaretor.ecoparquesusuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import es.quaretor.ecoparquesusuarios.models.NotificacionPush;
import es.quaretor.ecoparquesusuarios.notifications.SirecoFirebaseMessagingService;
import es.quaretor.ecoparquesusuarios.repositories.api.ActuatorApi;
import es.quaretor.ecoparquesusuarios.repositories.api.DeleteTokenApi;
import es.quaretor.ecoparquesusuarios.repositories.api.NotificacionesPushApi;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages become notifications, and the token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test reads posted notifications from this manager through its Robolectric shadow.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void receive(Bundle message) {
        // Each message gets a freshly set-up service instance, so no service state carries over
        // between messages.
        Robolectric.setupService(SirecoFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void entryMessageOpensTheMenuOnThatEntryAndUnreadableDataPostsNothing() {
        // Unparseable JSON in "entrada" must post nothing at all.
        Bundle bad = new Bundle();
        bad.putString("entrada", "{not json");
        receive(bad);
        assertEquals(0, shadowOf(notifications).size());
        Bundle data = new Bundle();
        // A well-formed entry is posted on channel "chanel"; its title ends with the subscriber's
        // tax id, and tapping it opens the menu with the entry and park ids as extras.
        data.putString("entrada", "{\"entrada\":{\"id\":\"en1\",\"idEcoparque\":\"e1\",\"abonado\":{\"dni\":\"12345678Z\"}},\"residuos\":[]}");
        receive(data);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("chanel", posted.getChannelId());
        assertTrue(posted.extras.getString(Notification.EXTRA_TITLE).endsWith("12345678Z"));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("en1", open.getStringExtra("idEntrada"));
        assertEquals("e1", open.getStringExtra("idEcoparque"));
    }

    @Test
    public void notificationMessageIsShownAsBigText() {
        Bundle message = new Bundle();
        // With "gcm.n.e" set, the title and body keys form the message's notification, and the
        // body is shown as big text.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Ecoparque cerrado");
        message.putString("gcm.n.body", "El ecoparque de Campanar abre mañana a las 10:00.");
        receive(message);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ecoparque cerrado", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("El ecoparque de Campanar abre mañana a las 10:00.", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void tokenIsSentToTheServer() throws Exception {
        TestSupport.startBackend();
        MenuActivity menu = TestSupport.menuAfterLogIn("12345678/001", "12345678Z");
        String id = "3f2b1c9e-6d4a-4e8b-9c1f-0a1b2c3d4e51";
        // The presenter is built directly on the logged-in menu, so sendToken runs outside the
        // menu's own flow.
        new MenuPresenter(menu, menu, new DeleteTokenApi(), new NotificacionesPushApi(), new ActuatorApi())
                .sendToken(new NotificacionPush("token-de-prueba", "7", id, 2));
        // Any exception from reading the log is rethrown as an AssertionError, an unchecked error
        // the lambda is allowed to throw.
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.backendLog().contains("push token added for " + id);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Sending the token must leave the menu open.
        assertTrue(!menu.isFinishing());
    }
}
