/*
 * Shows a GIF resource as a Movie that stays still until startGif plays it once and then holds the
 * last frame drawn. The resource id is read from the layout attributes when the view is built, and
 * width and height come from a bitmap decode of the same stream. While isPlaying is set, onDraw
 * calls playMovie and invalidates, so frames keep coming until one full duration has passed.
 * resetGif and startGif only change state and request a redraw.
 */
package com.evvaro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.widget.ImageView;

import com.evbelio.main.R;
import com.evvaro.activity.HomePageActivity;

import java.io.InputStream;
import java.lang.reflect.Field;

public class GifImageView extends ImageView {
	private Movie mMovie;
	/**
	 * Zero means no play pass has started; playMovie sets it on its first frame and clears it when
	 * the pass ends.
	 */
	private long mMovieStart;
	private boolean isPlaying ;
	private int mImageWidth, mImageHeight ;
	private Context context ;
	private GifListener listener = null;
	/**
	 * Movie time in ms that is drawn while not playing; 0 shows the first frame.
	 */
	private int lastTime = 0;
	/**
	 * Movie time drawn on the previous frame, kept so the end of a pass can hold it.
	 */
	private int previousTime = 0;
	
	private float gifMultiple = 1f;

	/**
	 * No attributes, so no movie is decoded and the view draws as a plain ImageView.
	 */
	public GifImageView(Context context) {
		super(context);
		this.context = context ;
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context ;
		TypedArray array = context.obtainStyledAttributes(attrs,	R.styleable.GifImageView);
		// getResourceId recycles the TypedArray, so the array must not be used after this call.
		int resourceId = getResourceId(array, context, attrs);
		if (resourceId != 0) {
			InputStream stream = getResources().openRawResource(resourceId);
			mMovie = Movie.decodeStream(stream);
			if (mMovie != null) {
				Bitmap bm = BitmapFactory.decodeStream(stream);
				mImageWidth = bm.getWidth();
				mImageHeight = bm.getHeight();
				bm.recycle();
			}
		}
	}

	public GifImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context ;
	}
	
	/**
	 * Only works when the context is a HomePageActivity. Example: a width of 720 gives 1f, 1080
	 * gives 1.5f and 1440 gives 1.8f.
	 */
	public void initGifMultiple() {
		Display mDisplay = ((HomePageActivity)context).getWindowManager().getDefaultDisplay();
		int screenWidth = mDisplay.getWidth();
		if(screenWidth <= 630){
			gifMultiple=0.8f;
		}else if(screenWidth > 630 && screenWidth <= 900){
			gifMultiple=1f;
		}else if(screenWidth > 900 && screenWidth <= 1080){
			gifMultiple=1.5f;
		}else if(screenWidth > 1080){
			gifMultiple=1.8f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY) ;
		if (mMovie == null) { 
			super.onDraw(canvas);
		} else {
			if(isPlaying){
				// playMovie returns true once the pass is over; the extra invalidate then redraws
				// the held frame.
				if (playMovie(canvas)) {
					isPlaying = false;
				}
				invalidate();
			} else {
				drawMovie(lastTime, canvas, 0, 0, gifMultiple);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMovie != null) {
			// Ignores the measure specs and uses the size of the decoded image.
			setMeasuredDimension(mImageWidth, mImageHeight);
		}
	}

	private boolean playMovie(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) { 
			mMovieStart = now;
			setBackground(null);
		}
		int duration = mMovie.duration();
		// A zero duration is treated as one second so the modulo and the end test still work.
		if (duration == 0) {
			duration = 1000;
		}
		int relTime = (int) ((now - mMovieStart) % duration);
		if((now - mMovieStart) < duration){
			drawMovie(relTime, canvas, 0, 0, gifMultiple);
		} else {
			// Example: with a duration of 1200 and 1250 ms elapsed, the frame from the previous
			// call, say 1180, is drawn and kept in lastTime.
			lastTime = previousTime;
			drawMovie(lastTime, canvas, 0, 0, gifMultiple);
		}
		previousTime = relTime;
		if((now - mMovieStart) >= duration){
			mMovieStart = 0;
			isPlaying = false;
			if(listener != null){
				listener.stopGif();
			}
			return true;
		}
		return false;
	}

	/**
	 * Reads the TypedValue held in the array's private mValue field and returns its resourceId, or
	 * 0 if reflection fails.
	 */
	private int getResourceId(TypedArray typedArray, Context context, AttributeSet attrs) {
		int result = 0;
		try {
			Field mValue = TypedArray.class.getDeclaredField("mValue");
			mValue.setAccessible(true);
			TypedValue typedValueObject = (TypedValue) mValue.get(typedArray);
			result = typedValueObject.resourceId;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
		return result;
	}
	public void resetGif(){
		// Rewinds the still image to time 0 and stops any running pass.
		lastTime = 0;
		isPlaying = false;
		invalidate();
	}
	public void startGif(GifListener listener){
		this.listener = listener;
		isPlaying = true;
		invalidate();
	}
	
	public void drawMovie(int time , Canvas canvas, int x , int y , float multiple){
		mMovie.setTime(time);
		mMovie.draw(canvas, x, y);
	}
	public interface GifListener{
		public void stopGif();
	}
}
