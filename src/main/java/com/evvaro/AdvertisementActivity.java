/*
 * Shows one full-screen festival image picked from today's date, then after two seconds opens
 * HomePageActivity and closes itself. The date is formatted as a Chinese-style year-month-day
 * string. It is compared with two fixed dates and then with an October pattern. If none match, the
 * ImageView stays empty, but the timed hand-off still runs.
 */
package com.evvaro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.evbelio.main.R;
import com.evvaro.activity.HomePageActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 节日推广
 */
public class AdvertisementActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(this);
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
       
        // Matches October 1 to 7 of any year: the day must be a 0 followed by 1-7, so 2020年10月03日
        // matches and 2020年10月08日 does not.
        String regEx = "[0-9]{4}年10月[0]{1}[1-7]{1}日";
		Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        boolean rs = m.matches();

        if(str.equals("2015年09月27日")){
			imageView.setImageResource(R.drawable.mid_festival);
		}else if(str.equals("2015年09月10日")){
			imageView.setImageResource(R.drawable.teacher_festival);
		}else if(rs){
			imageView.setImageResource(R.drawable.nationday);
		}

		ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setLayoutParams(p1);
		
		setContentView(imageView);
		
		Handler handler = new Handler();

		// Runs on the main thread once the two-second delay set below has passed.
		final Runnable updateThread = new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setClass(AdvertisementActivity.this,
						HomePageActivity.class);

				startActivity(intent);

				// Finishing removes this screen, so Back from the home page does not return to the
				// festival image.
				finish();
			}
		};
		//延迟2秒更新
		handler.postDelayed(updateThread, 2000);
	}

}
