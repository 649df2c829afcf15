/*
 * Holds the app's version as one shared string constant.
 */
package com.sec.android.scloud.quota;

public class QuotaAppVersion {
	public static final String CURRENT_VERSION = "1.3.4";
}
