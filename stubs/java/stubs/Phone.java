package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import com.sec.android.scloud.quota.Manifest;
import com.sec.android.scloud.quota.QuotaThread;
import com.sec.android.scloud.quota.R;
import com.sec.android.scloud.quota.networkutils.HttpClientThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone around the app, under Robolectric as the Android host: it holds the sign-in settings
 * the stand-ins answer from, registers the stand-ins where Android would find them, signs an
 * account in, grants the manifest's permissions as an install at target 19 does, and lets the
 * app's background work finish. Its run() is the start: it fills the quota server from the data
 * file named by -Dquota.data, launches the launcher activity and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	public static final Account ACCOUNT = new Account("user1@example.com", "com.osp.app.signin");

	// Sign-in settings: what the auth relay, the access-token service, the account provider and
	// the validation responder answer.
	public static int authStatus;
	public static String userId;
	public static String regId;
	public static String accessToken;
	public static String baseUrl;
	/** How many auth answers still carry a token the server refuses before the right one. */
	public static int expiredTokens;
	/** Rows of the account provider: tnc, name check and email validation states. */
	public static int[][] accountStates;
	public static boolean validationPasses;
	public static int checkList;
	public static String requiredAction;

	/**
	 * Fills the quota server from dataFile, signs its first user in with every check passing, and
	 * registers the stand-ins, the account and the granted permissions.
	 */
	public static QuotaServer start(String dataFile) throws Exception {
		final QuotaServer server = new QuotaServer(dataFile);
		authStatus = 0;
		userId = server.user(0).getString("uid");
		regId = server.user(0).getString("regId");
		accessToken = server.user(0).getString("access_token");
		baseUrl = server.baseUrl();
		expiredTokens = 0;
		accountStates = new int[][] { { 0, 0, 0 } };
		validationPasses = true;
		checkList = 0;
		requiredAction = null;

		final Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(AuthRelayProvider.class, "com.sec.android.DataRelayProvider");
		Robolectric.setupContentProvider(AccountProvider.class, "com.msc.openprovider.openContentProvider");
		app.registerReceiver(new ValidationResponder(), new IntentFilter("com.msc.action.VALIDATION_CHECK_REQUEST"));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.sec.android.samsungcloudsync.AccessToken"),
				new ComponentName("com.sec.android.samsungcloudsync", "AccessTokenService"), new AccessTokenService());
		shadowOf(AccountManager.get(app)).addAccount(ACCOUNT);
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Held by the account app, whose validation response the app only takes from a holder.
		shadowOf(app).grantPermissions(Manifest.permission.permission);
		return server;
	}

	static synchronized String nextAccessToken() {
		return expiredTokens-- > 0 ? "expired-" + accessToken : accessToken;
	}

	/**
	 * Runs the main looper, and the services the app starts, until no task, quota thread or HTTP
	 * request of the app is left running.
	 */
	public static void settle() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		final long deadline = System.currentTimeMillis() + 120000;
		for (int quiet = 0; quiet < 4 && System.currentTimeMillis() < deadline;) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = tasks.getActiveCount() > 0;
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
				if (started.getComponent() != null) {
					Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
							started).create().startCommand(0, 1);
					busy = true;
				}
			}
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				busy |= thread.isAlive() && (thread instanceof QuotaThread || thread instanceof HttpClientThread);
			}
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	/** The usage bar as drawn: one "#AARRGGBB width" per segment, the empty rest last. */
	public static List<String> barSegments(Activity activity) {
		final List<String> segments = new ArrayList<String>();
		final View chart = activity.findViewById(R.id.percentage_bar_chart);
		if (chart != null && chart.getWidth() > 0) {
			final Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
			chart.draw(canvas);
			final ShadowLegacyCanvas drawn = Shadow.extract(canvas);
			for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
				final ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
				segments.add(String.format("#%08X %.0f", rect.paint.getColor(), rect.right - rect.left));
			}
		}
		return segments;
	}

	@Test
	public void run() throws Exception {
		final QuotaServer server = start(System.getProperty("quota.data", "stubs/quota-data.json"));
		final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final PreferenceActivity screen = (PreferenceActivity) Robolectric
				.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		settle();
		System.out.println("== " + screen.getTitle() + (screen.isFinishing() ? " (closed)" : ""));
		final PreferenceScreen entries = screen.getPreferenceScreen();
		for (int i = 0; i < entries.getPreferenceCount(); i++) {
			final Preference entry = entries.getPreference(i);
			System.out.println(entry.getTitle() + ": " + entry.getSummary());
		}
		System.out.println("bar: " + String.join(", ", barSegments(screen)));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		server.stop();
	}
}
