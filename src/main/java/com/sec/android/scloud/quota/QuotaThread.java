/*
 * Runs one quota request against the cloud service on a worker thread, and reports every result to
 * a listener as a Message with a Bundle. Callers set the context, auth manager, listener and flags
 * through the setters before start(). run() then takes one of two paths: deleting the backups in
 * the delete list, or fetching usage. The usage path fetches either per-backup and per-content
 * usage or only the total. Each run builds a fresh QuotaServiceManager and records API success and
 * result codes on it, and the shared result field carries the last server response between steps.
 * The usage path always ends with GET_QUOTA_END, even after a failure.
 */
package com.sec.android.scloud.quota;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.sec.android.scloud.quota.response.KVSResponse;
import com.sec.android.scloud.quota.servicemanager.QuotaServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class QuotaThread extends Thread {

	private static final String TAG = "QuotaThread";
	private Context mContext = null;
	private QuotaResponseThreadListener quotaResponseThreadListener = null;
	/**
	 * These flags pick what getAllUsage fetches: either backup flag selects getQuotaDetails and
	 * takes priority over isTotalUsage. All of them default to false, so with no flag set only
	 * GET_QUOTA_END is sent.
	 */
	private Boolean isBackupDetails = false;
	private Boolean isBackupSize = false;
	/**
	 * When true, run() deletes the backups in mDeleteBackupList instead of fetching usage, so that
	 * list must be set before start().
	 */
	private Boolean isDeleteTrue = false;
	private Boolean isTotalUsage = false;
	protected AuthManager mAuthManager = null;
	/**
	 * A non-null value makes getQuotaDetails send a serviceStart request first and record its
	 * outcome on the service manager.
	 */
	private String mCtid = null;
	private QuotaServiceManager quotaServiceManager = null;
	/**
	 * Each entry is marked through setFlag with its own delete outcome, and the same list is then
	 * handed back to the listener.
	 */
	private ArrayList<BackupDetails> mDeleteBackupList;

	public void setContext(Context context) {
		mContext = context;
	}

	public void setListener(QuotaResponseThreadListener listener) {
		quotaResponseThreadListener = listener;
	}

	public void setIsBackupDetails(Boolean flag) {
		isBackupDetails = flag;
	}

	public void setISDeleteTrue(Boolean flag) {
		isDeleteTrue = flag;
	}

	public void setIsBackedupSize(Boolean flag) {
		isBackupSize = flag;
	}
	
	public void setIsTotalUsage(Boolean flag) {
		isTotalUsage = flag;
	}

	public void setDeleteDeviceList(ArrayList<BackupDetails> deleteList) {
		mDeleteBackupList = deleteList;
	}

	public void setAuthManager(AuthManager authManager) {
		mAuthManager = authManager;
	}

	public void setCtid(String ctid) {
		mCtid = ctid;
	}

	private long mTotalUsage = 0;
	private long mTotalQuota = 0;
	private long mFreeQuota = 0;
	private long mCidContactUsage = 0;
	private long mCidSnoteUsage = 0;
	private long mCidSnote3Usage = 0;
	private long mCidSmemoUsage = 0;
	private long mCidCalendarUSage = 0;
	private long mCidPinboardUSage = 0;
	private long mCidBrowserUSage = 0;
	private long mCidSBrowserUsage = 0;
	private long mCidOtherUsage = 0;
	private long mCidSbrowserScrapUsage = 0;
	private long mCidSbrowserTabUsage = 0;
	/**
	 * Replaced by the server's list when it is non-empty, then sorted in place before it is sent
	 * for the details request.
	 */
	private ArrayList<BackupDetailsList> mBackupDetailsList = new ArrayList<BackupDetailsList>();
	/**
	 * Running sum of getBackupSize over the server list. It starts at 0 for each new thread
	 * instance.
	 */
	private Long mTotalBackupSize = 0L;
	/**
	 * Last server response. Besides passing data between steps, getQuotaDetails checks it for null
	 * to tell whether serviceStart was called.
	 */
	KVSResponse result = null;

	// Backup and Restore Usage Keys
	public static final String TOTAL_USAGE = "TOTAL_USAGE";
	public static final String TOTAL_QUOTA = "TOTAL_QUOTA";
	public static final String CID_USAGE_CONTACT = "CID_USAGE_CONTACT";
	public static final String CID_USAGE_PINBOARD = "CID_USAGE_PINBOARD";
	public static final String CID_USAGE_SNOTE = "CID_USAGE_SNOTE";
	public static final String CID_USAGE_SNOTE3 = "CID_USAGE_SNOTE3";
	public static final String CID_USAGE_SMEMO = "CID_USAGE_SMEMO";
	public static final String CID_USAGE_CALENDAR = "CID_USAGE_CALENDAR";
	public static final String CID_USAGE_BROWSER = "CID_USAGE_BROWSER";
	public static final String CID_USAGE_SBROWSER = "CID_USAGE_SBROWSER";
	public static final String CID_USAGE_SBROWSER_SCRAP = 
			"CID_USAGE_SBROWSER_SCRAP";
	public static final String CID_USAGE_SBROWSER_TAB = "CID_USAGE_SBROWSER_TAB";
	public static final String CID_USAGE_OTHERS = "CID_USAGE_OTHERS";
	public static final String FREE_QUOTA = "FREE_QUOTA";

	public static final String CID_CONTACT = "CID_CONTACT";
	public static final String CID_PINBOARD = "CID_PINBOARD";
	public static final String CID_SNOTE = "CID_SNOTE";
	public static final String CID_SMEMO = "CID_SMEMO";
	public static final String CID_CALENDAR = "CID_CALENDAR";
	public static final String TOTAL_BACKEDUP_SIZE = "BACKEDUP_SIZE";
	public static final String BACKUP_DETAILS = "BACKUP_DETAILS";
	public static final String BACKUP_DELETE_STATUS = "DELETE_STATUS";
	public static final String BACKUP_DELETE_LIST = "DELETE_LIST";
	/**
	 * These negative codes are sent as the Message what value on failure, so the listener reads
	 * them alongside the IDs below.
	 */
	public static final int NO_QUOTA_NETWORK_RESPONSE = -1;
	public static final int BAD_ACCESS_TOKEN = -3;

	// Handler Message ID's
	public static final int GET_QUOTA_END = 0;
	public static final int GET_TOTAL_USAGE = 1;
	public static final int GET_APP_USAGE = 2;
	public static final int GET_CID_USAGE = 3;
	public static final int GET_BNR_USAGE = 4;
	public static final int GET_BNR_USAGE_DETAILS = 5;
	public static final int BACKUP_DELETE_END = 6;
	public static final int PLAN_DETAILS = 7;

	@Override
	public void run() {
		LOG.i(TAG, "QuotaThread Started()");
		if (!isDeleteTrue) {
			LOG.i(TAG, "Get Usage or Get Backup List");
			getAllUsage();
		} else {
			LOG.i(TAG, "Request to Delete the backup from the server");
			deleteBackupFromServer();
		}
	}

	private void deleteBackupFromServer() {
		LOG.i(TAG, "deleteBackupFromServer()");
		int responseCode = 0;
		Bundle deleteStatus = new Bundle();
		String apiResult = "0";
		boolean apiSuccess = false;

		// Each delete attempt records its success and result code on this manager, so later
		// entries overwrite the state left by earlier ones.
		quotaServiceManager = new QuotaServiceManager(mContext, mAuthManager);
		for (int i = 0; i < mDeleteBackupList.size(); i++) {
			try {
				// Entries are deleted one by one. A failure on one entry only marks that entry and
				// the loop carries on with the rest.
				result = quotaServiceManager.deleteBackupFromServer(
						mDeleteBackupList.get(i).getDeviceID(),
						mDeleteBackupList.get(i).clientDeviceId());
				// On this path the stored result stays "0" and success follows responseCode. A
				// QuotaException instead stores its exception code as the result.
				quotaServiceManager.setApiResult(apiResult);
				responseCode = result.getResponseCode();
			} catch (QuotaException e) {
				LOG.i(TAG, "QuotaException received while deleting the backup");
				LOG.i("BackupDelete", "Backup Cleared failed for : "
						+ mDeleteBackupList.get(i).clientDeviceId()
						+ mDeleteBackupList.get(i).getDeviceID());
				mDeleteBackupList.get(i).setFlag(false);
				quotaServiceManager.setApiSuccess(apiSuccess);
				quotaServiceManager.setApiResult("" + e.getmExceptionCode());
				e.printStackTrace();
				continue;
			}
			LOG.i("BackupDelete", "Clear Data Requested for : "
					+ mDeleteBackupList.get(i).clientDeviceId()
					+ mDeleteBackupList.get(i).getDeviceID());
			if (responseCode == 0) {
				LOG.i("BackupDelete", "Backup Cleared for : "
						+ mDeleteBackupList.get(i).clientDeviceId()
						+ mDeleteBackupList.get(i).getDeviceID());
				mDeleteBackupList.get(i).setFlag(true);
				quotaServiceManager.setApiSuccess(true);
			} else {
				LOG.i("BackupDelete", "Backup Cleared failed for : "
						+ mDeleteBackupList.get(i).clientDeviceId()
						+ mDeleteBackupList.get(i).getDeviceID());
				mDeleteBackupList.get(i).setFlag(false);
				quotaServiceManager.setApiSuccess(false);
			}
		}
		// The whole list goes back in one message, so the listener reads each entry's flag. An
		// empty list still produces BACKUP_DELETE_END.
		deleteStatus.putParcelableArrayList(BACKUP_DELETE_LIST,
				mDeleteBackupList);
		sendMessage(BACKUP_DELETE_END, deleteStatus);
	}

	private void getAllUsage() {
		LOG.i(TAG, "********getAllUsage()*********");
		quotaServiceManager = new QuotaServiceManager(mContext, mAuthManager);

		// The finally block makes GET_QUOTA_END the last message in all cases, including a runtime
		// exception in either query.
		try {
			if (isBackupSize || isBackupDetails) {
				getQuotaDetails();
			}
			else if(isTotalUsage)
			{
				getTotalUsage();
			}
		} finally {
			LOG.i(TAG, "Finished Quota Details");
			sendMessage(GET_QUOTA_END, null);
			// Sets this thread's own interrupt flag as run() finishes.
			interrupt();
		}
	}
	
	private void getTotalUsage(){
		Bundle bundTotalUsage = new Bundle();
		try {
			// GET_TOTAL_USAGE is sent only when the call succeeds. On a QuotaException the
			// listener gets nothing but the later GET_QUOTA_END.
			result = quotaServiceManager.getTotalUsage();
			mTotalUsage = result.getTotalUsage();
			mTotalQuota = result.getTotalQuota();
			Log.i(TOTAL_USAGE, String.valueOf(mTotalUsage));
			Log.i(TOTAL_QUOTA, String.valueOf(mTotalQuota));
			bundTotalUsage.putLong(TOTAL_USAGE, mTotalUsage);
			bundTotalUsage.putLong(TOTAL_QUOTA, mTotalQuota);
			sendMessage(GET_TOTAL_USAGE, bundTotalUsage);
		} catch (QuotaException e) {
			e.printStackTrace();
		}
	}

	private void getQuotaDetails() {
		LOG.i(TAG, " Start getQuotaDetails()");
		int responseCode = 0;
		Bundle bundBNRUsage = new Bundle();
		boolean apiSuccess = false;
		String apiResult = "0";

		try {
			// Make ServiceStart Request
			boolean hasCtid = false;
			if (mCtid != null) {
				LOG.i(TAG, "ServiceStart Command");
				result = quotaServiceManager.serviceStart(mCtid);
				responseCode = result.getResponseCode();
				if (responseCode == 0) {
					apiSuccess = true;
					quotaServiceManager.setApiSuccess(apiSuccess);
				} else {
					quotaServiceManager.setApiSuccess(false);
				}
				quotaServiceManager.setApiResult(apiResult);
				hasCtid = true;
			}

			// The usage query runs when serviceStart succeeded, or when no serviceStart was made
			// and result is still null. If serviceStart fails, no usage is fetched and no data
			// message is sent.
			if (quotaServiceManager.getApiSuccess() || result == null) {
				result = quotaServiceManager.getTotalUsageByUser(mCtid);
				responseCode = result.getResponseCode();

				// A non-zero response code skips all data messages, so the listener only receives
				// GET_QUOTA_END.
				if (responseCode == 0) {
					if(hasCtid){
						apiResult = "0";
						quotaServiceManager.setApiSuccess(true);
						quotaServiceManager.setApiResult(apiResult);
					}
					LOG.i(TAG,
							"Response code : "
									+ String.valueOf(result.getResponseCode()));
					if (result.getBNRListSize() > 0) {
						mBackupDetailsList = result.getBnrDetailsList();

						// Example: two backups of sizes 100 and 250 add up to 350, which is sent
						// as TOTAL_BACKEDUP_SIZE.
						for (int i = 0; i < mBackupDetailsList.size(); i++) {
							mTotalBackupSize = mTotalBackupSize
									+ mBackupDetailsList.get(i).getBackupSize();
						}
						LOG.i(TAG, "Total Backup Size is "
								+ mTotalBackupSize.toString());
					}

					mTotalUsage = result.getTotalUsage();
					mTotalQuota = result.getTotalQuota();
					mFreeQuota = result.getFreeQuota();
					LOG.i(TAG, "TOTAl_USAGE : " + mTotalUsage);
					LOG.i(TAG, "TOTAL_QUOTA : " + mTotalQuota);
					LOG.i(TAG, "FREE_QUOTA : " + mFreeQuota);

					bundBNRUsage.putLong(QuotaThread.TOTAL_USAGE, mTotalUsage);
					bundBNRUsage.putLong(QuotaThread.TOTAL_QUOTA, mTotalQuota);
					bundBNRUsage.putLong(QuotaThread.FREE_QUOTA, mFreeQuota);

					// Usage per content ID comes from this map and each value is copied into a
					// long field before it goes into the Bundle.
					HashMap<String, Long> mMapCIDUsage = result
							.getCIDUsageMap();

					LOG.i(TAG, "CIDUSAGE MAP SIZE " + mMapCIDUsage.size());
					mCidContactUsage = mMapCIDUsage
							.get("KEqLhXhtEP");
					LOG.i(TAG, "CIDUSAGE CONTACT  KEqLhXhtEP : "
							+ String.valueOf(mCidContactUsage));

					mCidSnoteUsage = mMapCIDUsage
							.get("a1QGNqwu27");
					LOG.i(TAG, "CIDUSAGE SNOTE a1QGNqwu27 : "
							+ String.valueOf(mCidSnoteUsage));

					// Keys read behind a null check are optional. When a key is absent its field
					// keeps its prior value, 0 on a new instance, and that value is still put into
					// the Bundle.
					if (mMapCIDUsage.get("PM3HWwUYhP") != null) {
						mCidSnote3Usage = mMapCIDUsage
								.get("PM3HWwUYhP");
						LOG.i(TAG, "CIDUSAGE SNOTE3 PM3HWwUYhP : "
								+ String.valueOf(mCidSnote3Usage));
					}

					mCidSmemoUsage = mMapCIDUsage
							.get("X08g96bD1C");
					LOG.i(TAG, "CIDUSAGE SMEMO X08g96bD1C : "
							+ String.valueOf(mCidSmemoUsage));

					mCidCalendarUSage = mMapCIDUsage
							.get("8kLTKS0V1y");
					LOG.i(TAG, "CIDUSAGE  CALENDAR 8kLTKS0V1y : "
							+ String.valueOf(mCidCalendarUSage));

					if (mMapCIDUsage.get("gr3k9outd1") != null) {
						mCidPinboardUSage = mMapCIDUsage
								.get("gr3k9outd1");
						LOG.i(TAG, "CIDUSAGE  PINBOARD gr3k9outd1 : "
								+ String.valueOf(mCidPinboardUSage));
					}

					mCidBrowserUSage = mMapCIDUsage
							.get("4OuNBe4y9z");
					LOG.i(TAG, "CIDUSAGE  BROWSER 4OuNBe4y9z : "
							+ String.valueOf(mCidBrowserUSage));

					mCidSBrowserUsage = mMapCIDUsage
							.get("P56GWW8N4r");
					LOG.i(TAG, "CIDUSAGE  SBROWSER P56GWW8N4r : "
							+ String.valueOf(mCidSBrowserUsage));

					if (mMapCIDUsage
							.get("QUVql3tKM8") != null) {
						mCidSbrowserScrapUsage = mMapCIDUsage
								.get("QUVql3tKM8");
						LOG.i(TAG, "CIDUSAGE  SBROWSERSCRAPS QUVql3tKM8 : "
								+ String.valueOf(mCidSbrowserScrapUsage));
					}

					if (mMapCIDUsage
							.get("P56GWW8N4r") != null) {
						mCidSbrowserTabUsage = mMapCIDUsage
								.get("P56GWW8N4r");
						LOG.i(TAG, "CIDUSAGE  SBROWSERTABS P56GWW8N4r : "
								+ String.valueOf(mCidSbrowserTabUsage));
					}

					bundBNRUsage.putLong(QuotaThread.CID_USAGE_CONTACT,
							mCidContactUsage);
					bundBNRUsage.putLong(QuotaThread.CID_USAGE_PINBOARD,
							mCidPinboardUSage);
					bundBNRUsage.putLong(QuotaThread.CID_USAGE_SNOTE,
							mCidSnoteUsage);
					bundBNRUsage.putLong(QuotaThread.CID_USAGE_SNOTE3,
							mCidSnote3Usage);
					bundBNRUsage.putLong(QuotaThread.CID_USAGE_SMEMO,
							mCidSmemoUsage);
					bundBNRUsage.putLong(QuotaThread.CID_USAGE_CALENDAR,
							mCidCalendarUSage);
					bundBNRUsage.putLong(QuotaThread.CID_USAGE_BROWSER,
							mCidBrowserUSage);
					bundBNRUsage.putLong(QuotaThread.CID_USAGE_SBROWSER,
							mCidSBrowserUsage);
					bundBNRUsage.putLong(QuotaThread.CID_USAGE_SBROWSER_SCRAP,
							mCidSbrowserScrapUsage);
					bundBNRUsage.putLong(QuotaThread.CID_USAGE_SBROWSER_TAB,
							mCidSbrowserTabUsage);
					LOG.i(TAG, "BACKEDUP_SIZE" + mTotalBackupSize);

					// Only a size-only request gets the summed size with GET_BNR_USAGE. A details
					// request, with or without the size flag, gets the sorted list with
					// GET_BNR_USAGE_DETAILS instead.
					if (isBackupSize && !isBackupDetails) {
						LOG.i(TAG,
								"Quota details and total BNR usage Required");
						bundBNRUsage.putLong(
								QuotaThread.TOTAL_BACKEDUP_SIZE,
								mTotalBackupSize);
						sendMessage(GET_BNR_USAGE, bundBNRUsage);
					} else {
						LOG.i(TAG,
								"Quota details and detail BNR usage Required");
						// Sorting uses BackupDetailsList.BackupTimeComparator. An empty list is
						// sent unsorted, which has the same effect.
						if (mBackupDetailsList != null
								&& mBackupDetailsList.size() > 0) {
							LOG.i(TAG,
									"Sort the BackupList according to BackupTime");
							Collections.sort(mBackupDetailsList,
									new BackupDetailsList.BackupTimeComparator());
						}
						bundBNRUsage.putParcelableArrayList(BACKUP_DETAILS,
								mBackupDetailsList);
						sendMessage(GET_BNR_USAGE_DETAILS, bundBNRUsage);
					}
				}
			}
		} catch (QuotaException e) {
			// Only these two exception codes produce a message of their own. Any other
			// QuotaException is just logged, and GET_QUOTA_END follows.
			if (e.getmExceptionCode() == Exceptions.CODE.NO_RESPONSE) {
				LOG.f(TAG, "Request failed due to Netork error");
				sendMessage(NO_QUOTA_NETWORK_RESPONSE, null);
			}
			if (e.getmExceptionCode() == Exceptions.CODE.SERVER_AUTHENTICATION) {
				LOG.f(TAG, "Request failed due to Bad AccessToken");
				sendMessage(BAD_ACCESS_TOKEN, null);
			}
			// The failure is recorded on the manager only when serviceStart took part, that is
			// when mCtid is set.
			if (mCtid != null) {
				quotaServiceManager.setApiSuccess(false);
				apiResult = "" + e.getmExceptionCode();
				quotaServiceManager.setApiResult(apiResult);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new Message and calls the listener directly on this worker thread, so onResponse
	 * runs off the main thread. With no listener the message is dropped, and data may be null.
	 */
	private void sendMessage(int what, Bundle data) {
		Message msg = new Message();
		msg.what = what;
		msg.setData(data);

		if (quotaResponseThreadListener != null) {
			quotaResponseThreadListener.onResponse(msg);
		}
	}
}
