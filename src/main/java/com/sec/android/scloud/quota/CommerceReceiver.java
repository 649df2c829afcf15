/*
 * Turns three broadcast actions into requests to NotificationService, each carrying a CODE extra
 * that names the case. Commerce broadcasts forward their own CODE and EXTRA unless the code is
 * CMRC005, and quota-full sends QUOTAFULL. Quota-warning sends QUOTA_WARNING only when the
 * reported free space is below the threshold and setWarningFlags grants a new warning. The flags
 * live in the QuotaWarningPreference file and persist across broadcasts.
 */
package com.sec.android.scloud.quota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class CommerceReceiver extends BroadcastReceiver {
	
	private static final String TAG = "CommerceReceiver";
	private String code;
	private String extra;
	private String mRemainingQuota;
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		LOG.f(TAG, "Broadcast received");
		
		if("com.sec.android.scloud.commerce".equals(action)){
			LOG.f(TAG, "Intent Received : " + action);	
			code = intent.getStringExtra("CODE");
			LOG.i(TAG, action + code);
			extra = intent.getStringExtra("EXTRA");
			LOG.i(TAG, action + extra);
			
			if("CMRC005".equals(code)) {
				LOG.i(TAG, "No need to start Notification service : " + code);
			} else {			
				Intent uIntentService = new Intent();
				uIntentService.setClass(context, NotificationService.class);
				uIntentService.putExtra("CODE", code);
				// The outgoing key is Extra, which differs in case from the incoming EXTRA.
				uIntentService.putExtra("Extra",extra) ; 
				context.startService(uIntentService);
				LOG.i(TAG, "service started");
			}
			
		}else if("com.sec.android.sCloudQuotaApp.QUOTA_FULL".equals(action)){
		
			LOG.f(TAG, "Intent Received : " + action);	
			Intent uIntentService = new Intent();
			uIntentService.setClass(context, NotificationService.class);
			uIntentService.putExtra("CODE", "QUOTAFULL");
			context.startService(uIntentService);
			LOG.i(TAG, "service started");
			
		}else if("com.sec.android.sCloudQuotaApp.QUOTA_WARNING".equals(action)){
			LOG.f(TAG, "Intent Received : " + action);	
			
			Intent uIntentService = new Intent();
			mRemainingQuota = intent.getStringExtra("available");
			LOG.i(TAG, "mRemainingQuota" + mRemainingQuota);
			// Warn only below 100 MB and only once per threshold
			if( (Long.valueOf(mRemainingQuota) < 104857600L ) && setWarningFlags(context)){
				uIntentService.setClass(context, NotificationService.class);
				uIntentService.putExtra("CODE", "QUOTA_WARNING");
				uIntentService.putExtra("Extra",mRemainingQuota) ;
				context.startService(uIntentService);
			}
			
		}
	}
	
	/**
	 * Returns true only when this call sets a flag that was not set before. For example, at 50 MB
	 * free the first call sets 100MWARNING, a later 40 MB returns false, and 8 MB returns true
	 * once by setting 10MWARNING. It reads mRemainingQuota, so onReceive must assign that field
	 * first; nothing in this receiver clears either flag.
	 */
	private Boolean setWarningFlags(Context context){
		boolean ret = false;
		SharedPreferences mSharedPreferences = context.getSharedPreferences("QuotaWarningPreference", Context.MODE_PRIVATE);
		 
		boolean isParamSet100m = mSharedPreferences.getBoolean("100MWARNING", false);
		
		if(!isParamSet100m){
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("100MWARNING", true);
			editor.commit();
			ret = true;
		}
		
		if(Long.valueOf(mRemainingQuota) < 10485760L){
			 boolean isParamSet10m = mSharedPreferences.getBoolean("10MWARNING", false);
			
			if(!isParamSet10m){
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("10MWARNING", true);
				editor.commit();
				ret = true;
			}
		}
		
		return ret;
		
	}

}
