package stubs;

import com.sec.android.sCloudRelayData.RemoteService.AuthInformation;
import com.sec.android.sCloudRelayData.RemoteService.IsCloudRemoteService;

/**
 * Stand-in for the sync app's access-token service (action
 * com.sec.android.samsungcloudsync.AccessToken): answers getAuthInformation from Phone's sign-in
 * settings.
 */
public class AccessTokenService extends IsCloudRemoteService.Stub {

	@Override
	public AuthInformation getAuthInformation(boolean fresh) {
		final AuthInformation info = new AuthInformation();
		info.status = Phone.authStatus;
		info.userId = Phone.userId;
		info.regId = Phone.regId;
		info.accessToken = Phone.nextAccessToken();
		info.baseUrl = Phone.baseUrl;
		return info;
	}
}
