/*
 * Static helpers for the quota screens: byte-size constants, date reformatting and day-gap
 * counting, tablet detection, device country and ID lookup, and CTID generation. The date helpers
 * are chained: getDateDifference relies on changeDateFormat to turn a "yyyyMMdd" purchase date
 * into the "dd/MM/yyyy" pattern it parses. It then passes two calendars to daysBetween.
 */
package com.sec.android.scloud.quota;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class QuotaUtils {
	/**
	 * Binary multiples of 1024, so FIVEGIGABYTE is 5 × 1024³ = 5368709120 bytes.
	 */
	public static final long KILOBYTE = 1024;
	public static final long MEGABYTE = KILOBYTE * 1024;
	public static final long GIGABYTE = MEGABYTE * 1024;
	public static final long FIVEGIGABYTE = GIGABYTE * 5;
	public static final String TAG = "QuotaUtils";
	
	static final String NEW_FORMAT ="dd/MM/yyyy" ;
	static final String OLD_FORMAT = "yyyyMMdd" ;
	private static final String REG_US_COUNTRY_ISO = "US";
	
	/**
	 * Converts a "yyyyMMdd" string to "dd/MM/yyyy". It returns null when the input is null or does
	 * not parse.
	 */
	public static String changeDateFormat(String inputDate)    {
		LOG.i(TAG, "changeDateFormat : " +inputDate);
	    String ConvertedPaymentDate = null;
	    if (inputDate == null) {
	        return null;
	    }
	    SimpleDateFormat dateFormat = new SimpleDateFormat(OLD_FORMAT);
	    try    {
	        Date convertedDate = dateFormat.parse(inputDate);
	        // One formatter serves both steps: it parses with the old pattern and is then switched
	        // to the new pattern for output.
	        dateFormat.applyPattern(NEW_FORMAT);
	        ConvertedPaymentDate = dateFormat.format(convertedDate);
	    }
	    catch(ParseException e)    {
	        e.printStackTrace();
	    }
	    return ConvertedPaymentDate;
	}
	/**
	 * Returns the whole days from the purchase date to today, which is positive when the purchase
	 * is in the past. The input uses the "yyyyMMdd" form.
	 */
	public static int getDateDifference(String purchaseDate)
	{
		LOG.i(TAG, "changeDateFormat : " +purchaseDate);
		 Calendar cal2=new GregorianCalendar();
		 Calendar cal1=new GregorianCalendar();
		 SimpleDateFormat dateFormat = new SimpleDateFormat(NEW_FORMAT);
		 // Today is formatted and parsed back so that it carries no time of day, like the purchase
		 // date.
		 String tday = dateFormat.format(new Date());
		 int gap = 0;
		 try {
			Date convertedDate =dateFormat.parse(QuotaUtils.changeDateFormat(purchaseDate));
			Date today = dateFormat.parse(tday);
			cal1.set(convertedDate.getYear(), convertedDate.getMonth(), convertedDate.getDate());
			cal2.set(today.getYear(), today.getMonth(), today.getDate());
		}catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, both calendars keep the current time from their creation, so the gap
		// comes out as 0.
		gap = QuotaUtils.daysBetween(cal1.getTime(),cal2.getTime());
		return gap;
		
	}
	public static int daysBetween(Date d1, Date d2){
		LOG.i(TAG, "daysBetween :"+d1.toString()+d2.toString());
        // Integer division drops partial days, so 36 hours (129600000 ms) gives 1. If d2 is
        // earlier the result is negative.
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}

	public static boolean getIsTablet(Configuration config) {
		boolean isTablet = false;
		LOG.i(TAG, "*****getIsTablet()*****");
		// Below Honeycomb every device is treated as a phone, whatever its screen size.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			return isTablet;
		}
		
		// These models are never treated as tablets
		if("GT-I9200".equals(Build.MODEL) || "GT-I9205".equals(Build.MODEL) || Build.MODEL.contains("SHV-E310") || Build.MODEL.contains("SGH-I527") || 
				Build.MODEL.contains("SCH-R960") || Build.MODEL.contains("SPH-L600")|| Build.MODEL.contains("SGH-M819N")) {
			return isTablet;
		}

		// The mask keeps only the size bits of screenLayout. Only LARGE and XLARGE count as a
		// tablet, and SMALL, NORMAL and UNDEFINED fall through as false.
		int screenLayout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			isTablet = true;
		}
		return isTablet;
	}
	
	public static String getDateStringFromTimeSpan(long time , Context mContext) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
		return dateFormat.format(new Date(time));
	}
	
	private static String getCountryIsoCode(Context context) {
		// Reads the system property ro.csc.countryiso_code through reflection on
		// android.os.SystemProperties. Any caught exception leaves "xx" as the result.
		String ret = "xx";
		try {
			Class systemProperties = context.getClassLoader().loadClass(
					"android.os.SystemProperties");
			Class[] paramTypes = new Class[1];
			paramTypes[0] = String.class;
			Method get = systemProperties.getMethod("get", paramTypes);
			Object[] params = new Object[1];
			params[0] = "ro.csc.countryiso_code";
			ret = (String) get.invoke(systemProperties, params);
		} catch (IllegalArgumentException iae) {
		} catch (IllegalAccessException iae) {
			ret = "xx";
			iae.printStackTrace();
		} catch (InvocationTargetException e) {
			ret = "xx";
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			ret = "xx";
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean isUSDevice(Context context){
		boolean ret = false;
		if (getCountryIsoCode(context).equals(REG_US_COUNTRY_ISO)) {
			LOG.f(TAG, "USA Device");
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Builds ten random decimal digits: each Math.random() × 10 is truncated, for example 0.37
	 * gives 3. Leading zeros are kept because the digits are appended as text.
	 */
	public static String generateCTID() {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 10; i++) {
			sb.append((int) (Math.random() * 10));
		}

		return sb.toString();
	}
	
	public static String getClientDeviceId(Context mContext) {
		String clientDeviceId = null;
	    final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    // Devices without a phone radio fall back to Build.SERIAL, and the rest use the telephony
	    // device ID.
	    if(tm.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE) {
	        clientDeviceId = Build.SERIAL;
	    }
	    else {
	        clientDeviceId = tm.getDeviceId();
	    }
	    // An empty ID or "0" is treated as having no ID, so callers only need to check for null.
	    if(clientDeviceId!=null) {
	        if(clientDeviceId.isEmpty() || clientDeviceId.equals("0"))
	            clientDeviceId = null;
	    }
	    return clientDeviceId;
	}
}
