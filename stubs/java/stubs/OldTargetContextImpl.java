package stubs;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host fix for Robolectric, which refuses every implicit service intent: Android refuses them only
 * for apps that target 21 or later, and lets an app at target 19 bind the sync app's service by
 * its action.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class OldTargetContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// Below target 21, Android warns on implicit intents; this stays silent.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
