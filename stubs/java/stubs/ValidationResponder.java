package stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the account app's validation check: on com.msc.action.VALIDATION_CHECK_REQUEST it
 * broadcasts com.msc.action.VALIDATION_CHECK_RESPONSE with result_code -1 and the result set in
 * Phone.validationPasses; a failed one carries Phone.checkList and, where set,
 * Phone.requiredAction as the step the user must take.
 */
public class ValidationResponder extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Intent response = new Intent("com.msc.action.VALIDATION_CHECK_RESPONSE");
		response.putExtra("client_id", intent.getStringExtra("client_id"));
		response.putExtra("result_code", -1);
		response.putExtra("validation_result", Phone.validationPasses);
		if (!Phone.validationPasses) {
			response.putExtra("check_list", Phone.checkList);
			response.putExtra("REQUIRED_PROCESS_ACTION", Phone.requiredAction);
		}
		context.sendBroadcast(response);
	}
}
