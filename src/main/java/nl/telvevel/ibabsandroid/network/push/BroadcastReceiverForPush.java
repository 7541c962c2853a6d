/*
 * Turns an incoming push message into a system notification. onReceive checks the LockSmithWrapper
 * key, then handleReceive asks the server for the notification named in the push's extras and
 * keeps the broadcast open with goAsync. JsonRequestTask runs the request and passes its result to
 * PushResponseHandler. That handler, or the FetchDocumentTask it starts, then calls
 * showNotification and finish on this receiver. Both context and pendingResult are set in
 * handleReceive and read by those later calls, so they need handleReceive to have reached the
 * request first.
 */
package nl.telvevel.ibabsandroid.network.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import timber.log.Timber;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.ui.AgendaPushActivity;
import nl.telvevel.ibabsandroid.ui.DocumentPushActivity;

public class BroadcastReceiverForPush extends WakefulBroadcastReceiver {
    /**
     * The single id passed with every notification this receiver posts.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Set by handleReceive and used by showNotification for the intent and the system service, so
     * showNotification relies on handleReceive having run on this same instance.
     */
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Keeps the broadcast open from the server request until the notification is shown or the push
     * is dropped, so the process is not stopped in between.
     */
    private PendingResult pendingResult;

    private void handleReceive(Context context, Intent intent) {
        Timber.d("Receiving a push message.");
        // A push that arrives before the application is initialized is dropped. Because goAsync
        // has not been called yet, returning here ends the broadcast with nothing left to finish.
        if (!ApplicationController.isInitialized()) {
            Timber.d("Not authenticated or unable to recover credentials. Stopping with push notification.");
            return;
        }

        this.context = context;

        Bundle extras = intent.getExtras();

        // A push without extras carries no notification id to look up, so it is dropped the same
        // way, before goAsync.
        if (extras == null) {
            Timber.d("Extras is null. Stopping with push notification.");
            return;
        } else {
            for (String key : extras.keySet()) {
                Timber.d(String.format("Notification extras: %s = %s", key,
                        extras.get(key).toString()));
            }
        }

        Map<String, Object> params = new HashMap<>();
        // The server looks the notification up by the push's notification_id extra. If that extra
        // is missing, Bundle.getString puts null into the map.
        params.put("notificationId", extras.getString("notification_id"));
        RestSession.getInstance().mergeCredentials(params);
        // goAsync must run before the task starts. It keeps the broadcast alive after onReceive
        // returns, and finish later needs this PendingResult to end it.
        pendingResult = goAsync();
        // Runs the getusernotification command off the main thread. PushResponseHandler receives
        // this receiver, the context and the extras so it can later build the notification from
        // the push's title and body.
        new JsonRequestTask(this, "getusernotification", params, new PushResponseHandler(this,
                context, extras)).execute();
    }

    /**
     * Posts a notification whose tap opens one of two screens. For the action show_agenda, in any
     * letter case, it opens the agenda screen with uniqueId as agendaId; for any other action it
     * opens the document screen with the document as a serializable extra. pushContext supplies
     * only the colour, while the intent and the service use the context stored by handleReceive.
     * The action must not be null, because equalsIgnoreCase is called on it.
     */
    final void showNotification(Context pushContext, String title,
                                String body, String uniqueId,
                                Document document, String action) {
        Timber.d("Creating notification for push message.");
        this.notificationManager = (NotificationManager) LockSmithWrapper
                .getSystemServiceWrapped(this.context,
                        Context.NOTIFICATION_SERVICE);

        Intent intent = null;

        // For example "SHOW_AGENDA" or "show_agenda" both take this branch, while "show_document"
        // takes the else branch.
        if (action.equalsIgnoreCase("show_agenda")) {
            intent = new FPIntent(this.context, AgendaPushActivity.class);
            intent.putExtra("agendaId", uniqueId);
        } else {
            intent = new FPIntent(this.context, DocumentPushActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("document", document);
            intent.putExtras(bundle);
        }

        // Request code 0 for every push: the pending intent takes this push's extras, and is
        // immutable as Android 12 and later ask.
        PendingIntent pIntent = FPIntent
                .getTransformedActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The body is set both as the collapsed text and as big text, so an expanded notification
        // shows it in full.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body))
                .setContentText(body)
                .setColor(pushContext.getResources().getColor(R.color.primary));


        // A tap both fires the pending intent and removes the notification.
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        Notification n = builder.build();

        StaticWrappers.notifyWithSound(this.notificationManager, NOTIFICATION_ID, n);
    }

    /** Ends the broadcast that handleReceive kept open, with RESULT_OK when a notification was shown. */
    final void finish(boolean shown) {
        // Without a shown notification the result code is left unchanged. Either way,
        // pendingResult must be the one set by goAsync, and a PendingResult can be finished only
        // once per push.
        if (shown) {
            pendingResult.setResultCode(Activity.RESULT_OK);
        }
        pendingResult.finish();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a valid LockSmithWrapper key the push is ignored before any application setup or
        // network work.
        if (!LockSmithWrapper.hasValidKey()) {
            AppLog.debug("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
            return;
        }
        LockSmithWrapper.callApplicationOnCreate();
        this.handleReceive(context, intent);
    }
}
