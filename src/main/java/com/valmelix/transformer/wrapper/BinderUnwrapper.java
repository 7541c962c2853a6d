package com.valmelix.transformer.wrapper;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import java.io.FileDescriptor;

public final class BinderUnwrapper {

	private static final String TAG = "AccountBinderWrapper";

	private BinderUnwrapper() {
	}

	/**
	 * Loops because resolveBinder may itself return another DelegatingBinder, and each step runs
	 * the full key and retire check, possibly calling onBind. A null or ordinary binder is
	 * returned unchanged, since instanceof fails on both.
	 */
	public static IBinder unwrap(IBinder binderToQuery) {
		IBinder realBinder = binderToQuery;
		while (realBinder instanceof DelegatingBinder) {
			// If the binder is delegating, read from it to figure out the real
			// delegate binder.
			realBinder = ((DelegatingBinder) realBinder).resolveBinder();
		}

		// We've resolved the real binder, so return it ...
		return realBinder;
	}

	/**
	 * Binder handed out by the service before the real account binder is known; it owns no state
	 * of its own beyond the four fields and defers every call to resolveBinder.
	 */
	static public class DelegatingBinder extends Binder {
		/**
		 * Set only through setRealBinder, normally by the service during the onBind call made in
		 * resolveBinder; stays null until then.
		 */
		private Binder realBinder;
		/**
		 * Always non-null after construction, so resolveBinder can return it on every failure
		 * path.
		 */
		private Binder fallbackBinder;
		private Service service;
		private Intent intent;

		public DelegatingBinder(Service service, Intent intent) {
			this.service = service;
			this.intent = intent;
			AbstractAccountAuthenticator accountAuth = new StubAccountAuthenticator(
					service);
			// The authenticator's transport binder is built once here, so every fallback call
			// reaches the same stub instance.
			this.fallbackBinder = (Binder) accountAuth.getIBinder();
		}

		public void setRealBinder(Binder realBinder) {
			this.realBinder = realBinder;
		}

		/**
		 * Order matters: the key check and the retire check both come before any onBind call, so
		 * the service is never asked to bind while either would send callers to the stub.
		 */
		private Binder resolveBinder() {
			Object lskey = KeyGate.fetchKey(true);
			if (lskey == null) {
				return this.fallbackBinder;
			}

			// Fall back while a retire is in progress
			if (LockSmithWrapper.isRetireInProgress()) {
				return this.fallbackBinder;
			}

			// onBind's return value is ignored; the only effect relied on is that the service
			// calls setRealBinder, which is why the field is checked again right after.
			if (realBinder == null) {
				// In this case, then we must return the real Account specific
				// IBinder
				//
				this.service.onBind(this.intent);
				// Safely check if the service has done a call to setRealBinder
				//
				if (realBinder == null) {
					AppLog.debug(TAG,
							"key not null but Account IBinder is null!");
					return this.fallbackBinder;
				}
			}
			return realBinder;
		}

		@Override
		public boolean onTransact(int arg0, Parcel arg1, Parcel arg2,
				int arg3) throws RemoteException {
			// transact on the resolved local binder runs its onTransact in this process, so the
			// reply Parcel is filled before this returns.
			Binder d = resolveBinder();
			return d.transact(arg0, arg1, arg2, arg3);
		}

		@Override
		public String getInterfaceDescriptor() {
			Binder d = resolveBinder();
			return d.getInterfaceDescriptor();
		}

		@Override
		public boolean pingBinder() {
			Binder d = resolveBinder();
			return d.pingBinder();
		}

		@Override
		public boolean isBinderAlive() {
			Binder d = resolveBinder();
			return d.isBinderAlive();
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			Binder d = resolveBinder();
			return d.queryLocalInterface(descriptor);
		}

		@Override
		public void dump(FileDescriptor fd, String[] args) {
			Binder d = resolveBinder();
			d.dump(fd, args);
		}

		/**
		 * dumpAsync does not exist on older API levels; the lint suppression covers that, and the
		 * call is forwarded like the rest.
		 */
		@SuppressLint("NewApi")
		@Override
		public void dumpAsync(FileDescriptor fd, String[] args) {
			Binder d = resolveBinder();
			d.dumpAsync(fd, args);
		}

		@Override
		public void linkToDeath(DeathRecipient recipient, int flags) {
			Binder d = resolveBinder();
			d.linkToDeath(recipient, flags);
		}

		@Override
		public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
			Binder d = resolveBinder();
			return d.unlinkToDeath(recipient, flags);
		}

	}

	/**
	 * Placeholder authenticator whose methods return null, so account requests routed here get no
	 * result.
	 */
	private static class StubAccountAuthenticator extends
			AbstractAccountAuthenticator {

		public StubAccountAuthenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response,
				String accountType) {
			return null;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response,
				String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options)
				throws NetworkErrorException {
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response,
				Account account, Bundle options) throws NetworkErrorException {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response,
				Account account, String authTokenType, Bundle options)
				throws NetworkErrorException {
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response,
				Account account, String authTokenType, Bundle options)
				throws NetworkErrorException {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response,
				Account account, String[] features)
				throws NetworkErrorException {
			return null;
		}

		@Override
		public Bundle getAccountRemovalAllowed(
				AccountAuthenticatorResponse response, Account account)
				throws NetworkErrorException {
			// Removal is reported as allowed only while a retire is in progress, letting accounts
			// be removed during a retire and refusing it otherwise.
			final Bundle result = new Bundle();
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
					LockSmithWrapper.isRetireInProgress());
			return result;
		}

	}
}
