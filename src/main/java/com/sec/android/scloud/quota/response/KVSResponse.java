/*
 * Parses a quota server reply, given as a JSON string, into fields read through getters. These
 * fields are a response code, paging values, usage and quota totals, and, from the first element
 * of "list", a list of backup entries and a usage map keyed by cid. fromJSON only overwrites keys
 * present in the reply and appends to the backup list, so a reused instance needs clear() before
 * each parse. clear() also gives every numeric field 0, so the long getters can unbox it.
 */
package com.sec.android.scloud.quota.response;

import android.util.Log;

import com.sec.android.scloud.quota.BackupDetailsList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KVSResponse {

	public static final String TAG = "KVSResponse";
	
	private static final String RCODE = "rcode";
	private static final String MAX_TIMESTAMP = "maxTimestamp";
	private static final String NEXTKEY = "nextKey";
	private static final String LIST = "list";
	private static final String KEY = "key";
	private static final String VALUE = "value";
	private static final String DELETED = "deleted";
	
	private static final String CDID = "cdid";
	private static final String TIMESTAMP = "date";
	private static final String SERVER_TIMESTAMP = "serverTimestamp";
	private static final String DID = "did";
	private static final String DEVICENAME = "name";
	private static final String CID = "cid";
	private static final String CID_USAGE = "usage";
	
	/**
	 * USAGE has the same value as CID_USAGE, and fromJSON reads the top-level usage and each
	 * nested usage through USAGE.
	 */
	private static final String SIZE = "size";
	private static final String USAGE = "usage";
	
	private static final String FREE_QUOTA = "free_quota";
	private static final String TOTAL_USAGE = "total_usage";
	private static final String BNR = "bnr";
	private static final String SYNC = "sync";
	private static final String TOTAL_QUOTA = "total_quota";
	
	private int mResponseCode;
	private String mMaxTimeStamp = null;
	private String mNextKey = null;
	private Long mServerTimeStamp;
	/**
	 * Final and emptied only by clear(), so entries from successive fromJSON calls pile up unless
	 * clear() runs between them.
	 */
	private final ArrayList<BackupDetailsList> mBackupDetailsList = new ArrayList<BackupDetailsList>();
	
	private int mBNRListSize = 0;
	/**
	 * Filled from the "sync" array; a cid that appears twice keeps the usage of its last
	 * occurrence.
	 */
	private HashMap<String, Long> mMapCIDUsage = new HashMap<String,Long>();

	private Long mTotalUsage = null;
	private Long mTotalQuota = null;
	private Long mCidUSage = null;
	private String mCid = null;
	private Long mFreeQuota = null;
	
	/**
	 * The Long fields become 0 rather than null, so their getters return 0 when the next reply
	 * omits the key. The string fields become null and the response code becomes -1.
	 */
	public void clear() {
		mMaxTimeStamp = null;
		mNextKey = null;
		mResponseCode = -1;
		mTotalUsage = 0L;
		mTotalQuota = 0L;
		mCidUSage = 0L;
		mCid = null;
		mServerTimeStamp = 0L;
		mBackupDetailsList.clear();
		mBNRListSize = 0;
		mMapCIDUsage.clear();
		mFreeQuota = 0L;
	}

	public int getResponseCode() {
		return mResponseCode;
	}
	
	public long getServerTimeStamp() {
		return mServerTimeStamp.longValue();
	}
	
	public String getMaxTimeStamp() {
		return mMaxTimeStamp;
	}
	
	public String getNextKey() {
		return mNextKey;
	}
	
	public long getTotalUsage() {
		return mTotalUsage.longValue();
	}
	
	public long getFreeQuota() {
		return mFreeQuota.longValue();
	}
	
	public long getTotalQuota() {
		return mTotalQuota.longValue();
	}
	
	public long getCidUsage() {
		return mCidUSage.longValue();
	}
	
	public String getCid() {
		return mCid;
	}
	
	public ArrayList<BackupDetailsList> getBnrDetailsList() {
		return mBackupDetailsList;
	}
	
	private String jsonBody;
	
	public String getJSONBody(){
		return jsonBody;
	}
	
	public int getBNRListSize(){
		return mBNRListSize;
	}
	
	public HashMap<String,Long> getCIDUsageMap(){
		return mMapCIDUsage;
	}

	/**
	 * The argument is cast to String. A bad top-level JSON throws JSONException out of this
	 * method. A non-integer serverTimestamp, total_usage, total_quota or usage throws
	 * NumberFormatException out of it. These values are read with optString and then parsed, so a
	 * JSON integer and a quoted integer both work.
	 */
	public void fromJSON(Object json) throws JSONException {
		JSONObject obj = null;
		jsonBody = (String)json;
		obj = new JSONObject((String)json);
		
		if( obj.has(RCODE) )
			mResponseCode = obj.optInt(RCODE);
		if( obj.has(MAX_TIMESTAMP) )
			mMaxTimeStamp = obj.optString(MAX_TIMESTAMP);
		if( obj.has(NEXTKEY) )
			mNextKey = obj.optString(NEXTKEY);
		if(obj.has(SERVER_TIMESTAMP))
			mServerTimeStamp = Long.parseLong(obj.optString(SERVER_TIMESTAMP));
		if(obj.has(TOTAL_USAGE))
			mTotalUsage = Long.parseLong(obj.optString(TOTAL_USAGE));
		if(obj.has(TOTAL_QUOTA))
			mTotalQuota = Long.parseLong(obj.optString(TOTAL_QUOTA));
		if(obj.has(USAGE))
			mCidUSage = Long.parseLong(obj.optString(USAGE));
		
		if(obj.has(CID))
			mCid = obj.optString(CID);
		
		// Errors from here on are caught and printed, not thrown, so the fields and list keep
		// whatever was parsed up to that point. For example, if the third "bnr" entry has a
		// non-numeric usage, two entries are kept and "sync" is never read.
		try {
			if(obj.has(LIST)){
				JSONArray listitemarray = obj.getJSONArray(LIST);
				Log.i("Size of listitemarray",String.valueOf(listitemarray.length()));
				// Only the first element of "list" is read. An empty array makes getJSONObject(0)
				// throw, and the catch below absorbs it.
				JSONObject listItemObj = listitemarray.getJSONObject(0);
						
				if(listItemObj.has(FREE_QUOTA))
					mFreeQuota = listItemObj.optLong(FREE_QUOTA);
				
				if(listItemObj.has(BNR)){
					JSONArray dataitemarray = listItemObj.getJSONArray(BNR);
					// Set from the array length before any entry is parsed, so it can exceed the
					// number of entries actually added if parsing stops partway.
					mBNRListSize = dataitemarray.length();
					if(dataitemarray.length()>0){
						for(int i=0;i<dataitemarray.length();i++){
							JSONObject dataItemobj = dataitemarray.getJSONObject(i);
							Long timeStamp=0L;
							String did = null;
							String cdid = null;
							String deviceName = null;
							Long usage=0L;
							if(dataItemobj.has(DID))
							did = dataItemobj.optString(DID);
							if(dataItemobj.has(CDID))
								cdid = dataItemobj.optString(CDID);
							
							if(dataItemobj.has(USAGE))
							 usage = Long.parseLong(dataItemobj.optString(USAGE));
							
							// A missing date gets a fixed fallback timestamp.
							if(dataItemobj.has(TIMESTAMP))
								timeStamp = Long.parseLong(dataItemobj.optString(TIMESTAMP));
							else
								timeStamp = 1359106425168L;
							
							// A missing name falls back to cdid, which may itself be null.
							if(dataItemobj.has(DEVICENAME))
								deviceName = dataItemobj.optString(DEVICENAME);
							else
								deviceName = cdid;
							
							mBackupDetailsList.add(new BackupDetailsList(did,cdid,usage,deviceName,timeStamp));
						}
					}
				}
			
				Log.i(TAG, "***************check whether it has sync");
				if(listItemObj.has(SYNC)){
					Log.i(TAG, "Has sync");
					JSONArray dataitemarray = listItemObj.getJSONArray(SYNC);
					if(dataitemarray.length()>0){
						Log.i(TAG, "Sync length :"+String.valueOf(dataitemarray.length()));
						for(int i=0;i<dataitemarray.length();i++){
							JSONObject dataItemobj = dataitemarray.getJSONObject(i);
							// A missing cid is stored as the empty string. A missing usage makes
							// parseLong fail on the empty string, which ends the loop through the
							// catch below.
							String cid = dataItemobj.optString(CID);
							Long usage =  Long.parseLong(dataItemobj.optString(USAGE));
							mMapCIDUsage.put(cid, usage);
						}
						Log.i(TAG,String.valueOf(mMapCIDUsage.size()));
					}
				}
				
			} 
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object toJSON() throws JSONException {
		return null;
	}
}
