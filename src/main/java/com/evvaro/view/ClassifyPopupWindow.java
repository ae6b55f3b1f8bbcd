/*
 * Popup that shows a given view at a given size, takes focus, closes on outside touches and draws
 * over a translucent dark background.
 */
package com.evvaro.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class ClassifyPopupWindow extends PopupWindow {
	private View contentView;
	
	public ClassifyPopupWindow(View rootView, int width, int height) {
		super();
		setContentView(rootView);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		
		// A background drawable is set because, on older platform versions, outside touches only
		// dismiss a popup that has one.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#55000000"));
		this.setBackgroundDrawable(dw);
	}	
}
