package com.sec.android.scloud.quota;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for getting backup details info
 */
public class BackupDetails implements Parcelable {

	private String mDeviceName;
	private String mLatestBackupDate;
	private String mSize;
	private String mModelName;
	private String mClientDeviceName;
	private Boolean mFlag;

	/**
	 * constructor for creating object with backup details info
	 *
	 * @param deviceName
	 *            device name
	 * @param clientDevicdeID
	 *            clientdeviceID
	 * @param lastestBackupDate
	 *            backup date
	 * @param size
	 *            backup size
	 * @param modelName
	 *            model name
	 */

	public BackupDetails(final String deviceName,
			final String clientDevicdeID, final String lastestBackupDate,
			final String size, final String modelName) {
		// This constructor leaves mFlag null; the one taking a flag leaves the date, size and
		// model null.
		mDeviceName = deviceName;
		mClientDeviceName = clientDevicdeID;
		mLatestBackupDate = lastestBackupDate;
		mSize = size;
		mModelName = modelName;
	}

	/**
	 * contructor for creating backup object with flag
	 *
	 * @param deviceName
	 *            device name
	 * @param ClientDeviceName
	 *            clientdeviceID
	 * @param flag
	 *            flag for setting check box enabled/disabled
	 */
	public BackupDetails(final String deviceName,
			final String ClientDeviceName, final Boolean flag) {
		mDeviceName = deviceName;
		mClientDeviceName = ClientDeviceName;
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
		dest.writeString(mDeviceName);
		dest.writeString(mClientDeviceName);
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
	 * setting values to devicename, cliendeviceid,lastbackupdate,size,model
	 * name to new created object
	 *
	 * @param source
	 *            source
	 */
	public BackupDetails(final Parcel source) {
		// Reads in the same order writeToParcel writes; changing one requires changing the other.
		mDeviceName = source.readString();
		mClientDeviceName = source.readString();
		mLatestBackupDate = source.readString();
		mSize = source.readString();
		mModelName = source.readString();
	}

	/**
	 * Method to get device name
	 *
	 * @return device name
	 */
	public String deviceName() {
		return mDeviceName;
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
	 * Method to get clientdevice ID
	 *
	 * @return clientdeviceID
	 */
	public String getClientDeviceID() {
		// Returns the value passed as the client device ID, although the field is named
		// mClientDeviceName.
		return mClientDeviceName;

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
