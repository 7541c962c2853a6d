/*
 * Callback that NetworkConnectionStatusReceiver invokes with the status it works out on each
 * connectivity broadcast.
 */
package nl.telvevel.ibabsandroid.network;

public interface ConnectionStatusListener {

    public void onConnectionStatusChanged(NetworkConnectionStatusReceiver.ConnectionStatus status);

}
