/*
 * Wraps android.util.Log behind one switch. bLogEnabled is private and never set true here, so i,
 * d, v, w and e write nothing, while f always writes at info level.
 */
package com.sec.android.scloud.quota;

import android.util.Log;

public class LOG {
	private static boolean bLogEnabled = false;
	
	public static void i(String Tag, String msg){
		if (bLogEnabled){
			Log.i(Tag, msg);
		}
	}
	
	public static void d(String Tag, String msg){
		if (bLogEnabled){
			Log.d(Tag, msg);
		}
	}
	
	public static void v(String Tag, String msg){
		if (bLogEnabled){
			Log.v(Tag, msg);
		}
	}
	
	public static void w(String Tag, String msg){
		if (bLogEnabled){
			Log.w(Tag, msg);
		}
	}
	
	public static void e(String Tag, String msg){
		if (bLogEnabled){
			Log.e(Tag, msg);
		}
	}
	public static void f(String Tag, String msg){
			Log.i(Tag, msg);
	}
}
