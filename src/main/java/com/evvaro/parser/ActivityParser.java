/*
 * Turns a successful activity-list response into BusActivityData objects and adds the signed-in
 * user's access token to each activity link. BaseParser.checkResponse unwraps the envelope first,
 * and an error or empty response gives null rather than an empty list.
 */
package com.evvaro.parser;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.BusActivityData;
import com.evvaro.utils.UserInfo;

import java.util.ArrayList;

public class ActivityParser extends BaseParser<ArrayList<BusActivityData>> {
	/**
	 * Context passed to UserInfo.getAccessToken each time a non-blank link is rewritten.
	 */
	Activity activity;
	public ActivityParser(Activity activity) {
		this.activity = activity;
	}
	@Override
	public ArrayList<BusActivityData> parseJSON(String jsonString)
			throws JSONException {
		ArrayList<BusActivityData> activities = null;
		String responseData = super.checkResponse(jsonString);
		if(responseData!=null){
			activities = new ArrayList<BusActivityData>();
			JSONArray array = JSON.parseArray(responseData);
			int arraysize = array.size();
			for (int i = 0; i < arraysize; i++) {
				JSONObject jo = array.getJSONObject(i);
				BusActivityData data = new BusActivityData();
				// When the key is absent the stored URL is "" rather than null, and blank links
				// are stored unchanged.
				String sUrl = "";
				if (jo.containsKey("sActivityUrl")) {
					sUrl = jo.getString("sActivityUrl");
				}
				if (!sUrl.trim().equals("")) {
					// append the access token as a query parameter
					int index = sUrl.indexOf("?");
					if (index >= 0) {
						sUrl = sUrl+"&accessToken="+UserInfo.getAccessToken(this.activity);
					}else{
						sUrl = sUrl+"?accessToken="+UserInfo.getAccessToken(this.activity);
					}
				}
				data.setUrl(sUrl);
				if (jo.containsKey("sActivityImg")) {
					data.setsActivityImg(jo.getString("sActivityImg"));
				}
				if (jo.containsKey("sActivityID")) {
					data.setsActivityID(jo.getString("sActivityID"));
				}
				if (jo.containsKey("sActivityTitle")) {
					data.setsActivityTitle(jo.getString("sActivityTitle"));
				}
				activities.add(data);
			}
		}
		return activities;
	}
}
