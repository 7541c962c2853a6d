package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** An activity that starts others for a result itself, in place of the wrapper's wrapping. */
public interface ActivityLauncher {
    /**
     * The requestCode comes back with the result, so it has to tell pending requests apart.
     */
    void startActivityForResult(Intent intent, int requestCode);

    void startActivityForResultWithOptions(Intent intent, int requestCode, Bundle options);

    PackageManager getPackageManager();

    /**
     * The flag arguments keep their meaning from Activity.startIntentSender. A failed send
     * surfaces as SendIntentException.
     */
    void startIntentSender(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
            int extraFlags) throws IntentSender.SendIntentException;

    void startIntentSenderWithOptions(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException;
}
