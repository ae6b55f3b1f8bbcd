/*
 * Returns whatever checkResponse yields, with no JSON parsing.
 */
package com.evvaro.parser;

import com.alibaba.fastjson.JSONException;

public class PublishPrizeParser extends BaseParser<String>{

	@Override
	public String parseJSON(String str) throws JSONException {
		return super.checkResponse(str);
	}

}
