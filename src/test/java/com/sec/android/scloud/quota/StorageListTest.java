/*
 * Storage screen tests against the test server cover the usage summaries and the usage bar's
 * segment colours and widths. They also cover how launch reacts to a stopped server, an expired or
 * refused token, no network and failed account validation, and to entries whose apps are present
 * or missing. Phone.barSegments reports each drawn segment as a string of the form "#AARRGGBB
 * width", which the bar tests compare with the widths PercentageBarChart computes.
 */
package com.sec.android.scloud.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.format.Formatter;
import android.widget.CheckBox;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

public class StorageListTest extends PhoneCase {

	/**
	 * Expected byte counts from the sample data: contacts usage, the two listed backups (tablet
	 * plus phone) and the account total.
	 */
	private static final long CONTACTS = 3145728L;
	/**
	 * 52428800 + 20971520 = 73400320 bytes.
	 */
	private static final long BACKUPS = 52428800L + 20971520L;
	private static final long TOTAL = 100532224L;

	private static String summary(StorageList screen, String key) {
		return String.valueOf(screen.findPreference(key).getSummary());
	}

	private static String size(Context context, long bytes) {
		return Formatter.formatFileSize(context, bytes);
	}

	private static int verification(Context context) {
		// Returns -1 when the screen has never stored a verification result.
		return context.getSharedPreferences("QuotaWarningPreference", Context.MODE_PRIVATE).getInt("verificationOk", -1);
	}

	@Test
	public void showsUsagePerEntryTotalAndBar() throws Exception {
		final StorageList screen = launch();

		assertEquals(size(screen, CONTACTS), summary(screen, "pref_contacts"));
		assertEquals(size(screen, BACKUPS), summary(screen, "pref_backedupdata"));
		assertEquals(screen.getString(R.string.total_used), screen.findPreference("pref_current_plan").getTitle());
		assertEquals(size(screen, TOTAL), summary(screen, "pref_current_plan"));
		// The account provider's passing row is remembered, so later launches skip the checks.
		assertEquals(0, verification(screen));

		final List<String> bar = Phone.barSegments(screen);
		// The expected segment colours in draw order, ending with the free part.
		final int[] colours = { R.color.snote_usage, R.color.snote3_usage, R.color.splanner_usage, R.color.boomarks_usage,
				R.color.contacts_usage, R.color.pinboard_usage, R.color.backup_usage, R.color.quota_avail };
		assertEquals(colours.length, bar.size());
		int width = 0;
		for (int i = 0; i < colours.length; i++) {
			// Each segment string begins with its colour as eight hex digits, and its width
			// follows the space.
			assertTrue(bar.get(i), bar.get(i).startsWith(String.format("#%08X ", screen.getResources().getColor(colours[i]))));
			width += Integer.parseInt(bar.get(i).split(" ")[1]);
		}
		final int chartWidth = screen.findViewById(R.id.percentage_bar_chart).getWidth();
		// Rounding each segment may leave the summed widths one pixel away from the chart width.
		assertEquals(chartWidth, width, 1);
		// The backup segment is 73400320 / 100532224 of the width, about 0.7301, so at 1000 pixels
		// it rounds to 730.
		assertEquals(Math.round(chartWidth * (float) BACKUPS / TOTAL), Integer.parseInt(bar.get(6).split(" ")[1]));
	}

	@Test
	public void barKeepsATinyShareVisibleAndDrawsTheRestEmpty() throws Exception {
		final StorageList screen = launch();
		final UsageBarPreference bar = (UsageBarPreference) screen.findPreference("pref_barchart");
		// Replaces the entries directly so the chart draws chosen shares.
		bar.clear();
		bar.addEntry(0.0001f, 0xFFFF0000);
		bar.addEntry(0f, 0xFF0000FF);
		bar.addEntry(0.5f, 0xFF00FF00);
		bar.commit();
		Phone.settle();

		final int width = screen.findViewById(R.id.percentage_bar_chart).getWidth();
		// minTickWidth is 2dp in preference_quotausage.
		final int minTick = (int) (2 * screen.getResources().getDisplayMetrics().density + 0.5f);
		// Example: at width 1080 with minTick 6, the segments are 6, 0, 540 and 1080 - 540 - 6 =
		// 534 for the empty rest.
		assertEquals(Arrays.asList("#FFFF0000 " + minTick, "#FF0000FF 0", "#FF00FF00 " + width / 2,
				String.format("#%08X %d", screen.getResources().getColor(R.color.quota_avail), width - width / 2 - minTick)),
				Phone.barSegments(screen));
	}

