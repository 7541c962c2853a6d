/*
 * Immutable wrapper for a LoginActivity.logoutReason. The value is set only in the constructor and
 * has no setter.
 */
package nl.telvevel.ibabsandroid.ui.model;

public class LogoutReasonHolder {

    private nl.telvevel.ibabsandroid.ui.LoginActivity.logoutReason reason;

    public nl.telvevel.ibabsandroid.ui.LoginActivity.logoutReason getReason() {
        return reason;
    }

    public LogoutReasonHolder(nl.telvevel.ibabsandroid.ui.LoginActivity.logoutReason reason) {
        this.reason = reason;
    }
}
