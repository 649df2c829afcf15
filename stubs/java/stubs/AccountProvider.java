package stubs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the account app's provider (authority com.msc.openprovider.openContentProvider):
 * path tncRequest gives one row per entry of Phone.accountStates, with the columns email, tnc
 * state, name check state and email validation state.
 */
public class AccountProvider extends StandInProvider {

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!"tncRequest".equals(uri.getLastPathSegment())) {
			return null;
		}
		final MatrixCursor rows = new MatrixCursor(new String[] { "email", "tnc", "name_check", "email_validation" });
		for (int[] states : Phone.accountStates) {
			rows.addRow(new Object[] { Phone.ACCOUNT.name, states[0], states[1], states[2] });
		}
		return rows;
	}
}
