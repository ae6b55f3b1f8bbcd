/*
 * Hosts a web page in a WebView and bridges it to native shake detection, location and navigation.
 * findViewById builds and configures the WebView, processLogic loads the page, and page scripts
 * call back through the JsInterface registered as jsobj. Each page start rebuilds a location query
 * string, which the page later reads through shake(). A shake takes two steps: the accelerometer
 * listener sets shakeable and calls canShake() in the page, and the page answers with
 * shakeState(). shakePrize then fires handleClick() only if shakeable, shakeState and sensorStatus
 * are all set, and clears the first two; the sensor is registered in onResume and removed in
 * onPause.
 */
package com.evvaro.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.MessageActivity;
import com.evvaro.activity.MyActivity;
import com.evvaro.activity.ShakeGetcityActivity;
import com.evvaro.activity.ShowGameActivity;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.tencent.stat.StatService;

public class TurntableFragment extends BaseFragment<HomePageActivity> {
	private SurpriseApplication application; // app
	/**
	 * Set by the accelerometer listener on a strong movement and cleared by shakePrize after it
	 * fires, so one movement yields at most one handleClick().
	 */
	private boolean shakeable;// 开启摇一摇功能
	private Context context;
	private static final String APP_CACAHE_DIRNAME = "/webcache";// webcache
	private WebView webView;
	private LinearLayout webviewlayout;
	private SensorManager sensorManager;// 获取系统服务摇一摇
	/**
	 * True between registerShake and unregisterShake; shakePrize ignores shakes while it is false,
	 * that is, while the fragment is paused.
	 */
	private boolean sensorStatus;// 摇一摇服务状态
	/**
	 * Set from the page through jsobj.shakeState; shakePrize also needs it true and clears it
	 * after firing.
	 */
	private boolean shakeState;// 页面摇一摇状态
	private Vibrator vibrator;
	/**
	 * Holds the location query string built by getlocation; it is replaced by an empty builder on
	 * every page start, so shake() returns null until the new location arrives.
	 */
	private StringBuilder builder;
	protected boolean isVisible;
	/**
	 * Created in processLogic on the thread that calls it; bridge calls use it to move work back
	 * onto that thread's queue.
	 */
	private Handler urlhandler;// handler
	/**
	 * Page address loaded by processLogic and used as the reference origin by isSameOrigin.
	 */
	private String url;
	WebViewClient client = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Starts a fresh asynchronous location fetch for each page load, discarding the
			// previous query string.
			getlocation();

