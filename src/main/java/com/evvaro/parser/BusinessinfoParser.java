/*
 * Maps each element of a successful response's array payload to a BusinessinfoData and keeps the
 * array's order. Null is returned when checkResponse rejects the response.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.BusinessinfoData;

import java.util.ArrayList;

public class BusinessinfoParser extends BaseParser<ArrayList<BusinessinfoData>> {

	@Override
	public ArrayList<BusinessinfoData> parseJSON(String jsonString)
			throws JSONException {
		ArrayList<BusinessinfoData> myData = null;
		String responseData = super.checkResponse(jsonString);
		if(responseData!=null){
			JSONArray array = JSON.parseArray(responseData);
			myData = new ArrayList<BusinessinfoData>();
			int size = array.size();
			for (int i = 0; i < size; i++) {
				JSONObject jo = array.getJSONObject(i);
				BusinessinfoData data = new BusinessinfoData();
				// Server keys and setter names differ here: sBusinessName feeds setBusinessName,
				// sAddress feeds setBusinessAdd and sTelephone feeds setBusinessPhone, so renaming
				// either side needs care.
				if(jo.containsKey("sBusinessName")){
					data.setBusinessName(jo.getString("sBusinessName"));
				}
				if(jo.containsKey("sAddress")){
					data.setBusinessAdd(jo.getString("sAddress"));
				}
				if(jo.containsKey("sTelephone")){
					data.setBusinessPhone(jo.getString("sTelephone"));
				}
				if(jo.containsKey("sBusinessID")){
					data.setsBusinessID(jo.getString("sBusinessID"));
				}
				// iProSum is read as a string like the other fields, so a JSON number 3 is stored
				// as "3".
				if(jo.containsKey("iProSum")){
					data.setiProSum(jo.getString("iProSum"));
				}
				myData.add(data);
			}
		}
		return myData;
	}

}
