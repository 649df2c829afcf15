/*
 * Collects the shared constants: request types, server error and query fragments, API codes, CID
 * keys, quota URL pieces, and the dialog ids and intent keys that NotificationService passes to
 * StorageList.
 */
package com.sec.android.scloud.quota;

public class QuotaConstants {
	
	/**
	 * Tri-state result: -1 means the check has not decided yet.
	 */
	public interface EmailVerification {
        int VALIDATION_UNKNOWN = -1;
        int VALIDATION_OK = 0;
        int VALIDATION_NOT = 1;        
    }
	
	/**
	 * Integer selectors for the kind of HTTP request to issue, numbered 0 to 5.
	 */
	public interface REQUEST_TYPE {
        int REQUEST_POST		        = 0;
        int REQUEST_GET		 	        = 1;
        int REQUEST_POST_MULTIPART      = 2;
        int REQUEST_GET_STORAGE	 	    = 3;		
        int REQUEST_GET_FILE	 	    = 4;
        int REQUEST_GET_META            = 5;
    }
	
	public interface ServerCommonConstants {
        /**
         * Server result code for a bad token. Query fragments begin with '&', so they are appended
         * after a query string that has already started.
         */
        int BAD_ACCESS_TOKEN        =   19008;
        String KEY = "&key=";
        String DEVICE_ID_PARM = "&did=";
        String USER_ID_PARM = "&uid=";
        String CID_PARM = "&cid=";
        String CDID_PARAM = "&cdid=";
        String ACCESS_TOKEN_PARM = "&access_token=";
        String CONTENT_TYPE_URI = "Application/JSON;charset=UTF-8";
    }	
    
    /**
     * Three-digit string codes grouped by hundreds per area: 2xx KVS, 3xx ORS, 4xx Auth, 5xx
     * Service, 6xx Bnr, 7xx User Quota and 8xx Cloud.
     */
    public interface API {        
        //ORS
        String ORS_CREATE          = "310";
        String ORS_DELETE          = "311";
        String ORS_RENAME          = "312";
        String ORS_MOVE            = "313";
        String ORS_LIST            = "314";
        String ORS_UPLOAD          = "315";
        String ORS_DOWNLOAD        = "316";
        String ORS_COPY            = "317";
        String ORS_GET             = "318";
        String ORS_SET             = "319";
        
        //KVS
        String KVS_KEY             = "210";
        String KVS_KEYS            = "211";
        String KVS_UPDATES         = "212";
        String KVS_ITEM            = "213";
        String KVS_ITEMS           = "214";
        String KVS_TIMESTAMP       = "215";
        String KVS_SET             = "216";
        String KVS_DELETE          = "217";
        
        //Auth
        String AUTH_OAUTH2_GETUSERINFO  = "410";
        String AUTH_OAUTH2_GETUSERINFOWEB  = "411";
        
        //Service
        String SERVICE_ACTIVATE = "510";
        String SERVICE_ACTIVATEON = "511";
        String SERVICE_DEACTIVATE = "512";
        String SERVICE_GETDEVICELIST = "513";
        
        //User Quota 
        String USER_QUOTA_TOTAL = "710";
        String USER_QUOTA_APPID = "711";
        String USER_QUOTA_USER  = "712";
        String USER_QUOTA_CID = "713";
        String USER_QUOTA_DEVICE = "714";
        String USER_QUOTA_ALL = "715";
        
        //Bnr
        String BNR_BACKUPREADY = "610";
        String BNR_SET         = "611";
        String BNR_DELETE      = "612";
        String BNR_COMMIT      = "613";
        String BNR_ROLLBACK    = "614";
        String BNR_DETAILS     = "615";
        String BNR_RESTOREREADY= "616";
        String BNR_RESTOREKEYS = "617";
        String BNR_RESTOREITEM = "618";
        String BNR_RESTOREITEMS = "619";
        String BNR_CLEAR        = "620";
        String BNR_CLEARALL     = "621";
        String BNR_RELEASECLEARED= "622";
        
        //Cloud
        String CLOUD_PREPARE = "810";
        String CLOUD_START   = "811";   
        String CLOUD_END     = "812";        


    }	
    
