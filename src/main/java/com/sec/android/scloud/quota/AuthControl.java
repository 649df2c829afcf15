package com.sec.android.scloud.quota;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.android.sCloudRelayData.RemoteService.AuthInformation;
import com.sec.android.sCloudRelayData.RemoteService.IsCloudRemoteService;

/**
 * Control class that binds to the Push client's remote service to get the
 * auth information.
 */
public class AuthControl {

	/**
	 * Fetches auth information by binding to the access-token service and blocking until it
	 * connects.
	 */
	private static final String TAG = "AuthControl";
	private static final String ACCESS_TOKEN = "com.sec.android.samsungcloudsync.AccessToken";
	private IsCloudRemoteService mService = null;
	private final Object syncLock = new Object();
	private AuthManager mAuthManager  = null;

	/**
	 * Constructs an object with {@link AuthManager} instance.
	 *
	 * @param authManager
	 *            instance of AuthManager
	 */
	public AuthControl(final AuthManager authManager) {
		mAuthManager = authManager;
	}

	/**
	 * Pass context from AuthControl to bindService and get AuthInfo from Push
	 * Client
	 *
	 * @param context
	 *            Context of application
	 * @throws QuotaException
	 */
	public void getAuthInformation(final Context context,
			final boolean bFresh) throws QuotaException {

		// Each call binds fresh and unbinds before returning, so no connection is kept between
		// calls.
		final Intent intent = new Intent(ACCESS_TOKEN);
		final boolean bResult = context.bindService(intent,
				mPushClientConnection, Context.BIND_AUTO_CREATE);
		if (bResult) {
			// bindService connects asynchronously, and ServiceConnection callbacks arrive on the
			// main thread. Calling this on the main thread would block here before
			// onServiceConnected could run to notify.
			if (mService == null) {
				try {
					synchronized (syncLock) {
						// Checked again under the lock, so a connection that came after the first
						// check has either set mService or not yet notified.
						if (mService == null) {
							syncLock.wait();
						}
					}
				} catch (final InterruptedException e) {
					LOG.i(TAG, "getAuthInformation: INTERRUPTED - wait().");
					context.unbindService(mPushClientConnection);
					mService = null;
					// Interruption is reported as QuotaException(7); a connection that delivered
					// no interface is reported as 5 below.
					throw new QuotaException(Exceptions.CODE.NO_RESPONSE);
				}
			}
			if (mService == null) {
				context.unbindService(mPushClientConnection);
				throw new QuotaException(Exceptions.CODE.OTHER);
			}
			AuthInformation mAuth = AuthInformation.CREATOR.createFromParcel(null);
			try {
				mAuth = mService.getAuthInformation(bFresh);
			} catch (final RemoteException e) {

				LOG.i(TAG, "getAuthInformation: FAILED - RemoteService.");
			}
			LOG.i(TAG, "getAuthInformation : STATUS = " + mAuth.status);
			// Unbound even when a disconnect has already cleared mService, as the binding stays.
			context.unbindService(mPushClientConnection);
			mService = null;
			// The result goes to the shared AuthManager, which throws QuotaException(3) on a
			// non-zero status or a missing field.
			mAuthManager.updateAuthInformation(mAuth);
		}
	}

	private final ServiceConnection mPushClientConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName className,
				final IBinder service) {

			mService = IsCloudRemoteService.Stub.asInterface(service);
			if (mService == null) {
				LOG.i(TAG, "onServiceConnected : There is BindingService Error.");
			} else {
				LOG.i(TAG, "onServiceConnected : Binded.");
			}
			// Notifies even when asInterface returned null, so the waiting caller wakes and throws
			// QuotaException(5) rather than waiting on.
			synchronized (syncLock) {
				syncLock.notify();
				LOG.i(TAG, "onServiceConnected : notify to startGetAuthDetails");
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName className) {

			// Only clears the interface. No notify happens here, so a caller still waiting is not
			// woken by a disconnect.
			mService = null;
			LOG.i(TAG, "onServiceDisconnected : unBinded.");
		}

	};

}
