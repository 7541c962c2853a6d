package unnamed;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** A context that starts activities and hands out its services itself, in place of the wrapper's wrapping. */
public interface ActivityHost {
    /**
     * The options are the launch Bundle passed with the intent. The host starts the intent itself,
     * not through the wrapper.
     */
    void startActivityWithOptions(Intent intent, Bundle options);

    void startActivity(Intent intent);

    Object getSystemService(String name);

    ContentResolver getContentResolver();

    PackageManager getPackageManager();

    String getPackageName();

    void startActivities(Intent[] intents);

    void startActivities(Intent[] intents, Bundle options);
}
