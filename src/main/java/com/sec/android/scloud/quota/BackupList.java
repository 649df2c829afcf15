/*
 * Shows the account's cloud backups per device in a multi-select list and deletes the chosen ones
 * from the server. onCreate shows a spinner and runs AccessTokenclass to fetch auth off the main
 * thread. Its onPostExecute starts a QuotaThread that fetches backup details, and the thread's
 * replies reach onResponse, which forwards them to mHandler on the UI thread. The handler fills
 * backupList, which the adapter shares by reference, and resets the per-row state in mListSelected
 * and count that every click handler updates together. Delete builds mDeleteList from the checked
 * positions and runs a second QuotaThread, and the handler then removes the rows the reply flags
 * as deleted; on destroy a running fetch thread is interrupted and a service-end call reports the
 * last API state.
 */
package com.sec.android.scloud.quota;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.scloud.quota.response.KVSResponse;
import com.sec.android.scloud.quota.servicemanager.QuotaServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements QuotaResponseThreadListener so that QuotaThread can hand its result messages to
 * onResponse from its worker thread.
 */
public class BackupList extends Activity implements QuotaResponseThreadListener {
    private static final int MENU_ID_CANCEL = 2;

    private static final int MENU_ID_DELETE = 1;

    private static final String TAG = "BackupList";

    /**
     * Holds the application context, not this activity, and is set in onCreate; being static it is
     * shared by every instance and used by the threads, the date and size formatters and the
     * toasts.
     */
    public static Context mContext = null;

    /**
     * Rows shown on screen, shared by reference with backupListAdapter, so adding or removing here
     * and then calling notifyDataSetChanged updates the list; each row carries the device ids used
     * for deletion.
     */
    List<BackupDetails> backupList; // Adapter helper list.

    BackupListAdapter backupListAdapter; // ListView adapter class.

    /**
     * Entries sent for deletion; rebuilt from the checked positions when Delete is confirmed, then
     * replaced by the server's reply list in BACKUP_DELETE_END.
     */
    ArrayList<BackupDetails> mDeleteList;

    ListView list;

    CheckedTextView selectAll;

    /** Progress dialog in this class is used for both Backup device list and delete display */
    private static ProgressDialog mProgressDialog;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final int DELETE_LIST = 1;

    public final int GET_UPDATED_LIST = 1;

    /**
     * Raw per-device entries from the server; replaced by each GET_BNR_USAGE_DETAILS message and
     * then converted into backupList rows.
     */
    ArrayList<BackupDetailsList> mBackupDetailsList = new ArrayList<BackupDetailsList>();

    /**
     * Checked state per row, indexed like backupList and reallocated all false whenever rows are
     * loaded or deleted; getView reads it so recycled rows show the right checkbox. It is null
     * until the first load, while the list is still empty.
     */
    boolean[] mListSelected = null;

    /**
     * Number of checked rows; each toggle adds or subtracts one and select-all sets it to 0 or the
     * row count. Delete is enabled only while it is above zero, and select-all shows checked when
     * it equals the row count.
     */
    private int count = 0;

    /**
     * Only the fetch thread is stored here; startDeleteThread keeps its thread in a local, so
     * backPressed only ever interrupts a running fetch.
     */
    QuotaThread mQuotaThread;

    /**
     * Generated once per activity and passed to auth, to every QuotaThread and to the service-end
     * call, so all of them share one id.
     */
    String mCtid = null;

    protected AuthManager mAuthManager = null;

    private AuthControlForNewDataRelay mAuthControlNew = null;

    /**
     * Set by the BAD_ACCESS_TOKEN message and cleared by AccessTokenclass once it has fetched auth
     * again.
     */
    private boolean isBadAccessToken = false;

    /**
     * Set when a bad token starts a retry, so the GET_QUOTA_END that follows leaves the spinner up
     * while the retry runs; GET_QUOTA_END then clears it.
     */
    private boolean mDialogFlag = false;

    /** Service Manager Instance */
    private QuotaServiceManager quotaServiceManager = null;

