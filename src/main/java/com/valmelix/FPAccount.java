package com.valmelix;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.transformer.wrapper.DatabaseWrappers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Wrappers for {@link AccountManager} and {@link Account}.
 */
public class FPAccount extends Account {

	/**
	 * Column name that convertAccountTypes and rewriteSelection treat like "account_type": its
	 * value is encoded through AliasRegistry before it reaches a provider.
	 */
	public static final String SYNC_ACCOUNT_TYPE_KEY = "_sync_account_type";

	/**
	 * Wrapper for {@link AccountManager#getAccounts()}.
	 */
	public static Account[] getAccounts(AccountManager am) {
		// Only accounts whose type changes when decoded are returned, so accounts whose type is
		// not encoded are left out of the result.
		return wrapAccounts(am.getAccounts());
	}

	/**
	 * Wrapper for {@link AccountManager#getAccountsByType(String)}.
	 */
	public static Account[] getAccountsByType(AccountManager am, final String encodedAccountType) {
		// The caller's type is encoded before the lookup because stored accounts carry the encoded
		// type, and the results are decoded again on the way back.
		return wrapAccounts(am.getAccountsByType(AliasRegistry.encodeProviderAuthority(encodedAccountType)));
	}

	/**
	 * Wrapper for {@link AccountManager#getAccountsByTypeAndFeatures(String, String[], AccountManagerCallback, Handler)}.
	 */
	public static AccountManagerFuture getAccountsByTypeAndFeatures(
			AccountManager am, final String encodedAccountType, String[] features,
			final AccountManagerCallback callback, Handler handler) {
		// The future is wrapped so that getResult decodes and filters the accounts in the same way
		// as getAccounts.
		return wrapAccountsFuture(am.getAccountsByTypeAndFeatures(AliasRegistry.
				encodeProviderAuthority(
				encodedAccountType), features, callback == null ? null : new AccountManagerCallback() {
					@Override
					public void run(AccountManagerFuture future) {
						callback.run(wrapAccountsFuture(future));
					}
				}, handler));
	}

