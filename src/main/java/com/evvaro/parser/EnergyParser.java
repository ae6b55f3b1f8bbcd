/*
 * Reads a successful response whose payload is one JSON object into an EnergyData and copies up to
 * eleven string fields. A key absent from the object leaves its field untouched, and null is
 * returned when checkResponse rejects the response.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.EnergyData;

public class EnergyParser extends BaseParser<EnergyData> {

	@Override
	public EnergyData parseJSON(String jsonString) throws JSONException {
		String responseData = super.checkResponse(jsonString);
		EnergyData data = null;
		if(responseData!=null){
			// The object is created before any key is read, so a successful empty object {} still
			// returns a non-null EnergyData with nothing set.
			data = new EnergyData();
			JSONObject obj = JSON.parseObject(responseData);
			if(obj.containsKey("sShowTitle")){
				data.setsShowTitle(obj.getString("sShowTitle"));
			}
			if(obj.containsKey("sType")){
				data.setsType(obj.getString("sType"));
			}
			if(obj.containsKey("tContent")){
				data.settContent(obj.getString("tContent"));
			}
			if(obj.containsKey("shareKey")){
				data.setShareKey(obj.getString("shareKey"));
			}
			if(obj.containsKey("sBusinessID")){
				data.setsBusinessID(obj.getString("sBusinessID"));
			}
			if(obj.containsKey("sUserProID")){
				data.setsUserProID(obj.getString("sUserProID"));
			}
			// The key here is friendID, without the s prefix used by sFriendID in the friend
			// parsers.
			if(obj.containsKey("friendID")){
				data.setFriendID(obj.getString("friendID"));
			}
			if(obj.containsKey("imgAvatar")){
				data.setImgAvatar(obj.getString("imgAvatar"));
			}
			if(obj.containsKey("iSex")){
				data.setiSex(obj.getString("iSex"));
			}
			if(obj.containsKey("sNickName")){
				data.setsNickName(obj.getString("sNickName"));
			}
			if(obj.containsKey("sBusinessName")){
				data.setsBusinessName(obj.getString("sBusinessName"));
			}
		}
		return data;
	}
}
