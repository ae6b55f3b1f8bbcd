/*
 * Starts a password reset by phone. The get-code button starts a 60 second cooldown and asks
 * SMSVerifyCCPRest, created in the "forgPass" mode, to send a code, and the OK button submits the
 * typed code. When SMSVerifyCCPRest calls refrenshSMSVerify, ModifyNextActivity opens with the
 * phone number, while refrenshSMSClick only shows its message. TimeCount updates the get-code
 * button each second and re-enables it when time runs out.
 */
package com.evvaro.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.utils.SMSVerifyCCPRest;

public class ModifyActivity extends BaseActivity {
	private EditText modification_phone;
	private EditText modification_verification;
	private Button modification_ok;
	private Button modification_getcode;
	private TimeCount time; 
	
	private SMSVerifyCCPRest smsVerify;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.modification_ok:
			smsVerify.submitVerificationCode(modification_verification.getText().toString().trim());
			break;
		case R.id.modification_getcode:
			if(smsVerify!=null){
				// The cooldown starts before the request is sent, so the button is locked even if
				// sending fails.
				time.start();
				smsVerify.clickVerify(modification_phone.getText().toString().trim());
			}
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "重置密码";
	}

	@Override
	protected void findViewById() {
		modification_phone = (EditText)findViewById(R.id.modification_phone);
		modification_verification = (EditText)findViewById(R.id.modification_verification);
		modification_ok = (Button)findViewById(R.id.modification_ok);
		modification_getcode = (Button)findViewById(R.id.modification_getcode);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_modify);
		
		// 60000 ms counted in 1000 ms steps gives about 60 ticks before onFinish.
		time = new TimeCount(60000,1000);//构造CountDownTimer对象
		
		smsVerify = new SMSVerifyCCPRest(ModifyActivity.this,"forgPass",
				new SMSVerifyCCPRest.SMSVerifyCallback() {
					
					@Override
					public void refrenshSMSVerify(String errorMsg, String phone) {
						Intent intent = new Intent(context,ModifyNextActivity.class);
						intent.putExtra("phone", phone);
						startActivity(intent);
					}
					
					@Override
					public void refrenshSMSClick(String errorMsg, String phone) {
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		modification_ok.setOnClickListener(this);
		modification_getcode.setOnClickListener(this);
	}
	
	class TimeCount extends CountDownTimer {  
        
       public TimeCount(long millisInFuture, long countDownInterval) {  
           super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
       }  

       @Override  
       public void onFinish() {//计时完毕时触发  
    	   modification_getcode.setText("重新获取验证码");  
    	   modification_getcode.setClickable(true);
    	   modification_getcode.setTextColor(Color.parseColor("#FFFFFF"));
       }  
       @Override  
       public void onTick(long millisUntilFinished){//计时过程显示  
    	   modification_getcode.setTextColor(Color.parseColor("#D7D7D7"));
    	   // Each tick keeps the button grey and unclickable, so no second request can start
    	   // during the cooldown.
    	   modification_getcode.setClickable(false);
    	   // Whole seconds left by integer division, e.g. 59400 ms shows 59.
    	   modification_getcode.setText(millisUntilFinished /1000 + "秒后可重新发送");
       }  
    }

}
