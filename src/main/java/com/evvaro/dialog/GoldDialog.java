/*
 * Shows the gold count won in a shake draw, in a bundled font, and closes itself after one second
 * or when its button is tapped. onCreate queues a delayed message to splashHandler, whose
 * STOPSPLASH case dismisses the dialog.
 */
package com.evvaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evbelio.main.R;

/***
 * 首页摇一摇抽奖成功获得金币弹出界面
 */
public class GoldDialog extends Dialog {

	/**
	 * Message code that splashHandler handles by closing the dialog.
	 */
	private static final int STOPSPLASH = 0;
	// 延迟1秒
	private static final long SPLASHTIME = 1000;
	private TextView tv_gold;
	private Button button;
	private Context context;
	private String goldNum;
	public GoldDialog(Context context,int theme,String goldNum) {
		super(context,theme);
		this.context = context;
		this.goldNum = goldNum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gold);
		tv_gold = (TextView) findViewById(R.id.dialog_gift_title);
		button = (Button) findViewById(R.id.dialog_gold_btn);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/minitaiji_jian.ttf");
		tv_gold.setTypeface(tf);
		tv_gold.setText(goldNum);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		/**
		 * 自动关闭
		 */
		   Message msg = new Message();
	         msg.what = STOPSPLASH;
	         // The one-second timer is started in onCreate, so it counts from when the dialog is
	         // first created rather than from later shows.
	         splashHandler.sendMessageDelayed(msg, SPLASHTIME);
			
	}
	/**
	 * 设置获得的金币数
	 * @param gold
	 */
	public void setGoldText(String gold){
		// tv_gold is assigned in onCreate, so this needs the dialog to have been created once; it
		// then updates the text and shows the dialog.
		tv_gold.setText(gold);
		show();
	}

	private Handler splashHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				GoldDialog.this.dismiss();
			break;
			}
			super.handleMessage(msg);
		};
	};
}