    public interface CID {
        String BACKUP        = "YOUR_BACKUP_CID";
        String SNOTE         = "YOUR_SNOTE_CID";
        String SMEMO         = "YOUR_SMEMO_CID";
        String BROWSER       = "YOUR_BROWSER_CID";
        String MMS           = "YOUR_MMS_CID";
        String SMS           = "YOUR_SMS_CID";
        String CALENDAR      = "YOUR_CALENDAR_CID";
        String CONTACT       = "YOUR_CONTACT_CID";
        /**
         * GROUPS has the same value as CONTACT, so a CID comparison cannot tell the two apart.
         */
        String GROUPS        = "YOUR_CONTACT_CID";
        String SETTINGS      = "YOUR_SETTINGS_CID";
        String TMEMO         = "YOUR_TMEMO_CID";
        String WALLPAPER     = "YOUR_WALLPAPER_CID";
        String WIDGET        = "YOUR_WIDGET_CID";
        String CALLLOGS      = "YOUR_CALLLOGS_CID";
        String LOCKSCREEN    = "YOUR_LOCKSCREEN_CID";
        String SHORTCUT      = "YOUR_SHORTCUT_CID";
    }
    

    public interface QuotaCons {           
        
        /**
         * Fragments joined into request URLs. For example, BASE_URL + TOTAL_USAGE gives
         * /user/quota?view=total. Fragments ending in '=' expect the value to be appended
         * directly.
         */
        String TRIGGER_PARAM ="&trigger=quota";
        String RESULT_PARAM ="&result=";
        String CTID_PARAM = "&ctid=";
        String CID_PARAM = "&cid=";   
        String RESULT_DATA = "result_data"; //receive the success Result data
        
        String BASE_URL                 = "/user/quota";        
        String CLOUD_START              = "/cloud/start?";        
        String CLOUD_END                = "/cloud/end?";        
        String TOTAL_USAGE              = "?view=total";        
        String TOTAL_USAGE_BY_APP       = "?view=appid";        
        String USAGE_BY_USER            = "?view=user";        
        String USAGE_BY_CID             = "?view=cid&cid=";        
        String USAGE_BY_DEVICE          = "?view=device&did=";        
        String GET_ALL_USAGE            = "?view=all";        
        String GET_DETAILS              = "/bnr/details?";        
        String DELETE_BNR_ACTION        = "/bnr/?action=";        
        String BNR_CLEAR_ALL            = "clearall";        
        String BNR_CLEAR                = "clear";        
        
        /**
         * Keys of the server's JSON result. An "r" value of "0" means success, and "e" holds the
         * error.
         */
        String RESULT_RCODE             = "r";
        String RESULT_ERROR             = "e";
        String RESULT_RCODE_SUC         = "0";
        
        String PARAM_DID                = "did=";
        String PARAM_CDID               = "client_did=";
        String PARAM_CID                = "cid";
        
    }
    
    /**
     * Put under KEY.DIALOG_ID so StorageList knows which dialog to open. The ids 1 to 14 are
     * distinct, and NONE (-1) means no dialog.
     */
    public interface DIALOG{
        int NONE = -1;
        int PLAN_RENEW_NOTICE_DIALOG =1;
        int PLAN_RENEWED_DIALOG =2;
        int PLAN_UPGRADE_NOTICE_DIALOG =3;
        int PLAN_UPGRADED_DIALOG =4;
        int PLAN_DOWNGRADE_NOTICE_DIALOG =5;
        int PLAN_DOWNGRADED_DIALOG =6;
        int RENEWAL_FAILED_DIALOG =7;
        int DOWNGRADE_FAILED_DIALOG = 8;
        int DATA_EXCEEDED_DIALOG = 9;
        int SUBSCRIPTION_CANCEL_NOTICE_DIALOG = 10;
        int SUBSCRIPTION_CANCELLED_DIALOG = 11;
        int DATA_DELETION_DIALOG = 12;
        int QUOTA_WARNING_DIALOG = 13;
        int QUOTA_FULL_DIALOG = 14;
    }
    
    /**
     * Intent extra names shared by NotificationService and the activity that reads them.
     */
    public interface KEY {

        String DIALOG_ID = "DIALOG";
        String CURRENT_PLAN_MESSAGE = "current_plan_message";
        String NEXT_PLAN_MESSAGE = "next_plan_message";
        String DATE_FIELD = "date_field";
        String COMMERCE_TARGET_FIELD = "commerce_target";
        
    }
    
    public interface VALUE{
    	String NONE = "";
    }
}
