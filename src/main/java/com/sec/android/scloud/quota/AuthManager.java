package com.sec.android.scloud.quota;

import com.sec.android.sCloudRelayData.RemoteService.AuthInformation;

/**
 * AuthManager provides API to update AuthParams which are received by
 * {@link AuthControl} from Push client via
 * {@link AuthControl#getAuthInformation(android.content.Context, boolean)}
 * {@link AuthManager} is populated by {@link AuthControl}.
 * Client classes have to use getter methods of this class to get AuthInfo.
 */
public final class AuthManager {

	private static final int INFO_OK = 0;
	private static final String TAG = "AuthManager";
	private String mUserId = null;
	private String mAccessToken = null;
	private String mRegistrationID = null;
	private String mBaseUrlPrimary = null;
	private String mGetAPIparms = null;
	private String mGetAPIparmsStorage = null;
	private String mPutAPIparms = null;

	private String mBackupBaseUrlPrimary = null;
	private String mBackupGetAPIparms = null;
	private String mBackupPutAPIparms = null;
	private static AuthManager sAuthManager = null;

	private AuthManager() {
		// Do Nothing
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public synchronized static AuthManager create() {
		if (sAuthManager == null) {
			sAuthManager = new AuthManager();
		}
		return sAuthManager;
	}

	/**
	 * Gets the parameters encoded for GET method with client device id as a
	 * parameter.
	 *
	 * @param postFix
	 *            client device id
	 * @return parameters encoded for get method
	 */
	public String getGetApiParams(final String postFix) {

		// Example: with GET params "&uid=u1&access_token=t1", getGetApiParams("c9") returns
		// "&uid=u1&access_token=t1&cid=c9". A null field is concatenated as the text "null".
		return mGetAPIparms + "&cid=" + postFix;
	}

	/**
	 * Gets the parameters encoded for PUT method with client device id as a
	 * parameter.
	 *
	 * @param postFix
	 *            client device id
	 * @return parameters encoded for put method
	 */
	public String getPutApiParams(final String postFix) {

		return mPutAPIparms + "&cid=" + postFix;
	}

	/**
	 * Gets the parameters encoded for GET method without client device id.
	 *
	 * @return parameters encoded for get method
	 */
	public String getGetApiParamsWithoutCid() {

		return mGetAPIparms;
	}

	public String getGetApiParamsWithoutCidStorage() {

		return mGetAPIparmsStorage;
	}

	/**
	 * Gets the parameters encoded for PUT method without client device id.
	 *
	 * @return parameters encoded for put method
	 */
	public String getPutAPIParamsWithoutCid() {
		return mPutAPIparms;
	}

	/**
	 * Gets the backup parameters encoded for GET method with client device id
	 * as a parameter.
	 *
	 * @param postFix
	 *            client device id
	 * @return backup parameters encoded for get method
	 */
	public String getBackupGetApiParams(final String postFix) {

		return mBackupGetAPIparms + "&cid=" + postFix;
	}

	/**
	 * Gets the backup parameters encoded for PUT method with client device id
	 * as a parameter.
	 *
	 * @param postFix
	 *            client device id
	 * @return backup parameters encoded for put method
	 */
	public String getBackupPutApiParams(final String postFix) {

		return mBackupPutAPIparms + "&cid=" + postFix;
	}

	/**
	 * Gets the backup parameters encoded for GET method without client device
	 * id.
	 *
	 * @return backup parameters encoded for get method
	 */
	public String getBackupGetApiParamsWithoutCid() {

		return mBackupGetAPIparms;
	}

	/**
	 * Gets the backup parameters encoded for PUT method without client device
	 * id.
	 *
	 * @return backup parameters encoded for put method
	 */
	public String getBackupPutAPIParamsWithoutCid() {

		return mBackupPutAPIparms;
	}

	/**
	 * Gets the backup base url.
	 *
	 * @return backup base url
	 */
	public String getBackupBaseUrl() {

		return mBackupBaseUrlPrimary;
	}

	/**
	 * Gets the base url for preferred server.
	 *
	 * @return base url for preferred server
	 */
	public String getBaseUrl() {
		return mBaseUrlPrimary;
	}

	/**
	 * Gets the registration ID of the device with which it is associated with
	 * SAMSUNG ACCOUNT.
	 *
	 * @return device registration id
	 */
	public String getDeviceID() {
		return mRegistrationID;
	}

	/**
	 * Gets the access token which is part of the GET and PUT requests to
	 * authorize the request.
	 *
	 * @return access token
	 */
	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Gets the user id of SAMSUNG ACCOUNT.
	 *
	 * @return user id
	 */
	public String getUserID() {
		return mUserId;
	}

	/**
	 * Update method to update the global parameters.
	 *
	 * @param status
	 *            response status
	 * @param userId
	 *            user id
	 * @param regId
	 *            registration id
	 * @param OAuth
	 *            OAuth token
	 * @param baseurlPrimary
	 *            primary base url
	 * @param baseurlBackup
	 *            backup base url
	 */
	public synchronized void updateAuthInformation(final int status,
			final String userId, final String regId, final String OAuth,
			final String baseurlPrimary, final String baseurlBackup) throws QuotaException {
		// All fields are assigned before handleResult runs, so a rejected status still leaves the
		// new values stored.
		LOG.f(TAG, "getAuthInformation : STATUS = " + status);

		mBaseUrlPrimary = baseurlPrimary;
		mAccessToken = OAuth;
		mUserId = userId;
		mRegistrationID = regId;
		// Example: userId "u1", token "t1", regId "r1" give GET "&uid=u1&access_token=t1" and PUT
		// "&uid=u1&access_token=t1&did=r1". The storage variant is built the same way.
		mGetAPIparms = "&uid=" + mUserId + "&access_token=" + mAccessToken;
		mGetAPIparmsStorage = "&uid=" + mUserId + "&access_token=" + mAccessToken;
		mPutAPIparms = mGetAPIparms + "&did=" + mRegistrationID;
		// The backup values always mirror the primary ones; baseurlBackup is not used.
		mBackupBaseUrlPrimary = baseurlPrimary;
		mBackupGetAPIparms = mGetAPIparms;
		mBackupPutAPIparms = mPutAPIparms;
		handleResult(status);
	}

	/**
	 *
	 * @param authInformation
	 *            AuthInformation bean
	 */
	public synchronized void updateAuthInformation(final AuthInformation authInformation) throws QuotaException {
		LOG.i(TAG, "getAuthInformation : STATUS = " + authInformation.status);
		mBaseUrlPrimary = authInformation.baseUrl;
		mAccessToken = authInformation.accessToken;
		mUserId = authInformation.userId;
		mRegistrationID = authInformation.regId;
		mGetAPIparms = "&uid=" + mUserId + "&access_token=" + mAccessToken;
		mGetAPIparmsStorage = "&uid=" + mUserId + "&access_token=" + mAccessToken;
		mPutAPIparms = mGetAPIparms + "&did=" + mRegistrationID;
		mBackupBaseUrlPrimary = authInformation.baseUrl;
		mBackupGetAPIparms = mGetAPIparms;
		mBackupPutAPIparms = mPutAPIparms;
		handleResult(authInformation.status);
	}
	/**
	 *
	 * @param status
	 *            response status
	 * @throws QuotaException
	 */
	private void handleResult(final int status) throws QuotaException {
		if (status != INFO_OK) {
			throw new QuotaException(Exceptions.CODE.AUTHENTICATION);
		}
		if (mUserId == null || mRegistrationID == null || mAccessToken == null || mBaseUrlPrimary == null) {
			throw new QuotaException(Exceptions.CODE.AUTHENTICATION);
		}
	}
}
