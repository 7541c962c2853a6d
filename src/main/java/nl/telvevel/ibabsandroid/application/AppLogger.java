package nl.telvevel.ibabsandroid.application;

public class AppLogger {

    public static void registerApp(App app) {
    }

    public static void trackScreen(String screenName) {
    }

    public static void logEvent(int priority, String tag, String message) {
    }


}
