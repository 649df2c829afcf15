package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the auth relay provider of the sync app (authority com.sec.android.DataRelayProvider).
 * Its call getAuthInformation answers from Phone's sign-in settings.
 */
public class AuthRelayProvider extends ContentProvider {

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

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
