/*
 * Settings screen for the image cache, push notifications, sound, updates and about. The cache
 * size shown is the sum of the byte sizes of the bitmaps in the image loader's memory cache. The
 * clear row empties that cache and recomputes the label. The notification switch registers or
 * unregisters push when toggled, and the sound switch writes its state to default shared
 * preferences under activity_sound.
 */
package com.evvaro.activity.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.utils.DataCleanManager;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;

import java.util.Collection;
import java.util.Iterator;

/***
 * 摇奖设置页面
 * 
 */
public class SettingActivity extends BaseActivity {

	private RelativeLayout rt_cache, rt_update_sw, rt_about;
	private TextView setting_cache_num;
	// 消息提醒button和声音提示button
	private Switch switch_notification;
	private Switch switch_sound;

	/**
	 * Byte size is row stride times height; for example, a 100×50 bitmap with 400-byte rows gives
	 * 20000. A null entry counts as 0.
	 */
	long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		//获取图片的内存大小
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_cache:
			// 清除缓存
			delCache();
			//获取缓存大小
			try {
				// Recomputed right after clearing, so the label reflects the emptied cache.
				setting_cache_num.setText(getCacheSize());
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "缓存大小读取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.settings_update_sw:
			// 版本更新
			Intent intent_update = new Intent(this, SettingUpdateActivity.class);
			startActivity(intent_update);
			break;
		case R.id.settings_about:
			// 关于
			Intent intent_about = new Intent(this, SettingAboutActivity.class);
			startActivity(intent_about);
			break;
		default:
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "设置";
	}

	@Override
	protected void findViewById() {
		SharedPreferences sharedPre = PreferenceManager
				.getDefaultSharedPreferences(this);
		rt_cache = (RelativeLayout) findViewById(R.id.setting_cache);
		rt_update_sw = (RelativeLayout) findViewById(R.id.settings_update_sw);
		rt_about = (RelativeLayout) findViewById(R.id.settings_about);
		setting_cache_num = (TextView) findViewById(R.id.setting_cache_num);
		switch_notification = (Switch) findViewById(R.id.settings_message);
		switch_notification.setSwitchTextAppearance(this, R.style.mswitch_text);
		// Missing keys default to true, so both switches start in the on position.
		switch_notification.setChecked(sharedPre.getBoolean("activity_receiver", true));
		switch_sound = (Switch) findViewById(R.id.settings_sound);
		switch_sound.setSwitchTextAppearance(this, R.style.mswitch_text);
		switch_sound.setChecked(sharedPre.getBoolean("activity_sound", true));
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void processLogic() {

	}
	
	@Override
	protected void setListener() {
		rt_cache.setOnClickListener(this);
		rt_update_sw.setOnClickListener(this);
		rt_about.setOnClickListener(this);
		// 获取缓存大小
		try {
			// Same read as in onClick; any failure while reading the cache shows a toast and
			// leaves the label unchanged.
			setting_cache_num.setText(getCacheSize());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "缓存大小读取失败", Toast.LENGTH_SHORT).show();
		}

		switch_notification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// This listener writes no preference; it only registers or unregisters
						// push for this context.
						if (isChecked) {
							// 开启消息通知的推送
							XGPushManager.registerPush(context);
						} else {
							// 关闭消息通知的推送
							XGPushManager.unregisterPush(context);
						}
					}

				});
		switch_sound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences sharedPre = PreferenceManager
								.getDefaultSharedPreferences(context);
						if (isChecked) {
							SharedPreferences.Editor mEditor = sharedPre.edit();
							mEditor.putBoolean("activity_sound", true);
							// commit writes synchronously, and findViewById reads the value back
							// under the same key the next time this screen opens.
							mEditor.commit();
						} else {
							SharedPreferences.Editor mEditor = sharedPre.edit();
							mEditor.putBoolean("activity_sound", false);
							mEditor.commit();
						}
					}

				});
	}

	/**
	 * Walks every key in the memory cache, fetches each bitmap and adds its size; entries that
	 * come back null add nothing. Anything the cache or the formatter throws propagates to
	 * callers, and both callers catch it.
	 */
	public String getCacheSize() throws Exception {
		// 读取图片内存缓存
		MemoryCache mCache = ImageLoader.getInstance().getMemoryCache();
		Collection<String> keys = mCache.keys();
		Iterator<String> it = keys.iterator();
		int num = 0;
		while (it.hasNext()) {
			String url = it.next();
			Bitmap bitmap = mCache.get(url);
			num += getSizeInBytes(bitmap);
		}
		return DataCleanManager.getFormatSize(num);
	}

	/**
	 * Clears only the in-memory image cache; any disk cache is left untouched.
	 */
	public void delCache() {
		//清除图片内存缓存
		ImageLoader.getInstance().getMemoryCache().clear();
	}
}
