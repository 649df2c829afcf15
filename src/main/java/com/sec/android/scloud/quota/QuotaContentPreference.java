/*
 * A settings Preference that draws with the quota_item_preference layout; its AttributeSet
 * constructor lets it be declared in XML.
 */
package com.sec.android.scloud.quota;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class QuotaContentPreference extends Preference{

	public QuotaContentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.quota_item_preference);
	}
}
