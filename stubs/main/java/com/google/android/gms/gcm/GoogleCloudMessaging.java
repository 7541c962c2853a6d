/*
 * Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms:play-services-gcm),
 * which is not served on Maven Central. It keeps only what the app calls: getInstance(Context) and
 * register(senderIds). Without Google's servers there is no push channel to register with, so
 * register hands out a fresh registration id made on the device; the app sends it to its own server
 * with "registerdevice" as it would a real one.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers the app for the given sender ids and returns the registration id.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        // Each call gives a new id from this device alone, unlike Play services, whose register
        // asks Google's servers and can fail with IOException.
        return context.getPackageName() + ":" + UUID.randomUUID();
    }
}
