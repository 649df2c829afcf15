/*
 * Asks an account service over broadcasts whether the account is validated and turns the answer
 * into a Boolean for the caller. onPreExecute shows a cancelable progress dialog. doInBackground
 * registers a receiver, sends the request and polls once per second until the receiver has written
 * mValidationStatus or about a minute passes, then saves the status to preferences. The receiver
 * alone writes mValidationStatus and mIntentToStartActivity. onPostExecute reads them to launch a
 * follow-up screen or show a toast, then hands the result to the handler or finishes the activity.
 * The handler must be set before the task finishes.
 */
package com.sec.android.scloud.quota;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

public class CheckSamsungAccountValidationTask extends AsyncTask<Void, Void, Boolean>{

	private final String TAG = "VerifySA";
	private static final String ACTION_SAMSUNG_ACCOUNT_VALIDATION = "com.msc.action.VALIDATION_CHECK_RESPONSE";
    /**
     * Starts as VALIDATION_UNKNOWN, and the polling loop keeps waiting while it holds that value.
     * The receiver ends the wait early by replacing it with VALIDATION_OK or VALIDATION_NOT.
     */
    private int mValidationStatus = QuotaConstants.EmailVerification.VALIDATION_UNKNOWN;
    /**
     * Set only when the service reports unmet requirements (check_list above zero); onPostExecute
     * then starts it instead of showing the failure toast.
     */
    private Intent mIntentToStartActivity = null;
    private ProgressDialog mProgressDialog = null;
    private BroadcastReceiver mSamsungAccountReceiver = null;
    private Activity mActivity = null;
    private Context mContext = null;
    private static final String VERIFICATION_OK = "verificationOk";
    private AccountVerificationHandler mVerificationHandler = null;
    
    public CheckSamsungAccountValidationTask(Activity activity) {
    	mActivity = activity;
    	if(mActivity != null){
    		// Only the application context is kept, for broadcasts, preferences and startActivity;
    		// it stays null when the given activity is null.
    		mContext = mActivity.getApplicationContext();
    	}
    }
    
    public interface AccountVerificationHandler{
    	public void onReceiveResult(Boolean validated);
    }
    public void setResultHandler(AccountVerificationHandler handler){
    	mVerificationHandler = handler;
    }
    
    @Override
    protected void onPreExecute() {
    	if (mActivity != null) {
    		mProgressDialog = new ProgressDialog(mActivity);
    		mProgressDialog.setMessage( mActivity.getString(R.string.backup_detail_message) );
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
          
            // Cancelling the dialog finishes the activity and cancels the task, so the polling
            // loop exits on its next check and AsyncTask calls onCancelled instead of
            // onPostExecute.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){ 
            	@Override 
            	public void onCancel(DialogInterface dialog) {
            		
            		LOG.i(TAG, "Dialog is cancelled soon after onCreate() is called");
            		mActivity.finish();
            		cancel(true);
              	} 
            }); 
            
