/*
 * Builds a UserData from a single-object response, keeping the checked body as its JSON string and
 * copying each known field as a string only when present. It never returns null. When
 * checkResponse yields null, the result is a UserData with no fields set and a null JSON string.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.UserData;

public class UserParser extends BaseParser<UserData> {

	@Override
	public UserData parseJSON(String jsonStr) throws JSONException {
		UserData user = new UserData();
		String json = super.checkResponse(jsonStr);
		// The body is stored before parsing, so it is set even when every field below is absent.
		user.setJsonString(json);
		// The empty branch leaves every field unset when the response was rejected.
		if (json == null) {
		} else {
			JSONObject ja = JSON.parseObject(json);
			if (ja.containsKey("accessToken")) {
				user.setAccessToken(ja.getString("accessToken"));
			}
			if (ja.containsKey("iGold")) {
				// Numeric-looking values such as iGold are read with getString and kept as text.
				user.setiGold(ja.getString("iGold"));
			}

			if (ja.containsKey("iSign")) {
				user.setiSign(ja.getString("iSign"));
			}

			if (ja.containsKey("inviCode")) {
				user.setInviCode(ja.getString("inviCode"));
			}
			if (ja.containsKey("sNickName")) {
				user.setsNickName(ja.getString("sNickName"));
			}
			if (ja.containsKey("sTelephone")) {
				user.setsTelephone(ja.getString("sTelephone"));
			}
			if (ja.containsKey("imgAvatar")) {
				user.setImgAvatar(ja.getString("imgAvatar"));
			}
			if (ja.containsKey("iMsgSum")) {
				user.setiMsgSum(ja.getString("iMsgSum"));
			}
			if (ja.containsKey("iSex")) {
				user.setiSex(ja.getString("iSex"));
			}
			if (ja.containsKey("sUserID")) {
				user.setsUserID(ja.getString("sUserID"));
			}
			if (ja.containsKey("harvestPercent")) {
				user.setHarvestPercent(ja.getString("harvestPercent"));
			}
			if (ja.containsKey("gameUrl")) {
				user.setGameUrl(ja.getString("gameUrl"));
			}
			if (ja.containsKey("aCount")) {
				user.setaCount(ja.getString("aCount"));
			}
		}
		return user;
	}

}
