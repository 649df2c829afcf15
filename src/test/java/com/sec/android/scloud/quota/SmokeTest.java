package com.sec.android.scloud.quota;

import static org.junit.Assert.*;

import android.preference.Preference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launches() {
		StorageList a = Robolectric.buildActivity(StorageList.class).setup().get();
		Preference p = a.findPreference("pref_contacts");
		System.out.println("TITLE " + p.getTitle() + " / " + p.getSummary());
		assertNotNull(p);
	}
}
