/*
 * Binder interface with a single call, openLogFile, which returns a file descriptor for a named
 * app's log. Stub is implemented on the service side and unpacks incoming transactions. Proxy is
 * used by clients and packs the call into parcels, and asInterface picks between a local object
 * and a Proxy. Both sides must agree on the parcel layout. The request holds the interface token,
 * then the name string. The reply holds an exception header, then an int flag of 1 or 0, then the
 * descriptor only when the flag is 1.
 */
package com.valmelix.logger;

public interface ILogService extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements com.valmelix.logger.ILogService
	{
		private static final java.lang.String DESCRIPTOR = "com.valmelix.logger.ILogService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.valmelix.logger.ILogService interface,
		 * generating a proxy if needed.
		 */
		public static com.valmelix.logger.ILogService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// A binder in the same process returns its own object, so calls on it skip parceling
			// entirely.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.valmelix.logger.ILogService))) {
				return ((com.valmelix.logger.ILogService)iin);
			}
			return new com.valmelix.logger.ILogService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_openLogFile:
			{
				// Checks the token written by the Proxy's writeInterfaceToken and throws if it
				// names another interface.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.ParcelFileDescriptor _result = this.openLogFile(_arg0);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					// Marking the descriptor as a return value lets it be closed once it has been
					// written into the reply.
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.valmelix.logger.ILogService
		{
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override public android.os.ParcelFileDescriptor openLogFile(java.lang.String appName) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.ParcelFileDescriptor _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appName);
					mRemote.transact(Stub.TRANSACTION_openLogFile, _data, _reply, 0);
					// Rethrows an exception recorded by the service before the result flag is
					// read.
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = android.os.ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		static final int TRANSACTION_openLogFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}
	public android.os.ParcelFileDescriptor openLogFile(java.lang.String appName) throws android.os.RemoteException;
}
