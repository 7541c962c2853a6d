/*
 * Holds the login data for one site in one of two forms, chosen by the constructor. The first form
 * is a username and password for an iBabs account; the second is an OAuth token for an OAuth2
 * account. The account type records which form is filled, and the fields of the other form stay
 * null.
 */
package nl.telvevel.ibabsandroid.domain.user;

import java.io.Serializable;

import nl.telvevel.ibabsandroid.OAuth2.OAuthToken;

public class Credentials implements Serializable {
    static final long serialVersionUID = 994061915L;
    /**
     * Each constructor overwrites this default.
     */
    private AccountType accountType = AccountType.iBabs;
    private String siteName;
    private String username;
    private String password;
    private OAuthToken token;

    public Credentials(String site, String username, String password) {
        this.accountType = AccountType.iBabs;
        this.siteName = site;
        this.username = username;
        this.password = password;
    }

    public Credentials(String site, OAuthToken oAuthToken) {
        this.accountType = AccountType.OAuth2;
        this.siteName = site;
        this.token = oAuthToken;
    }

    /**
     * Changes only the type, not the stored fields, so the type can end up naming a form whose
     * fields are null.
     */
    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public String getSiteName() {
        return this.siteName;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public OAuthToken getOAuthToken() {
        return token;
    }

    /**
     * Stored by name in the AccountManager user data "accounttype".
     */
    public enum AccountType {
        iBabs,
        OAuth2
    }
}
