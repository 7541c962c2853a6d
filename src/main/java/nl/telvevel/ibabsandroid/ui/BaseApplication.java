package nl.telvevel.ibabsandroid.ui;

import android.app.Application;

/**
 * Base of the application class (application.App). App only passes the application callbacks on
 * to it, so the platform Application does all there is to do.
 */
public abstract class BaseApplication extends Application {
}
