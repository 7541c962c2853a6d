package nl.telvevel.ibabsandroid.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import timber.log.Timber;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This receiver will receive different status upon change of the android device's connectivity.
 * They can be:
 * 1) Connected with WIFI.
 * 2) Connected with Mobile.
 * 3) Not connected.
 * 4) Connected via an unknown network type.
 *
 * To this receiver you can add different ConnectionStatusListener objects.
 * Each listener will be notified upon change of the connectivity.
 */
public class NetworkConnectionStatusReceiver extends BroadcastReceiver {
    /**
     * Static, so listeners are shared by all receiver instances and stay registered for the
     * process lifetime; there is no removal.
     */
    private static List<ConnectionStatusListener> listeners = new ArrayList<>();

    public static void addListener(ConnectionStatusListener listener) {
        listeners.add(listener);
    }

    /**
     * Called on the receiver's thread, so listeners run there and should return quickly.
     */
    private void notifyListeners(NetworkConnectionStatusReceiver.ConnectionStatus status) {
        for (ConnectionStatusListener listener : listeners) {
            listener.onConnectionStatusChanged(status);
        }
    }

    private void handleReceive(Context context, Intent intent) {
        Timber.d("Connectivity changed...");
        // A null active network means no connectivity at all, not an error.
        ConnectivityManager connectivityManager = (ConnectivityManager) LockSmithWrapper.getSystemServiceWrapped(context, Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkConnectionStatusReceiver.ConnectionStatus connectionStatus;
        if (activeNetworkInfo == null) {
            Timber.d("Not connected");
            connectionStatus = NetworkConnectionStatusReceiver.ConnectionStatus.NOT_CONNECTED;
        } else {
            // Only WiFi and mobile are told apart; Ethernet, VPN and other types all report
            // UNKNON.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Timber.d("Connected via WiFi");
                connectionStatus = NetworkConnectionStatusReceiver.ConnectionStatus.CONNECTED_WIFI;
            } else {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Timber.d("Connected via Mobile");
                    connectionStatus = NetworkConnectionStatusReceiver.ConnectionStatus.CONNECTED_MOBILE;
                } else {
                    Timber.d("Connected via Unknown");
                    connectionStatus = NetworkConnectionStatusReceiver.ConnectionStatus.UNKNON;
                }
            }
        }
        this.notifyListeners(connectionStatus);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a valid key the broadcast is dropped and listeners get no update for this
        // change.
        if (!LockSmithWrapper.hasValidKey()) {
            AppLog.debug("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
            return;
        }
        // Must run before handleReceive so application setup is done before listeners are called.
        LockSmithWrapper.callApplicationOnCreate();
        this.handleReceive(context, intent);
    }

    public enum ConnectionStatus {
        NOT_CONNECTED,
        CONNECTED_WIFI,
        CONNECTED_MOBILE,
        /**
         * The misspelled name is used by callers, so renaming it changes the API.
         */
        UNKNON;

        /** Every status but NOT_CONNECTED has a network, UNKNON one of an unknown type. */
        public boolean isConnected() {
            return this != NOT_CONNECTED;
        }
    }
}
