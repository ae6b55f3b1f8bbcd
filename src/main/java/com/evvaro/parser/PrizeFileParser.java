/*
 * Parses a prize-file list response. It caches the raw JSON in the single row of tb_others whose
 * otherID is 1000002, then maps each array entry to a PrizeFileData, leaving absent keys unset. A
 * null from checkResponse returns null before anything is cached.
 */
package com.evvaro.parser;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.data.PrizeFileData;
import com.evvaro.db.SQLiteTemplate;

import java.util.ArrayList;

public class PrizeFileParser  extends BaseParser<ArrayList<PrizeFileData>>  {


	@Override
	public ArrayList<PrizeFileData> parseJSON(String str) throws JSONException {
		String json = super.checkResponse(str);
		ArrayList<PrizeFileData> prizeFiles = null;
		if (json == null) {
			return null;
		}else{
			// cache the raw response in tb_others
			if (!SQLiteTemplate.getInstance(false).isExistsByField("tb_others", "otherID", "1000002")) {
				ContentValues cv = new ContentValues();
				cv.put("otherID", "1000002");
				cv.put("sContent", json);
				SQLiteTemplate.getInstance(false).insert("tb_others", cv);
			}else{
				ContentValues cv = new ContentValues();
				cv.put("sContent", json);
				SQLiteTemplate.getInstance(false).updateById("tb_others", "otherID", "1000002", cv);
			}
			prizeFiles = new ArrayList<PrizeFileData>();
			PrizeFileData aData = null;
			JSONArray ja = JSON.parseArray(json);
			int len = ja.size();
			for (int i = 0 ; i < len ; i++){
				JSONObject jsonObject = ja.getJSONObject(i);
				aData = new PrizeFileData();
				if (jsonObject.containsKey("imgThumbImage")) {
					aData.setImgThumbImage(jsonObject.getString("imgThumbImage"));
				}

				if (jsonObject.containsKey("busiTrade")) {
					aData.setBusiTrade(jsonObject.getString("busiTrade"));
				}

				// count is kept as the string the server sent.
				if (jsonObject.containsKey("count")) {
					aData.setCount(jsonObject.getString("count"));
				}
				prizeFiles.add(aData);
				aData = null;
			}
		}
		return prizeFiles;
	}
	

}
