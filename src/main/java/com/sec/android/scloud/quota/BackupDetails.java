package com.sec.android.scloud.quota;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for getting backup details info
 */
public class BackupDetails implements Parcelable {

	private String mClientDeviceId;
	private String mLatestBackupDate;
	private String mSize;
	private String mModelName;
	private String mDeviceId;
	private Boolean mFlag;

	/**
	 * constructor for creating object with backup details info
	 *
	 * @param clientDeviceId
	 *            client device ID
	 * @param deviceId
	 *            device ID
	 * @param latestBackupDate
	 *            backup date
	 * @param size
	 *            backup size
	 * @param modelName
	 *            model name
	 */

	public BackupDetails(final String clientDeviceId,
			final String deviceId, final String latestBackupDate,
			final String size, final String modelName) {
		// This constructor leaves mFlag null; the one taking a flag leaves the date, size and
		// model null.
		mClientDeviceId = clientDeviceId;
		mDeviceId = deviceId;
		mLatestBackupDate = latestBackupDate;
		mSize = size;
		mModelName = modelName;
	}

	/**
	 * contructor for creating backup object with flag
	 *
	 * @param clientDeviceId
	 *            client device ID
	 * @param deviceId
	 *            device ID
	 * @param flag
	 *            flag for setting check box enabled/disabled
	 */
	public BackupDetails(final String clientDeviceId,
			final String deviceId, final Boolean flag) {
		mClientDeviceId = clientDeviceId;
		mDeviceId = deviceId;
		mFlag = flag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flag) {
		// The write order must match the Parcel constructor below. mFlag is not written, so a copy
		// read back from a parcel has a null flag.
		dest.writeString(mClientDeviceId);
		dest.writeString(mDeviceId);
		dest.writeString(mLatestBackupDate);
		dest.writeString(mSize);
		dest.writeString(mModelName);

	}

	// Creating temporary object and assigning values to it
	public static final Creator<BackupDetails> CREATOR = new Creator<BackupDetails>() {
		@Override
		public BackupDetails createFromParcel(final Parcel source) {

			return new BackupDetails(source);
		}

		@Override
		public BackupDetails[] newArray(final int size) {
			return new BackupDetails[size];
		}
	};

	/**
	 * setting values to client device ID, device ID, last backup date, size, model
	 * name to new created object
	 *
	 * @param source
	 *            source
	 */
	public BackupDetails(final Parcel source) {
		// Reads in the same order writeToParcel writes; changing one requires changing the other.
		mClientDeviceId = source.readString();
		mDeviceId = source.readString();
		mLatestBackupDate = source.readString();
		mSize = source.readString();
		mModelName = source.readString();
	}

	/**
	 * Method to get client device ID
	 *
	 * @return client device ID
	 */
	public String clientDeviceId() {
		return mClientDeviceId;
	}

	/**
	 * Method to get model name
	 *
	 * @return model name
	 */
	public String getModelName() {
		return mModelName;
	}

	/**
	 * Method to get latest backup date
	 *
	 * @return backup date
	 */
	public String latestBackupDate() {
		return mLatestBackupDate;
	}

	/**
	 * Method to get size detail
	 *
	 * @return size
	 */
	public String size() {
		return mSize;
	}

	/**
	 * Method to get device ID
	 *
	 * @return device ID
	 */
	public String getDeviceID() {
		return mDeviceId;

	}

	/**
	 * Method for getting checkbox enabled/disabled
	 *
	 * @return flag
	 */
	public Boolean getFlag() {
		return mFlag;
	}

	/**
	 * Method for setting checkbox enabled/disabled
	 *
	 * @param flag
	 *            flag
	 */
	public void setFlag(final Boolean flag) {
		mFlag = flag;
	}

}
