/*
 * Signs a user in either with phone and password or through a third-party account, and on success
 * stores the user, opens HomePageActivity with CLEAR_TOP and finishes. The password path checks
 * both fields with UserInfo before login posts them with action login. The "wx" and "qq" path
 * checks that the matching client app is installed, runs umeng OAuth through mController, fetches
 * the profile in getUserInfo and then calls register with the openID, avatar, nickname and sex
 * code. The progress dialog opened in loginOthers is closed on the failure branches and when
 * register replies, and onActivityResult forwards SSO results so the OAuth listener can fire.
 */
package com.evvaro.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.data.RequestVo;
import com.evvaro.data.UserData;
import com.evvaro.parser.UserParser;
import com.evvaro.utils.Logger;
import com.evvaro.utils.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	private TextView btnsignup;
	private Button btnsignin;
	private EditText editText_userphone;
	private EditText editText_passwd;
	private RelativeLayout login_qq;
	private RelativeLayout login_weixin;
	private TextView login_modification;
	private String userName;
	private String passWord;
	/**
	 * umeng social controller shared by the OAuth and profile calls and by onActivityResult, which
	 * looks up its SSO handler.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.evbelio.main.share");

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		  case R.id.btnsignin:{
			userName=editText_userphone.getText().toString().trim();
			passWord=editText_passwd.getText().toString().trim();
			// login runs only when both checks pass; the inputs are trimmed first, so leading and
			// trailing spaces are not sent.
			if(UserInfo.VerifyPhone(context, userName) && UserInfo.VerifyPasswd(context, passWord)){//验证用户名密码
				login(userName,passWord,"");
			}
		}
		break;
		case R.id.signin_weixin:{
			loginOthers("wx");
		}
		break;
		case R.id.signin_qq:{
			loginOthers("qq");
		}
		break;
		case R.id.signin_modification:{
			Intent intent_modification = new Intent(context,ModifyActivity.class);
			startActivity(intent_modification);
		}
		break;
		case R.id.btnsignup: {
			Intent intent=new Intent(context,RegisterActivity.class);
			intent.putExtra("fromType", "");
			intent.putExtra("openID", "");
			intent.putExtra("headUrl", "");
			startActivity(intent);
		}
		break;

		default:
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "登录";
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void findViewById() {
		btnsignup = (TextView) findViewById(R.id.btnsignup);
		btnsignin = (Button) findViewById(R.id.btnsignin);
		editText_userphone = (EditText) findViewById(R.id.editText_userphone);
		editText_passwd = (EditText) findViewById(R.id.editText_passwd);
		login_qq = (RelativeLayout) findViewById(R.id.signin_qq);
		login_weixin = (RelativeLayout) findViewById(R.id.signin_weixin);
		login_modification = (TextView)findViewById(R.id.signin_modification);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_login);
		initUM();
	}

	@Override
	protected void setListener() {
		btnsignup.setOnClickListener(this);
		btnsignin.setOnClickListener(this);
		login_qq.setOnClickListener(this);
		login_weixin.setOnClickListener(this);
		login_modification.setOnClickListener(this);
	}
	
	/**
	 * fromType is always empty here and deviceType is fixed at "3"; the sign-in button passes an
	 * empty openID.
	 */
	private void login(String telephone,String passwd,final String openID){
		RequestVo reqVo=new RequestVo();
		reqVo.context=this;
		reqVo.requestUrl= "http://203.0.113.10:80/SurpriseShake2.0.0/login";
		
		Map<String, String> params=new HashMap<String, String>();
		String actionName="login";
		params.put("telephone", telephone);
		params.put("password", passwd);
		params.put("fromType", "");
		params.put("openID", openID);
		params.put("pushID", UserInfo.getPushID(context));
		params.put("deviceType", "3");
		params.put("actionName", actionName);
		
		reqVo.requestDataMap=params;
		reqVo.jsonParser=new UserParser();
		
		getDataFromServer(reqVo, new DataCallback<UserData>() {
			@Override
			public void processData(UserData paramObject, String errorMsg) {
				Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
				// Stores the passWord field rather than passwd; on the button path both hold the
				// same trimmed text.
				UserInfo.AddUserInfo(context,paramObject,passWord);
				UserInfo.setUserJson(context, paramObject.getJsonString());
				Intent intent=new Intent(LoginActivity.this,HomePageActivity.class);
				// CLEAR_TOP removes activities stacked above an existing HomePageActivity, and
				// finish drops this screen so Back does not return to the login form.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("login", true);
				startActivity(intent);
				finish();
			}

			@Override
			public void error(String errorCode, String errorMsg,
					String errorData) {
				// A failed login only clears the password box; the phone number stays for another
				// try.
				editText_passwd.setText("");
			}

			
			
		});
	}
	
	/**
	 * Sends empty telephone, password and invite code together with the third-party openID,
	 * profile fields and fromType.
	 */
	private void register(final String openID,String imgUrl,String nickName,String iSex,final String fromType){
		RequestVo reqVo=new RequestVo();
		reqVo.context=this;
		reqVo.requestUrl="http://203.0.113.10:80/SurpriseShake2.0.0/register";
		Map<String, String> params=new HashMap<String, String>();
		String actionName="register";
		params.put("telephone", "");
		params.put("password", "");
		params.put("inviCode", "");
		params.put("nickName", nickName);
		params.put("fromType", fromType);
		params.put("openID", openID);
		params.put("pushID", UserInfo.getPushID(context));
		params.put("deviceType", "3");
		params.put("actionName", actionName);
		params.put("imgUrl", imgUrl);
		params.put("iSex", iSex);
		reqVo.requestDataMap=params;
		
		reqVo.jsonParser=new UserParser();
		
		getDataFromServer(reqVo, new DataCallback<UserData>() {

			@Override
			public void processData(UserData paramObject, String errorMsg) {
				closeProgressDialog();
				Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
				// passWord here is whatever the sign-in button last read, or null if it was never
				// pressed.
				UserInfo.AddUserInfo(context,paramObject,passWord);
				
				// Only a non-empty openID is saved, with its fromType, to default
				// SharedPreferences; commit writes synchronously before HomePageActivity starts.
				if(!"".equals(openID)){//当该用户为第三方平台注册用户时进行保存
					SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
			        SharedPreferences.Editor mEditor = sharedPre.edit();  
			        mEditor.putString("openID", openID);  
			        mEditor.putString("fromType", fromType);  
			        mEditor.commit();  
				}
				
				
				Intent intent=new Intent(LoginActivity.this,HomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("login", true);
				startActivity(intent);
				finish();
			}

			@Override
			public void error(String errorCode, String errorMsg,
					String errorData) {
				closeProgressDialog();
			}
			
			
		});
	}
	
	/**
	 * Any code other than "wx" or "qq" returns before the progress dialog is shown, so nothing
	 * needs closing.
	 */
	private void loginOthers(final String sPlatform){
		SHARE_MEDIA platform = null;
		if (sPlatform.equals("wx")) {
			platform = SHARE_MEDIA.WEIXIN;
		} else if (sPlatform.equals("qq")) {
			platform = SHARE_MEDIA.QQ;
		}else{
			return;
		}
		showProgressDialog("登陆中...");
		// OAuth is started only when the client app for that code is installed; otherwise the
		// dialog is closed and a not-installed toast is shown.
		if(isApkInstalled(context,sPlatform)){
			mController.doOauthVerify(LoginActivity.this, platform,
					new SocializeListeners.UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
							Logger.e("LoginActivity", e.getMessage());
							closeProgressDialog();
						}

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							// 这里获取到第三方平台的openID，即用户唯一标识
							String openid = value.getString("uid");
							// The uid entry of the auth bundle serves as the openid; when it is
							// null the flow ends with a failure toast.
							if (openid != null) {
								// 获取用户的信息(昵称,头像...)
								getUserInfo(sPlatform,openid);
							} else {
								closeProgressDialog();
								Toast.makeText(context, "授权失败...",Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
							closeProgressDialog();
						}
					});
		}else{
			if(sPlatform.equals("wx")){
				closeProgressDialog();
				Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			}else if(sPlatform.equals("qq")){
				closeProgressDialog();
				Toast.makeText(context, "未安装QQ", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private void getUserInfo(final String sPlatform,final String openid) {
		SHARE_MEDIA  platform = null;
		if (sPlatform.equals("wx")) {
			platform = SHARE_MEDIA.WEIXIN;
		} else if (sPlatform.equals("qq")) {
			platform = SHARE_MEDIA.QQ;
		}else{
			return;
		}
		mController.getPlatformInfo(context, platform, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Only status 200 leads to register. The field names differ per platform: "wx"
				// reads headimgurl, nickname and sex, while "qq" reads profile_image_url,
				// screen_name and gender.
				if(status == 200){
					String imgUrl="";
					String nickName="";
					String iSex="";
					if(sPlatform.equals("wx")){//微信
						imgUrl=info.get("headimgurl").toString();
						nickName=info.get("nickname").toString();
						iSex=info.get("sex").toString();
					}else if(sPlatform.equals("qq")){//QQ
						imgUrl=info.get("profile_image_url").toString();
						nickName=info.get("screen_name").toString();
						iSex=info.get("gender").toString();
						// qq gender text is turned into a code: exactly "男" gives "1", any other
						// value gives "2"; the wx sex value is passed on as reported.
						if("男".equals(iSex)){
							iSex="1";
						}else{
							iSex="2";
						}
					}else{
						return;
					}
					
					register(openid,imgUrl,nickName,iSex,sPlatform);
				} else {
					closeProgressDialog();
					Toast.makeText(context, "用户获取信息失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
	}
	/**
	 * Maps the platform code to the client app's package name and asks PackageManager for it:
	 * found gives true, NameNotFoundException gives false, and an unknown code returns false
	 * without a lookup. GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data
	 * kept.
	 */
	public static final boolean isApkInstalled(Context context,String sPlatform) {

		String packageName = null;
		
		if (sPlatform.equals("wx")) {
			//判断微信是否安装
			packageName = "com.tencent.mm";
		} else if (sPlatform.equals("qq")) {
			//判断Q 是否安装
			packageName = "com.tencent.mobileqq";
		}else{
			return false;
		}
		
	    boolean installed =false;
	    try {
	        context.getPackageManager().getApplicationInfo(packageName,
	                PackageManager.GET_UNINSTALLED_PACKAGES);
	        installed =true;
	    } catch(PackageManager.NameNotFoundException e) {
	        installed =false;
	    }
	    return installed;
	}
	
	/**
	 * 根据requestCode获取对应的SsoHandler
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode selects the SSO handler for the platform being authorized; a null handler
		// means this result is not an SSO reply and it is ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
