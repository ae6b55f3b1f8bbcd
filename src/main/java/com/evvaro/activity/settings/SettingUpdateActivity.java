/*
 * Shows the installed version name and asks the server whether a newer build exists, then turns
 * the single update row into one of two actions. initUpdate posts the version code with action
 * updateVersion. A non-empty download URL arms the row (errorCode 8006) so a tap shows a dialog
 * with the update text. A server error or a local failure calls gotoAPPStore (errorCode 8007) so a
 * tap opens the download page in a browser. Confirming the dialog runs downLoadApk, which fetches
 * the file on a worker thread, hands it to the package installer, and reports failure to the UI
 * thread through mHandler.
 */
package com.evvaro.activity.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.constants.Constant;
import com.evvaro.data.RequestVo;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingUpdateActivity extends BaseActivity {
	private TextView now_version;
	private RelativeLayout update_click;
	private TextView update_click_text;
	private String versionName;
	private String versionCode;
	
	/**
	 * Chooses what a tap on the update row does: -1 until the check answers, which makes a tap do
	 * nothing, 8006 after a download URL arrives, 8007 after gotoAPPStore.
	 */
	private int  errorCode=-1;
	
	/**
	 * Filled from the server reply; downLoadApk skips the download while it is still empty.
	 */
	private String downLoadUrl="";
	private String updateContent="";

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.settings_update_click:
			// Any other errorCode, including the initial -1, matches no case and does nothing.
			switch(errorCode){
			case 8006:
				showUpdataDialog();
				break;
			case 8007:
				 Intent intent_sysbroswer = new Intent();
				 intent_sysbroswer.setAction(Intent.ACTION_VIEW);
		         Uri content_url = Uri.parse("http://www.download.example/80afcfa90000579dd.html");
		         intent_sysbroswer.setData(content_url);
		         startActivity(intent_sysbroswer);
				break;
			}
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "更新";
	}

	@Override
	protected void findViewById() {
		now_version=(TextView) findViewById(R.id.settings_now_version);
		
		update_click=(RelativeLayout) findViewById(R.id.settings_update_click);
		
		update_click_text=(TextView) findViewById(R.id.settings_update_click_text);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_settings_update);
	}

	@Override
	protected void processLogic() {
		initUpdate();
	}

	@Override
	protected void setListener() {
		update_click.setClickable(false);
		update_click.setOnClickListener(this);
		// Set again after setOnClickListener, which makes a view clickable, so the row stays
		// disabled with its loading label until the update check answers.
		update_click.setClickable(false);
		update_click.setBackgroundResource(R.color.settings_item_background_pressed);
		update_click_text.setText("加载中。。。。。");
	}
	
	/**
	 * Needs findViewById to have run first, since it writes to now_version and, through the
	 * callbacks, to update_click.
	 */
	private void initUpdate(){
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo=packageManager.getPackageInfo(getPackageName(), 0);
			versionName=packInfo.versionName;
			// The numeric version code is sent as text, e.g. versionCode 12 becomes verCode "12".
			versionCode=packInfo.versionCode+"";
			now_version.setText("当前版本："+versionName);
			
			RequestVo requestVo = new RequestVo();
			requestVo.context = context;
			requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
			requestVo.jsonParser = new StringParser();
			Map<String, String> params=new HashMap<String, String>();
			String actionName="updateVersion";
			params.put("verCode", versionCode);
			params.put("flag", "0");
			params.put("actionName", actionName);
			requestVo.requestDataMap = params;
			
			getDataFromServer(requestVo,
					new DataCallback<String>() {
						@Override
						public void processData(String paramObject,
								String errorMsg) {
							// Keys missing from the reply leave the earlier field values as they
							// were; if downLoadUrl ends up blank, nothing below runs and the row
							// keeps its loading state.
							JSONObject json = JSON.parseObject(paramObject);
							if(json.containsKey("downLoadUrl")){
								downLoadUrl=json.getString("downLoadUrl");
							}
							if(json.containsKey("updateContent")){
								updateContent=json.getString("updateContent");
							}
							if (!downLoadUrl.trim().equals("")) {
								update_click.setClickable(true);
								update_click.setBackgroundResource(R.drawable.settings_item);
								update_click_text.setText("更新软件");
								errorCode=8006;
							}
						}

						@Override
						public void error(String errorCode,
								String errorMsg, String errorData) {
							// Here errorCode is the String parameter, which hides the int field of
							// the same name; the field changes only through gotoAPPStore in the
							// other branch. Code "123" shows the server's message and leaves the
							// row disabled with an up-to-date label, while any other code, or
							// null, offers the website instead.
							if(errorCode!=null && errorCode.equals("123")){
								Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
								update_click.setClickable(false);
								update_click.setBackgroundResource(R.color.settings_item_background_pressed);
								update_click_text.setText("已经是最新版本了！");
							}else{
								gotoAPPStore();
							}
						}
					});
		} catch (Exception e) {
			now_version.setText("当前版本：error");
			Toast.makeText(this, "版本获取错误，请前往官网下载", Toast.LENGTH_SHORT).show();
			gotoAPPStore();
		}
	}
	
	/**
	 * Wraps updateContent in a plain TextView as the dialog body; only the positive button starts
	 * the download, the negative one just closes.
	 */
	protected void showUpdataDialog() {
		CustomDialog.Builder builer = new CustomDialog.Builder(this);
		builer.setTitle("版本升级");
		TextView textView=new TextView(this);
		textView.setText(updateContent);
		builer.setContentView(textView);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
				dialog.dismiss();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builer.create();
		dialog.show();
	}

	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// Runs off the UI thread because getFileFromServer works over the network; it is given pd
		// so it can drive the horizontal progress bar.
		new Thread() {
			@Override
			public void run() {
				try {
					if(!"".equals(downLoadUrl)){
						File file = NetworkUtils.getFileFromServer(downLoadUrl,Constant.cachedir, pd);
						sleep(3000);
						installApk(file);
						// 结束掉进度条对话框
						pd.dismiss();
					}
				} catch (Exception e) {
					// Any download or install exception becomes message 8008, so the toast is
					// shown on the main thread by mHandler.
					Message msg = new Message();
					msg.what = 8008;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	//处理handler消息，提示下载错误
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 8008:
				Toast.makeText(SettingUpdateActivity.this, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	// 安装apk
	protected void installApk(File file) {
		// Hands the saved file to the system package installer through a file Uri with the APK
		// MIME type.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	public void gotoAPPStore(){
		// Reached from server errors other than "123" and from local failures; afterwards any tap
		// on the row opens the download page in a browser.
		errorCode=8007;
		update_click.setClickable(true);
		update_click.setBackgroundResource(R.drawable.settings_item);
		update_click_text.setText("前往官网下载最新版本");
	}
	
	

}