	@Test
	public void serverDownGivesToastAndUnknownSummaries() throws Exception {
		// Stopped before launch so that every request fails.
		server.stop();
		final StorageList screen = launch();

		assertEquals(screen.getString(R.string.server_connection_failed), ShadowToast.getTextOfLatestToast());
		for (String key : Arrays.asList("pref_contacts", "pref_backedupdata", "pref_snb", "pref_barchart")) {
			// Every summary, the bar's included, falls back to the unknown text.
			assertEquals(screen.getString(R.string.unknown_value), summary(screen, key));
		}
	}

	@Test
	public void refusedTokenIsFetchedAgainAndUsageShows() throws Exception {
		// One token is refused as expired, and the screen has to fetch another one and carry on.
		Phone.expiredTokens = 1;
		final StorageList screen = launch();

		assertTrue(Phone.expiredTokens < 0);
		assertEquals(size(screen, CONTACTS), summary(screen, "pref_contacts"));
		// No error toast is shown once the retry succeeds.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineOpensWifiPickerAndClosesIfStillOffline() throws Exception {
		final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network, and both Wi-Fi and mobile report disconnected.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type,
					ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
		}
		final StorageList screen = launch();

		// An offline launch opens the Wi-Fi picker for a result.
		final ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", picker.intent.getAction());
		assertFalse(screen.isFinishing());
		// Cancelling the picker while still offline finishes the screen.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusedAuthShowsToast() throws Exception {
		Phone.authStatus = 1;
		final StorageList screen = launch();

		assertEquals(screen.getString(R.string.auth_token_toast), ShadowToast.getTextOfLatestToast());
		// The usage summary is never replaced and keeps the calculating text.
		assertEquals(screen.getString(R.string.calculating_size), summary(screen, "pref_contacts"));
	}

	@Test
	public void accountAppValidationDecidesWithoutAPassingProviderRow() throws Exception {
		// No passing provider row: the account app's check fails and asks for its required step.
		Phone.accountStates = new int[][] { { 0, 1, 0 } };
		Phone.validationPasses = false;
		Phone.checkList = 0x02;
		Phone.requiredAction = "com.msc.action.TNC_AGREEMENT";
		StorageList screen = launch();
		// The screen closes, and the account app's required action is started from the
		// application.
		assertTrue(screen.isFinishing());
		assertEquals("com.msc.action.TNC_AGREEMENT", shadowOf(screen.getApplication()).getNextStartedActivity().getAction());
		// The failed check is stored as 1.
		assertEquals(1, verification(screen));

		// A stored failure sends the next launch straight to the account app, even with a passing row.
		Phone.accountStates = new int[][] { { 0, 0, 0 } };
		Phone.checkList = 0;
		screen = launch();
		assertTrue(screen.isFinishing());
		// While validation still fails, that path ends with the connection-failed toast.
		assertEquals(screen.getString(R.string.server_connection_failed), ShadowToast.getTextOfLatestToast());

		// Once validation passes, usage loads and 0 is stored again.
		Phone.validationPasses = true;
		screen = launch();
		assertEquals(size(screen, CONTACTS), summary(screen, "pref_contacts"));
		assertEquals(0, verification(screen));
	}

	@Test
	public void entriesOpenTheirAppsOrSayTheAppIsMissing() throws Exception {
		final ComponentName memo = new ComponentName("com.sec.android.app.memo", "com.sec.android.app.memo.MemoRoot");
		// Registers the memo activity so its launch resolves, while pinboard gets no such
		// activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(memo);
		final StorageList screen = launch();

		tap(screen, "pref_contacts");
		final Intent contacts = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, contacts.getAction());
		// Contacts opens the system contacts list.
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.getData());

		// The memo prompt, with "do not show again" ticked, then the memo app.
		tap(screen, "pref_snb");
		final AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((CheckBox) prompt.findViewById(R.id.popup_using_checkbox)).setChecked(true);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(memo, shadowOf(screen).getNextStartedActivity().getComponent());
		// Remembered: the next tap opens the app without a prompt.
		tap(screen, "pref_snb");
		// assertSame shows that no new dialog was created.
		assertSame(prompt, ShadowAlertDialog.getLatestDialog());
		assertEquals(memo, shadowOf(screen).getNextStartedActivity().getComponent());

		// Pinboard's app is missing, so a dialog says the file cannot be opened and nothing is
		// started.
		tap(screen, "pref_pinboard");
		assertEquals(screen.getString(R.string.unable_to_open_file),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
