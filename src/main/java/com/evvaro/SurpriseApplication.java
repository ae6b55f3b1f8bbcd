/*
 * Sets up app-wide services when the process starts and offers a one-shot location lookup.
 * onCreate configures the shared ImageLoader singleton with the options field as its default and
 * opens the local database helper. After that, adapters and screens can call
 * ImageLoader.getInstance() and pick one of the four option sets by casting
 * getApplicationContext(). getLocation asks the best enabled provider for a single fix, hands
 * reverse geocoding to the shared cached thread pool, then posts the result through the
 * main-thread handler so the listener runs on the UI thread.
 */
package com.evvaro;

import android.app.Application;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evbelio.main.R;
import com.evvaro.db.DataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用：图片加载、本地数据库、线程池和定位
 */
public class SurpriseApplication extends Application {

	// 奖品图片
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_image)
			.showImageForEmptyUri(R.drawable.image_error)
			.showImageOnFail(R.drawable.image_error).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	// 头像
	public DisplayImageOptions imgoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.frag_user_headdefault)
			.showImageForEmptyUri(R.drawable.frag_user_headdefault)
			.showImageOnFail(R.drawable.frag_user_headdefault)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// 摇一摇背景：地址不是图片，显示的是失败图
	public DisplayImageOptions backoptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.shake_background)
			.showImageOnFail(R.drawable.shake_background).cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// 圆角图片
	public DisplayImageOptions roundoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_image)
			.showImageForEmptyUri(R.drawable.image_error)
			.showImageOnFail(R.drawable.image_error).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// 同时运行的任务（动画线程、延时任务）
	public ExecutorService executorService = Executors.newCachedThreadPool();

	/**
	 * Bound to the main looper, so Runnables posted from pool threads reach the listener on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any displayImage call, since the ImageLoader singleton cannot be used
		// uninitialised. Lowering thread priority by two keeps decoding behind UI work, and
		// denying multiple sizes keeps one cached bitmap per URI in memory.
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this)
						.defaultDisplayImageOptions(options)
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory().build());
		// Only the side effect matters here; the returned helper is discarded.
		DataHelper.getInstance(this);
	}

	/**
	 * 定位一次，在主线程回调城市、地址和经纬度；定位服务关闭时回调空城市和0,0
	 */
	public void getLocation(final ShakeLocationListener listener) {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Passing true limits the choice to enabled providers, and an empty Criteria lets any of
		// them win, so null means no provider is switched on.
		String provider = lm.getBestProvider(new Criteria(), true);
		// With no enabled provider the listener still gets one callback, posted rather than called
		// directly so it arrives on the main thread like a real result.
		if (provider == null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					listener.nowLocation("", "", 0.0, 0.0);
				}
			});
			return;
		}
		// A single update delivers one fix and then stops. Passing the main looper makes
		// onLocationChanged run on the UI thread wherever getLocation was called.
		lm.requestSingleUpdate(provider, new LocationListener() {

			@Override
			public void onLocationChanged(final Location location) {
				// 地址解析要联网，放到线程池
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						// The defaults stay empty when the geocoder returns nothing, throws (for
						// example with no network) or gives null fields, so the listener never
						// receives null strings.
						String city = "";
						String address = "";
						try {
							// Asks for at most one result, in the Chinese locale, for the fix's
							// coordinates.
							List<Address> list = new Geocoder(SurpriseApplication.this,
									Locale.CHINA).getFromLocation(location.getLatitude(),
									location.getLongitude(), 1);
							if (list != null && list.size() > 0) {
								Address a = list.get(0);
								city = a.getLocality() == null ? "" : a.getLocality();
								address = a.getAddressLine(0) == null ? "" : a.getAddressLine(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Copied into finals so the posted inner Runnable can capture them.
						final String mCity = city;
						final String mAddress = address;
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Longitude goes first to match locationX in the interface; e.g. a
								// fix at 39.9 N, 116.4 E arrives as (city, address, 116.4, 39.9).
								listener.nowLocation(mCity, mAddress,
										location.getLongitude(), location.getLatitude());
							}
						});
					}
				});
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}

	/**
	 * Invoked on the main thread. An empty city with 0,0 means no provider was enabled, while
	 * empty strings with real coordinates mean geocoding failed.
	 */
	public interface ShakeLocationListener {
		/**
		 * @param locationX 经度
		 * @param locationY 纬度
		 */
		public void nowLocation(String mCity, String address, double locationX, double locationY);
	}
}
