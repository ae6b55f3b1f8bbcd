package com.evvaro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩放、解码、裁剪
 */
public class ImageUtils {
	private static ImageUtils imageUtils;

	public static synchronized ImageUtils getInstance() {
		if (imageUtils == null) {
			imageUtils = new ImageUtils();
		}
		return imageUtils;
	}

	/** 缩放为指定宽高 */
	public Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bgimage, newWidth, newHeight, true);
	}

	/** 按所需宽高取样解码资源图片 */
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** 以最省内存的方式读取 raw 资源图片 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/** 裁成圆形（取中间的正方形） */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - edge) / 2;
		int top = (bitmap.getHeight() - edge) / 2;
		Bitmap output = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(edge / 2f, edge / 2f, edge / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + edge, top + edge), new Rect(0, 0, edge, edge), paint);
		return output;
	}

	/** 取中间的正方形并缩放为 edgeLength 边长；bitmap 为 null 时返回 null */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		if (bitmap == null || edgeLength <= 0) {
			return null;
		}
		int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap.getHeight() - edge) / 2, edge, edge);
		return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
	}
}
