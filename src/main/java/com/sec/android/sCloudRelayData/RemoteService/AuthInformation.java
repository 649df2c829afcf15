/*
 * Carries the auth values across a binder call as a Parcelable. writeToParcel writes status first
 * as an int and then the four strings in declaration order, and CREATOR reads them back in that
 * same sequence, so a field added on one side must be added at the same spot on the other.
 */
package com.sec.android.sCloudRelayData.RemoteService;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Auth values handed over by the sync app's access-token service (IsCloudRemoteService).
 */
public class AuthInformation implements Parcelable {

	public int status;
	public String userId;
	public String regId;
	public String accessToken;
	public String baseUrl;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The read order in CREATOR must match.
		dest.writeInt(status);
		dest.writeString(userId);
		dest.writeString(regId);
		dest.writeString(accessToken);
		dest.writeString(baseUrl);
	}

	/**
	 * A null source gives an empty AuthInformation.
	 */
	public static final Creator<AuthInformation> CREATOR = new Creator<AuthInformation>() {
		@Override
		public AuthInformation createFromParcel(final Parcel source) {
			final AuthInformation info = new AuthInformation();
			// With a null source every field keeps its Java default: status 0 and all four strings
			// null.
			if (source != null) {
				info.status = source.readInt();
				info.userId = source.readString();
				info.regId = source.readString();
				info.accessToken = source.readString();
				info.baseUrl = source.readString();
			}
			return info;
		}

		@Override
		public AuthInformation[] newArray(final int size) {
			return new AuthInformation[size];
		}
	};
}