    /**
     * Reply of the service-end call, written from the thread started in callEndService.
     */
    KVSResponse result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.i(TAG, "onCreate");
        // set activity theme
        setActivityTheme();
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The spinner shows at once and cannot be cancelled until startQuotaThread allows it; from
        // then on a cancel finishes the activity.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.backup_detail_message));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                LOG.i(TAG, "Dialog is cancelled soon after onCreate() is called");
                finish();
            }
        });

        // setContentView triggers onContentChanged, which links the empty view to the list.
        setContentView(R.layout.manage_backup);

        mContext = getApplicationContext();

        backupList = new ArrayList<BackupDetails>();

        mDeleteList = new ArrayList<BackupDetails>();

        mCtid = QuotaUtils.generateCTID();

        LOG.i(TAG, "call AccessTokenclass to get auth information");
        // Auth is fetched in the background and its onPostExecute starts the fetch, so nothing is
        // loaded before auth returns.
        new AccessTokenclass().execute("");

        list = findViewById(R.id.backup_list);
        // Multiple choice makes the ListView keep a set of checked positions, which the delete
        // dialog reads with getCheckedItemPositions.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        selectAll = findViewById(R.id.select_all);
        // Stays disabled until rows arrive, since mListSelected has no entries before then.
        selectAll.setEnabled(false);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.i(TAG, "onClick() Select All");
                int len = list.getCount();
                // CheckedTextView does not toggle itself on click, so the handler toggles it and
                // then copies the new state to every row.
                selectAll.toggle();
                if (selectAll.isChecked()) {
                    // Example: with 3 rows, checking sets count to 3 and all three flags to true;
                    // unchecking sets count back to 0.
                    count = len;
                    for (int i = 0; i < len; i++) {
                        mListSelected[i] = true;
                        list.setItemChecked(i, true);
                    }
                } else {
                    count = 0;
                    for (int i = 0; i < len; i++) {
                        mListSelected[i] = false;
                        list.setItemChecked(i, false);
                    }
                }
                // Rebuilds the menu so that the Delete item's enabled state follows count.
                invalidateOptionsMenu();
            }
        });
        setTitle(" ");

        // the adapter starts with an empty list
        backupListAdapter = new BackupListAdapter(BackupList.this, backupList);
        list.setAdapter(backupListAdapter);
        registerForContextMenu(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int posn = position;
                // Only rows made by getView carry a ViewHolder; the checkbox is flipped by hand
                // and the same bookkeeping as in the adapter's listeners follows.
                ViewHolder holder = (ViewHolder)view.getTag();
                if (holder != null) {
                    holder.cb.setChecked(!holder.cb.isChecked());
                    if (holder.cb.isChecked()) {
                        count++;
                        list.setItemChecked(posn, true);
                        mListSelected[posn] = true;
                    } else {
                        count--;
                        list.setItemChecked(posn, false);
                        mListSelected[posn] = false;
                    }
                    if (count == list.getCount()) {
                        selectAll.setChecked(true);
                    } else {
                        selectAll.setChecked(false);
                    }
                }
                invalidateOptionsMenu();
            }
        });
    }

    /** set activity theme */
    private void setActivityTheme() {
        // Tablets get the light theme and other devices the default one; the theme is set before
        // any view is created.
        if (QuotaUtils.getIsTablet(getResources().getConfiguration())) {
            setTheme(android.R.style.Theme_DeviceDefault_Light);
        } else {
            setTheme(android.R.style.Theme_DeviceDefault);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // The ListView shows this view whenever the adapter has no rows, as before the first load
        // or after every backup is deleted.
        View empty = findViewById(android.R.id.empty);
        ListView list = findViewById(R.id.backup_list);
        list.setEmptyView(empty);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LOG.i(TAG, "****onCreateOptionsMenu()****");
        super.onCreateOptionsMenu(menu);
        createMenu(menu);
        return true;
    }

    private void createMenu(Menu menu) {

        LOG.i(TAG, "****createMenu()****");
        // Cancel and Delete are always shown as action items; invalidateOptionsMenu rebuilds them
        // through onCreateOptionsMenu so the Delete state stays current.
        MenuItem mnu1 = menu.add(0, MENU_ID_CANCEL, 0, android.R.string.cancel);
        MenuItem mnu2 = menu.add(0, MENU_ID_DELETE, 0, getString(R.string.delete_text));
        {

            mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mnu2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // Delete stays disabled until at least one row is checked.
            if (count > 0) {
                LOG.i(TAG, "Selected ");
                mnu2.setEnabled(true);
            } else {
                mnu2.setEnabled(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        LOG.i(TAG, "onDestroy ()");
        // A fetch still running is interrupted and ended with the server before the activity goes.
        backPressed();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // The dialog is static, so it is cleared here to drop its reference to this activity.
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(int id) {

        switch (id) {
            case DELETE_LIST:
                return new AlertDialog.Builder(BackupList.this)
                        .setTitle(getString(R.string.delete_backup_dialog_title))
                        .setMessage(getString(R.string.delete_backup_dialog_message))
                        .setPositiveButton(getString(R.string.delete_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Positions come from the ListView's own checked set,
                                        // which the click handlers keep in step with
                                        // mListSelected.
                                        int len = list.getCount();

                                        SparseBooleanArray checked = list
                                                .getCheckedItemPositions();

                                        // Clearing first keeps entries from an earlier delete from
                                        // being sent again.
                                        if ((mDeleteList != null) && (mDeleteList.size() > 0)) {
                                            LOG.i(TAG,
                                                    "DeleteList should be cleared before creating it");
                                            mDeleteList.clear();
                                        }

                                        LOG.i(TAG, "Length of List :" + len);
                                        LOG.i(TAG,
                                                "Length of SparseBoolenArray :" + checked.size());

                                        // Logs the first checked.size() positions only; it changes
                                        // no state.
                                        for (int i = 0; i < checked.size(); i++) {
                                            if (checked.get(i)) {
                                                LOG.i(TAG, "Item Checked :  true" + i);
                                            } else {
                                                LOG.i(TAG, "Item Checked :  false" + i);
                                            }
                                        }

                                        // Walks from the last position down, and get returns false
                                        // for positions never checked. Example: with four rows and
                                        // positions 1 and 3 checked, mDeleteList holds the entries
                                        // of rows 3 and 1 in that order.
                                        for (int i = len - 1; i >= 0; i--) {
                                            if (checked.get(i)) {
                                                LOG.i(TAG, "Posiiton is " + i);
                                                // Each entry carries both device ids and starts with
                                                // its flag false; the reply read in
                                                // BACKUP_DELETE_END uses a true flag to mark a
                                                // deleted entry.
                                                mDeleteList.add(new BackupDetails(backupList.get(i)
                                                        .clientDeviceId(), backupList.get(i).getDeviceID(),
                                                        false));
                                            }
                                        }
                                        LOG.i(TAG, "Delete List Size : " + mDeleteList.size());
                                        startDeleteThread(mDeleteList);
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog and leaves the selection as it
                                    // is.
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
        }
        // Any other id yields no dialog.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case MENU_ID_DELETE:
                // showDialog creates the dialog through onCreateDialog once and reuses it on later
                // calls.
                showDialog(DELETE_LIST);
                break;

            case MENU_ID_CANCEL:
                finish();
                break;

            // The action bar's up arrow closes the screen just as Cancel does.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Holds a row's views so that recycled rows skip the lookups; it is stored as the row's tag.
     */
    class ViewHolder {
        CheckBox cb;

        TextView deviceName;

        TextView latestBackupDate;

        TextView size;
    }

    /**
     * Adapter over the same list object as backupList, not a copy.
     */
    private class BackupListAdapter extends BaseAdapter {

        private Context mContext;

        List<BackupDetails> mBackupList;

        public BackupListAdapter(Context c, List<BackupDetails> backupList) {
            mContext = c;
            mBackupList = backupList;
        }

        @Override
        public int getCount() {
            return mBackupList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row's data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final int posn = position;
            View row = convertView;
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; otherwise its holder comes
            // from the tag.
            if (row == null) {
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                row = mInflater.inflate(R.layout.backup_list, null);
                row.setClickable(true);
                holder = new ViewHolder();
                holder.cb = row.findViewById(R.id.item_chkbox);
                holder.deviceName = row.findViewById(R.id.device_name);
                holder.latestBackupDate = row.findViewById(R.id.latest_backup_date);
                holder.size = row.findViewById(R.id.backup_size);
                row.setTag(holder);

            } else {
                holder = (ViewHolder)row.getTag();
            }
            // The checkbox state comes from mListSelected and not from the recycled view, so a
            // reused row does not show another row's check.
            holder.cb.setChecked(mListSelected[position]);
            holder.deviceName.setText(mBackupList.get(position).getModelName());
            holder.latestBackupDate.setText(mBackupList.get(position).latestBackupDate());
            holder.size.setText(mBackupList.get(position).size());

            // Listeners are set again on every bind so that they capture this row's position
            // rather than the position the view had before.
            holder.cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    // The checkbox has already toggled itself when this runs, so its new state
                    // decides whether count rises or falls.
                    if (cb.isChecked()) {
                        count++;
                        list.setItemChecked(posn, true);
                        mListSelected[posn] = true;
                    } else {
                        count--;
                        list.setItemChecked(posn, false);
                        mListSelected[posn] = false;
                    }
                    if (count == list.getCount()) {
                        selectAll.setChecked(true);
                    } else {
                        selectAll.setChecked(false);
                    }
                    invalidateOptionsMenu();
                    // Redraws the visible rows from mListSelected.
                    notifyDataSetChanged();
                }
            });

            final ViewHolder holder1 = holder;
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap elsewhere on the row toggles the checkbox by hand, with the same
                    // bookkeeping.
                    if (!holder1.cb.isChecked()) {
                        holder1.cb.setChecked(true);
                        list.setItemChecked(posn, true);
                        mListSelected[posn] = true;
                        count++;
                    } else {
                        holder1.cb.setChecked(false);
                        list.setItemChecked(posn, false);
                        mListSelected[posn] = false;
                        count--;
                    }
                    if (count == list.getCount()) {
                        selectAll.setChecked(true);
                    } else {
                        selectAll.setChecked(false);
                    }
                    invalidateOptionsMenu();
                    notifyDataSetChanged();
                }
            });
            return row;
        }
    }

    /**
     * This handler is used for both View all Backup Data(MSG:5) and Delete List(Msg:6). Depending
     * on the Message type, appropriate action is taken
     */
    private final Handler mHandler = new Handler() {

        // The handler is created on the main thread while the activity is built, so messages are
        // handled there and may touch views; QuotaThread's messages arrive through onResponse.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // A rejected token restarts the auth task, whose onPostExecute starts a new fetch
                // thread.
                case QuotaThread.BAD_ACCESS_TOKEN:
                    LOG.f(TAG, "Bad Access Token");
                    isBadAccessToken = true;
                    mDialogFlag = true;
                    new AccessTokenclass().execute("");
                    break;

                case QuotaThread.GET_QUOTA_END:
                    LOG.i(TAG, "Handler, Quota End Message");
                    // Skipped when the end follows a bad token, so the spinner stays up while the
                    // retry runs.
                    if (mProgressDialog != null && !mDialogFlag) {
                        mProgressDialog.dismiss();
                    }
                    mDialogFlag = false;
                    break;

                case QuotaThread.GET_BNR_USAGE_DETAILS:
                    LOG.i(TAG, "Handler, BNR details");
                    mBackupDetailsList = msg.getData().getParcelableArrayList(
                            "BACKUP_DETAILS");

                    LOG.i(TAG, "Total Size : " + mBackupDetailsList.size());

                    for (int i = 0; i < mBackupDetailsList.size(); i++) {
                        final String Deviceid = mBackupDetailsList.get(i).getDeviceId();
                        LOG.i(TAG, "DID : " + Deviceid);
                        final String CDeviceId = mBackupDetailsList.get(i).getClientDeviceId();
                        LOG.i(TAG, "CDID : " + CDeviceId);
                        final Long Usage = mBackupDetailsList.get(i).getBackupSize();
                        LOG.i(TAG, "Usage : " + Usage);
                        // The last backup time is formatted in the user's date and time style.
                        final String lastBackupTime = getDateStringFromTimeSpan(mBackupDetailsList.get(i).getLastBackupTime());
                        LOG.i(TAG, " LAstBackupTime : " + lastBackupTime);

                        final String modelNumber = mBackupDetailsList.get(i).getModelNumber();
                        LOG.i(TAG, " LAstBackupTime : " + modelNumber);
                        // Devices with no stored data are left out. Example: usages 0, 2048 and
                        // 500 give two rows, with size text from Formatter.formatFileSize.
                        if (Usage.longValue() > 0) {
                            backupList.add(new BackupDetails(
                                    CDeviceId, Deviceid, lastBackupTime, Formatter.formatFileSize(
                                            mContext, Usage.longValue()), modelNumber));
                        }
                    }
                    // Sized after the loop to the rows actually added, all unchecked.
                    mListSelected = new boolean[backupList.size()];

                    backupListAdapter.notifyDataSetChanged();
                    list.setAdapter(backupListAdapter);
                    registerForContextMenu(list);
                    // Select-all is enabled only when rows exist.
                    if (list.getCount() > 0) {
                        selectAll.setEnabled(true);
                    }
                    invalidateOptionsMenu();
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case QuotaThread.BACKUP_DELETE_END:

                    LOG.i(TAG, "Handler, Delete End");
                    // Status becomes true when any entry was deleted, and allDeleted becomes false
                    // when any entry was not.
                    Boolean Status = false, allDeleted = true;

                    // The reply list replaces the one that was sent; each entry's flag now tells
                    // whether that deletion succeeded.
                    mDeleteList = msg.getData().getParcelableArrayList("DELETE_LIST");

                    LOG.i(TAG, "Deleted Response, Size of list is : " + mDeleteList.size());
                    for (int i = 0; i < mDeleteList.size(); i++) {
                        if (mDeleteList.get(i).getFlag()) {
                            Status = true;
                            // Walks backward so that removing row j does not shift rows still to
                            // be checked; every row with the same client device id is removed.
                            for (int j = backupList.size() - 1; j >= 0; j--) {
                                if (TextUtils.equals(mDeleteList.get(i).clientDeviceId(), backupList.get(j)
                                        .clientDeviceId())) {
                                    backupList.remove(j);
                                }
                            }
                        } else {
                            allDeleted = false;
                        }
                    }
                    // if at least 1 item from the list is deleted.
                    if (Status) {
                        LOG.i(TAG, "At least 1 item from the selected list is deleted");
                        // After a removal the selection restarts: a fresh all-false array sized to
                        // the remaining rows, count at 0 and select-all unchecked, and select-all
                        // disabled when no rows are left.
                        if (mListSelected != null) {
                            mListSelected = null;
                        }
                        selectAll.setChecked(false);
                        mListSelected = new boolean[backupList.size()];
                        backupListAdapter.notifyDataSetChanged();
                        list.setAdapter(backupListAdapter);
                        count = 0;
                        if (list.getCount() == 0) {
                            selectAll.setEnabled(false);
                        }
                        invalidateOptionsMenu();
                    }
                    // The spinner is dismissed whether or not anything was deleted.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // If not able to delete items from the list,in our case if at
                    // least 1 item is not deleted.
                    if (!allDeleted) {
                        LOG.i(TAG, "Failed to delete at least 1 item from the selected list");
                        // Example: two entries sent and one flagged deleted, so its rows go, the
                        // list resets and this toast still shows.
                        Toast.makeText(mContext,
                                BackupList.this.getString(R.string.backup_delete_failed_message),
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResponse(Message msg) {
        // Called from QuotaThread's worker thread; sending the message hands it to mHandler on the
        // main thread.
        mHandler.sendMessage(msg);
    }

    /**
     * Start Quota Thread when backup details has to be retrieved from the server
     */
    private void startQuotaThread() {

        LOG.i(TAG, "startQuotaThread()");
        // The flags select the backup-details request rather than the backed-up size or a delete.
        mQuotaThread = new QuotaThread();

        mQuotaThread.setContext(mContext);
        mQuotaThread.setListener(this);
        mQuotaThread.setIsBackupDetails(true);
        mQuotaThread.setIsBackedupSize(false);
        mQuotaThread.setISDeleteTrue(false);
        mQuotaThread.setAuthManager(mAuthManager);
        mQuotaThread.setCtid(mCtid);
        mQuotaThread.start();
        if (mProgressDialog != null) {
            // From here on, cancelling the spinner finishes the activity.
            mProgressDialog.setCancelable(true);
        }
    }

    /**
     * Start Quota Thread when the selected backups have to be deleted from the server
     */
    private void startDeleteThread(ArrayList<BackupDetails> DeleteList) {
        LOG.i(TAG, "startDeleteThread() DeleteList Size :  " + DeleteList.size());
        // A local thread, so mQuotaThread keeps pointing at the fetch thread.
        final QuotaThread mQuotaThread = new QuotaThread();
        mQuotaThread.setContext(mContext);
        mQuotaThread.setListener(this);
        mQuotaThread.setIsBackupDetails(false);
        mQuotaThread.setDeleteDeviceList(DeleteList);
        mQuotaThread.setISDeleteTrue(true);
        mQuotaThread.setAuthManager(mAuthManager);
        mQuotaThread.setCtid(mCtid);
        mQuotaThread.start();
        if (mProgressDialog != null) {
            // The reused spinner gets the processing text and cannot be cancelled while the
            // deletion runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.processing_dialog_string));
            mProgressDialog.show();
        }
    }

    /**
     * Takes milliseconds since the epoch, as java.util.Date does, and joins the user's date format
     * and time format with a space.
     */
    private String getDateStringFromTimeSpan(long time) {

        final java.text.DateFormat dateFormat = android.text.format.DateFormat
                .getDateFormat(mContext);
        final java.text.DateFormat timeFormat = android.text.format.DateFormat
                .getTimeFormat(mContext);
        final String timeStr = new StringBuilder(dateFormat.format(new java.util.Date(time)))
                .append(" ").append(timeFormat.format(new java.util.Date(time))).toString();

        return timeStr;
    }

    private void backPressed() {

        LOG.i(TAG, "backPressed called ");
        // Acts only while the fetch thread is alive; otherwise nothing is sent.
        if ((mQuotaThread != null) && mQuotaThread.isAlive()) {
            LOG.i(TAG, "  mQuotaThread Thread is not Null and Alive");
            mQuotaThread.interrupt();
            // The service manager exists only if auth succeeded; without it one is built from
            // mAuthManager, and without auth the activity just finishes.
            if (quotaServiceManager == null) {
                if (mAuthManager != null) {
                    quotaServiceManager = new QuotaServiceManager(mContext, mAuthManager);
                    try {
                        callEndService();
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    LOG.i(TAG, "mAuthManager is null");
                    finish();
                }
            } else {
                try {
                    callEndService();
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void callEndService() throws InterruptedException {

        LOG.i(TAG, "LASTAPI Get " + quotaServiceManager.getLastApi());
        LOG.i(TAG, "LASTAPI Success " + quotaServiceManager.getApiSuccess());
        LOG.i(TAG, "LASTAPI Result " + quotaServiceManager.getApiResult());

        // The end call runs on its own thread because it talks to the server; finish follows at
        // once without waiting for it.
        final Thread endThread = new Thread() {

            @Override
            public void run() {
                try {
                    result = quotaServiceManager.serviceEnd(
                            quotaServiceManager.getApiResult(), mCtid,
                            quotaServiceManager.getApiSuccess(), quotaServiceManager.getLastApi());
                } catch (final QuotaException e) {
                    LOG.i(TAG, "Error while Service End call");
                    // A failed end call logs and calls finish again.
                    finish();
                    e.printStackTrace();
                }
            }
        };
        endThread.start();
        finish();
    }

    private class AccessTokenclass extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... value) {
            LOG.i(TAG, "doInBackground of AsyncTask to get AuthInformation");
            // Runs off the main thread because getAuthInformation may block; a QuotaException
            // leaves mAuthManager as it was, null on the first run.
            mAuthControlNew = new AuthControlForNewDataRelay();
            try {
                LOG.i(TAG, "doInBackground of AsyncTask*****call GetAuthInformation");
                // Both branches fetch auth the same way; the bad-token branch also clears
                // isBadAccessToken.
                if (isBadAccessToken) {
                    LOG.f(TAG, "Bad Access Token, set the flag to true");
                    mAuthManager = mAuthControlNew.getAuthInformation(mContext, mCtid);
                    isBadAccessToken = false;
                } else {
                    LOG.f(TAG, "Access Token is OK, set the flag to false");
                    mAuthManager = mAuthControlNew.getAuthInformation(mContext, mCtid);
                }
            } catch (QuotaException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so it may start the fetch and touch the dialog.
            LOG.i(TAG, "Got AccessToken, Call Quota thread to get Data from Server");
            super.onPostExecute(result);
            // A fetch starts only when auth was obtained; otherwise the dialog goes with a toast.
            if (mAuthManager != null) {
                // Built here so that backPressed can later send a service-end call.
                quotaServiceManager = new QuotaServiceManager(mContext, mAuthManager);
                LOG.i(TAG, " Call startQuotaThread() ");
                startQuotaThread();
            } else if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                Toast.makeText(mContext, getString(R.string.auth_token_toast), Toast.LENGTH_LONG).show();
            }
        }
    }
}
