/*
 * Binds the success payload to a single CityWideUser through fastjson bean mapping.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.evvaro.data.CityWideUser;

public class CityWideUserParser extends BaseParser<CityWideUser> {

	@Override
	public CityWideUser parseJSON(String jsonString) throws JSONException {
		String responseData = super.checkResponse(jsonString);
		CityWideUser data = null;
		if(responseData!=null){
			// A payload of exactly "1" is not bound, so it returns null, the same result as a
			// failed response.
			if(!responseData.equals("1")){
				data = JSON.parseObject(responseData,CityWideUser.class);
			}
		}
		return data;
	}
}
