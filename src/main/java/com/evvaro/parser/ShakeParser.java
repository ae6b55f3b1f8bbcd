/*
 * Maps a single JSON object response to a ShakeData, copying five fields as strings when present;
 * a null from checkResponse returns null.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.ShakeData;

public class ShakeParser extends BaseParser<ShakeData> {

	@Override
	public ShakeData parseJSON(String jsonStr) throws JSONException {
		
		String json = super.checkResponse(jsonStr);
		if (json == null) {
			return null;
		}
		ShakeData data = new ShakeData();
		// parseObject expects an object; an array body would fail here and the exception
		// propagates.
		JSONObject ja = JSON.parseObject(json);
		if (ja.containsKey("sShowTitle")) {
			data.setsShowTitle(ja.getString("sShowTitle"));
		}

		if (ja.containsKey("sType")) {
			data.setsType(ja.getString("sType"));
		}

		if (ja.containsKey("tContent")) {
			data.settContent(ja.getString("tContent"));
		}
		if (ja.containsKey("shareKey")) {
			data.setShareKey(ja.getString("shareKey"));
		}
		if (ja.containsKey("sBusinessName")) {
			data.setsBusinessName(ja.getString("sBusinessName"));
		}
		// Absent keys leave the ShakeData fields at their defaults.
		return data;
	}

}
