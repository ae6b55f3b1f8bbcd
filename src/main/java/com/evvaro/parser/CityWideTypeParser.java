/*
 * Turns each element of a successful array payload into a CityWideType, copying only busiTrade and
 * count, and returns null when checkResponse rejects the response.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.CityWideType;

import java.util.ArrayList;

public class CityWideTypeParser extends BaseParser<ArrayList<CityWideType>> {

	@Override
	public ArrayList<CityWideType> parseJSON(String jsonString)
			throws JSONException {
		// Null when checkResponse fails, while an empty payload array gives an empty list.
		ArrayList<CityWideType> typedata = null;
		String responseData = super.checkResponse(jsonString);
		if(responseData!=null){
			//自己解析
			JSONArray array = JSON.parseArray(responseData);
			typedata =  new ArrayList<CityWideType>();
			int size = array.size();
			for(int i = 0; i < size; i++){
				JSONObject jo = array.getJSONObject(i);
				CityWideType btd = new CityWideType();
				// Absent keys are skipped, which leaves the CityWideType default for that field.
				if(jo.containsKey("busiTrade")){
					btd.setBusiTrade(jo.getString("busiTrade"));
				}
				if(jo.containsKey("count")){
					btd.setCount(jo.getString("count"));
				}
				typedata.add(btd);
			}
		}
		return typedata;
	}

}
