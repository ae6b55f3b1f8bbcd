/*
 * Maps a JSON array response to a list of PrizeData, one per entry in response order, copying each
 * field as a string only when its key is present. A null from checkResponse returns null instead
 * of a list. Besides the copied fields, every entry gets a sort key built from its sProductName.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.PrizeData;
import com.evvaro.utils.PingYinUtils;

import java.util.ArrayList;

public class StoragePrizeParser extends BaseParser<ArrayList<PrizeData>> {

	@Override
	public ArrayList<PrizeData> parseJSON(String str) throws JSONException {
		ArrayList<PrizeData> prizes = null;
		String json = super.checkResponse(str);
		if (json != null) {
			// An empty array yields an empty list, not null.
			prizes = new ArrayList<PrizeData>();
			PrizeData aData = null;
			JSONArray ja = JSON.parseArray(json);
			int len = ja.size();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = ja.getJSONObject(i);
				aData = new PrizeData();

				if (jsonObject.containsKey("imgThumbImage")) {
					aData.setImgThumbImage(jsonObject.getString("imgThumbImage"));
				}
				
				if (jsonObject.containsKey("sUserProID")) {
					aData.setsUserProID(jsonObject.getString("sUserProID"));
				}
				if (jsonObject.containsKey("sBusinessID")) {
					aData.setsBusinessID(jsonObject.getString("sBusinessID"));
				}
				if (jsonObject.containsKey("sType")) {
					aData.setsType(jsonObject.getString("sType"));
				}
				if (jsonObject.containsKey("sVerificationCode")) {
					aData.setsVerificationCode(jsonObject.getString("sVerificationCode"));
				}
				if (jsonObject.containsKey("awardID")) {
					aData.setAwardID(jsonObject.getString("awardID"));
				}
				if (jsonObject.containsKey("dtEndDate")) {
					aData.setDtEndDate(jsonObject.getString("dtEndDate"));
				}
				// The name is read again below, without a key check, to build the sort key; when
				// the key is absent getString hands null to PingYinUtils.
				if (jsonObject.containsKey("sProductName")) {
					aData.setsProductName(jsonObject.getString("sProductName"));
				}
				if (jsonObject.containsKey("sLocationX")) {
					aData.setsLocationX(jsonObject.getString("sLocationX"));
				}
				if (jsonObject.containsKey("sLocationY")) {
					aData.setsLocationY(jsonObject.getString("sLocationY"));
				}
				// sort key built from the pinyin initials of the product name
				aData.setSortKey(PingYinUtils.getSimpleCharsOfStringByTrim(jsonObject.getString("sProductName")));
				if (jsonObject.containsKey("sMarkedName")) {
					aData.setsMarkedName(jsonObject.getString("sMarkedName"));
				}
				// The key is read exactly as spelled here, sFinshProID, so it must match the
				// server's field name.
				if (jsonObject.containsKey("sFinshProID")) {
					aData.setsFinshProID(jsonObject.getString("sFinshProID"));
				}
				if (jsonObject.containsKey("sSourceFriendID")) {
					aData.setsSourceFriendID(jsonObject.getString("sSourceFriendID"));
				}
				if (jsonObject.containsKey("dtGetDate")) {
					aData.setDtGetDate(jsonObject.getString("dtGetDate"));
				}
				// timeOut and the date fields are stored as raw strings; no parsing or range check
				// is done.
				if (jsonObject.containsKey("timeOut")) {
					aData.setTimeOut(jsonObject.getString("timeOut"));
				}
				if (jsonObject.containsKey("imgOneImage")) {
					aData.setImgOneImage(jsonObject.getString("imgOneImage"));
				}
				if (jsonObject.containsKey("dtToday")) {
					aData.setDtToday(jsonObject.getString("dtToday"));
				}
				// Every entry is added, even one with none of the known keys.
				prizes.add(aData);
				aData = null;
			}
		}
		
		return prizes;
	}

}
