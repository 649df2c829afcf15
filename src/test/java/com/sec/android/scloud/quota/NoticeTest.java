/*
 * Tests drive the app through broadcasts and notification taps, then read what was posted, which
 * dialog the storage screen shows and the stored warning flags. broadcast clears all
 * notifications, sends one intent, settles and returns notification 0, so null means nothing was
 * posted. tap starts the storage screen from a notice's saved intent and returns the latest alert
 * dialog. Warning state is read and preset directly in the same shared preferences file the app
 * uses.
 */
package com.sec.android.scloud.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Phone;

/** Broadcasts to notices, their dialogs and the reset on account removal. */
public class NoticeTest extends PhoneCase {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The preference file holding the quota warning flags and verificationOk, read directly to
	 * check resets.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("QuotaWarningPreference", Context.MODE_PRIVATE);

	private Notification broadcast(String action, String extraName, String extra, String code) throws Exception {
		// Cleared first so that getNotification(0) can only return what this broadcast posted.
		notifications.cancelAll();
		context.sendBroadcast(new Intent(action).putExtra(extraName, extra).putExtra("CODE", code));
		Phone.settle();
		return shadowOf(notifications).getNotification(0);
	}

	private static String title(Notification notice) {
		return String.valueOf(shadowOf(notice).getContentTitle());
	}

	/** Opens the notice as a tap does and returns the dialog the screen shows. */
	private static AlertDialog tap(Notification notice) throws Exception {
		// The pending intent's saved intent is what a tap on the notice would start.
		final Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(StorageList.class.getName(), opened.getComponent().getClassName());
		// Building the activity from that intent shows the dialog the intent names.
		Robolectric.buildActivity(StorageList.class, opened).setup();
		Phone.settle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void planBroadcastBecomesANoticeWhoseTapOpensItsDialog() throws Exception {
		final Notification notice = broadcast("com.sec.android.scloud.commerce", "EXTRA", "RPC", "CMRC001");

		assertEquals(context.getString(R.string.plan_renewed_notice), title(notice));
		assertEquals(context.getString(R.string.plan_renewed_notice), shadowOf(tap(notice)).getTitle().toString());
	}

	@Test
	public void dataDeletionIsShownAtOnceAndCmrc005ShowsNothing() throws Exception {
		// With the server stopped, the notice and its dialog have to come from the broadcast
		// alone.
		server.stop();
		final Notification notice = broadcast("com.sec.android.scloud.commerce", "EXTRA", "20261231", "CMRC007");
		assertEquals(context.getString(R.string.data_deletion_notice), title(notice));
		// The dialog message ends with the date from the extra, reformatted with the day first.
		assertTrue(shadowOf(tap(notice)).getMessage().toString().endsWith("\n31/12/2026"));

		// CMRC005 posts no notification at all.
		assertNull(broadcast("com.sec.android.scloud.commerce", "EXTRA", "RPC", "CMRC005"));
	}

	@Test
	public void quotaWarningOncePerThresholdUntilTheAccountIsRemoved() throws Exception {
		final String warning = "com.sec.android.sCloudQuotaApp.QUOTA_WARNING";
		// 209715200 bytes (200 MiB) free posts nothing, while 52428800 bytes (50 MiB) free posts a
		// warning with 50 in its text.
		assertNull(broadcast(warning, "available", "209715200", null));
		final Notification notice = broadcast(warning, "available", "52428800", null);
		assertEquals(context.getString(R.string.Quota_warning_message, 50), shadowOf(notice).getContentText().toString());
		// 41943040 bytes (40 MiB) free falls in the band already warned about, so nothing is
		// posted.
		assertNull(broadcast(warning, "available", "41943040", null));
		// 5242880 bytes (5 MiB) free crosses into the next band and warns with 5, after which 1
		// MiB posts nothing.
		assertEquals(context.getString(R.string.Quota_warning_message, 5),
				shadowOf(broadcast(warning, "available", "5242880", null)).getContentText().toString());
		assertNull(broadcast(warning, "available", "1048576", null));

		// With the account still signed in nothing is reset.
		context.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
		Phone.settle();
		// The flag set by the 5 MiB warning survives a broadcast while the account remains.
		assertTrue(prefs.getBoolean("10MWARNING", false));

		final Notification full = broadcast("com.sec.android.sCloudQuotaApp.QUOTA_FULL", "available", null, null);
		assertEquals(context.getString(R.string.quota_full_title), title(full));
		// Presets the other stored values so the reset can be seen clearing them.
		prefs.edit().putBoolean("ISCHECKBOXCHECKED", true).putInt("verificationOk", 0).commit();
		// Removing the signed-in account and then sending the accounts-changed broadcast triggers
		// the reset.
		AccountManager.get(context).removeAccountExplicitly(Phone.ACCOUNT);
		context.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
		Phone.settle();
		// The reset cancels the quota-full notice posted above.
		assertNull(shadowOf(notifications).getNotification(0));
		assertFalse(prefs.getBoolean("100MWARNING", true));
		assertFalse(prefs.getBoolean("10MWARNING", true));
		assertFalse(prefs.getBoolean("ISCHECKBOXCHECKED", true));
		assertEquals(-1, prefs.getInt("verificationOk", 0));
		// With the flags cleared, 50 MiB free warns again.
		assertEquals(context.getString(R.string.Quota_warning_message, 50),
				shadowOf(broadcast(warning, "available", "52428800", null)).getContentText().toString());
	}

	@Test
	public void noticeDialogShowsOnceOnStartAndOnReturn() throws Exception {
		// Built the way a notice tap would be, naming the dialog and the two strings it shows.
		final Intent notice = new Intent(context, StorageList.class).setAction(Intent.ACTION_VIEW)
				.putExtra("DIALOG", QuotaConstants.DIALOG.SUBSCRIPTION_CANCEL_NOTICE_DIALOG)
				.putExtra("current_plan_message", "Current plan: 50 GB").putExtra("date_field", "31/12/2026");
		final ActivityController<StorageList> controller = Robolectric.buildActivity(StorageList.class, notice).setup();
		Phone.settle();
		final AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(context.getString(R.string.subscription_cancel_notice), shadowOf(shown).getTitle().toString());
		// The message joins the plan text and a date line with a newline.
		assertEquals("Current plan: 50 GB\nPlan ends on: 31/12/2026", shadowOf(shown).getMessage().toString());
		// Pausing and resuming keeps the same dialog rather than showing a second one.
		controller.pause().resume();
		assertSame(shown, ShadowAlertDialog.getLatestDialog());

		// A new intent naming another dialog shows that dialog on the same running screen.
		controller.newIntent(new Intent(notice).putExtra("DIALOG", QuotaConstants.DIALOG.QUOTA_FULL_DIALOG));
		assertEquals(context.getString(R.string.quota_full_title),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}
}
