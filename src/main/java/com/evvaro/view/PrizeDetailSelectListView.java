package com.evvaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside the prize details' scroll view: it is as tall as all its rows, so the page
 * scrolls instead of the list.
 */
public class PrizeDetailSelectListView extends ListView {

	public PrizeDetailSelectListView(Context context) {
		super(context);
	}

	public PrizeDetailSelectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
