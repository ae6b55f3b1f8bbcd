/*
 * Shows a product's images in a swipeable pager with a page counter. loadViewLayout reads
 * productID and businessID from the intent and finishes the screen when either is an empty string.
 * processLogic requests the image list, which arrives as one comma-separated string. Each entry
 * has the current access token applied through StringUtil before the list goes to the pager
 * adapter, and imgNum keeps the count the page listener shows as page/total. setListener creates
 * the adapter, so it must run before the response arrives.
 */
package com.evvaro.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.adapter.DetailImagePagerAdapter;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.StringUtil;
import com.evvaro.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrizeDetailImagesActivity extends BaseActivity {

	private ViewPager mViewPager;

	private TextView pictureIndexTV;
	private TextView pictureInfoTV;
	private DetailImagePagerAdapter adapter;
	private String businessID;
	private String productID;
	/**
	 * Total image count, 0 until the response arrives; it is the denominator of the counter.
	 */
	private int imgNum;

	@Override
	public void onClick(View v) {
	}

	@Override
	protected String setTitleBar() {
		return "商品详情";
	}

	@Override
	protected void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.detail_image_vp);
		pictureInfoTV = (TextView) findViewById(R.id.detail_image_foot_title);
		pictureIndexTV = (TextView) findViewById(R.id.detail_image_foot_index);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.prize_detail_images);
		Intent intent = getIntent();
		productID = intent.getStringExtra("productID");
		businessID = intent.getStringExtra("businessID");
		// An empty product or business ID ends the screen with a short notice.
		if ("".equals(productID) || "".equals(businessID)) {
			Toast.makeText(context, "商品信息读取出错.......", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void processLogic() {
		showProgressDialog();
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
		requestVo.jsonParser = new StringParser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", UserInfo.getAccessToken(context));
		params.put("telephone", UserInfo.getTelephone(context));
		params.put("actionName", "getAwardImages");
		params.put("productID", productID);
		params.put("businessID", businessID);
		requestVo.requestDataMap = params;
		getDataFromServer(requestVo,new DataCallback<String>() {
					@Override
					public void processData(String paramObject, String errorMsg) {
						if(paramObject !=null){
							// For example, "a,b,c" gives three entries and the counter starts at
							// 1/3.
							String[] tmp = paramObject.split(",");
							ArrayList<String> imgList = new ArrayList<String>();
							for(int i=0;i<tmp.length;i++){
								tmp[i] = StringUtil.updateURLaccessToken(tmp[i],UserInfo.getAccessToken(context));
								imgList.add(tmp[i]);
							}
							adapter.setData(imgList);
							imgNum = tmp.length;
							pictureIndexTV.setText("1/"+tmp.length);
						}
						// The dialog closes whether or not any data arrived.
						closeProgressDialog();
					}
					@Override
					public void error(String errorCode, String errorMsg, String errorData) {
						closeProgressDialog();
					}
		});
	}

	@Override
	protected void setListener() {
		adapter = new DetailImagePagerAdapter(PrizeDetailImagesActivity.this);
		mViewPager.setAdapter(adapter);
		// The counter stays blank until the first response fills it.
		pictureIndexTV.setText("");
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the first of 3 pages shows 1/3.
				pictureIndexTV.setText((position+1)+"/"+imgNum);
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

}
