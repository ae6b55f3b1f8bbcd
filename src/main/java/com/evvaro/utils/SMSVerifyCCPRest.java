/*
 * Runs SMS verification in two requests to one endpoint. clickVerify asks the server to send a
 * code to a phone, with type saying what the code is for, and stores that phone.
 * submitVerificationCode then sends the user's code for the stored phone, and does nothing if no
 * phone has been stored yet. Both requests use a StringParser and go through the activity's
 * getDataFromServer, and the server's errorCode reaches the matching SMSVerifyCallback method
 * together with the phone.
 */
package com.evvaro.utils;

import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.BaseActivity.DataCallback;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StringParser;

import java.util.HashMap;
import java.util.Map;

public class SMSVerifyCCPRest {
	private BaseActivity context;
	// 短信验证类型：注册、找回密码、验证绑定手机
	public static final String REGISTER = "register";
	public static final String FORGPASS = "forgPass";
	public static final String BINDPHONE = "bindPhone";
	private SMSVerifyCallback callback;
	private String phone = "";
	private String type;
	private static final String url = "http://203.0.113.1:80/SurpriseShake2.0.0/interaction";
	public interface SMSVerifyCallback {
		public void refrenshSMSClick(String result,String phone);

		public void refrenshSMSVerify(String result,String phone);
	}

	public SMSVerifyCCPRest(BaseActivity context, String type,
			SMSVerifyCallback callback) {
		this.context = context;
		this.callback = callback;
		this.type = type;
	}

	public void clickVerify(final String phone) {
		this.phone = phone;
		RequestVo reqVo = new RequestVo();
		reqVo.context = context;
		reqVo.requestUrl = url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("telephone", phone);
		params.put("sendType", type);
		// actionName selects the server operation: sendMsg here, validMsg in
		// submitVerificationCode.
		params.put("actionName", "sendMsg");
		reqVo.requestDataMap = params;
		reqVo.jsonParser = new StringParser();
		
		context.getDataFromServer(reqVo, new DataCallback<String>() {
			
			@Override
			public void processData(String paramObject,String errorCode) {
				// Here phone is the final parameter, fixed when clickVerify was called.
				callback.refrenshSMSClick(errorCode, phone);
			}
			@Override
			public void error(String cmd, String error, String date) {
				
			}
		});
	}

	public void submitVerificationCode(final String verifyCode) {
		if(!"".equals(phone)){
		RequestVo reqVo = new RequestVo();
		reqVo.context = context;
		reqVo.requestUrl = url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("telephone", phone);
		params.put("validCode", verifyCode);
		params.put("actionName", "validMsg");
		reqVo.requestDataMap = params;
		reqVo.jsonParser = new StringParser();
		context.getDataFromServer(reqVo, new DataCallback<String>() {
			
			@Override
			public void processData(String paramObject, String errorCode) {
				// Here phone reads the field when the response arrives. A clickVerify for another
				// number made in the meantime therefore changes the phone that is reported.
				callback.refrenshSMSVerify(errorCode, phone);
			}
			@Override
			public void error(String cmd, String error, String date) {
				
			}
		});
		}
	}
}
