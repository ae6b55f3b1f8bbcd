/*
 * A form where the user sets a gold price for one chosen prize and submits it. The PrizeData comes
 * from the "publishprize" extra, and its name and image are shown. The submit button starts
 * disabled, and a text watcher enables it only for a whole number no greater than 100. A click
 * reads the trimmed price and, when it is non-empty, sends it along with the prize's ids; if the
 * server's message signals success, the activity returns to the home page.
 */
package com.evvaro.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.PublishPrizeParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 同城发布：填写信息
 */
public class PublishInfoActivity extends BaseActivity {

	private TextView publishprize_name;
	private EditText publishprize_price;
	private ImageView publishprize_img;
	private Button publishprize_button;
	/**
	 * Taken from the application context in loadViewLayout; supplies roundoptions for the prize
	 * image.
	 */
	private SurpriseApplication app;

	private String imageUrl = "";
	private String productName;

	private PrizeData data;
	public int userGold;

	public DisplayImageOptions options;

	/**
	 * Set only in onClick, just before PublishPrize, which sends it as "iGold".
	 */
	String price;// EditText里获取的输入值(发布奖品的金币数)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.publishprize_button:
			price = publishprize_price.getText().toString().trim();
			if (!TextUtils.isEmpty(price)) {
				//调发布奖品的方法
				PublishPrize();
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected String setTitleBar() {
		return "同城";
	}

	@Override
	protected void findViewById() {

		publishprize_name = (TextView) findViewById(R.id.publishprize_name);
		publishprize_price = (EditText) findViewById(R.id.publishprize_price);
		publishprize_img = (ImageView) findViewById(R.id.publishprize_img);
		publishprize_button = (Button) findViewById(R.id.publishprize_button);

		// Stays disabled until the text watcher sees a valid price.
		publishprize_button.setClickable(false);
		publishprize_button.setEnabled(false);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_publish_info);
		app = (SurpriseApplication) context.getApplicationContext();
	}

	@Override
	protected void processLogic() {

		Intent intent = getIntent();
		data = (PrizeData) intent.getExtras().getSerializable("publishprize");
		userGold = Integer.valueOf(UserInfo.getGold(context));
		if (data != null) {
			loadData(data);
		}
	}

	@Override
	protected void setListener() {

		Timer timer = new Timer();
		// Asks for the soft keyboard on the price field once, 1000 ms after setListener runs; the
		// task runs on the Timer's own thread.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) publishprize_price
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(publishprize_price, 0);
			}

		}, 1000);
		publishprize_button.setOnClickListener(this);
		publishprize_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text leaves the button's state as it was. onClick then rejects the empty
				// price through its own isEmpty check.
				if (!TextUtils.isEmpty(s)) {

					Integer inputGold;
					try {
						// A value too large for an int falls into the catch. For example,
						// "99999999999" becomes Integer.MAX_VALUE and is rejected as over 100.
						inputGold = Integer.valueOf(s.toString());
					} catch (NumberFormatException e) {// 位数过多，按超过100处理
						inputGold = Integer.MAX_VALUE;
					}
					// The button is disabled first and re-enabled only in the valid branch. For
					// example, "50" enables it, while "150" keeps it disabled and shows the error.
					publishprize_button.setClickable(false);
					publishprize_button.setEnabled(false);
					if (inputGold > 100) {

						publishprize_price.setError("奖品价格不能超过100金币");
					} else {

						publishprize_button.setClickable(true);
						publishprize_button.setEnabled(true);

					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void loadData(PrizeData data) {

		productName = data.getsProductName();
		imageUrl = data.getImgOneImage();
		System.out.println(imageUrl);
		if (!TextUtils.isEmpty(productName)) {
			publishprize_name.setText(productName);
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoader.getInstance().displayImage(imageUrl,
					publishprize_img, app.roundoptions);

		}

	}

	/**
	 * 发布奖品
	 */
	private void PublishPrize() {
		// With no network, nothing is sent and no message is shown.
		if (NetworkUtils.hasNetwork(this)) {
			RequestVo requestVo = new RequestVo();
			requestVo.context = PublishInfoActivity.this;
			requestVo.requestUrl  = "http://203.0.113.37:80/SurpriseShake2.0.0/interaction";

			Map<String, String> params = new HashMap<String, String>();
			String actionName = "submitAward";
			String actionType = "localTrade";
			params.put("accessToken", UserInfo.getAccessToken(PublishInfoActivity.this));
			params.put("telephone", UserInfo.getTelephone(PublishInfoActivity.this));
			params.put("actionName", actionName);
			// The ids come from the PrizeData read in processLogic; the price is the trimmed text
			// checked in onClick.
			params.put("productID", data.getsUserProID());// 商品id
			params.put("busiID", data.getsBusinessID());// 商家id
			params.put("awardID", data.getAwardID());// 奖品id
			params.put("iGold", price);// 金币数

			params.put("actionType", actionType);
			

			requestVo.requestDataMap = params;
			requestVo.jsonParser = new PublishPrizeParser();

			getDataFromServer(requestVo, new DataCallback<String>() {

				@Override
				public void processData(String paramObject, String errorMsg) {
					
					// Success is judged by the message text matching "发布成功", not by paramObject;
					// any other message leaves the user on this form.
					if(errorMsg.equals("发布成功")){
						Intent intent = new Intent();
						intent.setClass(PublishInfoActivity.this,HomePageActivity.class);
						// CLEAR_TOP together with SINGLE_TOP closes the activities above an
						// existing HomePageActivity and reuses it instead of creating a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);// 回到已开的首页
						startActivityForResult(intent, 6008);
					}

				}

				@Override
				public void error(String errorCode, String errorMsg,
						String errorData) {

				}
			});
		}
		
	}
}
