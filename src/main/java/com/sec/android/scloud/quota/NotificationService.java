/*
 * Posts one status-bar notice about a plan or quota event, then stops the service. onStartCommand
 * reads CODE and Extra from the start intent. CMRC007 is shown at once as a deletion notice. Any
 * other code first fetches auth information on a background task, then runs a QuotaThread for
 * total usage. That thread's reply reaches mHandler through onResponse, and the handler builds the
 * notice. A bad-token reply runs the auth task again. Every notice reuses one Notification and one
 * StorageList intent, whose extras tell which dialog to open, and is posted under id 0.
 */
package com.sec.android.scloud.quota;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

public class NotificationService extends Service implements QuotaResponseThreadListener {

	/**
	 * Selectors for the switch in showNotification only; they are not the id passed to
	 * NotificationManager.
	 */
	private static final int DELETION_NOTICE = 0;
	private static final int OTHER_NOTICE = 1;
	
	/**
	 * Created once in onCreate and changed in place for each notice, so every field set here
	 * carries over to the next notice of this instance.
	 */
	private Notification mNotification = null;
	private NotificationManager mNotificationManager = null;
	private PendingIntent mPendingIntent = null;
	private Intent mNotificationIntent = null;
	/**
	 * Flags as first created. Each notice ORs FLAG_AUTO_CANCEL onto this saved value, so flags
	 * never build up across notices.
	 */
	private int mNotificationFlags = 0;
	/**
	 * Never changed from 0, so each notify call replaces the notice this service posted before.
	 */
	private int notificationID = 0;
	
	private Context mContext;
	/**
	 * Set from the latest start intent and read later by showNotification, which for most codes
	 * runs after the auth and quota round trip. A newer start in between overwrites the values.
	 */
	private String code ;
	private String extra ;
	public static final String TAG = "NotificationService";
	
	protected AuthManager mAuthManager = null;
	private AuthControlForNewDataRelay mAuthControlNew=null;
	/**
	 * Written by the auth task's background thread and read in onPostExecute to decide whether the
	 * quota request runs.
	 */
	Boolean isAccessToken = false; 
	private String mCountryCode = null;
	private long mTotalUsage = 0;
	private long mTotalQuota = 0;
	private boolean isBadAccessToken = false;
	/**
	 * Generated once per service instance and passed to every getAuthInformation call.
	 */
	private String mCtid= null;
	private String mCurrentPlan;
	private String mCurrentPlanAmt;
	private String mCurrentPlanType;
	private String mNextPlan;
	private String mNextPlanAmt;
	private String mNextPlanType;
	private String mRenewalDate;
	private String mCurrency;
	private String mCurrencySymbol;
	private String mNextCurrencySymbol;
	private String mCommerceTargetYN;
	private String mRemainingQuota;
	/**
	 * When a code or extra matches no branch, these keep the previous notice's text, or null
	 * before the first notice.
	 */
	CharSequence notificationTitle = null;
	CharSequence notificationContent = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LOG.i(TAG, "Service onStartCommand()");
        code = intent.getStringExtra("CODE");
        extra = intent.getStringExtra("Extra");
        LOG.i(TAG, "CODE And Extra vaue is " + code + extra);
        // "CMRC007" is the data deletion notice
        if(!"CMRC007".equals(code)) {
        	// call AccessTOken Network Class
        	new AccessTokenclass().execute("");
        }else {
        	showNotification(DELETION_NOTICE);
        }
        // START_NOT_STICKY means a killed process does not recreate the service on its own, so a
        // notice still waiting on the network is lost.
        return START_NOT_STICKY;
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LOG.f(TAG,"Service OnCreate()");
		mContext = getApplicationContext();
		// The ticker text and the timestamp are fixed here, so all notices from one instance carry
		// the onCreate time.
		mNotification = new Notification(R.drawable.ic_launcher_settings, getString(R.string.notification_message),
                System.currentTimeMillis());
		mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationFlags = mNotification.flags;
		
