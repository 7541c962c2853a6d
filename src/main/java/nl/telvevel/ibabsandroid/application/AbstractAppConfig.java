package nl.telvevel.ibabsandroid.application;

/**
 * The app's settings as AppCacheSettings gives them, with the file factory chosen by the
 * subclass.
 */
public abstract class AbstractAppConfig extends AppCacheSettings {

    public abstract FileFactory createFileFactory();

    @Override
    public FileFactory getFileFactory() {
        // A new factory on every call: what createFileFactory returns is never kept.
        return createFileFactory();
    }

    /** Whether the settings screen offers the login options (the API URL on the login screen). */
    public boolean isLoginOptionsEnabled() {
        return true;
    }
}
