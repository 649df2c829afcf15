/*
 * Builds quota, backup and service-log request URLs, sends them through one NetworkClient and
 * parses each reply into a single shared KVSResponse. Most request methods build a URL from the
 * base URL and user parameters read from AuthManager at construction. They then record an API code
 * with setLastApi, call handleRequest, and return the shared response object, which the next
 * successful request clears and refills. Request methods are synchronized on the instance, and
 * handleRequest also locks the client while sending. The last-API code, success flag and result
 * string are static, so all instances share them.
 */
package com.sec.android.scloud.quota.servicemanager;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.sec.android.scloud.quota.AuthManager;
import com.sec.android.scloud.quota.Exceptions;
import com.sec.android.scloud.quota.LOG;
import com.sec.android.scloud.quota.QuotaException;
import com.sec.android.scloud.quota.QuotaConstants;
import com.sec.android.scloud.quota.QuotaUtils;
import com.sec.android.scloud.quota.networkutils.NetworkClient;
import com.sec.android.scloud.quota.networkutils.NetworkResponse;
import com.sec.android.scloud.quota.response.KVSResponse;

import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotaServiceManager { 

	private static final String RCODE = "rcode";	
	private static final int DELETE_RETRIES = 3;
	
	private final static String TAG = "QuotaServiceManager";
	
	/**
	 * Static and shared by all instances; in this class only setLastApi, setApiSuccess and
	 * setApiResult change them.
	 */
	private static String mLastApiCode = null;
	private static boolean mSuccess = false;
	private static String mApiResult = "0";
	
	/**
	 * The one response object that every request method fills and returns. A result kept from an
	 * earlier call changes when a later request gets a 200 reply.
	 */
	private KVSResponse mKVSResponse = new KVSResponse();

	private AuthManager mAuthManager;
	private NetworkClient mNetClient = null;
	private Context mContext;
	private String mBaseUrl = null;
	private String mUserParamStr = null;
	
	/**
	 * The base URL and user parameter string are read once here, so the URLs built later use the
	 * values AuthManager returned at this moment.
	 */
	public QuotaServiceManager(Context context,AuthManager authManager) {
		mBaseUrl = authManager.getBaseUrl();
		mUserParamStr = authManager.getGetApiParamsWithoutCid();
		mNetClient = new NetworkClient(context);
		mAuthManager = authManager;
		mContext = context;
	}
	

	
	/**
	 * 
	 *  API to get Total Usage
	 * @throws QuotaException 
	 */
	public synchronized KVSResponse getTotalUsage()
			throws QuotaException {
		
		LOG.f(TAG, "getTotalUsage()");
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/user/quota");
		url.append("?view=total");
		url.append(mUserParamStr);
		
		setLastApi(QuotaConstants.API.USER_QUOTA_TOTAL);
		
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_GET, url.toString(), mKVSResponse);
		
		LOG.i(TAG, "Response code : " + mKVSResponse.getResponseCode());
		// A non-zero rcode becomes SERVER_BUSY, including -1 when the body has no rcode. The
		// parsed values stay in mKVSResponse either way.
		if(mKVSResponse.getResponseCode() != 0){
			throw new QuotaException(Exceptions.CODE.SERVER_BUSY);
		}
		return mKVSResponse;
	}

	/**
	 * 
	 *  API to get Total Usage By App
	 * @throws QuotaException 
	 */
	public synchronized KVSResponse getTotalUsageByApp()
			throws QuotaException {
		
		LOG.i(TAG, "getTotalUsageByApp()");
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/user/quota");
		url.append("?view=appid");
		url.append(mUserParamStr);
		
		Log.i(TAG, String.valueOf(url));
		
		setLastApi(QuotaConstants.API.USER_QUOTA_APPID);
		
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_GET, url.toString(), mKVSResponse);
		
		LOG.i(TAG, "Response code : " + mKVSResponse.getResponseCode());
		if(mKVSResponse.getResponseCode() != 0){
			throw new QuotaException(Exceptions.CODE.SERVER_BUSY);
		}
		return mKVSResponse;
	}
	
	/**
	 * 
	 * API to Get Total Usage By User
	 * @throws QuotaException 
	 */
	public synchronized KVSResponse getTotalUsageByUser(String ctid) throws QuotaException {
		
		LOG.f(TAG, "getTotalUsageByApp()");
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/user/quota");
		url.append("?view=user");
		url.append(mUserParamStr);
		
		// ctid only decides whether the last API code is updated and does not go into the URL. The
		// rcode is not checked here, so a non-zero code is returned to the caller instead of
		// thrown.
		if(ctid !=null)
		setLastApi(QuotaConstants.API.USER_QUOTA_USER);
		
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_GET, url.toString(), mKVSResponse);
		
		LOG.f(TAG, "Response code : " + mKVSResponse.getResponseCode());
		return mKVSResponse;
	}
	
	
	/**
	 * 
	 *  API to get Total Usage By CID
	 * @throws QuotaException 
	 */
	public synchronized KVSResponse getTotalUsageByCID(String cid )
			throws QuotaException {
		
		LOG.i(TAG, "getTotalUsageByCID : "+cid);
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/user/quota");
		url.append("?view=cid&cid=");
		url.append(cid);
		url.append(mUserParamStr);
		
		setLastApi(QuotaConstants.API.USER_QUOTA_CID);
		
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_GET, url.toString(), mKVSResponse);
		
		LOG.i(TAG, "Response code : " + mKVSResponse.getResponseCode());
		if(mKVSResponse.getResponseCode() != 0){
			throw new QuotaException(Exceptions.CODE.SERVER_BUSY);
		}
		return mKVSResponse;
	}
	
	/**
	 * 
	 *  API to get Total Usage By Device ID
	 * @throws QuotaException 
	 */
	public synchronized KVSResponse getTotalUsageByDID(String did)
			throws QuotaException {
		
		LOG.i(TAG, "getTotalUsageByDID : "+did);
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/user/quota");
		url.append("?view=device&did=");
		url.append(did);
		url.append(mUserParamStr);
		
		setLastApi(QuotaConstants.API.USER_QUOTA_DEVICE);
		
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_GET, url.toString(), mKVSResponse);
		
		LOG.i(TAG, "Response code : " + mKVSResponse.getResponseCode());
		if(mKVSResponse.getResponseCode() != 0){
			throw new QuotaException(Exceptions.CODE.SERVER_BUSY);
		}
		return mKVSResponse;
	}

	
	/**
	 * 
	 *  API to get All Details Usage
	 * @throws QuotaException 
	 */
	public synchronized KVSResponse getAllDetailUsage()
			throws QuotaException {
		
		LOG.i(TAG, "getAllDetailUsage()");
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/user/quota");
		url.append("?view=all");
		url.append(mUserParamStr);
		
		setLastApi(QuotaConstants.API.USER_QUOTA_ALL);
		
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_GET, url.toString(), mKVSResponse);
		
		LOG.i(TAG, "Response code : " + mKVSResponse.getResponseCode());
		if(mKVSResponse.getResponseCode() != 0){
			throw new QuotaException(Exceptions.CODE.SERVER_BUSY);
		}
		return mKVSResponse;
	}
	
	
	/**
	 * delete backup data from server
	 * @param did
	 * @throws QuotaException 
	 */
	public synchronized KVSResponse deleteBackupFromServer(String did,String clientDid) 
			throws QuotaException {
		
		LOG.i(TAG, "deleteBackupFromServer() : Client Device id = "+clientDid +" DID ="+did);
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/bnr/");
		url.append("?action=");
		url.append("clearall");
		url.append(mUserParamStr);
		url.append("&did=");
		url.append(did);
		url.append("&client_did=");
		url.append(clientDid);
		
		setLastApi(QuotaConstants.API.BNR_CLEARALL);
		
		// POST with a null body. The first answer is logged before any retry.
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_POST, url.toString(), mKVSResponse, null);
		
		LOG.f(TAG, "Response code : " + mKVSResponse.getResponseCode());
		// The same request repeats, a second apart, while the server answers 20008, at most
		// DELETE_RETRIES times; the last answer is returned.
		for (int retry = 0; mKVSResponse.getResponseCode() == 20008 && retry < DELETE_RETRIES; retry++) {
			// This method is synchronized, so each pause also blocks every other request on this
			// instance. With DELETE_RETRIES at 3, the pauses add up to about three seconds at
			// most.
			SystemClock.sleep(1000);
			handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_POST, url.toString(), mKVSResponse, null);
		}
		return mKVSResponse;
	}

	/**
	 * These accessors are not synchronized and read or write the static fields.
	 */
	public String getLastApi() {
		return mLastApiCode;
	}
	
	public void setLastApi(String apiCode) {
		LOG.i(TAG, "LASTAPI Set: " + apiCode);
		mLastApiCode = apiCode;
	}

	public boolean getApiSuccess()
	{
		return mSuccess;
	}

	public void setApiSuccess(boolean value)
	{
		LOG.i(TAG,"LASTAPI Success "+ value);
		mSuccess = value;
	}
	
	public String getApiResult()
	{
		return mApiResult;
	}
	
	public void setApiResult(String responseCode)
	{
		LOG.i(TAG,"LASTAPI Result "+ responseCode);
		mApiResult = responseCode;
	}
	
	
	
	/**
	 * Service Plugin Log
	 */
	public synchronized KVSResponse serviceStart(String ctid)
			throws QuotaException {
		LOG.f(TAG, "serviceStart() - " + ctid);
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/cloud/start?");
		url.append(mUserParamStr);
		url.append("&cid=");
		url.append("APP_CID_PLACEHOLDER");
		url.append("&cdid=");
		url.append(QuotaUtils.getClientDeviceId(mContext) );
		url.append("&did=");
		url.append(mAuthManager.getDeviceID());
		url.append("&ctid=");
		url.append(ctid);
		url.append("&trigger=");
		url.append("quota");

		
		setLastApi(QuotaConstants.API.CLOUD_START);
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_GET, url.toString(), mKVSResponse);
		
		return mKVSResponse;
	}
	
	/**
	 * The result value is lastApi, then "r" (success) or
	 * "e", then msg; for example "615", true, "0" gives "result=615r0".
	 */
	public synchronized KVSResponse serviceEnd(String msg, String ctid,boolean success, String lastApi)
			throws QuotaException {
		LOG.f(TAG, "serviceEnd() - "+ctid);
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/cloud/end?");
		url.append(mUserParamStr);
		url.append("&cid=");
		url.append("APP_CID_PLACEHOLDER");
		url.append("&cdid=");
		url.append(QuotaUtils.getClientDeviceId(mContext));
		url.append("&did=");
		url.append(mAuthManager.getDeviceID());
		url.append("&ctid=");
		url.append(ctid);
		url.append("&result=");
		url.append(lastApi);
		url.append(success ? "r" : "e");
		url.append(msg);
		
		// No setLastApi call here, so getLastApi still returns the code of the request made before
		// this one.
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_GET, url.toString(), mKVSResponse);
		
		return mKVSResponse;
	}

	/**
	 * Get Backup Data Details from Access Server
	 * @throws QuotaException 
	 */
	public synchronized KVSResponse getBackupDetails()
			throws QuotaException {
		
		StringBuilder url = new StringBuilder(mBaseUrl);
		url.append("/bnr/details?");
		url.append(mUserParamStr);
		
		setLastApi(QuotaConstants.API.BNR_DETAILS);
		handleRequest(QuotaConstants.REQUEST_TYPE.REQUEST_GET, url.toString(), mKVSResponse); 
		return mKVSResponse;
	}

	/**
	 * The shorter overloads pass null for the JSON body and the multipart argument.
	 */
	private NetworkResponse handleRequest(int type, String url, KVSResponse metaresponse)
			throws QuotaException {
		return handleRequest(type, url, metaresponse, null, null);
	}
	
	protected NetworkResponse handleRequest(int type, String url, KVSResponse metaresponse, String Json)
			throws QuotaException {
		return handleRequest(type, url, metaresponse, Json, null);
	}
	
	// type 1 is a GET request, type 0 a POST request
	private NetworkResponse handleRequest(int type, String url, KVSResponse metaresponse, String Json,
			MultipartEntity multipart) throws QuotaException {

		NetworkResponse response = null;

		LOG.d(TAG, "URL : " + url);

		// Sending and status checking happen under the client lock. Parsing into metaresponse
		// happens after the lock is released.
		synchronized (mNetClient) {
			try {
				switch (type) {
				case QuotaConstants.REQUEST_TYPE.REQUEST_GET:
					response = mNetClient.get(url);
					break;
				case QuotaConstants.REQUEST_TYPE.REQUEST_POST:
					if (Json != null)
						LOG.d(TAG, "Getting Headers : " + Json);
					response = mNetClient.post(url,Json);
					break;
				default:
					LOG.i(TAG, "Wrong Request.");
					// An unknown type throws OTHER before any network call is made.
					throw new QuotaException(Exceptions.CODE.OTHER);
				}
			} catch (IOException e) {
				// An IOException while sending becomes IO_ERROR.
				LOG.i(TAG, "IOException occured while Http Request");
				throw new QuotaException(Exceptions.CODE.IO_ERROR);
			}
			
			if (response == null) {
				LOG.f(TAG, "There is no Network Response.");
				throw new QuotaException(Exceptions.CODE.NO_RESPONSE);
			}
			
			String httpRequestResultJSON = response.getBody();			
			LOG.i(TAG, "Response : " + httpRequestResultJSON);
			
			// Only 200 reaches parsing. A 400 whose rcode equals BAD_ACCESS_TOKEN throws
			// SERVER_AUTHENTICATION, and an unparsable 400 body throws JSON. Any other 400 has no
			// break and continues into default, so it throws HTTP like every other status. For
			// example, a 400 with body "{}" or with no body ends as HTTP.
			switch (response.getStatus()) {
			case 200: 
				LOG.f(TAG, "REQUEST OK");
				break;
			case 400: 
				LOG.f(TAG, "BAD REUEST");
				if (httpRequestResultJSON != null)
					try {
						JSONObject json = new JSONObject(httpRequestResultJSON);
						if (json.has(RCODE)) {
							int errorCode = json.getInt(RCODE);
							LOG.f(TAG, "RCODE is :" + errorCode);
							if (QuotaConstants.ServerCommonConstants.BAD_ACCESS_TOKEN == errorCode)
								throw new QuotaException(Exceptions.CODE.SERVER_AUTHENTICATION);
						}
					} catch (JSONException e) {
						LOG.f(TAG, "JSON PARSER Exception");
						throw new QuotaException(Exceptions.CODE.JSON);
					}
			default:
				LOG.f(TAG, "HTTPEXCEPTION");
				throw new QuotaException(Exceptions.CODE.HTTP);
			}
		}

		// Reached only after a 200. On any exception above, metaresponse keeps the previous
		// request's values.
		createMetaResponse(response, metaresponse);

		return response;
	}
	
	private void createMetaResponse(NetworkResponse response, KVSResponse metaresponse)
			throws QuotaException {
		try {
			// Clearing first makes absent keys read as 0 or null instead of leftovers from the
			// previous reply. A null body therefore leaves the cleared state with response code
			// -1, which the callers that check rcode turn into SERVER_BUSY.
			metaresponse.clear();
			if (response.getBody() != null)
				metaresponse.fromJSON(response.getBody());
		} catch (JSONException e) {
			LOG.i(TAG, "JSON PARSER Exception");
			throw new QuotaException(Exceptions.CODE.JSON);
		} catch (OutOfMemoryError o) {
			throw new QuotaException(Exceptions.CODE.IO_ERROR);
		}
	}
	
	
}