		/* Create the intent that opens StorageList */
		mNotificationIntent = new Intent(this, StorageList.class);
		mNotificationIntent.setAction(Intent.ACTION_VIEW);
		mNotificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// If StorageList is already on top, it gets this intent instead of a second
		// instance being stacked.
		mNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LOG.i(TAG,"Service onCreate() end");
		mCtid = QuotaUtils.generateCTID();
	}
	
	/**
	 * Trigger Total Quota Usage Thread
	 */
	private void startTotalUsageQuotaThread() {
		LOG.i(TAG, "Get Total Quota Size in case of Non Commerce User");
		QuotaThread mQuotaThread = new QuotaThread();
		mQuotaThread.setContext(mContext);
		mQuotaThread.setListener(this);
		mQuotaThread.setIsBackupDetails(false);
		mQuotaThread.setIsTotalUsage(true);
		mQuotaThread.setIsBackedupSize(false);
		mQuotaThread.setISDeleteTrue(false);
		mQuotaThread.setAuthManager(mAuthManager);
		mQuotaThread.start();
	}

	@Override
	public void onResponse(Message msg) {
		// Passes the Message to mHandler, so it is handled on the main thread that built the
		// service instead of on the worker thread.
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Created when the service object is constructed, so it uses the main thread's looper. Message
	 * codes other than the two handled here are ignored.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {   
            case QuotaThread.BAD_ACCESS_TOKEN: {
            	// bad access token: fetch the auth information again
            	LOG.f(TAG, "Handler, Total Usage");
            	// The flag is read and cleared by the next auth task. Its onPostExecute starts the
            	// quota thread again, so each bad-token reply leads to another fetch and request.
            	isBadAccessToken = true;
            	new AccessTokenclass().execute("");
            	break;
            }
            case QuotaThread.GET_TOTAL_USAGE: {
            	LOG.i(TAG, "Handler, Total Usage");
            	Log.i(TAG,"" + msg.getData().getLong("TOTAL_USAGE"));
            	mTotalUsage = msg.getData().getLong("TOTAL_USAGE");
            	// TOTAL_QUOTA is later passed to Formatter.formatFileSize, so it is read as a byte
            	// count.
            	mTotalQuota = msg.getData().getLong("TOTAL_QUOTA");
            	showNotification(OTHER_NOTICE);
                break;
            }
            default:
                break;
          }
        }
    };
	
    /**
     * Fills mNotification and mNotificationIntent for the selected case, posts the notice and
     * calls stopSelf(). A later start recreates the service through onCreate.
     */
    private void showNotification(int id) {
		LOG.i(TAG, "showNotification() : " + String.valueOf(id));

		switch (id) {
		case DELETION_NOTICE:
			mNotification.flags = mNotificationFlags
					| Notification.FLAG_AUTO_CANCEL;

			notificationTitle = getString(R.string.data_deletion_notice);
			// For CMRC007, extra holds the date. It is reformatted once for the text and again for
			// the dialog extra.
			notificationContent = getString(R.string.data_deletion_message)
					+ ": " + QuotaUtils.changeDateFormat(extra);
			mNotificationIntent
					.putExtra(
							QuotaConstants.KEY.DIALOG_ID,
							QuotaConstants.DIALOG.DATA_DELETION_DIALOG);
			mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
					QuotaUtils.changeDateFormat(extra));

			// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent for this
			// intent, so the new extras reach StorageList instead of stale ones.
			mPendingIntent = PendingIntent.getActivity(this, 0,
					mNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			mNotification.setLatestEventInfo(this, notificationTitle,
					notificationContent, mPendingIntent);
			// setLatestEventInfo already sets contentIntent. This line assigns the same
			// PendingIntent again.
			mNotification.contentIntent = mPendingIntent;
			break;

		case OTHER_NOTICE:
			mNotification.flags = mNotificationFlags
					| Notification.FLAG_AUTO_CANCEL;
			String currentPlanMessage = null;
			String nextPlanMessage = null;

			// Plan text is built only when mCommerceTargetYN is "Y" or "N". For any other value
			// both messages stay null. An amount of exactly "0.0" shows the free label. Any other
			// string, "0" included, is shown as symbol plus amount plus type, e.g.
			// Basic($1.99/mo).
			if ("Y".equals(mCommerceTargetYN)) {
				if ("0.0".equals(mCurrentPlanAmt)) {
					currentPlanMessage = getString(R.string.current_plan)
							+ ": "
							+ mCurrentPlan
							+ "("
							+ getString(R.string.free_plan_value)
							+ ")";
				} else {
					currentPlanMessage = getString(R.string.current_plan)
							+ ": "
							+ mCurrentPlan
							+ "(" + mCurrencySymbol + mCurrentPlanAmt
							+ mCurrentPlanType + ")";
				}
				if ("0.0".equals(mNextPlanAmt)) {
					nextPlanMessage = getString(R.string.next_plan_message)
							+ mNextPlan
							+ "("
							+ getString(R.string.free_plan_value)
							+ ")";
				} else {
					nextPlanMessage = getString(R.string.next_plan_message)
							+ mNextPlan
							+ "(" + mNextCurrencySymbol + mNextPlanAmt
							+ mNextPlanType + ")";
				}
				LOG.i(TAG, "Current Plan Message is : " + currentPlanMessage);
				LOG.i(TAG, "Next Plan Message is : " + nextPlanMessage);
				LOG.i(TAG, "Next Plan Message is : " + mRenewalDate);

			} else if ("N"
					.equals(mCommerceTargetYN)) {
				// Non-commerce users get the total quota as a formatted size with the free label.
				// nextPlanMessage stays null on this path.
				currentPlanMessage = getString(R.string.total_space_title)
						+ ": "
						+ Formatter.formatFileSize(mContext, mTotalQuota)
						+ "(" + getString(R.string.free_plan_value) + ")";
			}

			// CODE selects the group and Extra the case within it. RPC, UGR and DGR mean renew,
			// upgrade and downgrade. CMRC002 uses the notice strings, and CMRC001 uses the
			// past-tense ones (renewed, upgraded, downgraded). An unmatched Extra leaves the
			// title, content and dialog id from earlier.
			if ("CMRC002".equals(code)) {
				if ("RPC".equals(extra)) {
					notificationTitle = getString(R.string.plan_renew_notice);
					notificationContent = currentPlanMessage;
					mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
							QuotaConstants.DIALOG.PLAN_RENEW_NOTICE_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
					mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
							QuotaUtils.changeDateFormat(mRenewalDate));
				}

				else if ("UGR".equals(extra)) {
					notificationTitle = getString(R.string.plan_ugrade_notice);
					notificationContent = nextPlanMessage;
					// This version goes only into the dialog extra. It formats mNextPlan into the
					// upgrade resource string, while the notice body uses nextPlanMessage.
					String nextPlanIntentString = null;
					if ("0.0".equals(mNextPlanAmt)) {
						nextPlanIntentString = getString(
								R.string.next_plan_upgrade_message, mNextPlan)
								+ "("
								+ getString(R.string.free_plan_value)
								+ ")";
					} else {
						nextPlanIntentString = getString(
								R.string.next_plan_upgrade_message, mNextPlan)
								+ "("
								+ mNextCurrencySymbol
								+ mNextPlanAmt
								+ mNextPlanType + ")";
					}
					mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
							QuotaConstants.DIALOG.PLAN_UPGRADE_NOTICE_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.NEXT_PLAN_MESSAGE,
							nextPlanIntentString);
					mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
							QuotaUtils.changeDateFormat(mRenewalDate));

				} else if ("DGR".equals(extra)) {
					notificationTitle = getString(R.string.plan_downgrade_notice);
					notificationContent = nextPlanMessage;
					// Mirrors the upgrade case but uses the downgrade resource string.
					String nextPlanIntentString = null;
					if ("0.0".equals(mNextPlanAmt)) {
						nextPlanIntentString = getString(
								R.string.next_plan_downgrade_message, mNextPlan)
								+ "("
								+ getString(R.string.free_plan_value)
								+ ")";
					} else {
						nextPlanIntentString = getString(
								R.string.next_plan_downgrade_message, mNextPlan)
								+ "("
								+ mNextCurrencySymbol
								+ mNextPlanAmt
								+ mNextPlanType + ")";
					}
					mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
							QuotaConstants.DIALOG.PLAN_DOWNGRADE_NOTICE_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.NEXT_PLAN_MESSAGE,
							nextPlanIntentString);
					mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
							QuotaUtils.changeDateFormat(mRenewalDate));
				}
			} else if ("CMRC001"
					.equals(code)) {
				if ("RPC".equals(extra)) {
					notificationTitle = getString(R.string.plan_renewed_notice);
					notificationContent = currentPlanMessage;
					mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
							QuotaConstants.DIALOG.PLAN_RENEWED_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
					mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
							QuotaUtils.changeDateFormat(mRenewalDate));

				} else if ("UGR".equals(extra)) {
					notificationTitle = getString(R.string.plan_ugraded_notice);
					notificationContent = currentPlanMessage;
					mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
							QuotaConstants.DIALOG.PLAN_UPGRADED_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
					mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
							QuotaUtils.changeDateFormat(mRenewalDate));
				} else if ("DGR".equals(extra)) {
					notificationTitle = getString(R.string.plan_downgraded_notice);
					notificationContent = currentPlanMessage;
					mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
							QuotaConstants.DIALOG.PLAN_DOWNGRADED_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
					mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
							QuotaUtils.changeDateFormat(mRenewalDate));
				}

			} else if ("CMRC003"
					.equals(code)) {
				if ("R001".equals(extra)
						|| "R002".equals(extra)) {
					notificationTitle = getString(R.string.subscription_cancel_notice);
					notificationContent = currentPlanMessage;
					mNotificationIntent
							.putExtra(
									QuotaConstants.KEY.DIALOG_ID,
									QuotaConstants.DIALOG.SUBSCRIPTION_CANCEL_NOTICE_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
					mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
							QuotaUtils.changeDateFormat(mRenewalDate));
				}
			} else if ("CMRC004"
					.equals(code)) {
				// CMRC004 cases put no DATE_FIELD, so any date from an earlier notice of this
				// instance stays on the intent.
				if ("R003".equals(extra)) {
					notificationTitle = getString(R.string.renewal_failed_notice);
					notificationContent = currentPlanMessage;
					mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
							QuotaConstants.DIALOG.RENEWAL_FAILED_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
				} else if ("R004".equals(extra)) {
					notificationTitle = getString(R.string.downgrade_failed_notice);
					notificationContent = currentPlanMessage;
					mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
							QuotaConstants.DIALOG.DOWNGRADE_FAILED_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
				} else if ("R001".equals(extra)
						|| "R002".equals(extra)) {
					notificationTitle = getString(R.string.subscription_cancelled_notice);
					notificationContent = currentPlanMessage;
					mNotificationIntent
							.putExtra(
									QuotaConstants.KEY.DIALOG_ID,
									QuotaConstants.DIALOG.SUBSCRIPTION_CANCELLED_DIALOG);
					mNotificationIntent.putExtra(
							QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
							currentPlanMessage);
				}
			} else if ("CMRC006"
					.equals(code)) {
				// CMRC006 ignores Extra. The notice body shows the next plan, while the dialog
				// gets the current plan and the renewal date.
				notificationTitle = getString(R.string.excess_data_notice);
				notificationContent = nextPlanMessage;
				mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
						QuotaConstants.DIALOG.DATA_EXCEEDED_DIALOG);
				mNotificationIntent.putExtra(
						QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
						currentPlanMessage);
				mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
						QuotaUtils.changeDateFormat(mRenewalDate));
			} else if ("100MWARN"
					.equals(code)) {
				notificationTitle = getString(R.string.Quota_warning);
				notificationContent = getString(R.string.Quota_warning_message);
				mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
						QuotaConstants.DIALOG.QUOTA_WARNING_DIALOG);
				mNotificationIntent.putExtra(
						QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
						currentPlanMessage);
			}else if ("QUOTAFULL"
					.equals(code)) {
				notificationTitle = getString(R.string.quota_full_title);
				notificationContent = getString(R.string.quota_full_message);
				mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
						QuotaConstants.DIALOG.QUOTA_FULL_DIALOG);
				mNotificationIntent.putExtra(
						QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
						currentPlanMessage);
			} else if ("QUOTA_WARNING"
					.equals(code)) {
				// extra holds the remaining quota in bytes
				int quotaVal = (int) (Long.parseLong(extra) / QuotaUtils.MEGABYTE);
				notificationTitle = getString(R.string.Quota_warning);
				// The resource string takes the remaining megabytes as a format argument, unlike
				// the 100MWARN case, which uses it with no argument.
				notificationContent = getString(R.string.Quota_warning_message, quotaVal);
				mNotificationIntent.putExtra(QuotaConstants.KEY.DIALOG_ID,
						QuotaConstants.DIALOG.QUOTA_WARNING_DIALOG);
				// The raw byte string goes under DATE_FIELD, unchanged, alongside the commerce
				// flag.
				mNotificationIntent.putExtra(QuotaConstants.KEY.DATE_FIELD,
						extra);
				mNotificationIntent.putExtra(QuotaConstants.KEY.COMMERCE_TARGET_FIELD,
						mCommerceTargetYN);
				mNotificationIntent.putExtra(
						QuotaConstants.KEY.CURRENT_PLAN_MESSAGE,
						currentPlanMessage);
			}
			mPendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			mNotification.setLatestEventInfo(this, notificationTitle,
					notificationContent, mPendingIntent);
			mNotification.contentIntent = mPendingIntent;
			break;

		}

		// Posted for both selectors, even when the branches above left the title and content
		// unset.
		mNotificationManager.notify(notificationID, mNotification);
		LOG.f(TAG,"**************Stop Notification Service******************");
		stopSelf();
	}

	
	@Override
	public void onDestroy() {
		 LOG.i(TAG,"onDestroy()***************");
		 super.onDestroy();
	}
	
	/**
	 * Runs the blocking auth call off the main thread. onPostExecute then runs on the main thread
	 * and starts the quota request only if the call succeeded.
	 */
	private class AccessTokenclass extends AsyncTask<String, Integer, String> {

		 
		@Override
		protected String doInBackground(String... params) {
			
			LOG.i(TAG,"doInBackground of AsyncTask to get AuthInformation");
			// A new AuthControlForNewDataRelay is built for every run and stored in the shared
			// field.
			mAuthControlNew = new AuthControlForNewDataRelay();
			try {
			
				LOG.i(TAG,"doInBackground of AsyncTask call GetAuthInformation");
				// Both branches fetch the same way. The bad-token branch also clears the flag.
				if(isBadAccessToken) { 
					LOG.f(TAG, "Bad Access Token, set the flag to true");
					mAuthManager = mAuthControlNew.getAuthInformation(mContext, mCtid);
					isBadAccessToken = false;
				}else {
					LOG.f(TAG, "Access Token is OK, set the flag to false");
					mAuthManager = mAuthControlNew.getAuthInformation(mContext, mCtid);
				}
				isAccessToken = true;
			} catch (QuotaException e) {
				Log.i(TAG,"error in getting auth information");
				// On failure no quota request follows, so no notice is posted for this start.
				isAccessToken = false;
				e.printStackTrace();
			}
			// The result is always null. Success is passed through isAccessToken instead.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			if (isAccessToken) {
				startTotalUsageQuotaThread();
			}
		}
		
	}

}
