/*
 * Fetches a list of cities from the server, sorts it, and shows it with a letter sidebar that
 * jumps the list to the first row for a letter. It also shows the city reported by the
 * application's location lookup. Picking a list row or the located city stores that name through
 * UserInfo.setCity, sets RESULT_OK and finishes. The server callback fills and sorts arrayCity,
 * and the item click reads it by position, so rows must appear in that same sorted order.
 */
package com.evvaro.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.adapter.CityAdapter;
import com.evvaro.data.CityData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.PingYinUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.CityComparator;
import com.evvaro.view.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ShakeGetcityActivity extends BaseActivity {
	private ListView list;
	private MyLetterListView letterListView;
	private ArrayList<CityData> arrayCity = new ArrayList<CityData>();
	private CityAdapter adapter;
	private TextView autoCity;
	/**
	 * Stays null until the location listener reports, so clicking the auto-city text before then
	 * passes null to UserInfo.setCity.
	 */
	private String sAutoCity = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shake_city_auto_text:
			UserInfo.setCity(context, sAutoCity);
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "城市列表";
	}

	@Override
	protected void findViewById() {
		list = (ListView) findViewById(R.id.shake_getcity_list);
		letterListView = (MyLetterListView) findViewById(R.id.shake_getcity_letterlist);
		autoCity = (TextView) findViewById(R.id.shake_city_auto_text);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_shake_getcity);
	}

	@Override
	protected void processLogic() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/getList";

		Map<String, String> map = new HashMap<String, String>();
		map.put("actionName", "getCitys");
		requestVo.requestDataMap = map;

		requestVo.jsonParser = new StringParser();

		getDataFromServer(requestVo, new DataCallback<String>() {

			@Override
			public void processData(String paramObject, String paramString) {
				// The response body is parsed as a JSON array of objects, one city per object.
				JSONArray cityArray = JSON
						.parseArray(paramObject);
				for (int i = 0; i < cityArray.size(); i++) {
					JSONObject jsonObject = cityArray.getJSONObject(i);
					// Objects with no "sCity" key, or only whitespace in it, are skipped, so the
					// list can be shorter than the array.
					if (jsonObject.containsKey("sCity") && !"".equals(jsonObject.getString("sCity").trim())) {
						CityData cityData = new CityData(jsonObject.getString("sCity"));
						// A server-supplied "keyy" wins as the sort key; otherwise PingYinUtils
						// derives it from the city name.
						if (jsonObject.containsKey("keyy")) {
							cityData.setSortKey(jsonObject.getString("keyy"));
						} else {
							String sortKey = PingYinUtils.getSimpleCharsOfStringByTrim(cityData.getCityName());
							cityData.setSortKey(sortKey);
						}
						arrayCity.add(cityData);
					}
				}
				// The sort runs after all cities are added and before the adapter gets the list,
				// so row positions match arrayCity indexes used by the item click.
				Collections.sort(arrayCity, new CityComparator());
				adapter.setArrayList(arrayCity);
			}

			@Override
			public void error(String errorCode, String errorMsg,
					String errorData) {

			}
		});
	}

	@Override
	protected void setListener() {
		adapter = new CityAdapter(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Indexes arrayCity directly by the clicked row position.
				UserInfo.setCity(context, arrayCity.get(position).getCityName());
				setResult(RESULT_OK);
				finish();
			}
		});
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		((SurpriseApplication) getApplication()).getLocation(new SurpriseApplication.ShakeLocationListener() {
			
			@Override
			public void nowLocation(String mCity, String address, double mLat,
					double mLon) {
				sAutoCity = mCity;
				// Updates both the stored city used by onClick and the visible label.
				autoCity.setText("自动定位:" + sAutoCity);
			}
		});

		autoCity.setOnClickListener(this);
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// alphaIndexer maps a letter to a row position; letters with no entry are ignored and
			// the list does not move.
			if (adapter != null && adapter.alphaIndexer.get(s) != null) {
				int position = adapter.alphaIndexer.get(s);
				list.setSelection(position);
			}
		}

	}

}
