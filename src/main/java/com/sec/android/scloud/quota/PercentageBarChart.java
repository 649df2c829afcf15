/*
 * Draws one horizontal bar inside the view's padding. onDraw walks the entry list from left to
 * right and gives each entry a width from its share of the inner width. Whatever remains after the
 * last entry is filled with the empty paint. setEntries keeps the caller's list by reference
 * rather than copying it, and asks for a redraw.
 */
package com.sec.android.scloud.quota;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar split into coloured segments, each as wide as its share of the whole. The width
 * no entry takes is drawn in emptyColor.
 */
public class PercentageBarChart extends View {

	public static class Entry {
		final float share;
		final Paint paint = new Paint();

		public Entry(float share, int color) {
			this.share = share;
			paint.setColor(color);
		}
	}

	private final Paint mEmptyPaint = new Paint();
	/**
	 * Smallest width in pixels for an entry whose share is above 0. It is read from the
	 * minTickWidth attribute and is 1 pixel when that attribute is unset.
	 */
	private final int mMinTickWidth;
	private List<Entry> mEntries = new ArrayList<Entry>();

	public PercentageBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentageBarChart);
		mEmptyPaint.setColor(a.getColor(R.styleable.PercentageBarChart_emptyColor, Color.GRAY));
		mMinTickWidth = a.getDimensionPixelSize(R.styleable.PercentageBarChart_minTickWidth, 1);
		// The TypedArray is recycled only after both attributes have been read from it.
		a.recycle();
	}

	public void setEntries(List<Entry> entries) {
		mEntries = entries;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float left = getPaddingLeft();
		final float right = getWidth() - getPaddingRight();
		final float top = getPaddingTop();
		final float bottom = getHeight() - getPaddingBottom();
		float x = left;
		for (Entry entry : mEntries) {
			// A share above 0 stays visible however small it is; 0 or no share takes no width.
			final float width = entry.share > 0 ? Math.max(mMinTickWidth, (right - left) * entry.share) : 0;
			// Clamped at right so that shares summing above 1, or ticks raised to the minimum,
			// never draw past the padding. Any later entries then get zero width.
			final float end = Math.min(x + width, right);
			canvas.drawRect(x, top, end, bottom, entry.paint);
			x = end;
		}
		// Fills from the end of the last entry to right. When the entries use up the whole bar,
		// this rectangle has zero width.
		canvas.drawRect(x, top, right, bottom, mEmptyPaint);
	}
}
