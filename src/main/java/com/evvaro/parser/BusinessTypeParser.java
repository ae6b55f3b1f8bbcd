/*
 * Converts a successful response whose payload is a JSON array into BusinessTypeData records, one
 * per element and in array order, copying busiTrade, count and maxID as strings.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.BusinessTypeData;

import java.util.ArrayList;

public class BusinessTypeParser extends BaseParser<ArrayList<BusinessTypeData>> {

	@Override
	public ArrayList<BusinessTypeData> parseJSON(String jsonString)
			throws JSONException {
		// Stays null when checkResponse rejects the response, while an empty payload array yields
		// an empty list.
		ArrayList<BusinessTypeData> typedata = null;
		String responseData = super.checkResponse(jsonString);
		if(responseData!=null){
			//自己解析
			JSONArray array = JSON.parseArray(responseData);
			typedata =  new ArrayList<BusinessTypeData>();
			int size = array.size();
			for(int i = 0; i < size; i++){
				JSONObject jo = array.getJSONObject(i);
				BusinessTypeData btd = new BusinessTypeData();
				// Each key is copied only if present, so an absent key leaves that field at
				// whatever default BusinessTypeData gives it.
				if(jo.containsKey("busiTrade")){
					btd.setBusiTrade(jo.getString("busiTrade"));
				}
				if(jo.containsKey("count")){
					btd.setCount(jo.getString("count"));
				}
				if(jo.containsKey("maxID")){
					btd.setMaxID(jo.getString("maxID"));
				}
				typedata.add(btd);
			}
		}
		return typedata;
	}

}
