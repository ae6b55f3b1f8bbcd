/*
 * Converts a successful array payload into GiveFriendOnlyData entries and gives each a sort key
 * taken from the marked name, or from the nickname when that is blank. It then sorts the list with
 * GiveFriendComparator, and returns null when checkResponse rejects the response.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.GiveFriendOnlyData;
import com.evvaro.utils.PingYinUtils;
import com.evvaro.view.GiveFriendComparator;

import java.util.ArrayList;
import java.util.Collections;

public class GiveFriendOnlyParser extends BaseParser<ArrayList<GiveFriendOnlyData>> {

	@Override
	public ArrayList<GiveFriendOnlyData> parseJSON(String jsonString)
			throws JSONException {
		// Starts as an empty list, so a successful empty array returns an empty list; it is set to
		// null only on the failure branch.
		ArrayList<GiveFriendOnlyData> myData = new ArrayList<GiveFriendOnlyData>();
		String responseData = super.checkResponse(jsonString);
		if(responseData!=null){
			JSONArray array = JSON.parseArray(responseData);
			int size = array.size();
			for(int i = 0; i < size; i++){
				GiveFriendOnlyData data = new GiveFriendOnlyData();
				JSONObject jo = array.getJSONObject(i);
				if(jo.containsKey("imgAvatar")){
					data.setImgAvatar(jo.getString("imgAvatar"));
				}
				if(jo.containsKey("sFriendID")){
					data.setsFriendID(jo.getString("sFriendID"));
				}
				if(jo.containsKey("sMarkedName")){
					data.setsMarkedName(jo.getString("sMarkedName"));
				}
				if(jo.containsKey("sNickName")){
					data.setsNickName(jo.getString("sNickName"));
				}
				if(jo.containsKey("sTelephone")){
					data.setsTelephone(jo.getString("sTelephone"));
				}
				String initial = "";
				// A marked name that is empty after trimming falls back to the nickname: "  " uses
				// the nickname, while "Li" uses itself. The key is the PingYinUtils result when it
				// is one letter A–Z, and "●" otherwise.
				if ("".equals(data.getsMarkedName().trim())) {
					initial = PingYinUtils.getSimpleCharsOfStringByTrim(data
							.getsNickName());
					if (initial.matches("[A-Z]")) {
						data.setSortKey(initial);
					} else {
						data.setSortKey("●");
					}
				} else {
					initial = PingYinUtils.getSimpleCharsOfStringByTrim(data
							.getsMarkedName());
					if (initial.matches("[A-Z]")) {
						data.setSortKey(initial);
					} else {
						data.setSortKey("●");
					}
				}
				myData.add(data);
			}
			// Sorting runs in place on myData once every entry has its sort key set.
			Collections.sort(myData, new GiveFriendComparator());
		}else{
			myData = null;
		}
		return myData;
	}

}