	/**
	 * Wrapper for {@link AccountManager#newChooseAccountIntent(Account, ArrayList, String[], boolean, String, String, String[], android.os.Bundle)}.
	 */
	public static Intent newChooseAccountIntent(Account selectedAccount,
												ArrayList<Account> _allowableAccounts,
												String[] allowableAccountTypes,
												boolean alwaysPromptForAccount,
												String descriptionOverride,
												String addAccountAuthTokenType,
												String[] addAccountRequiredFeatures,
												Bundle addAccountOptions) {

		// Stays null when the caller passes null, so the platform still sees "no restriction"
		// rather than an empty allow list.
		ArrayList<Account> allowableAccounts = null;

		if (_allowableAccounts != null) {
			allowableAccounts = new ArrayList<Account>();
			for (Account acc : _allowableAccounts) {
				// Null entries are kept in place so that the list keeps its size and order.
				allowableAccounts.add(acc == null ? null :
						new Account(acc.name, AliasRegistry.encodeProviderAuthority(acc.type)));
			}
		}

		if (allowableAccountTypes != null) {
			String[] aat = new String[allowableAccountTypes.length];

			for (int i = 0; i < allowableAccountTypes.length; i++) {
				aat[i] = AliasRegistry.encodeProviderAuthority(allowableAccountTypes[i]);
			}

			// A new array is built so the caller's array is never changed.
			allowableAccountTypes = aat;
		}

		// FPAccount's constructor encodes the selected account's type, matching the encoded types
		// in the allow lists.
		return AccountManager.newChooseAccountIntent(selectedAccount == null ? null : new FPAccount(selectedAccount.name, selectedAccount.type), allowableAccounts, allowableAccountTypes, alwaysPromptForAccount, descriptionOverride, addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
	}

	/**
	 * Wrapper for {@link AccountManager#addAccount(String, String, String[], Bundle, Activity, AccountManagerCallback, Handler)}.
	 */
	public static AccountManagerFuture addAccount2(AccountManager am, final String encodedAccountType,
			String authTokenType, String[] requiredFeatures,
			Bundle addAccountOptions,
			Activity activity, AccountManagerCallback callback,
			Handler handler) {
		// The result bundle is wrapped so that its KEY_ACCOUNT_TYPE comes back decoded.
		return wrapBundleFuture(am.addAccount(AliasRegistry.encodeProviderAuthority(encodedAccountType), authTokenType, requiredFeatures,
				addAccountOptions, activity, callback, handler));
	}

	/**
	 * Wrapper for {@link AccountManager#addAccountExplicitly(Account, String, Bundle)}.
	 *
	 * @param account The account to add.
	 * @param password The password of the account.
	 * @param userData The user data of the account.
	 */
	public static boolean addAccountExplicitly(AccountManager am, Account account, String password, Bundle userData) {
		// FPAccount already encodes the type, and toFpAccountOrNull encodes it a second time. The
		// same pattern appears in several wrappers below, so change them together or not at all.
		// account must not be null, because its fields are read before any null check.
		return am.addAccountExplicitly(toFpAccountOrNull(new FPAccount(account.name, account.type)), password, userData);
	}

	/**
	 * Wrapper for {@link AccountManager#blockingGetAuthToken(Account, String, boolean)}.
	 */
	public static String getAuthTokenBlocking(AccountManager am, Account account, String authTokenType, boolean notifyAuthFailure) throws OperationCanceledException, AuthenticatorException, IOException {
		return am.blockingGetAuthToken(toFpAccountOrNull(new FPAccount(account.name, account.type)), authTokenType, notifyAuthFailure);
	}

	/**
	 * Wrapper for {@link AccountManager#confirmCredentials(Account, Bundle, Activity, AccountManagerCallback, Handler)}.
	 *
	 * @param account The account to confirm.
	 */
	public static AccountManagerFuture confirmCredentials2(AccountManager am, Account account, Bundle options, Activity activity, AccountManagerCallback callback, Handler handler) {
		return am.confirmCredentials(toFpAccountOrNull(new FPAccount(account.name, account.type)), options, activity, callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#editProperties(String, Activity, AccountManagerCallback, Handler)}.
	 */
	public static AccountManagerFuture editProperties2(AccountManager am, final String encodedAccountType, Activity activity, AccountManagerCallback callback, Handler handler) {
		return am.editProperties(AliasRegistry.encodeProviderAuthority(encodedAccountType), activity, callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#getAuthToken(Account, String, Bundle, Activity, AccountManagerCallback, Handler)}.
	 *
	 * @param account	The account to get token for.
	 */
	public static AccountManagerFuture getAuthToken2(AccountManager am, Account account,
			String authTokenType, Bundle options,
			Activity activity,
			AccountManagerCallback callback, Handler handler) {
		// Unlike most wrappers here, this passes the FPAccount directly, so the type is encoded
		// only once.
		return am.getAuthToken(new FPAccount(account.name, account.type), authTokenType, options, activity, callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#getAuthToken(Account, String, boolean, AccountManagerCallback, Handler)}.
	 *
	 * @param account	The account to get token for.
	 */
	public static AccountManagerFuture getAuthTokenWithNotify(AccountManager am, Account account,
			String authTokenType,
			boolean notifyAuthFailure,
			AccountManagerCallback callback, Handler handler) {
		return am.getAuthToken(new FPAccount(account.name, account.type), authTokenType, notifyAuthFailure, callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#getAuthToken(Account, String, Bundle, boolean, AccountManagerCallback, Handler)}.
	 *
	 * @param account	The account to get token for.
	 */
	public static AccountManagerFuture getAuthTokenWithOptions(AccountManager am, Account account,
			String authTokenType, Bundle options,
			boolean notifyAuthFailure,
			AccountManagerCallback callback, Handler handler) {
		return am.getAuthToken(new FPAccount(account.name, account.type), authTokenType, options, notifyAuthFailure, callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#getAuthTokenByFeatures(String, String, String[], Activity, Bundle, Bundle, AccountManagerCallback, Handler)}.
	 *
	 * @see AccountManager#getAuthTokenByFeatures(String, String, String[], Activity, android.os.Bundle, android.os.Bundle, AccountManagerCallback, android.os.Handler)
	 */
	public static AccountManagerFuture getAuthTokenByFeatures(AccountManager am, final String encodedAccountType,
			String authTokenType, String[] features,
			Activity activityForPrompting, Bundle addAccountOptions,
			Bundle getAuthTokenOptions,
			AccountManagerCallback callback, Handler handler) {
		return am.getAuthTokenByFeatures(AliasRegistry.encodeProviderAuthority(encodedAccountType), authTokenType, features, activityForPrompting, addAccountOptions, getAuthTokenOptions, callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#setAuthToken(Account, String, String)}.
	 */
	public static void setAuthToken(AccountManager am, Account account, String authTokenType, String authToken) {
		am.setAuthToken(toFpAccountOrNull(new FPAccount(account.name, account.type)), authTokenType, authToken);
	}

	/**
	 * Wrapper for {@link AccountManager#setPassword(Account, String)}.
	 */
	public static void setPassword(AccountManager am, Account account, String password) {
		am.setPassword(toFpAccountOrNull(new FPAccount(account.name, account.type)), password);
	}

	/**
	 * Wrapper for {@link AccountManager#clearPassword(Account)}.
	 */
	public static void clearPassword(AccountManager am, Account account) {
		am.clearPassword(toFpAccountOrNull(new FPAccount(account.name, account.type)));
	}

	/**
	 * Wrapper for {@link AccountManager#setUserData(Account, String, String)}.
	 */
	public static void setUserData(AccountManager am, Account account, String key, String value) {
		am.setUserData(toFpAccountOrNull(new FPAccount(account.name, account.type)), key, value);
	}

	/**
	 * Wrapper for {@link AccountManager#updateCredentials(Account, String, Bundle, Activity, AccountManagerCallback, Handler)}.
	 */
	public static AccountManagerFuture updateCredentials2(AccountManager am, Account account,
			String authTokenType,
			Bundle options,
			Activity activity,
			AccountManagerCallback callback, Handler handler) {
		return am.updateCredentials(toFpAccountOrNull(new FPAccount(account.name, account.type)), authTokenType, options, activity, callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#getPassword(Account)}.
	 */
	public static String getPassword(AccountManager am, Account account) {
		return am.getPassword(toFpAccountOrNull(new FPAccount(account.name, account.type)));
	}

	/**
	 * Wrapper for {@link AccountManager#hasFeatures(Account, String[], AccountManagerCallback, Handler)}.
	 *
	 * @param account The account to check.
	 */
	public static AccountManagerFuture hasFeatures2(AccountManager am, Account account, String[] features, AccountManagerCallback callback, Handler handler) {
		return am.hasFeatures(toFpAccountOrNull(new FPAccount(account.name, account.type)), features, callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#invalidateAuthToken(String, String)}.
	 *
	 * @param encodedAccountType accountType type.
	 * @param authToken	auth token to invalidate.
	 */
	public static void invalidateAuthToken(AccountManager am, final String encodedAccountType,
			String authToken) {
		am.invalidateAuthToken(AliasRegistry.encodeProviderAuthority(encodedAccountType), authToken);
	}

	/**
	 * Wrapper for {@link AccountManager#peekAuthToken(Account, String)}.
	 *
	 * @param account The account to get token for.
	 */
	public static String peekAuthToken(AccountManager am, Account account,
			String authTokenType) {
		return am.peekAuthToken(toFpAccountOrNull(new FPAccount(account.name, account.type)), authTokenType);
	}

	/**
	 * Wrapper for {@link AccountManager#removeAccount(Account, AccountManagerCallback, Handler)}.
	 *
	 * @param account The account to remove.
	 */
	public static AccountManagerFuture removeAccount(AccountManager am, Account account, AccountManagerCallback callback, Handler handler) {
		return am.removeAccount(toFpAccountOrNull(new FPAccount(account.name, account.type)), callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#renameAccount(Account, String, AccountManagerCallback, Handler)}.
	 */
	public static AccountManagerFuture renameAccount(AccountManager am, Account account, String newName, AccountManagerCallback callback, Handler handler) {
		// The account is encoded once here, with no toFpAccountOrNull step, unlike setPassword and
		// removeAccount.
		return am.renameAccount(new FPAccount(account.name, account.type), newName, callback, handler);
	}

	/**
	 * Wrapper for {@link AccountManager#getPreviousName(Account)}.
	 */
	public static String getPreviousName(AccountManager am, Account account) {
		return am.getPreviousName(new FPAccount(account.name, account.type));
	}

	/**
	 * Wrapper for {@link AccountManager#getUserData(Account, String)}.
	 */
	public static String getUserData(AccountManager am, Account account, String key) {
		return am.getUserData(toFpAccountOrNull(new FPAccount(account.name, account.type)), key);
	}

	/**
	 * Wraps a bundle future so that the account type in its result is decoded.
	 */
	private static AccountManagerFuture wrapBundleFuture(final AccountManagerFuture future) {
		// Every call except getResult is forwarded unchanged. Only the result bundle is rewritten.
		return new AccountManagerFuture() {

			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				return future.cancel(mayInterruptIfRunning);
			}

			@Override
			public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
				// The cast assumes the wrapped future yields a Bundle, which is what addAccount
				// returns.
				return wrapBundle((Bundle) future.getResult());
			}

			@Override
			public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
				return wrapBundle((Bundle) future.getResult(timeout, unit));
			}

			@Override
			public boolean isCancelled() {
				return future.isCancelled();
			}

			@Override
			public boolean isDone() {
				return future.isDone();
			}

			// The bundle is edited in place and returned, not copied. A null bundle, or one
			// without an account type, passes through unchanged.
			private Bundle wrapBundle(final Bundle b) {
				if (b != null) {
					if (b.containsKey(AccountManager.KEY_ACCOUNT_TYPE)) {
						String accType = b.getString(AccountManager.KEY_ACCOUNT_TYPE);
						b.putString(AccountManager.KEY_ACCOUNT_TYPE, AliasRegistry.decodeAuthority(accType));
					}
				}
				return b;
			}
		};
	}

	/**
	 * Mirrors wrapBundleFuture for futures whose result is an Account array.
	 */
	private static AccountManagerFuture wrapAccountsFuture(final AccountManagerFuture future) {
		return new AccountManagerFuture() {

			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				return future.cancel(mayInterruptIfRunning);
			}

			@Override
			public Object getResult() throws OperationCanceledException, IOException, AuthenticatorException {
				return wrapAccounts((Account[]) future.getResult());
			}

			@Override
			public Object getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
				return wrapAccounts((Account[]) future.getResult(timeout, unit));
			}

			@Override
			public boolean isCancelled() {
				return future.isCancelled();
			}

			@Override
			public boolean isDone() {
				return future.isDone();
			}
		};
	}

	/**
	 * Keeps only accounts whose type decodes to something different, meaning it was encoded, and
	 * returns them with the decoded type. An empty or unmatched input gives an empty array. accs
	 * must not be null.
	 */
	private static Account[] wrapAccounts(final Account[] accs) {
		ArrayList<Account> faccs = new ArrayList<Account>();

		for (int i = 0; i < accs.length; i++) {
			if (!AliasRegistry.decodeAuthority(accs[i].type).equals(accs[i].type)) {
				faccs.add(toFpAccount(accs[i]));
			}
		}

		Account[] accounts = new Account[faccs.size()];
		faccs.toArray(accounts);
		return accounts;
	}

	/**
	 * When DatabaseWrappers.isJournalDisabled() is true, the result is an FPAccount, whose
	 * constructor encodes the decoded type again. Otherwise it is a plain Account holding the
	 * decoded type.
	 */
	public static Account toFpAccount(Account acc) {
		return (DatabaseWrappers.isJournalDisabled()
				? new FPAccount(acc.name, AliasRegistry.decodeAuthority(acc.type))
				: new Account(acc.name, AliasRegistry.decodeAuthority(acc.type)));
	}

	/**
	 * Returns null for null input. Otherwise it returns a plain Account with the type encoded.
	 */
	public static Account toFpAccountOrNull(Account account) {
		return (account != null) ? new Account(account.name, AliasRegistry.encodeProviderAuthority(account.type)) : null;
	}

	public FPAccount(String name, String type) {
		// Every FPAccount stores the encoded form of the type it is given.
		super(name, AliasRegistry.encodeProviderAuthority(type));
	}

	public FPAccount(Parcel parcel) {
		// Reads the name first, then the type, which is the order Account writes them. The type is
		// encoded again through the other constructor.
		this(parcel.readString(), parcel.readString());
	}

	public static void writeAccount(FPAccount from, Parcel to, int flags) {
		// from must not be null. Its type is encoded once more before it is written.
		toFpAccountOrNull(from).writeToParcel(to, flags);
	}

	@Override
	public int hashCode() {
		// Inherits Account's hash of name and type, although equals below also accepts a second
		// type form. The two can therefore disagree for objects that compare equal.
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean stat = true;
		if (o != this) {
			if (o instanceof FPAccount) {
				FPAccount fpo = (FPAccount) o;
				// Two FPAccounts are equal when their names match and either the types match or
				// this account's decoded type equals the other's type. The check is not symmetric.
				stat = name.equals(fpo.name)
						&& (type.equals(fpo.type) || AliasRegistry.decodeAuthority(type).equals(fpo.type));
			} else {
				stat = super.equals(o);
			}
		}
		return stat;
	}

	public static ContentValues convertAccountTypes(ContentValues cv) {

		// Both keys are rewritten in place on the same ContentValues, and the same instance is
		// returned. A null input gives a null result.
		if ((cv != null) && cv.containsKey("account_type")) {
			cv.put("account_type", AliasRegistry.encodeProviderAuthority(cv.getAsString("account_type")));
		}

		if ((cv != null) && cv.containsKey(SYNC_ACCOUNT_TYPE_KEY)) {
			cv.put(SYNC_ACCOUNT_TYPE_KEY, AliasRegistry.encodeProviderAuthority(cv.getAsString(SYNC_ACCOUNT_TYPE_KEY)));
		}

		return cv;
	}

	public static String rewriteSelection(String selection, String[] selectionArgs) {

		// Splitting on " and " or " or ", in lower or upper case only, yields roughly one
		// comparison per piece. Mixed-case joins and parentheses are not split.
		String[] statements = selection.split(" and | or | AND | OR ");
		String retval = selection;
		int from = 0;

		for (String statement : statements) {
			String key = null;
			int at = selection.indexOf(statement, from);
			from = at + statement.length();

			// The "_sync_account_type" check comes first because that name contains
			// "account_type".
			if (statement.contains(SYNC_ACCOUNT_TYPE_KEY)) {
				key = SYNC_ACCOUNT_TYPE_KEY;
			} else if (statement.contains("account_type")) {
				key = "account_type";
			}

			if (key != null) {
				if (statement.contains("?")) {
					// Finds the first "?" after the first occurrence of key in the whole
					// selection. Then i is counted as the number of earlier "?" marks, which gives
					// the matching selectionArgs index. For example, in "name=? and
					// account_type=?", q is the second "?", so i is 1. selectionArgs is edited in
					// place.
					int q = selection.indexOf("?", at + statement.indexOf(key));
					int i = 0;

					for (int pos = 0; pos < selection.length(); pos++) {
						if (selection.charAt(pos) == '?') {

							if (q == pos) {
								selectionArgs[i] = AliasRegistry.encodeProviderAuthority(selectionArgs[i]);
								break;
							} else {
								i++;
							}
						}
					}
				} else {
					String op = statement.contains("=") ? "=" : "like";
					// For a quoted literal, the first character of the value is taken as the quote
					// and removed from both ends. The comparison is then rebuilt as "key op quote
					// encoded-value quote". For example, "account_type='x'" becomes "account_type
					// = 'E(x)'".
					String value = statement.split(op)[1].trim();
					char q = value.charAt(0);
					// q is put into a regex unescaped, so quote characters with a regex meaning
					// change what gets stripped.
					value = value.replaceAll("^" + q + "|" + q + "$", "");
					retval = retval.replace(statement, key + " " + op + " " + q + AliasRegistry.encodeProviderAuthority(value) + q);
				}
			}
		}

		return retval;
	}

	/**
	 * Authenticator base class whose overrides decode incoming account types before handing them
	 * on.
	 */
	public abstract static class AccountAuthenticatorWrapper extends AbstractAccountAuthenticator {

		public AccountAuthenticatorWrapper(Context ctx) {
			super(ctx);
		}

		/**
		 * Wrapper for {@link AbstractAccountAuthenticator#getAccountRemovalAllowed(AccountAuthenticatorResponse, Account)}.
		 */
		@Override
		public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
			Bundle result;

			// While LockSmithWrapper reports a retire in progress, removal is always allowed.
			// Otherwise the parent class decides.
			if (LockSmithWrapper.isRetireInProgress()) {
				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
				result = resultBundle;
			} else {
				result = super.getAccountRemovalAllowed(response, account);
			}

			return result;
		}

		/**
		 * Wrapper for {@link AbstractAccountAuthenticator#addAccount(AccountAuthenticatorResponse, String, String, String[], android.os.Bundle)}.
		 */
		@Override
		public Bundle addAccount(AccountAuthenticatorResponse r, String encodedAccountType,
				String authTokenType, String[] requiredFeatures, Bundle b) throws NetworkErrorException {
			// This calls the same signature after decoding the type, so it re-enters this method,
			// decoding again each time. Subclasses must override it to end the recursion.
			return addAccount(r, AliasRegistry.decodeAuthority(encodedAccountType), authTokenType, requiredFeatures, b);
		}

		/**
		 * Wrapper for {@link AbstractAccountAuthenticator#confirmCredentials(AccountAuthenticatorResponse, Account, Bundle)}.
		 */
		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account acc, Bundle b) throws NetworkErrorException {
			// toFpAccount gives the account its decoded type before the same-signature call.
			return confirmCredentials(r, toFpAccount(acc), b);
		}

		/**
		 * Wrapper for {@link AbstractAccountAuthenticator#editProperties(AccountAuthenticatorResponse, String)}.
		 */
		@Override
		public Bundle editProperties(AccountAuthenticatorResponse r, String encodedAccountType) {
			return editProperties(r, AliasRegistry.decodeAuthority(encodedAccountType));
		}

		/**
		 * Wrapper for {@link AbstractAccountAuthenticator#getAuthToken(AccountAuthenticatorResponse, Account, String, android.os.Bundle)}.
		 */
		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse r, Account acc, String encodedAuthTokenType,
				Bundle b) throws NetworkErrorException {
			// The auth token type, not only the account, is passed through decodeAuthority here.
			return getAuthToken(r, toFpAccount(acc), AliasRegistry.decodeAuthority(encodedAuthTokenType), b);
		}

		/**
		 * Wrapper for {@link AbstractAccountAuthenticator#hasFeatures(AccountAuthenticatorResponse, Account, String[])}.
		 */
		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse r, Account acc, String[] features) throws NetworkErrorException {
			return hasFeatures(r, toFpAccount(acc), features);
		}

		/**
		 * Wrapper for {@link AbstractAccountAuthenticator#updateCredentials(AccountAuthenticatorResponse, Account, String, android.os.Bundle)}.
		 */
		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse r, Account acc, String authTokenType,
				Bundle b) throws NetworkErrorException {
			return updateCredentials(r, toFpAccount(acc), authTokenType, b);
		}
	}
}
