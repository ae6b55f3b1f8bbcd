/*
 * Base for the response parsers: checkResponse unwraps the common envelope, records its error
 * fields, and returns the responseData text only on success. Each subclass calls it first in
 * parseJSON and treats null as failure.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvaro.utils.Logger;

public abstract class BaseParser<T> {
	/**
	 * Overwritten on every checkResponse call, so callers read them after parseJSON to learn why
	 * null came back.
	 */
	public String errorCode = null;
	public String errorMsg = null;
	private static final String TAG = "NetworkUtil";
	public abstract T parseJSON(String jsonString) throws JSONException;
	public String checkResponse(String jsonString) throws JSONException {
		String responseData = null;
		if (jsonString == null || jsonString.equals("")) {
			Logger.v(TAG, "return is null");
			// A null or empty body is reported as error code "9004" with an empty message.
			errorCode = 9004 + "";
			errorMsg = "";
			return responseData;
		} else {
			Logger.v(TAG, "return:" + jsonString.trim());
			// 截取responseData
			JSONObject rObj = JSON.parseObject(jsonString);
			errorCode = rObj.getString("errorCode");
			errorMsg = rObj.getString("errorMsg");
			responseData = rObj.getString("responseData");
			// Any code other than "0", including a missing one, yields null even when responseData
			// is present.
			if (errorCode!=null && errorCode.equals("0")) {
				return responseData;
			}
			return null;
		}
	}
}
