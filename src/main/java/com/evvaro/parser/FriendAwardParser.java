/*
 * Builds the list of friends with their awards from a successful response, and also saves the raw
 * payload to the local database. The payload is a flat array with one row per award. Consecutive
 * rows that share an sFriendID are folded into one FriendAwardData, whose award list holds that
 * friend's PrizeData items. Friend details and the sort key come from the first row of each run,
 * and award fields come from every row.
 */
package com.evvaro.parser;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.FriendAwardData;
import com.evvaro.data.PrizeData;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.utils.PingYinUtils;

import java.util.ArrayList;

public class FriendAwardParser extends
		BaseParser<ArrayList<FriendAwardData>> {

	@Override
	public ArrayList<FriendAwardData> parseJSON(String jsonString)
			throws JSONException {
		ArrayList<FriendAwardData> myData = null;
		String responseData = super.checkResponse(jsonString);
		if(responseData!=null){
			ContentValues values;
			// The raw payload is kept in table tb_others under otherID "1000001". It is inserted
			// the first time and overwritten by later calls, so only the newest response is
			// stored.
			if (!SQLiteTemplate.getInstance(false).isExistsByField("tb_others", "otherID", "1000001")) {
				values = new ContentValues();
				values.put("otherID", "1000001");
				values.put("sContent", responseData);
				SQLiteTemplate.getInstance(false).insert("tb_others",values);
			}else{
				values = new ContentValues();
				values.put("sContent", responseData);
				SQLiteTemplate.getInstance(false).updateById("tb_others","otherID", "1000001", values);
			}
			myData = new ArrayList<FriendAwardData>();
			JSONArray array = JSON.parseArray(responseData); 
			String sFriendID = "";
			FriendAwardData friendAward = null;
			ArrayList<PrizeData> awardslist = null;
			int arraysize = array.size();
			// Grouping joins only adjacent rows: friend IDs A, A, B give two entries (A with two
			// awards, B with one), but A, B, A gives three. A new ID first stores the previous
			// friend with its awards.
			for (int i = 0; i < arraysize; i++) {
				JSONObject jo = array.getJSONObject(i);
				sFriendID = jo.getString("sFriendID");
				if (friendAward == null
						|| !(friendAward.getsFriendID().equals(sFriendID))) {
					if (friendAward != null) {
						friendAward.setsAwards(awardslist);
						myData.add(friendAward);
					}
					friendAward = new FriendAwardData();
					awardslist = new ArrayList< PrizeData>();

					friendAward.setsFriendID(sFriendID);
					if (jo.containsKey("imgAvatar")) {
						friendAward.setImgAvatar(jo.getString("imgAvatar"));
					}
					if (jo.containsKey("iSex")) {
						friendAward.setiSex(jo.getString("iSex"));
					}
					if (jo.containsKey("inviCode")) {
						friendAward.setInviCode(jo.getString("inviCode"));
					}
					if (jo.containsKey("sTelephone")) {
						friendAward.setsTelephone(jo.getString("sTelephone"));
					}
					if (jo.containsKey("sNickName")) {
						friendAward.setsNickName(jo.getString("sNickName"));
					}
					// The sort key is set only when sMarkedName is present. A blank marked name
					// falls back to the nickname. The string from
					// PingYinUtils.getSimpleCharsOfStringByTrim becomes the key only if it is a
					// single letter A–Z; otherwise the key is "●".
					if (jo.containsKey("sMarkedName")) {
						String sMarkedName = jo.getString("sMarkedName").trim();
						if(!sMarkedName.equals("")){
							friendAward.setsMarkedName(sMarkedName);
						}else{
							sMarkedName = friendAward.getsNickName();
							friendAward.setsMarkedName(sMarkedName);
						}
						String pinyin = PingYinUtils.getSimpleCharsOfStringByTrim(sMarkedName);
						if (pinyin.matches("[A-Z]")) {
							friendAward.setSortKey(pinyin);
						} else {
							friendAward.setSortKey("●");
						}
					}
				}
				PrizeData aData = new PrizeData("others");
				if (jo.containsKey("imgThumbImage")) {
					aData.setImgThumbImage(jo.getString("imgThumbImage"));
				}
				if (jo.containsKey("sUserProID")) {
					aData.setsUserProID(jo.getString("sUserProID"));
				}
				if (jo.containsKey("sBusinessID")) {
					aData.setsBusinessID(jo.getString("sBusinessID"));
				}
				if(!"".equals(aData.getImgThumbImage())) // 判断奖品连接是否为空，不为空才显示出來
					awardslist.add(aData);
				// The final row adds the current friend, because no later ID change would add it.
				// An empty array skips the loop and returns an empty list.
				if(i == arraysize-1){
					friendAward.setsAwards(awardslist);
					myData.add(friendAward);
				}
			}
		}
		return myData;
	}

}
