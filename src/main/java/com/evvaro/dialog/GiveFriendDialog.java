/*
 * Shows a gift-message dialog for sending a prize to a friend and, on confirm, posts a present
 * request to the server. show builds the content view through initLayout, which keeps the message
 * EditText in a field. initClick reads that field when the positive button is pressed. The created
 * CustomDialog is also kept so that the success callback can dismiss it before finishing the host
 * activity with RESULT_OK.
 */
package com.evvaro.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.BaseActivity;
import com.evvaro.data.GiveFriendOnlyData;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.ImageUtils;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class GiveFriendDialog {
	/**
	 * Display options taken from the application object and used for the prize image.
	 */
	private DisplayImageOptions options;
	/**
	 * Set by initLayout and read by initClick, so show must have run before the confirm button can
	 * fire.
	 */
	private EditText prizeEdittext;
	/**
	 * Created in show and dismissed from the success callback of initClick.
	 */
	private CustomDialog dialog;
	private BaseActivity activity;
	
	public GiveFriendDialog(BaseActivity activity){
		this.activity=activity;
		options = ((SurpriseApplication) activity.getApplication()).options;
	}
	
    public void show(final GiveFriendOnlyData data,final String productID,final String busiID,String bigImgImage,String sProductName,String sBusinessName){
    	CustomDialog.Builder builder = new CustomDialog.Builder(activity);
	   	 builder.setTitle("赠送留言");
   	View contentLayout = initLayout(data, bigImgImage, sProductName, sBusinessName);
	    	 builder.setContentView(contentLayout);
	    	 builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   // The friend ID is read from data at click time, while the product and
	            	   // business IDs are captured from show's arguments.
	            	   initClick(productID, busiID, data.getsFriendID());
	               }
	           });

	         builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	                  dialog.dismiss();
	               }
	           });
	           dialog= builder.create(R.layout.dialog_custom_onlyresult, R.style.give_dialog_onlyresult);
	           dialog.addAnimation();
	           builder.show(dialog);
	    }

	private View initLayout(final GiveFriendOnlyData data,String bigImgImage,String sProductName,String sBusinessName){
		View contentLayout = activity.getLayoutInflater().inflate(
	   			 R.layout.dialog_give_prize, null);
	   	 final ImageView prizeImg=(ImageView) contentLayout.findViewById(R.id.give_prize_img);
	   	 TextView shop_givedialog_text=(TextView) contentLayout.findViewById(R.id.shop_givedialog_text);
	   	 TextView prize_givedialog_text=(TextView) contentLayout.findViewById(R.id.prize_givedialog_text);
	   	 final ImageView firendImg=(ImageView) contentLayout.findViewById(R.id.give_prize_friend_img);
	   	 TextView friendName=(TextView) contentLayout.findViewById(R.id.give_prize_friend_name);
	   	 prizeEdittext=(EditText) contentLayout.findViewById(R.id.give_prize_edittext);
	   	 // The prize image loads asynchronously straight into its view with the shared options.
	   	 ImageLoader.getInstance().displayImage(bigImgImage,prizeImg,options );
	   	 prize_givedialog_text.setText(sProductName);
	   	 shop_givedialog_text.setText(sBusinessName);
		// Uses the nickname when the remark name is blank after trimming; for example, a remark of
		// "  " shows the nickname instead.
		friendName.setText("To: "+ ("".equals(data.getsMarkedName().trim()) ? data.getsNickName() : data.getsMarkedName()));// 没有备注名时用昵称
		// The avatar loads without a target view so the callback can crop it round before display.
		// A null bitmap or a failed load falls back to the default head image.
		ImageLoader.getInstance().loadImage(data.getImgAvatar(), new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1,
					Bitmap loadedImage) {
				if(loadedImage!=null){
					loadedImage=ImageUtils.toRoundBitmap(loadedImage);
					firendImg.setImageBitmap(loadedImage);
				}else{
					firendImg.setImageResource(R.drawable.frag_user_headdefault);
				}
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
				firendImg.setImageResource(R.drawable.frag_user_headdefault);
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
		});
	   	 return contentLayout;
	}
	   	
	private void initClick(String productID,String busiID,String friendID){
		RequestVo requestVo = new RequestVo();
		requestVo.context = activity;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";

		Map<String, String> dataMap = new HashMap<String, String>();
		String actionName = "present";
		dataMap.put("accessToken", UserInfo.getAccessToken(activity));
		dataMap.put("telephone", UserInfo.getTelephone(activity));
		dataMap.put("actionName", actionName);
		dataMap.put("productID", productID);
		dataMap.put("busiID", busiID);
		dataMap.put("friendID",friendID);
		// A blank message falls back to the hint text, so the request carries the text the user
		// saw in the field.
		if(prizeEdittext.getText().toString().trim().equals("")){
			dataMap.put("content", prizeEdittext.getHint().toString().trim());
		}else{
			dataMap.put("content", prizeEdittext.getText().toString().trim());
		}
		// msgID is sent empty for this action.
		dataMap.put("msgID", "");
		requestVo.requestDataMap = dataMap;
		requestVo.jsonParser = new StringParser();
		activity.getDataFromServer(requestVo,
				new BaseActivity.DataCallback<String>() {

					@Override
					public void processData(String paramObject,String responseInfo) {
						// Flags both storage views as stale so they refresh, returns RESULT_OK to
						// the caller, then closes the dialog and the activity.
						UpdateState.setMyStorageState(activity, true);
						UpdateState.setFragStorageState(activity, true);
						activity.setResult(Activity.RESULT_OK);
						dialog.dismiss();
						activity.finish();
					}

					@Override
					public void error(String errorCode,String responseInfo,String data) {
						
					}

				
		});
	}

}
