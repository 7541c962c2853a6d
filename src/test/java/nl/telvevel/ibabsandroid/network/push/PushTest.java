/*
 * Exercises push handling under Robolectric, with a test server session opened and logged in
 * before each test and ended after it. Registration must reach the server once and leave an ok
 * status in the default shared preferences. Pushes are sent as broadcasts of the receive action to
 * the app's own package. The tests then check the notification a push raises, the intent a tap on
 * it would start, and the result code the ordered broadcast ends with.
 */
package nl.telvevel.ibabsandroid.network.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import nl.telvevel.ibabsandroid.gcm.GcmRegistrationStore;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.ui.AgendaPushActivity;
import nl.telvevel.ibabsandroid.ui.DocumentPushActivity;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.ui.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    @Test
    public void deviceRegistersOnceForPush() throws Exception {
        GcmRegistrationStore.getInstance().register();
        Waiting.until(() -> ServerSession.server.count("registerdevice") == 1);
        Waiting.until(() -> "ok".equals(PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).getString("registration_status", "")));

        // A second register() after a successful one must not send another request; the 200 ms
        // sleep gives any such request time to reach the server before the count is checked.
        GcmRegistrationStore.getInstance().register();
        Thread.sleep(200);
        assertEquals(1, ServerSession.server.count("registerdevice"));
    }

    private static Intent push(String notificationId) {
        // setPackage keeps the broadcast inside the app; the notification_id extra differs per
        // test and decides what the tap opens, and the title extra is what the shown notification
        // is checked against.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("notification_id", notificationId)
                .putExtra("gcm.notification.title", "New for the council")
                .putExtra("gcm.notification.body", "Something to read");
    }

    private static Intent pushAndTap(String notificationId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes the count of 1 below refer to this push's notification alone.
        manager.cancelAll();
        app.sendBroadcast(push(notificationId));

        Waiting.until(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New for the council", shadowOf(notification).getContentTitle().toString());
        // The intent saved inside the notification's content PendingIntent is the one a tap would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Sends the push as an ordered broadcast and returns the result code that it ends with. */
    private static int resultOfPush(String notificationId) throws Exception {
        // A one-slot array lets the anonymous receiver hand the code back; null means the
        // broadcast has not finished yet.
        final Integer[] result = {null};
        // The final receiver runs after the app's receivers, and the initial code is
        // RESULT_CANCELED, so that stays the result unless a receiver sets another code.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(push(notificationId), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultCode();
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        Waiting.until(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void thePushsBroadcastEndsWhenTheNotificationIsShownOrThePushIsDropped() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the push is dropped and the broadcast keeps RESULT_CANCELED; once
        // the network is restored it ends with RESULT_OK.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(Activity.RESULT_CANCELED, resultOfPush("n1"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(Activity.RESULT_OK, resultOfPush("n1"));
    }

    @Test
    public void pushForAnAgendaShowsANotificationThatOpensTheAgenda() throws Exception {
        Intent open = pushAndTap("n1");
        assertEquals(AgendaPushActivity.class.getName(), open.getComponent().getClassName());
        // Push n1 opens AgendaPushActivity with agendaId a1.
        assertEquals("a1", open.getStringExtra("agendaId"));
        // A second push opens its own agenda.
        assertEquals("a2", pushAndTap("n3").getStringExtra("agendaId"));
    }

    @Test
    public void pushForADocumentFetchesItAndOpensIt() throws Exception {
        Intent open = pushAndTap("n2");
        assertEquals(DocumentPushActivity.class.getName(), open.getComponent().getClassName());
        // Push n2 opens DocumentPushActivity, and the document arrives as a Serializable extra
        // whose id is d2.
        assertEquals("d2", ((Document) open.getSerializableExtra("document")).getId());
    }
}
