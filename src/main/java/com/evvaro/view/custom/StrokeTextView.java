/*
 * Draws a TextView's text twice: first as a white stroke 2 dp wide, placed where TextView puts its
 * text, then as usual on top of it, so the glyphs get a white outline.
 */
package com.evvaro.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 描边文字
 * A TextView whose text has a white outline: the text is drawn once stroked, then as usual on top.
 */
public class StrokeTextView extends TextView {

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null) {
			TextPaint paint = getPaint();
			int top = getExtendedPaddingTop();
			int box = getHeight() - top - getExtendedPaddingBottom();
			int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			// This follows TextView's vertical gravity: with a box of 80 and a layout of 40,
			// centring adds 20 to top and bottom gravity adds 40.
			if (layout.getHeight() < box && gravity != Gravity.TOP) {
				top += gravity == Gravity.BOTTOM ? box - layout.getHeight() : (box - layout.getHeight()) / 2;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			paint.setColor(Color.WHITE);
			canvas.save();
			canvas.translate(getCompoundPaddingLeft(), top);
			layout.draw(canvas);
			canvas.restore();
			// getPaint is the paint that super.onDraw draws with, so without setting FILL back the
			// text would come out as an outline only.
			paint.setStyle(Paint.Style.FILL);
		}
		super.onDraw(canvas);
	}
}
