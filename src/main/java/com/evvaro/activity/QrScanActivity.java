/*
 * Runs a camera preview on the surface and tries to read a QR code from every preview frame. The
 * camera is held from surfaceCreated to surfaceDestroyed. Each frame's luminance plane goes to one
 * reused reader. The first success detaches the frame callback, beeps if the sound setting allows
 * and returns the decoded text.
 */
package com.evvaro.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.evbelio.main.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描商家二维码：后置摄像头预览，逐帧用ZXing识别，识别出后以"url"返回其内容（兑换时为商家ID，请求码6002）
 */
public class QrScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView preview;
	private Camera camera;
	private Camera.Size size;
	private QRCodeReader reader = new QRCodeReader();
	private SoundPool pool;
	private int beepID;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected String setTitleBar() {
		return "扫一扫";
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_qr_scan);
	}

	@Override
	protected void findViewById() {
		preview = (SurfaceView) findViewById(R.id.capture_preview);
	}

	@Override
	protected void setListener() {
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void processLogic() {
		// One stream is enough for the single beep, and loading starts now so the sound is ready
		// when a code is found.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepID = pool.load(this, R.raw.beep, 1);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If the camera cannot be opened or attached to the surface, the screen closes.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Toast.makeText(context, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Rotates only the on-screen preview for portrait; the frames passed to onPreviewFrame
		// keep the sensor orientation.
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		// Continuous focus is set only where supported; otherwise the default mode stays.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// The frame's byte layout depends on this size, which onPreviewFrame uses to read each
		// buffer.
		size = parameters.getPreviewSize();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is removed before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 预览帧（NV21，前面是亮度）：识别出二维码就返回
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Result result;
		try {
			// Crops nothing: width by height luminance bytes from the start of the buffer,
			// ignoring the chroma bytes after them.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (ReaderException e) {
			return;// 这一帧没有识别出，等下一帧
		} finally {
			// Runs after both outcomes so the reused reader starts clean on the next frame.
			reader.reset();
		}
		// Detached at once so later frames cannot produce a second result while finishing.
		camera.setPreviewCallback(null);
		// The beep follows the user's sound setting and is on by default.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("activity_sound", true)) {
			pool.play(beepID, 1, 1, 0, 0, 1f);
		}
		setResult(RESULT_OK, new Intent().putExtra("url", result.getText()));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the sound pool; the camera is released separately in surfaceDestroyed.
		pool.release();
	}
}
