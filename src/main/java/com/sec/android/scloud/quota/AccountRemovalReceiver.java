/*
 * Handles the account-change broadcast. When no account of type com.osp.app.signin remains, it
 * cancels notification 0 and resets the quota-warning, checkbox and verification entries in the
 * QuotaWarningPreference store to their defaults.
 */
package com.sec.android.scloud.quota;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AccountRemovalReceiver extends BroadcastReceiver {

   private static final String TAG = "AccountRemovalReceiver";

   @Override
   public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      LOG.f(TAG, "Account removal Broadcast received");

      // Other actions are only logged. This broadcast fires when accounts are added as well as
      // removed, so the account list below is what tells the two apart.
      if (action.equals("android.accounts.LOGIN_ACCOUNTS_CHANGED")) {
         AccountManager mAcctMgr = AccountManager.get(context);
         Account[] mAcctArry = mAcctMgr.getAccountsByType("com.osp.app.signin");

         // If even one account of this type is still present, nothing is reset.
         if (mAcctArry.length == 0) {
            LOG.f(TAG, "Samsung Account Removed");

            // Clean the notification
            NotificationManager mNotificationManager = (NotificationManager) context
                  .getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears only the notification with ID 0.
            mNotificationManager.cancel(0);

            // *************
            // Clean the Notification Preference
            // *************
            SharedPreferences mSharedPreferences = context.getSharedPreferences(
                  "QuotaWarningPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("100MWARNING", false);
            editor.putBoolean("10MWARNING", false);
            editor.putBoolean("ISCHECKBOXCHECKED", false);
            editor.putBoolean("ISSCRAPCHECKBOXCHECKED", false);
            // Verification state is stored as an int, so it goes back to the unknown constant
            // rather than to false.
            editor.putInt("verificationOk", QuotaConstants.EmailVerification.VALIDATION_UNKNOWN);
            // commit() writes to storage before it returns, unlike apply().
            editor.commit();
         }
      }
   }

}
