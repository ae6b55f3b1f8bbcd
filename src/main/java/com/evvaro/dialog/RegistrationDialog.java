/*
 * Daily sign-in dialog with seven day images. onCreate lights images from the locally stored sign
 * count, loads a coin sound, then calls registration to send the signIn request. On success, the
 * callback is notified and the stored count is reset to "0". The day count returned by the server
 * then relights the images, and the sound plays if the activity_sound preference allows it.
 */
package com.evvaro.dialog;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RegistrationDialog extends Dialog{
	/**
	 * Lit drawables for days one to seven, indexed in step with img by day minus one.
	 */
	private int[] resID_on = { R.drawable.registration_1_yes,
			R.drawable.registration_2_yes, R.drawable.registration_3_yes,
			R.drawable.registration_4_yes, R.drawable.registration_5_yes,
			R.drawable.registration_6_yes, R.drawable.registration_7_yes };
	private HomePageActivity activity;
	private SoundPool pool;
	private int sourceid;
	private int day;
	private ImageView[] img;
	private RegistrationCallback callback;
	
	public RegistrationDialog(HomePageActivity activity,int theme,RegistrationCallback callback) {
		super(activity,theme);
		this.callback=callback;
		this.activity=activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.shake_registration_dialog);
		 img=new ImageView[]{(ImageView) findViewById(R.id.registration_img1),(ImageView) findViewById(R.id.registration_img2),
				 (ImageView) findViewById(R.id.registration_img3),(ImageView) findViewById(R.id.registration_img4),
				 (ImageView) findViewById(R.id.registration_img5),(ImageView) findViewById(R.id.registration_img6),
				 (ImageView) findViewById(R.id.registration_img7)};
		 // The stored count must parse as an integer; it is written back unchanged as text.
		 day = Integer.parseInt(UserInfo.getiSign(activity));
			UserInfo.setiSign(activity, day + "");

			// Before the server replies, a stored count of 4 lights images 0 to 2, one fewer than
			// the count. A count of 7 or more lights none here.
			if (day < 7) {
				for (int i = 0; i < day - 1; i++) {
					img[i].setImageDrawable(activity.getResources()
							.getDrawable(resID_on[i]));
				}

			}
			// 声音添加
			pool = new SoundPool(5, AudioManager.STREAM_MUSIC,// 声音质量,可忽略此参数
					8);
			// The returned sound ID is kept so the success callback can play it.
			sourceid = pool.load(activity, R.raw.gold_sound, 0);
				registration();
	}

	
	private void registration() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = activity;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/shake";

		Map<String, String> dataMap = new HashMap<String, String>();
		String actionName = "signIn";
		dataMap.put("accessToken", UserInfo.getAccessToken(activity));
		dataMap.put("telephone", UserInfo.getTelephone(activity));
		dataMap.put("actionName", actionName);
		requestVo.requestDataMap = dataMap;
		requestVo.jsonParser = new StringParser();
		activity.getDataFromServer(requestVo,
				new BaseActivity.DataCallback<String>() {

					@Override
					public void processData(String paramObject,String responseInfo) {
						callback.onSignedIn();
						UserInfo.setiSign(activity, "0");

						// The server's payload is parsed as the new day count and must be an
						// integer.
						day = Integer.parseInt(paramObject);
						SharedPreferences mPerferences = PreferenceManager
								.getDefaultSharedPreferences(activity);
						boolean soundactivity = mPerferences.getBoolean(
								"activity_sound", true);
						if (soundactivity) {
							pool.play(sourceid, 1, 1, 0, 0, 1);
						}
						// A reply of 3 lights images 0 to 2; any value above 7 lights only the
						// first image.
						if (day <= 7) {
							for (int i = 0; i < day; i++) {
								img[i].setImageDrawable(activity.getResources()
										.getDrawable(resID_on[i]));
							}
						} else {
							img[0].setImageDrawable(activity.getResources()
									.getDrawable(resID_on[0]));
						}
					}

					@Override
					public void error(String errorCode,String responseInfo,String data) {

					}

		
		});

	}
	
	/**
	 * Implemented by the caller to react once the server confirms the sign-in.
	 */
	public interface RegistrationCallback{
		public void onSignedIn();
	}


}
