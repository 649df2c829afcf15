/*
 * Owns a list of bar entries and hands that same list to the chart in its layout each time the
 * preference is bound. addEntry and clear only change the list, and the drawn bar catches up after
 * commit asks for a rebind. Callers therefore add all their entries and then commit once.
 */
package com.sec.android.scloud.quota;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Preference that shows the usage bar. Entries are collected with addEntry and shown by commit.
 */
public class UsageBarPreference extends Preference {

	private final ArrayList<PercentageBarChart.Entry> mEntries = new ArrayList<PercentageBarChart.Entry>();

	public UsageBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_quotausage);
	}

	/**
	 * share is the part of the whole bar, from 0 to 1.
	 */
	public void addEntry(float share, int color) {
		mEntries.add(new PercentageBarChart.Entry(share, color));
	}

	public void clear() {
		mEntries.clear();
	}

	/**
	 * Rebinds the view, so the bar is drawn with the entries added so far.
	 */
	public void commit() {
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		final PercentageBarChart chart = view.findViewById(R.id.percentage_bar_chart);
		// The chart receives this list itself rather than a copy, so later changes to the list
		// show whenever the chart next draws.
		chart.setEntries(mEntries);
	}
}