			Toast.makeText(activity, "页面加载开始", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Before KitKat, initWebView turns automatic image loading off; it is switched back on
			// here once the page has finished.
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}
			// The page's script functions exist only after loading ends, so city and gold are
			// pushed here and not in onPageStarted.
			sendInfoToJS();
		}

		// Same-origin links stay in this WebView, and every other link goes to an external app
		// through ACTION_VIEW. Returning true in both cases stops the WebView from loading the URL
		// itself, and a link that no app can open is silently dropped.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isSameOrigin(url)) {
				view.loadUrl(url);
			} else {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} catch (ActivityNotFoundException e) {
					// 没有可打开该链接的应用
				}
			}
			return true;
		}

	};

	/**
	 * Compares scheme, host and port of target with the loaded page, ignoring case for scheme and
	 * host. A target on the same scheme and host but a different port fails, and so does one with
	 * no written port, because Uri.getPort returns -1 then. Returns false when either string is
	 * null.
	 */
	private boolean isSameOrigin(String target) {
		if (url == null || target == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri dest = Uri.parse(target);
		return page.getScheme() != null
				&& page.getScheme().equalsIgnoreCase(dest.getScheme())
				&& page.getHost() != null
				&& page.getHost().equalsIgnoreCase(dest.getHost())
				&& page.getPort() == dest.getPort();
	}

	private void initWebView() {
		/**
		 * 去掉滚动条
		 */
		webView.loadData("", "text/html", null);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		/**
		 * 允许加载Javascript脚本
		 */
		webView.getSettings().setJavaScriptEnabled(true);
		/**
		 * 设置屏幕自适应
		 */
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.NARROW_COLUMNS);
		/**
		 * 设置WebView的排列优先级
		 */
		webView.getSettings().setRenderPriority(RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.getSettings().setDomStorageEnabled(true);
		// This 1 MB limit is replaced by the 10 MB limit set further down, because the later call
		// wins.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024);

		// Exposes JsInterface to page scripts as jsobj; on API 17 and above only its
		// @JavascriptInterface methods are reachable from the page.
		webView.addJavascriptInterface(
				new JsInterface(activity.getApplicationContext()), "jsobj");

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);

		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(client);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
		String appCachePath = activity.getApplicationContext().getDir("cache",
				android.content.Context.MODE_PRIVATE).getPath();

		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDatabaseEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A software layer makes the WebView render on the CPU on API 11 and above.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int mDensity = metrics.densityDpi;

		ZoomDensity mDensityType = ZoomDensity.MEDIUM;

		// Maps screen density to a default zoom: 120 dpi gives CLOSE, 160 gives MEDIUM and 240
		// gives FAR. Any other density, such as 320, keeps the MEDIUM preset set above.
		switch (mDensity) {
		case DisplayMetrics.DENSITY_LOW:
			mDensityType = ZoomDensity.CLOSE;// 120
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			mDensityType = ZoomDensity.MEDIUM;// 160
			break;

		case DisplayMetrics.DENSITY_HIGH:
			mDensityType = ZoomDensity.FAR;// 240
			break;
		}

		webView.getSettings().setDefaultZoom(mDensityType);// 设置默认缩放大小

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (isVisible()) {
			sendInfoToJS();
		} else {
			System.gc();
		}
	}

	/**
	 * Calls the page function getCitycoin with the stored city and gold placed inside
	 * single-quoted literals, giving for example getCitycoin('Paris','120'). It reads context, so
	 * it must not run before processLogic.
	 */
	private void sendInfoToJS() {
		String city = UserInfo.getCity(context);
		String gold = UserInfo.getGold(context);
		webView.loadUrl("javascript:getCitycoin('" + city + "','" + gold + "')");
	}

	@Override
	protected void findViewById() {
		webviewlayout = (LinearLayout) activity
				.findViewById(R.id.webviewlayout);
		// The WebView is built on the application context and added to the layout in code, so
		// onDestroy detaches and destroys it itself.
		webView = new WebView(activity.getApplicationContext());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webviewlayout.addView(webView, params);
		// Settings and the bridge must be in place before processLogic loads url.
		initWebView();
		url = "http://192.168.0.12:8080/dddd/Surpriseshake.html";
		// registerShake and shakePrize depend on these two services fetched here.
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
	}

	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_turntable;
	}

	@Override
	protected void processLogic() {
		application = (SurpriseApplication) activity.getApplication();
		context = activity.getApplicationContext();
		// The handler binds to the calling thread's looper; shakeState posts shakePrize through
		// it.
		urlhandler = new Handler();
		webView.loadUrl(url);

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void updateData() {
		sendInfoToJS();
	}

	/**
	 * Bridge object registered as jsobj. Its methods run on a WebView background thread, which is
	 * why UI work is posted to a handler.
	 */
	private class JsInterface {
		private Context mContext;
		private Handler handler;
		

		public JsInterface(Context context) {
			mContext = context;
		}

		public void showInfoFromJs(String name) {
			Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show();

			String msg = "传递的Token"
					+ UserInfo.getAccessToken(activity.getApplicationContext())
					+ "<br/>经纬度"
					+ UserInfo.getLocationX(activity.getApplicationContext())
					+ UserInfo.getLocationY(activity.getApplicationContext());

			// Passes the token and both coordinates to the page's showInfoFromJava as one
			// single-quoted string.
			webView.loadUrl("javascript:showInfoFromJava('" + msg + "')");
		}

		@JavascriptInterface
		public String callbacktojs() {
			// 定位是异步的，先返回上次保存的位置，回调再存下新的位置
			final String[] msg = { "经纬度：" + UserInfo.getLocationX(context)
					+ UserInfo.getLocationY(context) + "城市" + UserInfo.getCity(context) };
			// The one-element array lets the listener overwrite the result, but the method returns
			// whatever msg[0] holds when this line has run.
			application
					.getLocation(new SurpriseApplication.ShakeLocationListener() {

						@Override
						public void nowLocation(String mCity, String address,
								double locationX, double locationY) {
							UserInfo.setCity(context, mCity);
							UserInfo.setLocationX(context,
									String.valueOf(locationX));
							UserInfo.setLocationY(context,
									String.valueOf(locationY));
							msg[0] = "经纬度："
									+ UserInfo.getLocationX(context)
									+ UserInfo.getLocationY(context) + "城市"
									+ UserInfo.getCity(context);
						}
					});
			return msg[0];

		}

		@JavascriptInterface
		public void receivefromjs(String msg) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void gotoSkipView(String tag) {

			// Unregistered users are sent to login instead. Tags other than message, activity,
			// location and game do nothing.
			if(activity.getRegisterState()){
				switch (tag) {
				case "message":
					Intent tomessage = new Intent(activity,
							MessageActivity.class);
					startActivity(tomessage);
					break;
				case "activity":
					Intent totody = new Intent(activity, MyActivity.class);
					startActivity(totody);
					break;
				case "location":
					Intent city = new Intent(activity,
							ShakeGetcityActivity.class);
					// Only this target is started for a result, with request code 6000.
					startActivityForResult(city, 6000);
	
					break;
				case "game":
					Intent game = new Intent(activity, ShowGameActivity.class);
					// The game screen receives the stored game URL under the extra key url.
					game.putExtra("url", UserInfo.getGameUrl(context));
					startActivity(game);
					break;
	
				default:
					break;
				}
			
			}else
			activity.gotoLogin();
			
		}

		@JavascriptInterface
		public void shakeState(boolean state) {
			// Records the page's readiness, then evaluates the shake on the handler's thread,
			// because shakePrize touches the WebView and the vibrator.
			shakeState = state;
			urlhandler.post(new Runnable() {

				@Override
				public void run() {
					shakePrize();
				}
			});

		}

		@JavascriptInterface
		public String init() {
			return UserInfo.getUserJson(context);
		}

		@JavascriptInterface
		public void showPrize(String tag) {
			Handler mHandler = new Handler(Looper.getMainLooper());// 桥接线程没有Looper，回到主线程
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Forwards tag only when the host activity implements CallBackFromFragment;
					// otherwise the call is dropped.
					if (getActivity() instanceof CallBackFromFragment) {
						((CallBackFromFragment) getActivity())
								.showPrizeData(tag);

					}
				}
			});
		}

		@JavascriptInterface
		public String shake() {
			// Returns the query string from getlocation. It returns null when the user is not
			// registered, after redirecting to login, or when no location has arrived since the
			// last page start.
			if(activity.getRegisterState()){
				if (builder.length() > 0) {
					return builder.toString();
				} else
				{
					return null;
				}
			}else{
				activity.gotoLogin();
				return null;
			}
		}

		@JavascriptInterface
		public void showMsg(String msg) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
		
		
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 摇一摇
	 */
	private void shakePrize() {

		// Acts only when the host's fragmentID is 7003. Without network it shows a toast, and when
		// the user is unregistered it opens login.
		if (activity.fragmentID == 7003) {
			if (NetworkUtils.hasNetwork(activity)) {
				if(activity.getRegisterState()){
					// Needs a strong movement (shakeable), page readiness (shakeState) and a
					// registered sensor (sensorStatus) all at once.
					if (shakeState && shakeable && sensorStatus) {
						StatService.trackCustomEvent(activity, "102", "摇动");
						vibrator.vibrate(500);
						// Because both flags are cleared before the page is called, another
						// handleClick() needs a new movement and a new shakeState(true).
						shakeable = false;
						shakeState = false;
						urlhandler.post(new Runnable() {
	
							@Override
							public void run() {

								webView.loadUrl("javascript:handleClick()");
							}
						});
	
					}
				}else
				activity.gotoLogin();	
			}
			else
				Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT)
						.show();
		}

	}

	@Override
	public void onDestroy() {
		// Detaches the WebView from its parent before destroying it and drops both references, so
		// nothing may use webView after onDestroy.
		webviewlayout.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		webviewlayout = null;
		super.onDestroy();
	}

	public void getlocation() {
		// With locationX 113.2 and locationY 23.1, the listener fills the builder with
		// locationX=113.2&locationY=23.1&address=...&city=... Without network, the builder stays
		// empty.
		builder = new StringBuilder();
		if (NetworkUtils.hasNetwork(activity)) {
			activity.app
					.getLocation(new SurpriseApplication.ShakeLocationListener() {

						@Override
						public void nowLocation(String mCity, String address,
								double locationX, double locationY) {
							builder.append("locationX");
							builder.append("=");
							builder.append(locationX);
							builder.append("&");
							builder.append("locationY");
							builder.append("=");
							builder.append(locationY);
							builder.append("&");
							builder.append("address");
							builder.append("=");
							builder.append(address);
							builder.append("&");
							builder.append("city");
							builder.append("=");
							builder.append(mCity);
						}
					});
		}
	}

	/**
	 * Registers the accelerometer at normal delay and marks the sensor active; onResume calls it.
	 */
	public void registerShake() {
		sensorStatus = true;
		if (sensorManager != null) {
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unregisterShake() {
		sensorStatus = false;
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	/**
	 * 摇一摇
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// A resting device reads about 9.8 m/s² on the axis facing gravity, so only a movement
			// that pushes one axis past 17 counts. Values 3, 18.5 and 9 trigger it; values 2, 9.8
			// and 1 do not.
			int medumValue = 17;
			int sensorType = event.sensor.getType();
			float[] values = event.values;
			if (sensorType == android.hardware.Sensor.TYPE_ACCELEROMETER) {
				if ((Math.abs(values[0]) > medumValue
						|| Math.abs(values[1]) > medumValue || Math
							.abs(values[2]) > medumValue)) {
					shakeable = true;
					// Tells the page a shake is possible; shakePrize then still waits for
					// jsobj.shakeState from the page.
					webView.loadUrl("javascript:canShake()");
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Sends the token and coordinates to showInfoFromJava run together without labels, unlike the
	 * labelled bridge version.
	 */
	public void sendInfoToJs(View view) {
		String msg = UserInfo.getAccessToken(activity.getApplicationContext())
				+ UserInfo.getLocationX(activity.getApplicationContext())
				+ UserInfo.getLocationY(activity.getApplicationContext());
		webView.loadUrl("javascript:showInfoFromJava('" + msg + "')");
	}

	/**
	 * Host activities implement this to receive prize tags that the page sends through showPrize.
	 */
	public interface CallBackFromFragment {

		void callback(String data);

		void showPrizeData(String tag);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerShake();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregistering also clears sensorStatus, so shakes that arrive while the fragment is
		// paused are ignored.
		unregisterShake();
	}

}
