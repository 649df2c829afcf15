/*
 * Holds string identifiers as constants in an interface, so any type can read them as CID.X or by
 * implementing CID. In the code here, the validation task sends APPID as the client_id extra of
 * its request broadcast.
 */
package com.sec.android.scloud.quota;

public interface CID{
	public static final String SPARE1 = "YOUR_SPARE1_CID";
	public static final String APPID = "YOUR_APP_ID";
	public static final String CONTACT  = "YOUR_CONTACT_CID";
	/**
	 * GROUPS holds the same string as CONTACT, so a value compared against both matches both and
	 * cannot tell the two apart.
	 */
	public static final String GROUPS  = "YOUR_CONTACT_CID";
	public static final String IMAGES  = "YOUR_IMAGES_CID";
	public static final String AUDIO   = "YOUR_AUDIO_CID";
	public static final String VIDEO   = "YOUR_VIDEO_CID";
	public static final String SBROWSER  = "YOUR_SBROWSER_CID";
	/**
	 * SBROWSERTABS likewise holds the same string as SBROWSER rather than a separate value.
	 */
	public static final String SBROWSERTABS  = "YOUR_SBROWSER_CID";
	public static final String SBROWSERSCRAPS  = "YOUR_SBROWSERSCRAPS_CID";
	public static final String BACKUP  = "YOUR_BACKUP_CID";
	public static final String WIDGET = "YOUR_WIDGET_CID";
	public static final String SNOTE  = "YOUR_SNOTE_CID";
	public static final String SNOTE3 = "YOUR_SNOTE3_CID";
	public static final String SMEMO = "YOUR_SMEMO_CID";
	public static final String TMEMO = "YOUR_TMEMO_CID";
	public static final String SPARE2 = "YOUR_SPARE2_CID";
	public static final String MMS   = "YOUR_MMS_CID";
	public static final String SMS   = "YOUR_SMS_CID";
	public static final String CALENDAR = "YOUR_CALENDAR_CID";
	public static final String CALLLOGS = "YOUR_CALLLOGS_CID";
	public static final String PINBOARD  = "YOUR_PINBOARD_CID";
	public static final String SHORTCUT = "YOUR_SHORTCUT_CID";
	public static final String SETTINGS  = "YOUR_SETTINGS_CID";
	public static final String LOCKSCREEN  = "YOUR_LOCKSCREEN_CID";
	public static final String WALLPAPER  = "YOUR_WALLPAPER_CID";
	public static final String BROWSER ="YOUR_BROWSER_CID";
}
