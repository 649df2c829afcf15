/*
 * Checks the auth path and the quota network layer against the test server. AuthControl is driven
 * from a worker thread that binds and then waits, while the connection is delivered by idling the
 * main looper. The values it stores are then read back through AuthManager.create.
 * QuotaServiceManager answers are compared with byte counts in the server's sample data.
 * NetworkClient is checked for keeping each response separate and for refusing error pages without
 * stalling.
 */
package com.sec.android.scloud.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sec.android.scloud.quota.networkutils.NetworkClient;
import com.sec.android.scloud.quota.networkutils.NetworkResponse;
import com.sec.android.scloud.quota.response.KVSResponse;
import com.sec.android.scloud.quota.servicemanager.QuotaServiceManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;

/** The sync app's bound auth service and the quota queries. */
public class CloudAccessTest extends PhoneCase {

	/**
	 * Robolectric's application context, used both for binding and for the network client.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Runs getAuthInformation on a worker thread, as the app does off the main thread. */
	private Thread fetchAuth(final AuthControl control, final Exception[] failure) {
		final Thread worker = new Thread() {
			@Override
			public void run() {
				try {
					control.getAuthInformation(context, true);
				} catch (QuotaException e) {
					failure[0] = e;
				}
			}
		};
		worker.start();
		return worker;
	}

	@Test
	public void authControlFillsAuthManagerFromTheBoundService() throws Exception {
		final Exception[] failure = new Exception[1];
		final Thread worker = fetchAuth(new AuthControl(AuthManager.create()), failure);
		// The connection is delivered on the main thread once the worker waits for it.
		for (int i = 0; i < 2000 && worker.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(5);
		}
		// Idling delivers the service connection that the waiting worker needs to continue.
		shadowOf(Looper.getMainLooper()).idle();
		// The join is bounded so a worker that never wakes ends the test instead of hanging it.
		worker.join(10000);

		assertEquals(null, failure[0]);
		// A fresh AuthManager.create must see the values the worker stored.
		assertEquals(server.baseUrl(), AuthManager.create().getBaseUrl());
		assertEquals("&uid=user1&access_token=token-user1&did=reg-phone1", AuthManager.create().getPutAPIParamsWithoutCid());
	}

	@Test
	public void authControlTakesAConnectionThatCameBeforeItWaited() throws Exception {
		final AuthControl control = new AuthControl(AuthManager.create());
		// Reflection reaches AuthControl's syncLock field so the test can hold the same lock from
		// outside.
		final Field syncLock = AuthControl.class.getDeclaredField("syncLock");
		syncLock.setAccessible(true);
		final Exception[] failure = new Exception[1];
		final Thread worker;
		// Holding the lock forces the order in which the connection arrives before the worker
		// starts waiting.
		synchronized (syncLock.get(control)) {
			worker = fetchAuth(control, failure);
			// Bound and found no service yet, the worker stops at the lock; the connection comes now.
			for (int i = 0; i < 2000 && worker.getState() != Thread.State.BLOCKED; i++) {
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		worker.join(10000);

		// The worker must finish rather than wait for a connection that has already come.
		assertFalse(worker.isAlive());
		assertEquals(null, failure[0]);
	}

	@Test
	public void quotaQueriesAnswerWhatTheServerComputed() throws Exception {
		// Auth comes from AuthControlForNewDataRelay instead of AuthControl, and the manager runs
		// every query below with it.
		final QuotaServiceManager manager = new QuotaServiceManager(context,
				new AuthControlForNewDataRelay().getAuthInformation(context, "0123456789"));

		KVSResponse response = manager.getTotalUsageByApp();
		// The expected figures are the sample data's total usage and total quota, one cid's usage
		// and the tablet's backup usage.
		assertEquals(100532224L, response.getTotalUsage());
		assertEquals(5368709120L, response.getTotalQuota());
		assertEquals(3145728L, manager.getTotalUsageByCID("KEqLhXhtEP").getCidUsage());
		assertEquals(52428800L, manager.getTotalUsageByDID("dev-tablet").getCidUsage());

		response = manager.getAllDetailUsage();
		// Free quota is total quota minus total usage: 5368709120 - 100532224 = 5268176896.
		assertEquals(5368709120L - 100532224L, response.getFreeQuota());
		// Nine cids, and all three server backups, the empty one included.
		assertEquals(9, response.getCIDUsageMap().size());
		assertEquals(3, response.getBnrDetailsList().size());

		response = manager.getBackupDetails();
		// Index 1 in server order is the phone backup, the same 20971520 bytes its row shows in
		// BackupListTest.
		assertEquals("Phone 5", response.getBnrDetailsList().get(1).getModelNumber());
		assertEquals(20971520L, response.getBnrDetailsList().get(1).getBackupSize().longValue());
		// A reply without backups counts none, whatever the reply before it held.
		assertEquals(0, manager.getTotalUsage().getBNRListSize());
	}

	@Test
	public void requestsKeepTheirOwnResponsesAndErrorPagesFreeTheirConnections() throws Exception {
		final NetworkClient client = new NetworkClient(context);
		final String total = server.baseUrl() + "/user/quota?view=total&uid=user1&access_token=";
		// Two requests run back to back on one client, and each response must still carry its own
		// status: 400 for the wrong token and 200 for the right one.
		final NetworkResponse refused = client.get(total + "wrong");
		final NetworkResponse answered = client.get(total + "token-user1");
		assertEquals(400, refused.getStatus());
		assertEquals(200, answered.getStatus());

		// More error pages than the client keeps connections to one server, each refused at once.
		final HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pages.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// Status 502 with a fixed body length of 5, the byte count of the word written next.
			exchange.sendResponseHeaders(502, 5);
			exchange.getResponseBody().write("error".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		pages.start();
		try {
			// Every attempt must end in the same IOException rather than stall on a connection an
			// earlier page left open.
			for (int i = 0; i < 3; i++) {
				try {
					client.get("http://127.0.0.1:" + pages.getAddress().getPort() + "/");
					fail("request " + i + " was not refused");
				} catch (IOException e) {
					assertEquals("Incorrect Header", e.getMessage());
				}
			}
		} finally {
			// Stops the page server with no grace delay, even when an assertion failed.
			pages.stop(0);
		}
	}
}
