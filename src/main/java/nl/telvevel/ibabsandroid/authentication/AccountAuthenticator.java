/*
 * Connects the Android account framework to this app's account logic: each public override
 * converts its arguments and hands them to a private do-method of the same name. Account-type
 * strings and the auth-token type in getAuthToken go through AliasRegistry.decodeAuthority first,
 * and framework Account objects go through FPAccount.toFpAccount. getAccountRemovalAllowed is the
 * one override that branches: while LockSmithWrapper reports a retire in progress it allows
 * removal directly, and otherwise it falls back to the base class. getAuthTokenLabel answers null
 * itself without delegating.
 */
package nl.telvevel.ibabsandroid.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import com.valmelix.AliasRegistry;
import com.valmelix.FPAccount;
import com.valmelix.locksmith.LockSmithWrapper;

/**
 * Account authenticator for iBabs.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    /**
     * Passes the context to AbstractAccountAuthenticator, whose constructor requires it, and keeps
     * a reference of its own.
     */
    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    private Bundle doEditProperties(AccountAuthenticatorResponse response,
                                    String accountType) {
        final Bundle result = null;

        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountTypeStr,
                             String authTokenType,
                             String[] requiredFeatures,
                             Bundle options) {
        // The account type is decoded before delegation, so doAddAccount sees the decoded form
        // rather than the string the framework passed in.
        String accountType = AliasRegistry.decodeAuthority(accountTypeStr);
        return doAddAccount(response,
                accountType,
                authTokenType,
                requiredFeatures,
                options);
    }

    private Bundle doAddAccount(AccountAuthenticatorResponse response,
                                String accountType,
                                String authTokenType,
                                String[] requiredFeatures,
                                Bundle options) {
        final Bundle result = null;

        return result;
    }

    /**
     * we don't support confirm credentials
     * {@inheritDoc}
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account,
                                     Bundle options) {

        // The framework Account is converted with FPAccount.toFpAccount before delegation, and the
        // converted object is passed where an Account is expected.
        return doConfirmCredentials(response, FPAccount.toFpAccount(account), options);
    }

    private Bundle doConfirmCredentials(AccountAuthenticatorResponse response,
                                        Account account,
                                        Bundle options) {
        final Bundle result = null;

        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountTypeStr) {
        // Decoded in the same way as in addAccount, so both entry points hand their do-methods the
        // same form of account type.
        String accountType = AliasRegistry.decodeAuthority(accountTypeStr);
        return doEditProperties(response, accountType);
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
                                           Account account)
        throws NetworkErrorException {
        Bundle result;
        // While a retire is in progress, removal is allowed outright by returning
        // KEY_BOOLEAN_RESULT true, and the base-class check is skipped.
        if (LockSmithWrapper.isRetireInProgress()) {
            result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        } else {
          // In every other case the decision is left to doGetAccountRemovalAllowed.
          result = doGetAccountRemovalAllowed(response, account);
        }

        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account accountObj,
                               String authTokenType,
                               Bundle options) {
        // Both the account and the token type are converted here, whereas updateCredentials passes
        // authTokenType through without decoding it.
        return doGetAuthToken(response, FPAccount.toFpAccount(accountObj),
                AliasRegistry.decodeAuthority(authTokenType), options);
    }

    /**
     * This function is not implemented
     * {@inheritDoc}
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    /**
     * This function is not implemented
     * {@inheritDoc}
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account,
                                    String authTokenType,
                                    Bundle options) {
        // authTokenType reaches doUpdateCredentials as received, unlike in getAuthToken, where it
        // is decoded first.
        return doUpdateCredentials(response, FPAccount.toFpAccount(account), authTokenType, options);
    }

    /**
     * This function is not implemented
     * {@inheritDoc}
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account,
                              String[] features) {
        return doHasFeatures(response, FPAccount.toFpAccount(account), features);
    }

    private Bundle doGetAuthToken(AccountAuthenticatorResponse response,
                                  Account account,
                                  String authTokenType,
                                  Bundle options) {
        final Bundle result = null;

        return result;
    }

    private Bundle doUpdateCredentials(AccountAuthenticatorResponse response,
                                       Account account,
                                       String authTokenType,
                                       Bundle options) {
        final Bundle result = null;

        return result;
    }

    private Bundle doHasFeatures(AccountAuthenticatorResponse response,
                                 Account account,
                                 String[] features) {
        final Bundle result = null;

        return result;
    }


    private Bundle doGetAccountRemovalAllowed(AccountAuthenticatorResponse response,
                                              Account account)
        throws NetworkErrorException {
        // Uses the framework default, which allows removal; a NetworkErrorException propagates
        // unchanged to the caller of getAccountRemovalAllowed.
        return super.getAccountRemovalAllowed(response, account);
    }
}
