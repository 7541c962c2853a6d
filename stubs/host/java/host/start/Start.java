/*
 * The start (README "Start"): plays the host's part and no more. It starts the server stand-in,
 * launches the app as a launcher would (the launcher entry, the alias
 * nl.telvevel.ibabsandroid.ui.MainActivityFPAlias of the wrapper's AliasActivity, which starts
 * MainActivity), builds each activity through Robolectric and prints what the screen shows: title,
 * visible texts, an open dialog, a toast, and what the screen starts next. Run by surefire
 * (mvn -B -q test -Dtest=Start); the name keeps it out of the ordinary test run.
 */
package host.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valmelix.transformer.wrapper.AliasActivity;

import host.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            System.out.println("Server stand-in: " + server.getApiUrl() + " (the API URL for the login screen)");
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            String entry = launcher.activityInfo.name;
            launch.setClassName(app.getPackageName(), entry);
            System.out.println("Launcher entry: " + entry + " -> " + launcher.activityInfo.targetActivity);

            // The launcher starts the alias; the wrapper's AliasActivity then starts MainActivity.
            Intent next = null;
            try {
                Activity alias = Robolectric.buildActivity(AliasActivity.class, launch).setup().get();
                next = shadowOf(alias).getNextStartedActivity();
            } catch (RuntimeException e) {
                // Without the key-holding host the wrapper lets no package be seen, the app's own
                // included, so the alias finds nothing to start.
                System.out.println("Screen " + AliasActivity.class.getName() + ": " + e.getMessage());
            }
            if (next == null) {
                // What the alias asks for, when the wrapper would not resolve it.
                next = new Intent(AliasActivity.ACTION_MAIN).addCategory(AliasActivity.CATEGORY_LAUNCHER)
                        .setClassName(app.getPackageName(), entry.substring(0, entry.lastIndexOf(AliasActivity.ALIAS_SUFFIX)));
            }
            for (int step = 0; step < 3 && next != null; step++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                ShadowLooper.idleMainLooper();
                describe(activity);
                next = shadowOf(activity).getNextStartedActivity();
                if (next != null && (next.getComponent() == null
                        || !app.getPackageName().equals(next.getComponent().getPackageName()))) {
                    System.out.println("  starts outside the app: " + next);
                    next = null;
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void describe(Activity activity) {
        System.out.println("Screen " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("  title: " + activity.getTitle());
        if (activity.getWindow() != null && !activity.isFinishing()) {
            printTexts(activity.getWindow().getDecorView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + (dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage()
                    : dialog.toString()));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("  field: " + field.getHint() + " = " + field.getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
