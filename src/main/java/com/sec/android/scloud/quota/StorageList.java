/*
 * Shows a preference screen with how much cloud storage the account uses, split by content type,
 * and lets the user open the app that owns each type. onCreate checks that the account is valid:
 * first a stored flag, then a content provider, then a background validation task. A valid account
 * leads to AccessTokenclass, which fetches an AuthManager. Once a token is held, startQuotaThread
 * runs a QuotaThread whose messages come back through onResponse into mHandler. The handler stores
 * the usage numbers, fills each row through setQuotaSummary and, on the end message, draws the
 * usage bar through setSummary. onPause clears the fetched state and onResume starts a fresh
 * thread whenever a token is already held, while intents carrying a dialog id open plan notices
 * through showDialogbyID.
 */
package com.sec.android.scloud.quota;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class StorageList extends PreferenceActivity implements
Preference.OnPreferenceClickListener, QuotaResponseThreadListener, CheckSamsungAccountValidationTask.AccountVerificationHandler {

	private static final String TAG = "StorageList";

	// Constants
	private static final String PREF_PLAN = "pref_current_plan";
	/**
	 * Keys of the preferences declared in the scloud_quota_main XML; getPreferencesReference looks
	 * each one up by key, so renaming one here needs the same change in the XML.
	 */
	private static final String PREF_SNB = "pref_snb";
	private static final String PREF_SPD = "pref_spd";
	private static final String PREF_SPLANNER = "pref_splanner";
	private static final String PREF_BOOKMARKS = "pref_bookmarks";
	private static final String PREF_CONTACTS = "pref_contacts";
	private static final String PREF_PINBOARD = "pref_pinboard";
	private static final String PREF_BACKEDUPDATA = "pref_backedupdata";
	private static final String PREF_BARCHART = "pref_barchart";
	/**
	 * Request code for the Wi-Fi picker started by startWifiActivity; onActivityResult only acts
	 * on results carrying this code.
	 */
	private static final int REQUEST_CODE_WIFI_SETUP_ACTIVITY = 3;
	/**
	 * Int key in the QuotaWarningPreference file that holds the account validation state, read in
	 * onCreate and written by setSharedPrefAccountValidation.
	 */
	private static final String VERIFICATION_OK = "verificationOk";

	// For RTL
	private static final char LRE = (char) 0x202A; // Left-to-Right Embedding
	/**
	 * Bidi control characters used by unicodeWrap: LRE and PDF bracket a run so it is laid out
	 * left to right, and RLM is put in front for Arabic.
	 */
	private static final char PDF = (char) 0x202C; // Pop Direction Format
	private static final char RLM = (char) 0x200F; // Right-to-Left Mark
	private static final String RLM_STRING = Character.toString(RLM);

	// UI Preference
	private Preference mPrefSNote;
	private Preference mPrefSPlanner;
	private Preference mPrefBookmarks;
	private Preference mPrefContacts;
	private Preference mPrefPinboard;
	private Preference mPrefSNote3;
	private Preference mPrefPlan;
	private Preference mPrefBackupData;
	/**
	 * Bar chart row; setSummary adds one fraction per content type and onPause clears it.
	 */
	private UsageBarPreference mUsageBarPreference;

	/**
	 * Static map from each memo or note package name to the activity class launched in it;
	 * insertPackageInMap rebuilds it in every onCreate, and whichAppexist and startSmemoOrSnote
	 * read it.
	 */
	private static HashMap<String, String> mmemoNotePackage;

	/**
	 * Validation state loaded from shared preferences in onCreate and compared with the
	 * QuotaConstants.EmailVerification values.
	 */
	private int isVerificationDone;
	/**
	 * 0 when no package from mmemoNotePackage is installed, 1 when the detected name contains
	 * "memo", 2 when it contains "snote"; it picks the icon and bar color and the click behavior
	 * of both note rows.
	 */
	private int isMemoOrNote = 0;

	/**
	 * Set by AccessTokenclass in the background and handed to each QuotaThread by
	 * startQuotaThread.
	 */
	protected AuthManager mAuthManager = null;
	private AuthControlForNewDataRelay mAuthControlNew = null;
	/**
	 * Becomes true once AccessTokenclass obtains auth information; onResume uses it to restart the
	 * quota thread without fetching a new token.
	 */
	Boolean isAccessToken = false;
	Boolean isPlan = false;
	/**
	 * Set by the handler on a BAD_ACCESS_TOKEN message and cleared by AccessTokenclass after it
	 * fetches again.
	 */
	Boolean isBadAccessToken = false;
	private Boolean mIsCurrentPlan = false;
	/**
	 * True once a GET_BNR_USAGE message has been handled since the last onPause; it lets
	 * GET_QUOTA_END draw the bar and stops a later no-response message from wiping shown values.
	 */
	private Boolean mIsBackedupData = false;

	// usage sizes
	private long mTotalUsage = 0;
	/**
	 * Byte counts copied from the QuotaThread response bundle; several are summed per row, such as
	 * the four browser counters for bookmarks and memo plus note for mPrefSNote.
	 */
	private long mTotalQuota = 0;
	private long mFreeQuotaUsage = 0;
	private long mContactUsage = 0;
	private long mSnoteUsage = 0;
	private long mSnote3Usage = 0;
	private long mSMemoUsage = 0;
	private long mCalendarUsage = 0;
	private long mBrowserUsage = 0;
	private long mBNRUSage = 0;
	private long mSBrowserUsage = 0;
	private long mPinboardUsage = 0;
	private long mSBrowserScrapUsage = 0;
	private long mSBrowserTabUsage = 0;
	private long mOtherUsage = 0;

	private Boolean mIsConnected = false;
	/**
	 * Static application context set in onCreate; it is passed to QuotaThread and used for toasts
	 * and shared preferences.
	 */
	public static Context mContext = null;
	/**
	 * The dialog last built by displayDialogBox, displayAlert or showDialogbyID; the dismiss
	 * listener in showDialogbyID sets it back to null.
	 */
	public Dialog mDialog = null;

	Resources mResources;
	TextView quotaSumary;
	int backupColor;
	int contactsColor;
	int splannerColor;
	int bookmarksColor;
	int familyColor;
	int snoteColor;
	int snote3Color;
	int pinboardColor;
	int smemoColor;

	/**
	 * True between onResume and onPause; toasts and failure summaries appear only while it holds.
	 */
	private Boolean isActivityRunning = false;
	/**
	 * Id generated once per onCreate and passed to getAuthInformation on every token fetch.
	 */
	private String mCtid = null;
	private String mPackageName = null;
	/**
	 * Shared preferences file that holds both the validation state and the checkbox flags; the
	 * helper methods below open it by the same literal name.
	 */
	private static final String PREF_FILE_NAME = "QuotaWarningPreference";

	/**
	 * Content provider queried by checkAccountValidation; each row is read as an email followed by
	 * three state integers.
	 */
	public static final Uri ACCOUNT_AUTHORITY_URI = Uri.parse("content://com.msc.openprovider.openContentProvider");
	public static final Uri ACCOUNT_CONTENT_URI = Uri.withAppendedPath(ACCOUNT_AUTHORITY_URI, "tncRequest");
	/**
	 * Account type that must be present in AccountManager before the provider rows are examined.
	 */
	private static final String ACCOUNT_TYPE = "com.osp.app.signin";

	/*****************************************************************************
	 ******** Message Handler for Response from Thread for Quota Client **********
	 ****************************************************************************/

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built with the activity on the main thread, so every message
			// forwarded by onResponse can update preferences directly; the cases are QuotaThread
			// result codes.
			switch (msg.what) {
			case QuotaThread.NO_QUOTA_NETWORK_RESPONSE:
				LOG.f(TAG, "No Response from Quota Server");
				// Once usage data has arrived in this resume the failure is ignored, and nothing
				// is touched while paused; otherwise every content row shows the unknown value and
				// is disabled.
				if (!mIsBackedupData && isActivityRunning) {
					Toast.makeText(mContext, getString(R.string.server_connection_failed), Toast.LENGTH_SHORT).show();
					mUsageBarPreference.setSummary(getString(R.string.unknown_value));
					mPrefBackupData.setEnabled(false);
					mPrefSNote.setEnabled(false);
					mPrefSNote3.setEnabled(false);
					mPrefBookmarks.setEnabled(false);
					mPrefContacts.setEnabled(false);
					mPrefSPlanner.setEnabled(false);
					mPrefPinboard.setEnabled(false);
					mPrefBackupData.setSummary(getString(R.string.unknown_value));
					mPrefSNote.setSummary(getString(R.string.unknown_value));
					mPrefSNote3.setSummary(getString(R.string.unknown_value));
					mPrefBookmarks.setSummary(getString(R.string.unknown_value));
					mPrefContacts.setSummary(getString(R.string.unknown_value));
					mPrefPinboard.setSummary(getString(R.string.unknown_value));
					mPrefSPlanner.setSummary(getString(R.string.unknown_value));
				}
				break;

			case QuotaThread.BAD_ACCESS_TOKEN:
				LOG.f(TAG, "Bad Access Token");
				// AccessTokenclass reads this flag, and its onPostExecute starts a new QuotaThread
				// once auth information has been fetched again.
				isBadAccessToken = true;
				new AccessTokenclass().execute("");
				break;

			case QuotaThread.GET_BNR_USAGE:
				LOG.i(TAG, "Handle Quota Usage");
				LOG.i(TAG, "TOTAL_BACKEDUP_SIZE : " + msg.getData().getLong("BACKEDUP_SIZE"));
				// Each counter is copied from the bundle; a key the bundle lacks reads as 0, the
				// default of getLong.
				mBNRUSage = msg.getData().getLong("BACKEDUP_SIZE");
				LOG.i(TAG, "CID_USAGE_CONTACT : " + msg.getData().getLong("CID_USAGE_CONTACT"));
				mContactUsage = msg.getData().getLong("CID_USAGE_CONTACT");
				LOG.i(TAG, "CID_USAGE_SNOTE : " + msg.getData().getLong("CID_USAGE_SNOTE"));
				mSnoteUsage = msg.getData().getLong("CID_USAGE_SNOTE");
				LOG.i(TAG, "CID_USAGE_SNOTE3 : " + msg.getData().getLong("CID_USAGE_SNOTE3"));
				mSnote3Usage = msg.getData().getLong("CID_USAGE_SNOTE3");
				LOG.i(TAG, "CID_USAGE_SMEMO : " + msg.getData().getLong("CID_USAGE_SMEMO"));
				mSMemoUsage = msg.getData().getLong("CID_USAGE_SMEMO");
				LOG.i(TAG, "CID_USAGE_CALENDAR : " + msg.getData().getLong("CID_USAGE_CALENDAR"));
				mCalendarUsage = msg.getData().getLong("CID_USAGE_CALENDAR");
				LOG.i(TAG, "CID_USAGE_BROWSER : " + msg.getData().getLong("CID_USAGE_BROWSER"));
				mBrowserUsage = msg.getData().getLong("CID_USAGE_BROWSER");
				LOG.i(TAG, "CID_USAGE_SBROWSER : " + msg.getData().getLong("CID_USAGE_SBROWSER"));
				mSBrowserUsage = msg.getData().getLong("CID_USAGE_SBROWSER");
				LOG.i(TAG, "CID_USAGE_PINBOARD: " + msg.getData().getLong("CID_USAGE_PINBOARD"));
				mPinboardUsage = msg.getData().getLong("CID_USAGE_PINBOARD");
				LOG.i(TAG, "CID_USAGE_SBROWSERSCRAP : " + msg.getData().getLong("CID_USAGE_SBROWSER_SCRAP"));
				mSBrowserScrapUsage = msg.getData().getLong("CID_USAGE_SBROWSER_SCRAP");
				LOG.i(TAG, "CID_USAGE_SBROWSER_TAB : " + msg.getData().getLong("CID_USAGE_SBROWSER_TAB"));
				mSBrowserTabUsage = msg.getData().getLong("CID_USAGE_SBROWSER_TAB");
				LOG.i(TAG, " TOTAl_USAGE : " + msg.getData().getLong("TOTAL_USAGE"));
				mTotalUsage = msg.getData().getLong("TOTAL_USAGE");
				LOG.i(TAG, " TOTAL_QUOTA : " + msg.getData().getLong("TOTAL_QUOTA"));
				mTotalQuota = msg.getData().getLong("TOTAL_QUOTA");
				LOG.i(TAG, " FREE_QUOTA : " + msg.getData().getLong("FREE_QUOTA"));
				mFreeQuotaUsage = msg.getData().getLong("FREE_QUOTA");
				// Set before setQuotaSummary so the following GET_QUOTA_END message draws the bar
				// and later no-response messages are ignored.
				mIsBackedupData = true;
				setQuotaSummary();
				break;

			case QuotaThread.GET_QUOTA_END:
				LOG.i(TAG, "Handle Quota end");
				// Without a prior usage message there are no numbers to chart, so the bar keeps
				// its calculating summary.
				if (mIsBackedupData) {
					LOG.i(TAG, "Call setSummary()");
					setSummary();
				}
				break;

			default:
				break;
			}
		}
	};

	/*****************************************************************************
	 ********************************* onCreate **********************************
	 ****************************************************************************/

	/**
	 * Activity life cycle callback called when activity is starting.
	 *
	 * @param savedInstanceState
	 */
	@SuppressWarnings("deprecation")

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOG.f(TAG, "onCreate");
		LOG.f(TAG, "Quota App Version 1.3.4");
		// The theme is chosen before super.onCreate so it applies to the windows the activity
		// builds.
		setActivityTheme();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.scloud_quota_main);

		mContext = getApplicationContext();
		mResources = getResources();

		// The map must be filled before getPreferencesReference, because whichAppexist iterates it
		// there; the preferences XML must already be added so findPreference can resolve the keys.
		insertPackageInMap();
		getPreferencesReference();

		// A new id for this activity instance, reused by every token fetch made from it.
		mCtid = QuotaUtils.generateCTID();
		SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// A missing value reads as VALIDATION_UNKNOWN, which sends the flow through
		// checkAccountValidation.
		isVerificationDone = pref.getInt(VERIFICATION_OK, QuotaConstants.EmailVerification.VALIDATION_UNKNOWN);

		LOG.f(TAG, "isVerificationDone = " + isVerificationDone);
		if (isVerificationDone != QuotaConstants.EmailVerification.VALIDATION_OK) {

			LOG.f(TAG, "Not Valid Account");

			boolean checkValidAccount;

			// A stored VALIDATION_NOT skips the provider query and goes straight to the background
			// validation task.
			if (isVerificationDone == QuotaConstants.EmailVerification.VALIDATION_NOT) {
				checkValidAccount = false;
			} else {
				checkValidAccount = checkAccountValidation();
			}

			if (checkValidAccount) {
				LOG.f(TAG, "Check Through API : " + checkValidAccount);
				// Storing VALIDATION_OK lets the next onCreate skip both checks and fetch the
				// token at once.
				setSharedPrefAccountValidation(VERIFICATION_OK, QuotaConstants.EmailVerification.VALIDATION_OK);
				new AccessTokenclass().execute("");
			} else {
				LOG.f(TAG, "Check Through API : " + checkValidAccount);
				// The task reports back through onReceiveResult, which either fetches the token or
				// finishes the activity.
				CheckSamsungAccountValidationTask mValidationTask = new CheckSamsungAccountValidationTask(this);
				mValidationTask.setResultHandler(this);
				mValidationTask.execute();
			}
		} else {
			LOG.i(TAG, "Valid Account");
			new AccessTokenclass().execute("");
		}
	}

	/**
	 * Returns true only when an account of ACCOUNT_TYPE exists and some provider row has its three
	 * state columns summing to 0; for example states 0,0,0 pass while 0,1,0 do not, and the loop
	 * keeps reading later rows.
	 */
	private boolean checkAccountValidation() {
		LOG.i(TAG, "Check account validation");

		// The cursor is queried before the account check, so the close at the end covers every
		// path except the early return, which closes it itself.
		Cursor mCursor = mContext.getContentResolver().query(StorageList.ACCOUNT_CONTENT_URI, null, null, null, null);

		final AccountManager mAccountManager = AccountManager.get(this);
		final Account[] accountArray = mAccountManager.getAccountsByType(ACCOUNT_TYPE);

		// Without a logged-in account of ACCOUNT_TYPE the cursor rows are never read and the
		// result is false.
		if (accountArray.length > 0) {
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					String emailID = mCursor.getString(0);
					int tncState = mCursor.getInt(1);
					int nameCheckState = mCursor.getInt(2);
					int emailValidationState = mCursor.getInt(3);

					LOG.i(TAG, "emailID : " + emailID + " tncState :" + tncState + " nameCheckState : "
							+ nameCheckState + " emailValidationState : " + emailValidationState);

					if (tncState + nameCheckState + emailValidationState == 0) {
						mCursor.close();
						return true;
					}
				}
			} else {
				// A null or empty cursor also ends in false.
				LOG.i(TAG, "Fail To Obtain Cursor");
			}
		} else {
			LOG.i(TAG, "Samsung Account Not Logged in");
		}

		if (mCursor != null) {
			mCursor.close();
		}

		return false;
	}

	/**
	 * Handles a dialog request delivered to this running instance; onResume reads the same extras
	 * from getIntent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		LOG.i(TAG, "*****************************************onNewIntentCalled");
		String action = intent.getAction();
		LOG.i(TAG, "******************************************" + action);
		LOG.i(TAG, action);

		// An intent with no action carries no dialog request.
		if (action == null) {
			return;
		}

		if (action.equals(Intent.ACTION_VIEW)) {
			// The DIALOG.NONE default means an intent without the id extra shows nothing.
			int dialog = intent.getIntExtra(QuotaConstants.KEY.DIALOG_ID, QuotaConstants.DIALOG.NONE);
			if (dialog != QuotaConstants.DIALOG.NONE) {
				LOG.i(TAG, "*****************************************dialog loaded from onNewIntent");
				String currentPlan = intent.getStringExtra("current_plan_message");
				String nextPlan = intent.getStringExtra("next_plan_message");
				String date = intent.getStringExtra("date_field");
				intent.removeExtra("DIALOG");
				showDialogbyID(dialog, currentPlan, nextPlan, date);
			}
		}
	}

	/*****************************************************************************
	 ****************************** Action Bar Item Click ************************
	 ****************************************************************************/

	/**
	 * Back button click callback.
	 *
	 * @param item
	 * @return true if the item was handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		LOG.i(TAG, "onOptionsItemSelected(MenuItem)");
		switch (item.getItemId()) {
		// The action bar up arrow, enabled in onCreate, just closes this screen.
		case android.R.id.home:
			this.finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/*****************************************************************************
	 ********************************** onResume *********************************
	 ****************************************************************************/
	/**
	 * Activity life cycle callback called when Activity is started after
	 * onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isActivityRunning = true;
		LOG.i(TAG, "*****************************************onResume");
		mIsConnected = isConnected(mContext);

		// When offline, a toast is shown and the Wi-Fi picker opens; onActivityResult checks again
		// and closes the screen if still offline.
		if (!mIsConnected) {
			Toast.makeText(mContext, getString(R.string.scloud_network_fail),
					Toast.LENGTH_LONG).show();
			startWifiActivity();
		}

		// On a resume that follows onPause, the token held from earlier is reused here; until a
		// token is held, AccessTokenclass.onPostExecute starts the thread instead.
		if (isAccessToken) {
			LOG.i(TAG, "Call API threads from onResume");
			startQuotaThread();
		}

		LOG.i(TAG, "******************************************" + getIntent().getAction());
		if (getIntent().getAction() == null) {
			return;
		}
		if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
			int dialog = getIntent().getIntExtra(QuotaConstants.KEY.DIALOG_ID, QuotaConstants.DIALOG.NONE);
			if (dialog != QuotaConstants.DIALOG.NONE) {
				LOG.i(TAG, "*****************************************dialog loaded from onResume");
				String currentPlan = getIntent().getStringExtra("current_plan_message");
				String nextPlan = getIntent().getStringExtra("next_plan_message");
				String date = getIntent().getStringExtra("date_field");
				getIntent().removeExtra("DIALOG");
				showDialogbyID(dialog, currentPlan, nextPlan, date);
			}
		}
	}

	/*****************************************************************************
	 ********************************* onPause ***********************************
	 ****************************************************************************/

	@Override
	protected void onPause() {
		super.onPause();
		// Resetting mIsBackedupData and clearing the bar makes the next resume wait for fresh
		// usage data before drawing anything.
		mIsConnected = false;
		mIsCurrentPlan = false;
		mIsBackedupData = false;
		isActivityRunning = false;
		mUsageBarPreference.clear();
	}

	/*****************************************************************************
	 ******************************* Preference Stuff ****************************
	 ****************************************************************************/
	/**
	 * Get the references and properties of all the preferences Disable all the
	 * preferences and set the onPreference Click Listner for them.
	 */
	private void getPreferencesReference() {

		LOG.i(TAG, "getPreferencesReference : getreferences and properties of all the preferences");

		// Icon size in pixels, truncated from the dimension value and shared by every colored
		// square icon.
		int iconWidth = (int) mResources.getDimension(R.dimen.quota_usage_button_width);
		int iconHeight = (int) mResources.getDimension(R.dimen.quota_usage_button_height);

		snoteColor = mResources.getColor(R.color.snote_usage);
		snote3Color = mResources.getColor(R.color.snote3_usage);
		splannerColor = mResources.getColor(R.color.splanner_usage);
		bookmarksColor = mResources.getColor(R.color.boomarks_usage);
		contactsColor = mResources.getColor(R.color.contacts_usage);
		backupColor = mResources.getColor(R.color.backup_usage);
		smemoColor = mResources.getColor(R.color.smemo_usage);
		pinboardColor = mResources.getColor(R.color.pinboard_usage);

		mPrefPlan = findPreference(PREF_PLAN);
		// These casts need the XML entries to be QuotaContentPreference and UsageBarPreference;
		// any other type throws ClassCastException here.
		mPrefSNote = (QuotaContentPreference) findPreference(PREF_SNB);
		mPrefSNote3 = (QuotaContentPreference) findPreference(PREF_SPD);
		mPrefSPlanner = (QuotaContentPreference) findPreference(PREF_SPLANNER);
		mPrefBookmarks = (QuotaContentPreference) findPreference(PREF_BOOKMARKS);
		mPrefContacts = (QuotaContentPreference) findPreference(PREF_CONTACTS);
		mPrefPinboard = (QuotaContentPreference) findPreference(PREF_PINBOARD);
		mPrefBackupData = (QuotaContentPreference) findPreference(PREF_BACKEDUPDATA);
		mUsageBarPreference = (UsageBarPreference) findPreference(PREF_BARCHART);

		mPackageName = whichAppexist();

		if (mPackageName != null) {
			// The "snote" check runs second and so wins: a name holding "memo" gives 1, for
			// example com.sec.android.app.memo, while com.sec.android.app.snotebook gives 2.
			if (mPackageName.contains("memo")) {
				LOG.i(TAG, "Some Memo is Present");
				isMemoOrNote = 1;
			}

			if (mPackageName.contains("snote")) {
				LOG.i(TAG, "Some Note is Present");
				isMemoOrNote = 2;
			}
		}

		// unicodeWrap keeps the extension in parentheses laid out left to right inside
		// right-to-left titles.
		mPrefSNote.setTitle(getString(R.string.Memo) + ", " + getString(R.string.smemo_title) + ", "
				+ getString(R.string.snote) + unicodeWrap("(.snb)"));

		if (QuotaUtils.isUSDevice(mContext)) {
			mPrefSPlanner.setTitle(getString(R.string.calendar_Preference));
		}

		LOG.i(TAG, "set initial summary and icons for all the preferences");

		mPrefSNote.setSummary(R.string.calculating_size);
		// With no package found (0) the note color is used, the same as for an installed note app
		// (2).
		if (isMemoOrNote == 2 || isMemoOrNote == 0) {
			mPrefSNote.setIcon(createRectShape(iconWidth, iconHeight, snoteColor));
		} else if (isMemoOrNote == 1) {
			mPrefSNote.setIcon(createRectShape(iconWidth, iconHeight, smemoColor));
		}

		mPrefSNote3.setTitle(getString(R.string.snote) + unicodeWrap("(.spd)"));
		mPrefSNote3.setIcon(createRectShape(iconWidth, iconHeight, snote3Color));
		mPrefSNote3.setSummary(R.string.calculating_size);

		mPrefSPlanner.setSummary(R.string.calculating_size);
		mPrefSPlanner.setIcon(createRectShape(iconWidth, iconHeight, splannerColor));

		mPrefBookmarks.setSummary(R.string.calculating_size);
		mPrefBookmarks.setIcon(createRectShape(iconWidth, iconHeight, bookmarksColor));

		mPrefContacts.setSummary(R.string.calculating_size);
		mPrefContacts.setIcon(createRectShape(iconWidth, iconHeight, contactsColor));

		mPrefPinboard.setSummary(R.string.calculating_size);
		mPrefPinboard.setIcon(createRectShape(iconWidth, iconHeight, pinboardColor));

		mPrefBackupData.setSummary(R.string.calculating_size);
		mUsageBarPreference.setSummary(R.string.calculating_size);
		mPrefPlan.setSummary(R.string.getting_plan_details);
		mPrefBackupData.setIcon(createRectShape(iconWidth, iconHeight, backupColor));

		LOG.i(TAG, "Disable all the Preferences");
		// Everything starts disabled with the calculating text; setQuotaSummary enables the
		// content rows and the bar once usage arrives, while the plan row stays disabled.
		mUsageBarPreference.setEnabled(false);
		mPrefPlan.setEnabled(false);
		mPrefSNote.setEnabled(false);
		mPrefSNote3.setEnabled(false);
		mPrefSPlanner.setEnabled(false);
		mPrefBookmarks.setEnabled(false);
		mPrefContacts.setEnabled(false);
		mPrefPinboard.setEnabled(false);
		mPrefBackupData.setEnabled(false);

		LOG.i(TAG, "SetOnClick for all preferences");
		// Every row reports to onPreferenceClick, which tells the rows apart by comparing with the
		// stored fields.
		mPrefPlan.setOnPreferenceClickListener(this);
		mPrefSNote.setOnPreferenceClickListener(this);
		mPrefSNote3.setOnPreferenceClickListener(this);
		mPrefSPlanner.setOnPreferenceClickListener(this);
		mPrefBookmarks.setOnPreferenceClickListener(this);
		mPrefContacts.setOnPreferenceClickListener(this);
		mPrefPinboard.setOnPreferenceClickListener(this);
		mPrefBackupData.setOnPreferenceClickListener(this);

	}

	/*****************************************************************************
	 ************************** PreferenceClick Listener *************************
	 ****************************************************************************/

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The blocks are separate ifs, not else-if; each field holds a different preference, so
		// one action runs, and the click is reported as handled in every case.
		LOG.i(TAG, "onPreferenceClick");

		if (preference.equals(mPrefContacts)) {
			LOG.i(TAG, "onPreferenceClick - Pref Contacts");
			Intent mIntent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
			startActivity(mIntent);
		}

		if (preference.equals(mPrefBackupData)) {
			LOG.i(TAG, "onPreferenceClick - Pref Backedup Data ---open backuplist activity");
			Intent question = new Intent();
			question.setClass(getApplicationContext(), BackupList.class);
			startActivity(question);
		}

		if (preference.equals(mPrefSNote)) {
			LOG.i(TAG, "onPreferenceClick - Pref Snote");
			// With no memo or note package installed there is nothing to open, so the alert is
			// shown.
			if (isMemoOrNote == 0) {
				displayAlert();
			} else {
				displayDialogBox("ISCHECKBOXCHECKED", 1);
			}
		}

		if (preference.equals(mPrefSNote3)) {
			LOG.i(TAG, "onPreferenceClick - Pref Snote3");
			// This row opens the fixed component below only when no package from the memo and note
			// map was found; otherwise the alert is shown.
			if (isMemoOrNote != 0) {
				displayAlert();
			} else {
				// getActivityInfo throws NameNotFoundException when the component is absent, and
				// that serves as the installed check before the confirmation dialog.
				try {
					getPackageManager()
							.getActivityInfo(
									new ComponentName("com.samsung.android.snote",
											"com.samsung.android.snote.control.ui.filemanager.MainHomeActivity"),
									PackageManager.GET_META_DATA);
					displayDialogBox("ISCHECKBOXCHECKED", 2);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					displayAlert();
				}
			}
		}

		if (preference.equals(mPrefBookmarks)) {
			LOG.i(TAG, "onPreferenceClick - Pref bookmarks");
			String classNameofSBrowser = null;
			Boolean isSBrowser;
			// Probes the browser package first; a missing package leads to the generic view intent
			// below.
			try {
				getPackageManager().getPackageInfo("com.sec.android.app.sbrowser",
						PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
				isSBrowser = true;
			} catch (PackageManager.NameNotFoundException e) {
				isSBrowser = false;
			}

			if (isSBrowser) {

				// The first class name is checked with getActivityInfo, and when it is absent the
				// alternative class name is launched.
				try {
					getPackageManager()
							.getActivityInfo(
									new ComponentName("com.sec.android.app.sbrowser",
											"com.sec.android.app.sbrowser.SBrowserMainActivity"),
									PackageManager.GET_META_DATA);
					classNameofSBrowser = "com.sec.android.app.sbrowser.SBrowserMainActivity";
					LOG.i(TAG, "J device");
				} catch (NameNotFoundException e) {
					LOG.i(TAG, "H device");
					classNameofSBrowser = "com.sec.android.app.sbrowser.mainactivity.ui.SBrowserMainActivity";
				}

				Intent intent = new Intent();
				intent.setClassName("com.sec.android.app.sbrowser", classNameofSBrowser);
				startActivity(intent);
			} else {
				// Without the browser package a plain view intent for a web address is sent
				// instead.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.google.com"));
				startActivity(i);
			}
		}

		if (preference.equals(mPrefSPlanner)) {
			LOG.i(TAG, "onPreferenceClick - Pref planner");

			// Opens the calendar activity by explicit component name.
			Intent intent = new Intent();
			intent.setClassName("com.android.calendar",
					"com.android.calendar.AllInOneActivity");
			startActivity(intent);

		}

		if (preference.equals(mPrefPinboard)) {
			try {
				getPackageManager().getActivityInfo(
						new ComponentName("com.samsung.android.app.pinboard",
								"com.samsung.android.app.pinboard.ui.PinboardActivity"),
						PackageManager.GET_META_DATA);
				// This row has its own checkbox key, so its flag is independent of the two note
				// rows.
				displayDialogBox("ISSCRAPCHECKBOXCHECKED", 3);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				displayAlert();
			}

		}

		return true;
	}

	/**
	 * Launches the detected package. For a memo package (1) the mapped activity is tried, with a
	 * fixed class in the same package as fallback; a note package (2) launches its mapped activity
	 * directly. Nothing happens when no package was detected.
	 */
	private void startSmemoOrSnote() {
		String classNameofSmemo = null;
		if (mPackageName != null) {
			if (isMemoOrNote == 1) {

				try {
					getPackageManager().getActivityInfo(
							new ComponentName(mPackageName, mmemoNotePackage.get(mPackageName)),
							PackageManager.GET_META_DATA);
					classNameofSmemo = mmemoNotePackage.get(mPackageName);
					LOG.i(TAG, "J device");
				} catch (NameNotFoundException e) {
					LOG.i(TAG, "Melius device and S MEMO");
					classNameofSmemo = "com.sec.android.widgetapp.q1_penmemo.MemoListActivityNB";
				}

				Intent intent = new Intent();
				// Sent as a launcher MAIN intent, unlike the intent in the note branch.
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClassName(mPackageName, classNameofSmemo);
				startActivity(intent);

			} else if (isMemoOrNote == 2) {
				Intent intent = new Intent();
				intent.setClassName(mPackageName, mmemoNotePackage.get(mPackageName));
				startActivity(intent);
			}
		}
	}

	/**
	 * commit writes synchronously, so the state is stored before onCreate goes on to fetch the
	 * token.
	 */
	private void setSharedPrefAccountValidation(String key, int value) {
		SharedPreferences pref = mContext.getSharedPreferences("QuotaWarningPreference", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(key, value).commit();
	}

	/**
	 * Stores the checkbox flag under the given key.
	 */
	private void setSharedPref(String key, Boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences("QuotaWarningPreference", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * A key never written reads as false, so the confirmation dialog appears the first time.
	 */
	private boolean getSharedPref(String key) {
		SharedPreferences pref = mContext.getSharedPreferences("QuotaWarningPreference", Context.MODE_PRIVATE);
		boolean isChecked = pref.getBoolean(key, false);
		return isChecked;
	}

	/**
	 * Starts the app at once when the flag under name is true; otherwise shows a confirmation
	 * whose OK button stores the checkbox state before starting. appNum 1 and 2 share the
	 * ISCHECKBOXCHECKED key, so ticking it for one row skips the dialog for both.
	 */
	private void displayDialogBox(final String name, final int appNum) {

		boolean flag = getSharedPref(name);
		if (flag) {
			startApplication(appNum);
		} else {
			LayoutInflater inflater = getLayoutInflater();
			final View checkboxLayout = inflater.inflate(R.layout.smemo_note_alert, null);
			checkboxLayout.playSoundEffect(SoundEffectConstants.CLICK);
			final CheckBox cb = checkboxLayout.findViewById(R.id.popup_using_checkbox);
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.playSoundEffect(SoundEffectConstants.CLICK);
				}
			});

			TextView mtv = checkboxLayout.findViewById(R.id.message);
			mtv.setVisibility(View.VISIBLE);
			mtv.setText(getString(R.string.alert_message));

			// There is only a positive button; closing the dialog any other way starts nothing and
			// stores nothing.
			mDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.alert_tile))
					.setView(checkboxLayout)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							LOG.i(TAG, "onPreferenceClick--inside OnClickListner");
							boolean isMyCheckboxChecked = cb.isChecked();
							setSharedPref(name, isMyCheckboxChecked);
							mDialog.dismiss();
							startApplication(appNum);
						}
					}).create();

			mDialog.show();
		}
	}

	/**
	 * A generic cannot-open alert whose OK button only closes it.
	 */
	private void displayAlert() {
		mDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.alert_tile))
				.setMessage(R.string.unable_to_open_file)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		mDialog.show();
	}

	/**
	 * Maps the appNum from displayDialogBox to a launch: 1 goes to startSmemoOrSnote, 2 and 3 to
	 * fixed components through startApp, and any other value does nothing.
	 */
	private void startApplication(int appNum) {
		if (appNum == 1) {
			startSmemoOrSnote();
		} else if (appNum == 2) {
			startApp("com.samsung.android.snote", "com.samsung.android.snote.control.ui.filemanager.MainHomeActivity");
		} else if (appNum == 3) {
			startApp("com.samsung.android.app.pinboard", "com.samsung.android.app.pinboard.ui.PinboardActivity");
		}
	}

	/**
	 * Checks that the component exists before launching; a missing one is only printed, so the
	 * click has no visible effect.
	 */
	private void startApp(String pckgName, String className) {
		try {
			getPackageManager().getActivityInfo(new ComponentName(pckgName, className),
					PackageManager.GET_META_DATA);
			Intent intent = new Intent();
			intent.setClassName(pckgName, className);
			startActivity(intent);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*****************************************************************************
	 ********************************** Package Stuff ****************************
	 ****************************************************************************/

	/**
	 * Package for memo(old and new app) and note.
	 */
	private void insertPackageInMap() {
		LOG.i(TAG, "insertPackageInMap");
		// A new map is made on each call, so every activity instance rebuilds the static field.
		mmemoNotePackage = new HashMap<String, String>();
		mmemoNotePackage.put("com.sec.android.widgetapp.diotek.smemo",
				"com.sec.android.widgetapp.q1_penmemo.MemoListActivity");
		mmemoNotePackage.put("com.sec.android.app.snotebook",
				"com.infraware.filemanager.FmFileTreeListActivity");
		mmemoNotePackage.put("com.sec.android.app.memo", "com.sec.android.app.memo.MemoRoot");
	}

	/**
	 * Check which of the memo and note packages is installed.
	 *
	 * @return the first installed package name, or null if none is installed.
	 */

	private String whichAppexist() {
		LOG.i(TAG, "whichAppexist");
		// HashMap key order is not insertion order, so when several packages are installed the one
		// returned follows the map's iteration order, not the put order above.
		Iterator<String> itr = mmemoNotePackage.keySet().iterator();
		String packageName = null;

		while (itr.hasNext()) {
			packageName = itr.next();
			try {
				getPackageManager().getPackageInfo(packageName,
						PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
				LOG.i(TAG, packageName + " Package exist");
				return packageName;
			} catch (NameNotFoundException e) {
				LOG.i(TAG, packageName + " Package not exist");
			}
		}

		return null;
	}

	/*****************************************************************************
	 ********************************* Set Summary *******************************
	 ****************************************************************************/
	/**
	 * Shows the total usage in the plan preference and fills the usage bar
	 * with the share of each content type.
	 *
	 * @return void
	 */

	private void setSummary() {
		LOG.i(TAG, "setSummary() - set the sumary for current plan if the"
				+ " country is a non commerce target country");
		// The plan row is reused to show total usage and stays disabled.
		mPrefPlan.setEnabled(false);
		mPrefPlan.setTitle(getString(R.string.total_used));
		mPrefPlan.setSummary(Formatter.formatFileSize(mContext, mTotalUsage));
		// Each bar entry is a share of total usage; for example contacts at 250 of 1000 bytes
		// gives 0.25, and the float casts keep the fraction from truncating to 0.
		long maxPercent = mTotalUsage;
		mUsageBarPreference.setSummary("");
		mUsageBarPreference.clear();
		// Memo and note usage share one segment, colored to match the icon chosen in
		// getPreferencesReference.
		if (isMemoOrNote == 1) {
			mUsageBarPreference.addEntry((float) (mSMemoUsage + mSnoteUsage) / (float) maxPercent, smemoColor);
		} else if (isMemoOrNote == 2 || isMemoOrNote == 0) {
			mUsageBarPreference.addEntry((float) (mSMemoUsage + mSnoteUsage) / (float) maxPercent, snoteColor);
		}
		mUsageBarPreference.addEntry((float) mSnote3Usage / (float) maxPercent, snote3Color);
		mUsageBarPreference.addEntry((float) mCalendarUsage / (float) maxPercent, splannerColor);
		// The four browser counters form one segment, matching the bookmarks summary in
		// setQuotaSummary.
		mUsageBarPreference.addEntry((float) (mBrowserUsage + mSBrowserUsage + mSBrowserScrapUsage + mSBrowserTabUsage)
				/ (float) maxPercent, bookmarksColor);
		mUsageBarPreference.addEntry((float) mContactUsage / (float) maxPercent, contactsColor);
		mUsageBarPreference.addEntry((float) mPinboardUsage / (float) maxPercent, pinboardColor);
		mUsageBarPreference.addEntry((float) mBNRUSage / (float) maxPercent, backupColor);
		// commit follows the last addEntry, once every segment is in.
		mUsageBarPreference.commit();
	}

	/**
	 * Shows the used size of each content type in its preference and enables
	 * the preferences.
	 *
	 * @return void
	 */
	private void setQuotaSummary() {
		LOG.i(TAG, "setQuotaSummary - set the sumary for all the Quota preferences ");
		mUsageBarPreference.setEnabled(true);
		// Formatter.formatFileSize turns the byte count into a short locale-aware string, such as
		// a value in kilobytes for 2048 bytes.
		mPrefSNote.setSummary(Formatter.formatFileSize(mContext, mSMemoUsage + mSnoteUsage));
		mPrefSNote.setEnabled(true);
		mPrefSNote3.setSummary(Formatter.formatFileSize(mContext, mSnote3Usage));
		mPrefSNote3.setEnabled(true);
		mPrefSPlanner.setSummary(Formatter.formatFileSize(mContext, mCalendarUsage));
		mPrefSPlanner.setEnabled(true);
		mPrefBookmarks
		.setSummary(Formatter.formatFileSize(mContext, mBrowserUsage + mSBrowserUsage + mSBrowserScrapUsage
				+ mSBrowserTabUsage));
		mPrefBookmarks.setEnabled(true);
		mPrefContacts.setSummary(Formatter.formatFileSize(mContext, mContactUsage));
		mPrefContacts.setEnabled(true);
		mPrefPinboard.setSummary(Formatter.formatFileSize(mContext, mPinboardUsage));
		mPrefPinboard.setEnabled(true);
		mPrefBackupData.setSummary(Formatter.formatFileSize(mContext, mBNRUSage));
		mPrefBackupData.setEnabled(true);
	}

	/*****************************************************************************
	 **************************** Threads for Quota Client ***********************
	 ****************************************************************************/

	/*
	 * Interface implemented for Quota thread Client
	 */
	@Override
	public void onResponse(Message msg) {
		// Forwards to mHandler so the switch in handleMessage runs on the main thread, whatever
		// thread calls this.
		mHandler.sendMessage(msg);
	}

	/*****************************************************************************
	 ********** Create Threads for Quota Usage and current plan Details **********
	 ****************************************************************************/

	private void startQuotaThread() {
		LOG.i(TAG, "start Thread to calculate size of BNR data");
		// Each call builds and starts a new QuotaThread wired to this listener, the static context
		// and the current mAuthManager; its results come back through onResponse.
		QuotaThread mQuotaThread = new QuotaThread();
		mQuotaThread.setContext(StorageList.mContext);
		mQuotaThread.setListener(this);
		mQuotaThread.setIsBackupDetails(false);
		mQuotaThread.setIsBackedupSize(true);// set this flag true to call
		// backedupSize API
		mQuotaThread.setISDeleteTrue(false);
		mQuotaThread.setAuthManager(mAuthManager);
		mQuotaThread.setCtid(null);
		mQuotaThread.start();

	}

	/*****************************************************************************
	 ******************************* Access Token Stuff **************************
	 ****************************************************************************/
	private class AccessTokenclass extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// Runs off the main thread; it sets mAuthManager and isAccessToken, which
			// onPostExecute then reads on the main thread.
			LOG.f(TAG, "doInBackground of AsyncTask to get AuthInformation");

			mAuthControlNew = new AuthControlForNewDataRelay();

			try {
				LOG.i(TAG, "doInBackground of AsyncTask*****call GetAuthInformation");
				// Both branches make the same call; the bad-token branch also clears
				// isBadAccessToken afterwards.
				if (isBadAccessToken) {
					LOG.f(TAG, "Bad Access Token, set the flag to true");
					mAuthManager = mAuthControlNew.getAuthInformation(mContext, mCtid);
					isBadAccessToken = false;
				} else {
					LOG.f(TAG, "Access Token is OK, set the flag to false");
					mAuthManager = mAuthControlNew.getAuthInformation(mContext, mCtid);
				}
				isAccessToken = true;

			} catch (QuotaException e) {
				LOG.f(TAG, "Exception thrown while getting AuthInformation");
				// A QuotaException leaves isAccessToken false, so onResume will not start the
				// thread, and a toast is shown if the screen is visible.
				isAccessToken = false;
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isAccessToken) {// Getting Access Token
				// A null AuthManager with no exception starts nothing and shows no toast.
				if (mAuthManager != null) {
					LOG.i(TAG, "Got AccessToken, Call Different threads to get Data from Server");
					// Start Quota thread

					startQuotaThread();

				}
			} else {
				if (isActivityRunning) {
					Toast.makeText(mContext, getString(R.string.auth_token_toast), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/*****************************************************************************
	 ********************************* Internet Connection ***********************
	 ****************************************************************************/

	private boolean isConnected(Context context) {

		LOG.i(TAG, "check whether wifi or data connection is there");

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi, mobile or the active network counts as up when it is connected or still
		// connecting, so a network that is coming up is not reported as offline.
		if (connectivityManager != null) {

			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo ethernetInfo = connectivityManager.getActiveNetworkInfo();

			if ((wifiInfo != null && wifiInfo.isConnectedOrConnecting())
					|| (mobileInfo != null && mobileInfo.isConnectedOrConnecting())
					|| (ethernetInfo != null && ethernetInfo.isConnectedOrConnecting())) {
				return true;
			}
		}
		return false;
	}

	private void startWifiActivity() {
		LOG.i(TAG, "start wifi activity");
		// Opens the system Wi-Fi picker for a result with extras that configure its button bar;
		// the result comes back to onActivityResult under REQUEST_CODE_WIFI_SETUP_ACTIVITY.
		Intent i = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
		i.putExtra("extra_prefs_show_button_bar", true);
		i.putExtra("extra_prefs_set_back_text", "");
		i.putExtra("wifi_enable_next_on_connect", true);
		startActivityForResult(i, REQUEST_CODE_WIFI_SETUP_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_WIFI_SETUP_ACTIVITY) {

			LOG.i(TAG, "onActivityResult for WIFI Setup Activity");

			// The result code is ignored; connectivity is checked directly, and a screen that is
			// still offline is closed.
			mIsConnected = isConnected(mContext);

			if (!mIsConnected) {
				Toast.makeText(mContext, getString(R.string.scloud_network_retry_fail), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/*****************************************************************************
	 *********************************** UI Dedign *******************************
	 ****************************************************************************/
	private static ShapeDrawable createRectShape(int width,
			int height, int color) {
		// A solid rectangle whose intrinsic size sets the icon bounds when it is used as a
		// preference icon.
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.setIntrinsicHeight(height);
		shape.setIntrinsicWidth(width);
		shape.getPaint().setColor(color);
		return shape;
	}

	/**
	 * Create Dialog for given id.
	 *
	 * @param id
	 *            which dialog to show.
	 * @param currentPlan
	 *            message about the current plan.
	 * @param nextPlan
	 *            message about the next plan.
	 * @param date
	 *            date shown in the message.
	 */
	@SuppressWarnings("deprecation")
	public void showDialogbyID(int id, String currentPlan, String nextPlan, String date) {
		LOG.i(TAG, "showDialogbyID :" + String.valueOf(id));
		// Each case builds mDialog from title and message resources plus the plan and date
		// arguments. The renew, upgrade and downgrade notices append the date after a fixed
		// message, and four cases add a second button that only closes the dialog.
		switch (id) {

		case QuotaConstants.DIALOG.PLAN_RENEW_NOTICE_DIALOG:
			String renwalString = getString(R.string.plan_automatic_renew_message_dialog);
			String dateString = date;
			// The message is the fixed renewal text followed directly by the date, placed on the
			// line after currentPlan.
			String message = renwalString + dateString;

			mDialog = new Builder(this).setTitle(getString(R.string.plan_renew_notice))
					.setMessage(currentPlan + "\n" + message)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.PLAN_RENEWED_DIALOG:
			String renewed = getString(R.string.next_payment_message);
			String dateString1 = date;
			String message1 = renewed + dateString1;

			mDialog = new Builder(this).setTitle(getString(R.string.plan_renewed_notice))
					.setMessage(currentPlan + "\n" + message1)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.PLAN_UPGRADE_NOTICE_DIALOG:
			// The upgrade and downgrade notices also show nextPlan on its own line.
			String renwalString0 = getString(R.string.plan_automatic_renew_message_dialog);
			String dateString0 = date;
			String message0 = renwalString0 + dateString0;

			mDialog = new Builder(this).setTitle(getString(R.string.plan_ugrade_notice))
					.setMessage(currentPlan + "\n" + nextPlan + "\n" + message0)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.PLAN_UPGRADED_DIALOG:
			String renwedString = getString(R.string.next_payment_message);
			String dateString2 = date;
			String message2 = renwedString + dateString2;

			mDialog = new Builder(this).setTitle(getString(R.string.plan_ugraded_notice))
					.setMessage(currentPlan + "\n" + message2)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.PLAN_DOWNGRADE_NOTICE_DIALOG:

			String renwalString1 = getString(R.string.plan_automatic_renew_message_dialog);
			String dateString3 = date;
			String message3 = renwalString1 + dateString3;

			mDialog = new Builder(this).setTitle(getString(R.string.plan_downgrade_notice))
					.setMessage(currentPlan + "\n" + nextPlan + "\n" + message3)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.PLAN_DOWNGRADED_DIALOG:
			String renwedString1 = getString(R.string.next_payment_message);
			String dateString4 = date;
			String message4 = renwedString1 + dateString4;

			mDialog = new Builder(this).setTitle(getString(R.string.plan_downgraded_notice))
					.setMessage(currentPlan + "\n" + message4)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.RENEWAL_FAILED_DIALOG:
			String message5 = getString(R.string.renew_failed_message);

			mDialog = new Builder(this).setTitle(getString(R.string.renewal_failed_notice))
					.setMessage(currentPlan + "\n" + "\n" + message5)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.DOWNGRADE_FAILED_DIALOG:
			String message6 = getString(R.string.downgrade_failed_message);
			mDialog = new Builder(this).setTitle(getString(R.string.downgrade_failed_notice))
					.setMessage(currentPlan + "\n" + "\n" + message6)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setNegativeButton(getString(R.string.title_activity_quota), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.DATA_EXCEEDED_DIALOG:
			String str_expiration1 = getString(R.string.subscription_end_date_message);
			String message7 = getString(R.string.subscription_cancel_large_message);
			mDialog = new Builder(this).setTitle(getString(R.string.excess_data_message))
					.setMessage(currentPlan + "\n" + str_expiration1 + date + "\n" + "\n" + message7)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setNegativeButton(getString(R.string.title_activity_quota), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.SUBSCRIPTION_CANCEL_NOTICE_DIALOG:
			StringBuilder stringBuilder9 = new StringBuilder();
			stringBuilder9.append(currentPlan);
			stringBuilder9.append("\n");
			stringBuilder9.append(getString(R.string.subscription_end_date_message));
			stringBuilder9.append(date);
			mDialog = new Builder(this).setTitle(getString(R.string.subscription_cancel_notice))
					.setMessage(stringBuilder9.toString())
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.SUBSCRIPTION_CANCELLED_DIALOG:
			String str_expiration2 = getString(R.string.subscription_cancelled_message);
			mDialog = new Builder(this).setTitle(getString(R.string.subscription_cancelled_notice))
					.setMessage(str_expiration2 + "\n" + "\n" + currentPlan)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.DATA_DELETION_DIALOG:
			String message8 = getString(R.string.data_deletion_large_message);
			String message9 = getString(R.string.data_deletion_message);
			mDialog = new Builder(this).setTitle(getString(R.string.data_deletion_notice))
					.setMessage(message8 + "\n" + "\n" + message9 + "\n" + date)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.QUOTA_WARNING_DIALOG:
			// Here the date goes into the string resource as a format argument instead of being
			// appended.
			String str_expiration3 = getString(R.string.Quota_dialog_message, date);
			mDialog = new Builder(this).setTitle(getString(R.string.Quota_warning))
					.setMessage(str_expiration3 + "\n" + "\n" + currentPlan)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setNegativeButton(getString(R.string.title_activity_quota), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		case QuotaConstants.DIALOG.QUOTA_FULL_DIALOG:
			String message10 = getString(R.string.quota_full_dialog_message);
			mDialog = new Builder(this).setTitle(getString(R.string.quota_full_title))
					.setMessage(message10 + "\n" + "\n" + currentPlan)
					.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setNegativeButton(getString(R.string.title_activity_quota), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		default:
			break;
		}

		// The listener sets mDialog back to null once this dialog closes.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LOG.i(TAG, "*****************************************dialog is dismissed");
				mDialog = null;
			}
		});

		// Shown after the switch, so every case shares this single show call.
		mDialog.show();

	}

	@Override
	public void onReceiveResult(Boolean mValid) {
		// A failed validation closes the screen; success fetches the token just as a stored
		// VALIDATION_OK would.
		if (mValid) {
			LOG.f(TAG, "Account validation success");
			new AccessTokenclass().execute("");
		} else {

			finish();
		}
	}

	private void setActivityTheme() {
		// Tablets get the light device-default theme, other devices the default device-default
		// theme.
		if (QuotaUtils.getIsTablet(getResources().getConfiguration()))
		{
			setTheme(android.R.style.Theme_DeviceDefault_Light);
		} else {
			setTheme(android.R.style.Theme_DeviceDefault);
		}
	}

	public String unicodeWrap(String str) {
		StringBuilder sb = new StringBuilder();
		// For Arabic the RLM goes first so the run sits in a right-to-left context; for example
		// "(.snb)" becomes RLM, LRE, "(.snb)", PDF, and in other languages just LRE, "(.snb)",
		// PDF.
		String defaultLanguage = Locale.getDefault().getLanguage();
		if (defaultLanguage.equalsIgnoreCase("ar")) {
			sb.append(RLM_STRING);
		}
		sb.append(LRE);
		sb.append(str);
		sb.append(PDF);
		return sb.toString();
	}

}
