/*
 * Turns a successful response's array payload into ExchangeData records, one per element and in
 * order, copying eight string fields such as product name, verification code, end date and operate
 * date.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.ExchangeData;

import java.util.ArrayList;

public class ExchangeParser extends BaseParser<ArrayList<ExchangeData>> {

	@Override
	public ArrayList<ExchangeData> parseJSON(String jsonString)
			throws JSONException {
		// Null signals a failed or empty response from checkResponse, and a successful empty array
		// yields an empty list, so callers can tell the two apart.
		ArrayList<ExchangeData> exData = null;
		String responseData = super.checkResponse(jsonString);
		if(responseData!=null){
			JSONArray array = JSON.parseArray(responseData);
			exData = new  ArrayList<ExchangeData>();
			int arraysize = array.size();
			for (int i = 0; i < arraysize; i++) {
				JSONObject jo = array.getJSONObject(i);
				ExchangeData data = new ExchangeData();
				// Dates are kept as the strings the server sends, with no parsing or format check.
				// Each key is copied only when present.
				if(jo.containsKey("dtEndDate")){
					data.setDtEndDate(jo.getString("dtEndDate"));
				}
				if(jo.containsKey("imgThumbImage")){
					data.setImgThumbImage(jo.getString("imgThumbImage"));
				}
				if(jo.containsKey("sBusinessID")){
					data.setsBusinessID(jo.getString("sBusinessID"));
				}
				if(jo.containsKey("sProductName")){
					data.setsProductName(jo.getString("sProductName"));
				}
				if(jo.containsKey("sType")){
					data.setsType(jo.getString("sType"));
				}
				if(jo.containsKey("sUserProID")){
					data.setsUserProID(jo.getString("sUserProID"));
				}
				if(jo.containsKey("sVerificationCode")){
					data.setsVerificationCode(jo.getString("sVerificationCode"));
				}
				if(jo.containsKey("dtOperateDate")){
					data.setDtOperateDate(jo.getString("dtOperateDate"));
				}
				exData.add(data);
			}
		}
		return exData;
	}

}
