package stubs;

import android.os.Bundle;

/**
 * Stand-in for the auth relay provider of the sync app (authority com.sec.android.DataRelayProvider).
 * Its call getAuthInformation answers from Phone's sign-in settings.
 */
public class AuthRelayProvider extends StandInProvider {

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"getAuthInformation".equals(method)) {
			return null;
		}
		final Bundle auth = new Bundle();
		auth.putInt("status", Phone.authStatus);
		auth.putString("userId", Phone.userId);
		auth.putString("regId", Phone.regId);
		auth.putString("accessToken", Phone.nextAccessToken());
		auth.putString("baseUrl", Phone.baseUrl);
		auth.putString("baseUrl2", Phone.baseUrl);
		return auth;
	}
}