        	mProgressDialog.show();
    	}
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
    	
    	// The receiver is registered before the request goes out so that a reply arriving quickly
    	// is not missed.
    	registerSamsungAccountReceiver();
    	
        Intent intentToRequest = new Intent("com.msc.action.VALIDATION_CHECK_REQUEST");
        intentToRequest.putExtra("client_id", CID.APPID);
        intentToRequest.putExtra("client_secret", "");
        intentToRequest.putExtra("mypackage", "com.sec.android.scloud.quota");
        intentToRequest.putExtra("OSP_VER", "OSP_02");
        intentToRequest.putExtra("MODE", "VALIDATION_CHECK");
        
        if(mContext != null){
        	mContext.sendBroadcast( intentToRequest );
        }
        
    	// count runs from 0 through 60 with a one-second sleep each time, so a silent service gets
    	// about 61 seconds before the timeout log and break.
    	int count=0;
        while (mValidationStatus == QuotaConstants.EmailVerification.VALIDATION_UNKNOWN) {
            try {
            	// When the task is cancelled neither branch runs, and control falls through to the
            	// break, ending the wait at once.
            	if(!isCancelled()){
            		if(count <= 60) {
            			Thread.sleep(1000);
            			count++;
            			continue;
            		} else {
            			// Check if timeout reaches
            			LOG.e(TAG, "no response from Samsung account");
            		}
            	}
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt does not end the wait by itself; after cancel(true) interrupts the
                // sleep, the next pass sees isCancelled and breaks.
                continue;
            }
            break;
        }
        // This call and the one in onCancelled can both run, because the helper nulls the field
        // and the second call does nothing.
        unregisterSamsungAccountReceiver();
        
        SharedPreferences preference = mContext.getSharedPreferences("QuotaWarningPreference", Context.MODE_PRIVATE);
        // The raw status is saved synchronously with commit, including VALIDATION_UNKNOWN after a
        // timeout or cancel. It goes into the same preferences file CommerceReceiver uses for its
        // warning flags.
        preference.edit().putInt(VERIFICATION_OK, mValidationStatus).commit();
        
        // Only VALIDATION_OK yields true; a timeout and every failure yield false.
        return mValidationStatus == QuotaConstants.EmailVerification.VALIDATION_OK;
    }
    
    @Override
    protected void onPostExecute(Boolean validated) {
    	LOG.f(TAG, "onPostExecute :" + validated);
    	try {
	    	if (mProgressDialog != null) {
	    		mProgressDialog.dismiss();
	    		mProgressDialog = null;
	    	}
	    	
	    	// On failure, a pending requirement screen takes precedence over the generic
	    	// server-connection toast.
	    	if(validated == false) {
	            if (mIntentToStartActivity != null) {
	            	mContext.startActivity( mIntentToStartActivity );
	            } else {
	            	Toast.makeText(mContext, mContext.getString(R.string.server_connection_failed), Toast.LENGTH_LONG).show();
	            }
	    	}
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	}
    	
    	// With no handler, the activity is finished on failure and left open on success.
    	if(mVerificationHandler != null){
        	LOG.f(TAG, "mVerificationHandler is not null, GetAccessToken");
        	mVerificationHandler.onReceiveResult(validated);
    	}else{
    		LOG.f(TAG, "mVerificationHandler is null");
        	if(!validated){
        		mActivity.finish();
        	}
    	}
    }
    
    @Override
    protected void onCancelled() {
    	// On the cancel path onPostExecute is skipped, so the receiver is also released here.
    	unregisterSamsungAccountReceiver();
    	super.onCancelled();
    }
    
    private void registerSamsungAccountReceiver() {
    	// An existing receiver instance is reused, but the filter below is registered on every
    	// call.
    	if (mSamsungAccountReceiver == null) {
    		mSamsungAccountReceiver = new BroadcastReceiver() {
    			
                @Override
                public void onReceive(Context context, Intent intent) {
                	if(intent != null){
	                    String RequestAction = intent.getAction();
	                    LOG.e(TAG, "receive intent action is " + RequestAction);
	                    
	                    if(ACTION_SAMSUNG_ACCOUNT_VALIDATION.equals(RequestAction)){
	                		// A missing result_code reads as -999, which falls to the final else
	                		// and counts as not validated.
	                		int result_code = intent.getIntExtra("result_code", -999);
	                        String client_id = intent.getStringExtra("client_id");
	                        LOG.e(TAG, "client = " + client_id + ", result_code = " + result_code);
	                		
	                        
	                		// Success
	                		if(result_code == -1){
	                			// A result_code of -1 means the service answered;
	                			// validation_result then decides, and it defaults to false when
	                			// absent.
	                			Boolean Result = intent.getBooleanExtra("validation_result", false);
	                			LOG.e(TAG, "validation_result = " + Result);
	                			
	                			if(Result == true){
	                				mValidationStatus = QuotaConstants.EmailVerification.VALIDATION_OK;
	                			}else{
	                				
	                    			int check_list = intent.getIntExtra("check_list", 0);
	                    			// check_list is a bit mask tested bit by bit; for example,
	                    			// 0x0A logs both the Tnc and the E-mail lines.
	                    			if((check_list&0x02) == 2)
	                    			    LOG.e(TAG, "validation : require Tnc Agreement");
	                    			if((check_list&0x04) == 4)
	                    			    LOG.e(TAG, "validation : require Name Verification");
	                    			if((check_list&0x08) == 8)
	                    			    LOG.e(TAG, "validation : require E-mail Certificate");
	                    			if((check_list&0x10) == 16)
	                    			    LOG.e(TAG, "validation : need to fill out required fields");
	                    			
	                    			// Any positive mask, even one with only untested bits set,
	                    			// makes the incoming intent the follow-up launch.
	                    			if(check_list > 0){
	                					String action = intent.getStringExtra("REQUIRED_PROCESS_ACTION");
	                					// The received intent is reused with its extras intact.
	                					// Its action becomes REQUIRED_PROCESS_ACTION, and package
	                					// and component are cleared so it resolves by action
	                					// alone.
	                					intent.setAction(action);
	                					intent.setPackage(null);
	                					intent.setComponent(null);
	                					// FLAG_ACTIVITY_NEW_TASK is required because onPostExecute
	                					// starts this intent from the application context, not
	                					// from an activity.
	                					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
	                							Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	                					mIntentToStartActivity = intent;
	                				}
	                				
	                    			mValidationStatus = QuotaConstants.EmailVerification.VALIDATION_NOT;
	                				
	                			}
	                		} else if( result_code == 1){
	                            // A result_code of 1 and every other code are handled alike: the
	                            // error message is logged and the status becomes VALIDATION_NOT.
	                            String message = intent.getStringExtra("error_message");
	                            LOG.e(TAG, "error_message : " + message);
	                            
	                            mValidationStatus = QuotaConstants.EmailVerification.VALIDATION_NOT;
	                		
	                		} else {
	                            String message = intent.getStringExtra("error_message");
	                            LOG.e(TAG, "error_message : " + message);
	                            
	                            mValidationStatus = QuotaConstants.EmailVerification.VALIDATION_NOT;
	                		}
	                	}
                	}
                }
                
            };
    	}
    	// The filter accepts only the response action, so no other broadcast reaches onReceive.
    	IntentFilter filterSamsungAccount = new IntentFilter();
        filterSamsungAccount.addAction(ACTION_SAMSUNG_ACCOUNT_VALIDATION);
        // Only a sender that holds the app's permission can deliver the response.
        mContext.registerReceiver(mSamsungAccountReceiver, filterSamsungAccount, Manifest.permission.permission, null);
    }
    
    private void unregisterSamsungAccountReceiver() {
    	if (mSamsungAccountReceiver != null) {
	    	// Nulling the field makes a repeat call do nothing and lets
	    	// registerSamsungAccountReceiver build a fresh receiver next time.
	    	mContext.unregisterReceiver(mSamsungAccountReceiver);
	    	mSamsungAccountReceiver = null;
    	}
    }
    
}
