package com.evvaro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evbelio.main.R;

/**
 * A tab title drawn in text_origin_color, with the part given by progress (0..1) redrawn in
 * text_change_color, from the left edge (direction 0) or the right edge (direction 1).
 */
public class ColorTrackView extends View {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	private String mText = "";
	private int mTextOriginColor = Color.BLACK;
	private int mTextChangeColor = 0xffe52f3d;
	private int mDirection = DIRECTION_LEFT;
	private float mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorTrackView(Context context) {
		this(context, null);
	}

	public ColorTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorTrackView);
			if (ta.getString(R.styleable.ColorTrackView_text) != null) {
				mText = ta.getString(R.styleable.ColorTrackView_text);
			}
			textSize = ta.getDimension(R.styleable.ColorTrackView_text_size, textSize);
			mTextOriginColor = ta.getColor(R.styleable.ColorTrackView_text_origin_color, mTextOriginColor);
			mTextChangeColor = ta.getColor(R.styleable.ColorTrackView_text_change_color, mTextChangeColor);
			mDirection = ta.getInt(R.styleable.ColorTrackView_direction, mDirection);
			mProgress = ta.getFloat(R.styleable.ColorTrackView_progress, mProgress);
			ta.recycle();
		}
		mPaint.setTextSize(textSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int width = (int) Math.ceil(mPaint.measureText(mText)) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float x = (getWidth() - mPaint.measureText(mText)) / 2;
		float y = (getHeight() - fm.ascent - fm.descent) / 2;
		mPaint.setColor(mTextOriginColor);
		canvas.drawText(mText, x, y, mPaint);
		int part = (int) (getWidth() * mProgress);
		canvas.save();
		if (mDirection == DIRECTION_LEFT) {
			canvas.clipRect(0, 0, part, getHeight());
		} else {
			canvas.clipRect(getWidth() - part, 0, getWidth(), getHeight());
		}
		mPaint.setColor(mTextChangeColor);
		canvas.drawText(mText, x, y, mPaint);
		canvas.restore();
	}

	public void setDirection(int direction) {
		mDirection = direction;
		invalidate();
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}
}
