package com.evvaro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.activity.QrScanActivity;

/***
 * 奖品兑换弹窗
 * Shows the prize's exchange code to show at the shop; its button starts the scanner for the shop's QR code
 * (request 6002, answered in PrizeDetailsActivity.onActivityResult) and closes the dialog.
 */
public class PrizeExchangeDialog extends Dialog {

	private Context context;
	private String cdKey;

	public PrizeExchangeDialog(Context context, int theme, String cdKey) {
		super(context, theme);
		this.context = context;
		this.cdKey = cdKey;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_exchange_dialog);
		TextView tvCode = (TextView) findViewById(R.id.exchange_prize_dialog_tv);
		Button button = (Button) findViewById(R.id.exchange_prize_dialog_btn);
		tvCode.setText(cdKey);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).startActivityForResult(new Intent(context, QrScanActivity.class), 6002);
				dismiss();
			}
		});
	}
}
