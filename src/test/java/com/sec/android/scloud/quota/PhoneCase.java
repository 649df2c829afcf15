/*
 * Before each test, Phone.start prepares the device and starts a quota server loaded from the
 * sample JSON, and the server is kept in server. After each test the server is stopped again.
 * launch and tap drive the storage screen as a user would, and wait for its background work.
 */
package com.sec.android.scloud.quota;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;
import stubs.QuotaServer;

/** Each test runs on a phone with the stand-ins, signed in to a quota server filled from the sample. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneCase {

	protected QuotaServer server;

	@Before
	public void startPhone() throws Exception {
		server = Phone.start("stubs/quota-data.json");
	}

	@After
	public void stopServer() {
		// Also runs for tests that already stopped the server themselves.
		server.stop();
	}

	/** Launches the storage screen and lets its background work finish. */
	protected static StorageList launch() throws Exception {
		final StorageList screen = Robolectric.buildActivity(StorageList.class).setup().get();
		Phone.settle();
		return screen;
	}

	/** Taps the entry of the storage screen with the given key. */
	protected static void tap(StorageList screen, String key) {
		// performClick with the screen runs the preference's click handling just as a tap does.
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
	}
}
