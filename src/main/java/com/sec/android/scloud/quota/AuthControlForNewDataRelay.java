/*
 * Gets auth details from the data-relay content provider through ContentResolver.call, with ctid
 * as the argument. It copies the Bundle's status, ids, token and base URLs into the shared
 * AuthManager and returns that instance.
 */
package com.sec.android.scloud.quota;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class AuthControlForNewDataRelay {
	
	private static final String TAG = "AuthControlForNewDataRelay";
	private static final String AUTHORITY = "com.sec.android.DataRelayProvider";  
	private static final String METHOD = "getAuthInformation";
	private static final Uri RELAY_URI = Uri.parse("content://" + AUTHORITY);
	
	
	public AuthManager getAuthInformation(final Context context,final String ctid) throws QuotaException {
		Bundle authBundle = context.getContentResolver().call(RELAY_URI, METHOD, ctid, null);
		// create() returns the one process-wide instance, so this update replaces what every other
		// holder of AuthManager sees.
		AuthManager mAuthManager = AuthManager.create();
		final int status = authBundle.getInt("status");
		final String userId = authBundle.getString("userId");
		final String regId = authBundle.getString("regId");
		final String accessToken = authBundle.getString("accessToken");
		final String baseUrl = authBundle.getString("baseUrl");
		final String baseUrl2 = authBundle.getString("baseUrl2");
		// The access token itself is kept out of the log
		LOG.d(TAG, "AuthInformation From New DataRelay : "+status+","+userId+","+regId+","+(accessToken == null ? "null" : "***")+","+baseUrl+","+baseUrl2);
		// Throws QuotaException if status is not 0, or if the user id, registration id, token or
		// base URL is null. The stored fields have already been overwritten by then.
		mAuthManager.updateAuthInformation(status, userId, regId, accessToken, baseUrl,baseUrl2);		
		return mAuthManager;
	}
	
	public void cancel(){
		
	}
}
