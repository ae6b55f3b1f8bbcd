/*
 * Plays a 20-frame bitmap animation on a SurfaceView. startAnm launches two executor tasks that
 * share the running flag and the pos index: one draws frame pos every 80 ms and advances it, and
 * the other decodes the frame five ahead into the MemoryCache. Frames 0 to 4 are decoded in
 * advance so the first frames are ready before the loader starts. When pos reaches 20 drawing
 * stops and the first five frames are loaded again. The first frame is drawn when the surface is
 * created, and surfaceDestroyed clears running, which ends both loops.
 */
package com.evvaro.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evbelio.main.R;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.utils.MemoryCache;

import java.util.HashMap;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Index of the next frame to draw, 0 to 20; written by the drawing task and read by the loader
	 * task.
	 */
	int pos = 0 ;
	/**
	 * Maps frame index 0 to 19 to its drawable id; cache keys are the same index as a string.
	 */
	HashMap<Integer, Integer> cachMap = new HashMap<Integer, Integer>() ;
	MemoryCache cache ;
	
	private TutorialThread thread;
	private boolean running = false;
	HomePageActivity activity ;
	private Paint paint;
	public GameView(Context context) {
		super(context);
		// The context must be a HomePageActivity or this cast throws ClassCastException.
		activity = (HomePageActivity)context ;
		paint = new Paint(); // 创建画笔
		getHolder().addCallback(this);// 添加回调函数
		initBitmap(context);
	}

	public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		activity = (HomePageActivity)context ;
		initBitmap(context);
	}
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (HomePageActivity)context ;
		initBitmap(context);
	}
	private void initBitmap(Context context){
		paint = new Paint(); // 创建画笔
		getHolder().addCallback(this);// 添加回调函数
		// The cast applies to density before the multiply, so a density of 2.75 gives 2 * 252 =
		// 504.
		cache = new MemoryCache((int)activity.dm.density*252, (int)activity.dm.density*232); 
		 
		cachMap.put(0, R.drawable.anm1) ;
		cachMap.put(1, R.drawable.anm2) ;
		cachMap.put(2, R.drawable.anm3) ;
		cachMap.put(3, R.drawable.anm4) ;
		cachMap.put(4, R.drawable.anm5) ;
		cachMap.put(5, R.drawable.anm6) ;
		cachMap.put(6, R.drawable.anm7) ;
		cachMap.put(7, R.drawable.anm8) ;
		cachMap.put(8, R.drawable.anm9) ;
		
		cachMap.put(9, R.drawable.anm10) ;
		cachMap.put(10, R.drawable.anm11) ;
		cachMap.put(11, R.drawable.anm12) ;
		cachMap.put(12, R.drawable.anm13) ;
		cachMap.put(13, R.drawable.anm14) ;
		cachMap.put(14, R.drawable.anm15) ;
		cachMap.put(15, R.drawable.anm16) ;
		cachMap.put(16, R.drawable.anm17) ;
		cachMap.put(17, R.drawable.anm18) ;
		cachMap.put(18, R.drawable.anm19) ;
		cachMap.put(19, R.drawable.anm20) ;
		
		// Frames 0 to 4 are ready up front because the loader only works five frames ahead of pos.
		cache.put("0", BitmapFactory.decodeResource(getResources(), R.drawable.anm1)); 
		cache.put("1", BitmapFactory.decodeResource(getResources(), R.drawable.anm2)); 
		cache.put("2", BitmapFactory.decodeResource(getResources(), R.drawable.anm3)); 
		cache.put("3", BitmapFactory.decodeResource(getResources(), R.drawable.anm4)); 
		cache.put("4", BitmapFactory.decodeResource(getResources(), R.drawable.anm5)); 
	}

	public void ondraw(Canvas  canvas) {
		// lockCanvas gives null while the surface is not there
		if (canvas == null) return;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Bitmap bitMap = cache.get(pos+"");
		if(bitMap==null){
			// On a cache miss the frame is decoded on the drawing thread and whatever put returns
			// is drawn.
			bitMap = cache.put(pos + "", BitmapFactory.decodeResource(getResources(), cachMap.get(pos)));
		}
		canvas.drawBitmap(bitMap, 0, 0, paint); 
	}
	
	public void startAnm(){
		running = true; 
		// pos goes back to 0 before the tasks are submitted so both start from the first frame.
		pos= 0 ;
		// Both tasks run until running turns false, either by frame 20 or by the surface being
		// destroyed.
		activity.app.executorService.submit(new TutorialThread(getHolder(), this));
		activity.app.executorService.submit(new SaveBitmapThread());
	}
	
	public void initCacheBitMap(){
		cache.clear();
		cache.put("0", BitmapFactory.decodeResource(getResources(), R.drawable.anm1)); 
		cache.put("1", BitmapFactory.decodeResource(getResources(), R.drawable.anm2)); 
		cache.put("2", BitmapFactory.decodeResource(getResources(), R.drawable.anm3)); 
		cache.put("3", BitmapFactory.decodeResource(getResources(), R.drawable.anm4)); 
		cache.put("4", BitmapFactory.decodeResource(getResources(), R.drawable.anm5)); 
	}
	
	/**
	 * Draws frame 0 directly onto the surface; clear is false when called from surfaceCreated.
	 */
	public void initFristBitmap(boolean clear){
		Canvas  canvas = getHolder().lockCanvas();
		if (canvas == null) return;
		if(clear)canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Bitmap bitMap = cache.get("0");
		if(bitMap==null){
			bitMap = cache.put("0", BitmapFactory.decodeResource(getResources(), cachMap.get(0)));
		}
		canvas.drawBitmap(bitMap, 0, 0, paint); 
		getHolder().unlockCanvasAndPost(canvas);
	}
	

	public void surfaceCreated(SurfaceHolder holder) {
		initFristBitmap(false); 
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}

	public void surfaceDestroyed(SurfaceHolder arg0) {
		running = false;
	}

	class TutorialThread implements Runnable {
		private SurfaceHolder surfaceHolder;
		private GameView gameView;
		/**
		 * Delay in ms between frames: 20 frames at 80 ms take about 1.6 seconds.
		 */
		private int span = 80;
		public TutorialThread(SurfaceHolder surfaceHolder, GameView gameView) {
			this.surfaceHolder = surfaceHolder;
			this.gameView = gameView;
		}

		public void run() {
			while (running) {
				Canvas c = null;
				try {
					c = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						gameView.ondraw(c);
						pos += 1;
					    // pos reaches 20 right after frame 19 is drawn; stopping here and loading
					    // the cache again readies the next play.
					    if (pos == 20) {
							running = false;
							initCacheBitMap();
						}
					}
				} finally {
					// Unlock only a canvas that was actually locked; lockCanvas gives null while
					// there is no surface.
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
				try {
					Thread.sleep(span);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 预加载当前帧之后第 5 帧，超出 20 帧时回绕到开头
	class SaveBitmapThread implements Runnable {
		public void run() {
			while (running){
				try {
					Thread.sleep(80);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: pos 3 loads frame 8, pos 15 loads frame 0, and pos 19 loads frame 4.
				int temPos = 0 ;
				if(pos>=15){
					temPos = pos-15 ;
				}else{
					temPos = pos+5 ;
				}
				cache.put(temPos+"", BitmapFactory.decodeResource(getResources(), cachMap.get(temPos)));
				// Also stops this loop if it sees the last frame before running is cleared
				// elsewhere.
				if (pos == 20) {
					running = false;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
