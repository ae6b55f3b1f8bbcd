package com.evvaro.view.viewpagerani;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that animates the two pages of a swipe: Tablet turns them about their vertical
 * axis; with fading on, the page leaving fades out as the one coming fades in; with the outline
 * on, each page gets a frame in the outline colour.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet
	}

	private static final float TABLET_ANGLE = 30f;
	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled;
	private boolean mOutlineEnabled;
	private Paint mOutlinePaint = new Paint();
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(4);
		mOutlinePaint.setColor(Color.WHITE);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setOutlineEnabled(boolean enabled) {
		mOutlineEnabled = enabled;
		invalidate();
	}

	public void setOutlineColor(int color) {
		mOutlinePaint.setColor(color);
		invalidate();
	}

	/** The adapter tells which page view shows the position, so that a swipe can move it. */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	private View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		return o instanceof View ? (View) o : null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (offset == 0) {
			// at rest every page stands plain
			for (Object o : mObjs.values()) {
				if (o instanceof View) {
					((View) o).setRotationY(0);
					((View) o).setAlpha(1);
				}
			}
		} else {
			if (mEffect == TransitionEffect.Tablet) {
				turn(left, TABLET_ANGLE * offset);
				turn(right, -TABLET_ANGLE * (1 - offset));
			}
			if (mFadeEnabled) {
				if (left != null) {
					left.setAlpha(1 - offset);
				}
				if (right != null) {
					right.setAlpha(offset);
				}
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void turn(View view, float angle) {
		if (view != null) {
			view.setPivotX(view.getMeasuredWidth() * 0.5f);
			view.setPivotY(view.getMeasuredHeight() * 0.5f);
			view.setRotationY(angle);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOutlineEnabled) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mOutlinePaint);
			}
		}
	}
}
