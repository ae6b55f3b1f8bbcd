/*
 * Read-only record of five strings, filled once in the constructor from a fastjson JSONObject by
 * exact key names. There are no setters, so the values cannot change after construction.
 */
package com.evvaro.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SubbranchData implements Serializable
{
	private String fLocation_X;
	
	private String fLocation_Y;
	
	private String sAddress;
	
	private String sBusinessName;
	
	private String sTelephone;
	
	public SubbranchData(JSONObject json) {
		// A null json leaves every field null. A missing key also gives null, and a non-string
		// value is returned by getString as its text form.
		if(json !=null ){
			fLocation_X = json.getString("fLocation_X");
			fLocation_Y = json.getString("fLocation_Y");
			sAddress = json.getString("sAddress");
			sBusinessName = json.getString("sBusinessName");
			sTelephone = json.getString("sTelephone");
		}
	}

	public String getfLocation_X() {
		return fLocation_X;
	}

	public String getfLocation_Y() {
		return fLocation_Y;
	}

	public String getsAddress() {
		return sAddress;
	}

	public String getsBusinessName() {
		return sBusinessName;
	}

	public String getsTelephone() {
		return sTelephone;
	}

}
