package nl.telvevel.ibabsandroid.application;

/**
 * The state the device management reports for the app; only Authorized lets it work.
 */
public enum MDMApplicationState {
    Authorized,
    NotAuthorized
}
