/*
 * Binds a successful response's array payload straight to CityWidePrize objects through fastjson
 * bean mapping, and returns null when checkResponse rejects the response.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.evvaro.data.CityWidePrize;

import java.util.ArrayList;

public class CityWidePrizeParser extends BaseParser<ArrayList<CityWidePrize>> {

	@Override
	public ArrayList<CityWidePrize> parseJSON(String jsonString) throws JSONException {
		ArrayList<CityWidePrize> data = null;
		String responseData = super.checkResponse(jsonString);
		if(responseData!=null){
			JSONArray array = JSON.parseArray(responseData);
			// The payload is parsed twice; this first parse only prints it to standard output.
			System.out.println(array.toString());
			// The cast holds only while the List that fastjson returns is an ArrayList at runtime.
			data = (ArrayList<CityWidePrize>) JSON.parseArray(responseData, CityWidePrize.class);
		}
		return data;
	}
}
