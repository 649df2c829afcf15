/*
 * Constants for server requests: numeric codes, ampersand-prefixed query-string fragments and a
 * JSON content type.
 */
package com.sec.android.scloud.quota;

public interface ServerCommonConstants
{
	/**
	 * Each fragment starts with an ampersand, so it goes after an existing first query parameter.
	 */
	final String KEY = "&key=";
	final int BNR_SERVER_NOT_READY = 20006;
	final int BNR_SERVER_MIGRATION = 20007;
	final int KVS_SERVER_STORAGE_FULL = 20003;
	final int ORS_SERVER_STORAGE_FULL = 20004;
	final int BAD_ACCESS_TOKEN = 19008; 

	final String DEVICE_ID_PARM = "&did=";
	final String CID_PARM="&cid=";
	final String USER_ID_PARM_STORAGE="&uid=";
	final String ACCESS_TOKEN_PARM_STORAGE="&access_token=";
	/**
	 * These hold the same text as the _STORAGE pair above.
	 */
	final String USER_ID_PARM = "&uid=";
	final String ACCESS_TOKEN_PARM = "&access_token=";

	final String CONTENT_TYPE_URI = "Application/JSON;charset=UTF-8";
}
