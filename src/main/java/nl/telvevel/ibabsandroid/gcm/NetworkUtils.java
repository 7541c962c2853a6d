/*
 * Reports whether the device has a connected active network, and whether that network is Wi-Fi,
 * using the ConnectivityManager obtained through LockSmithWrapper. isNetworkConnected turns any
 * exception into false, while isWifiConnected has no such guard and logs its answer through
 * Timber.
 */
package nl.telvevel.ibabsandroid.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import timber.log.Timber;

import com.valmelix.locksmith.LockSmithWrapper;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;


        // Any exception, including the one caused by a null service, leaves the result false.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) LockSmithWrapper
              .getSystemServiceWrapped(context, Context.CONNECTIVITY_SERVICE);

            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, and the result stays false.
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean isWifiConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) LockSmithWrapper
          .getSystemServiceWrapped(context, Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null
          && networkInfo.isConnected()) {
            // Only TYPE_WIFI counts; a connected mobile or other network type falls through to
            // false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
              Timber.d("Wifi connected");
                return true;
            }
        }
        Timber.d("Wifi not connected");
        return false;
    }
}
