/*
 * Notice dialog shown when the prize storage is full or gold is too low. The type passed to the
 * constructor selects the image and texts in onCreate, and the single button closes the dialog.
 */
package com.evvaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;

/***
 * 百宝箱已满或金币不够时的提示界面
 */
public class PrizeOtherDialog extends Dialog {

	/**
	 * Values accepted for type; any other value leaves the image and texts as the layout defines
	 * them.
	 */
	public static final int Storage_full = 0;
	public static final int Gold_not_enough = 1;

	private Context context;
	private int type;

	private ImageView image;
	private TextView text;
	private TextView content;
	private Button button;

	public PrizeOtherDialog(Context context, int theme, int type) {
		super(context, theme);
		this.context = context;
		this.type = type;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_shake_others);
		image = (ImageView) findViewById(R.id.dialog_shakeothers_img);
		text = (TextView) findViewById(R.id.dialog_shakeothers_title);
		content = (TextView) findViewById(R.id.dialog_shakeothers_content);
		button = (Button) findViewById(R.id.dialog_shakeothers_btn);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/minitaiji_jian.ttf");
		// Only the title uses the bundled font, while the content text keeps the default typeface.
		text.setTypeface(tf);
		switch (type) {
		case Storage_full:
			image.setImageResource(R.drawable.storage_full_img);
			text.setText("百宝箱已满");
			content.setText("请尽快去兑换，空位给新晋奖品");
			break;
		case Gold_not_enough:
			image.setImageResource(R.drawable.gold_not_enough_img);
			text.setText("金币不够啦");
			content.setText("偷偷告诉你，向好友索要奖品还能得金币哦");
			break;

		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
