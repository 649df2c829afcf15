/*
 * Robolectric tests of the backed-up data screen, run against the quota server that PhoneCase
 * starts. Each test reaches the screen through the storage screen's entry and lets background work
 * settle. It then reads list rows, check states, the delete menu item and what the server still
 * holds. The tests cover listing order, selection, deletion with and without server failures,
 * refused auth, and ending the cloud call when the screen is left mid-load.
 */
package com.sec.android.scloud.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.scloud.quota.servicemanager.QuotaServiceManager;

import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

public class BackupListTest extends PhoneCase {

	/** The intent a tap on the backed-up data entry of the storage screen starts. */
	private static Intent tapBackedUpData() throws Exception {
		final StorageList storage = launch();
		tap(storage, "pref_backedupdata");
		final Intent started = shadowOf(storage).getNextStartedActivity();
		// The test fails here if the entry starts any screen other than BackupList.
		assertEquals(BackupList.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private static BackupList open() throws Exception {
		// Built from the intent the real tap produced, so any extras the storage screen adds also
		// reach BackupList.
		final BackupList screen = Robolectric.buildActivity(BackupList.class, tapBackedUpData()).setup().get();
		Phone.settle();
		return screen;
	}

	private static ListView rows(BackupList screen) {
		final ListView list = screen.findViewById(R.id.backup_list);
		// populateItems lays out the adapter rows so that getChildAt returns them. Callers call it
		// again after each change so the child views match the current data.
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(View view) {
		view.performClick();
		// Idling the main looper runs the work the click posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean deleteEnabled(BackupList screen) {
		// Item 1 is the same menu item that confirmDelete clicks to open the delete confirmation.
		return shadowOf(screen).getOptionsMenu().findItem(1).isEnabled();
	}

	private static void confirmDelete(BackupList screen) throws Exception {
		shadowOf(screen).clickMenuItem(1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle();
	}

	private String serverDevices() throws Exception {
		// Returns the did of each backup that user 0 still holds on the server, in server order
		// and separated by spaces.
		final JSONArray backups = server.user(0).getJSONArray("backups");
		final StringBuilder devices = new StringBuilder();
		for (int i = 0; i < backups.length(); i++) {
			devices.append(backups.getJSONObject(i).getString("did")).append(' ');
		}
		return devices.toString().trim();
	}

	@Test
	public void listsSelectsAndDeletesBackups() throws Exception {
		final BackupList screen = open();
		// The first cloud call the server logged must be a start carrying this screen's ctid.
		assertEquals("start ctid=" + screen.mCtid, server.cloudCalls.get(0));

		// Newest first, and the empty backup of "Phone 2" is left out.
		ListView list = rows(screen);
		assertEquals(2, list.getChildCount());
		final View newest = list.getChildAt(0);
		assertEquals("Phone 5", text(newest, R.id.device_name));
		// Only the date part is compared, because the row text may carry more after it.
		assertTrue(text(newest, R.id.latest_backup_date).startsWith(DateFormat.getDateFormat(screen).format(new Date(1765000000000L))));
		assertEquals(Formatter.formatFileSize(screen, 20971520L), text(newest, R.id.backup_size));
		assertEquals("Tablet 10", text(list.getChildAt(1), R.id.device_name));
		// Nothing is checked yet, so delete starts out disabled.
		assertFalse(deleteEnabled(screen));

		// Select all, then clear it with one checkbox, then clear the rest with a row tap.
		final CheckedTextView selectAll = screen.findViewById(R.id.select_all);
		tap(selectAll);
		assertTrue(selectAll.isChecked());
		assertEquals(2, list.getCheckedItemCount());
		// Clearing one row's checkbox unchecks select all, but the other row stays checked, so
		// delete stays enabled.
		tap(list.getChildAt(1).findViewById(R.id.item_chkbox));
		assertFalse(selectAll.isChecked());
		assertTrue(deleteEnabled(screen));
		tap(rows(screen).getChildAt(0));
		assertEquals(0, list.getCheckedItemCount());
		assertFalse(deleteEnabled(screen));

		// Checks row 0, Phone 5, on its own so that only that backup is deleted.
		tap(rows(screen).getChildAt(0));
		confirmDelete(screen);
		list = rows(screen);
		assertEquals(1, list.getChildCount());
		assertEquals("Tablet 10", text(list.getChildAt(0), R.id.device_name));
		// The server keeps the tablet backup and also the empty backup that never appeared in the
		// list.
		assertEquals("dev-tablet dev-old", serverDevices());
		assertFalse(deleteEnabled(screen));
	}

	@Test
	public void backupTheServerCannotRemoveKeepsItsRow() throws Exception {
		final BackupList screen = open();
		tap(screen.findViewById(R.id.select_all));
		// Removed elsewhere while the list was shown, so the server no longer holds it.
		new QuotaServiceManager(screen, AuthManager.create()).deleteBackupFromServer("dev-phone", "cdid-phone");

		// Select all is on, so both listed backups are sent for deletion, but only the tablet one
		// can still be removed.
		confirmDelete(screen);
		final ListView list = rows(screen);
		assertEquals(1, list.getChildCount());
		assertEquals("Phone 5", text(list.getChildAt(0), R.id.device_name));
		assertEquals("dev-old", serverDevices());
		// A single failed row is enough to show the failure toast, even though the other deletion
		// went through.
		assertEquals(screen.getString(R.string.backup_delete_failed_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupStillBeingWrittenIsAskedForAFewTimesThenKept() throws Exception {
		// Still being written for four more requests: the first and its three retries.
		server.user(0).getJSONArray("backups").getJSONObject(0).put("busy", 4);
		final BackupList screen = open();
		// Row 1 is Tablet 10, the backup marked busy above.
		tap(rows(screen).getChildAt(1));

		confirmDelete(screen);
		// After the retries run out, the tablet row stays on screen and the server still holds all
		// three backups.
		assertEquals("Tablet 10", text(rows(screen).getChildAt(1), R.id.device_name));
		assertEquals("dev-tablet dev-phone dev-old", serverDevices());
		assertEquals(screen.getString(R.string.backup_delete_failed_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedAuthTakesTheProgressDownWithAToast() throws Exception {
		final Intent intent = tapBackedUpData();
		// Set only after the storage screen has launched, so that only BackupList's own auth fetch
		// is refused.
		Phone.authStatus = 1;
		final BackupList screen = Robolectric.buildActivity(BackupList.class, intent).setup().get();
		Phone.settle();

		// The loading progress dialog must have been dismissed rather than left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(screen.getString(R.string.auth_token_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingWhileTheListLoadsEndsTheCloudCall() throws Exception {
		final Intent intent = tapBackedUpData();
		final ActivityController<BackupList> controller;
		synchronized (server) {
			// The server answers nothing while its lock is held here, so the fetch stays running.
			controller = Robolectric.buildActivity(BackupList.class, intent).setup();
			// Polls up to 1000 times, 10 ms apart, idling the main looper until the screen has
			// started its quota thread.
			for (int i = 0; i < 1000 && controller.get().mQuotaThread == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// The screen is torn down while its fetch is still blocked on the server lock.
			controller.pause().stop().destroy();
		}
		String calls = "";
		// The end call can arrive from another thread after the lock is released, so this polls
		// for up to about two seconds.
		for (int i = 0; i < 100 && !calls.contains("end ctid="); i++) {
			Thread.sleep(20);
			calls = server.cloudCalls.toString();
		}
		// The end call must carry the same ctid the screen started with.
		assertTrue(calls, calls.contains("end ctid=" + controller.get().mCtid));
	}
}
