/*
 * Holds one backup entry: device id, client device id, size, model number and timestamp. It can
 * travel across a Parcel. The nested comparator orders entries newest first by timestamp.
 */
package com.sec.android.scloud.quota;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class BackupDetailsList implements Parcelable {

	public BackupDetailsList(final String deviceId,
			final String clientDeviceID, final Long backupSize,
			final String modelNumber, final Long timeStamp) {
		mDeviceId = deviceId;
		mClientDeviceID = clientDeviceID;
		mBackupSize = backupSize;
		mModelNumber = modelNumber;
		mTimeStamp = timeStamp;

	}

	private String mDeviceId;
	private String mClientDeviceID;
	private Long mBackupSize;
	private String mModelNumber;
	private Long mTimeStamp;

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getModelNumber() {
		return mModelNumber;
	}

	public Long getLastBackupTime() {
		return mTimeStamp;
	}

	public String getClientDeviceId() {
		return mClientDeviceID;
	}

	public Long getBackupSize() {
		return mBackupSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Written in the same order the Parcel constructor reads them back. Reordering one side
		// alone shifts values into the wrong fields.
		dest.writeString(mDeviceId);
		dest.writeString(mClientDeviceID);
		// Size and timestamp must be non-null here, because writeLong takes a primitive and the
		// boxed Long is unboxed.
		dest.writeLong(mBackupSize);
		dest.writeString(mModelNumber);
		dest.writeLong(mTimeStamp);
	}

	public static final Creator<BackupDetailsList> CREATOR = new Creator<BackupDetailsList>() {
		@Override
		public BackupDetailsList createFromParcel(final Parcel source) {
			return new BackupDetailsList(source);
		}

		@Override
		public BackupDetailsList[] newArray(final int size) {
			return new BackupDetailsList[size];
		}
	};

	public BackupDetailsList(final Parcel source) {
		mDeviceId = source.readString();
		mClientDeviceID = source.readString();
		// readLong always yields a number, so an entry rebuilt from a Parcel never has a null size
		// or timestamp.
		mBackupSize = source.readLong();
		mModelNumber = source.readString();
		mTimeStamp = source.readLong();

	}

	/**
	 * class for sorting backup list in descending order Of Time
	 *
	 */
	static class BackupTimeComparator implements Comparator<BackupDetailsList> {
		@Override
		public int compare(final BackupDetailsList mBackupDetailsList1,
				final BackupDetailsList mBackupDetailsList2) {

			// The arguments are reversed so later timestamps sort first. For entries at 100 and
			// 200, compare(100-entry, 200-entry) returns 200.compareTo(100) = 1, which places the
			// 200 entry ahead.
			return mBackupDetailsList2.getLastBackupTime().compareTo(
					mBackupDetailsList1.getLastBackupTime());
		}
	}
}
