/*
 * Shows a full-screen dialog for one message record that covers friend requests and gift requests,
 * and sends the user's answer to the server. initLayout splits the message text into fields, picks
 * the wording from the numeric type and wires the buttons. A tap goes to addFriendLoadData for
 * kind "addFriend" or to friendLoadData for kind "friend". On success, each request moves the
 * message to a handled type, writes that type to the local tb_message table, hides the buttons and
 * passes the record back to the host activity. The button and input fields are shared with those
 * callbacks, so they point at the most recently built dialog.
 */
package com.evvaro.view.custom;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.MessageActivity;
import com.evvaro.activity.MessageDetailActivity;
import com.evvaro.activity.PrizeDetailsActivity;
import com.evvaro.data.MessageData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MessgeHandlerLayout {
	
	BaseActivity activity;
	/**
	 * Created in show and set to null when the back arrow dismisses it.
	 */
	private CustomDialog dialog;
	private EditText etContent;
	/**
	 * Kept as fields, not locals, so the server callbacks can hide both buttons once the request
	 * is handled.
	 */
	TextView tvLeft;
	TextView tvRight;
	
	public MessgeHandlerLayout(BaseActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Kind "addFriend" needs a MessageDetailActivity host; any other kind needs a MessageActivity
	 * host, because the layout and callbacks cast activity to that class.
	 */
	public void show(MessageData data,String kind){
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		LinearLayout searchTopLayout = initLayout(data,kind);
		// The dialog is sized to the screen's full pixel width and height from the activity's
		// display metrics.
		dialog = builder.create(searchTopLayout, activity.dm.widthPixels, activity.dm.heightPixels);
		dialog.addAnimation();
		builder.show(dialog);
	}
	
	private LinearLayout initLayout(final MessageData data,final String kind) {
		LinearLayout searchTopLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.msg_detail_handler_layout, null);
		ImageView back = (ImageView) searchTopLayout.findViewById(R.id.view_two_titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
		TextView title = (TextView) searchTopLayout.findViewById(R.id.view_two_titlebar_title);
		
		ImageView imageAvatar = (ImageView)searchTopLayout.findViewById(R.id.msg_item_image);
		TextView tvTitle = (TextView)searchTopLayout.findViewById(R.id.msg_item_title);
		TextView tvTime = (TextView)searchTopLayout.findViewById(R.id.msg_item_time);
		TextView tvContent = (TextView)searchTopLayout.findViewById(R.id.msg_item_content);
		
		TextView tvExtra = (TextView)searchTopLayout.findViewById(R.id.msg_detail_handler_extra);
		ImageView awardImg = (ImageView)searchTopLayout.findViewById(R.id.msg_detail_handler_img);
		tvLeft = (TextView)searchTopLayout.findViewById(R.id.msg_detail_handler_btn_left);
		tvRight = (TextView)searchTopLayout.findViewById(R.id.msg_detail_handler_btn_right);
		TextView tvAward = (TextView)searchTopLayout.findViewById(R.id.msg_detail_handler_award_text);
		etContent = (EditText) searchTopLayout.findViewById(R.id.msg_detail_handler_content);
		
		tvLeft.setText("拒绝");
		tvRight.setText("同意");
		
		// 消息文本各字段以",,"分隔
		String []strArr = data.getsMsgText().split(",,");
		title.setText(strArr[0]);
		tvTitle.setText(strArr[0]);
		
		// A non-numeric sType throws NumberFormatException here. Types outside 0–9 leave the
		// content text as the layout set it.
		int type = Integer.parseInt(data.getsType());
		switch (type) {
		case 0:
			tvContent.setText("请求添加你为好友");
			break;
		case 1:
			tvTime.setText("已处理");
			tvContent.setText("您已同意ta的好友请求");
			break;
		case 2:
			tvTime.setText("已处理");
			tvContent.setText("您已拒绝ta的好友请求");
			break;
		case 3:
			tvContent.setText("ta已同意您的好友请求");
			break;
		case 4:
			tvContent.setText("ta无情的拒绝了你的好友请求");
			break;
		case 5:
			tvContent.setText("向您索要一个礼物");
			break;
		case 6:
			tvTime.setText("已处理");
			tvContent.setText("您已赠送给他这个礼物");
			break;
		case 7:
			tvTime.setText("已处理");
			tvContent.setText("您已无情的拒绝给小伙伴这个礼物");
			break;
		case 8:
			tvContent.setText("小伙伴赠送给您一个礼物");
			break;
		case 9:
			tvContent.setText("小伙伴已无情的拒绝给您这个礼物");
			break;
		}
		
		// With more than two fields, index 1 is the extra text. With two fields, e.g.
		// "Tom,,a.png", a fixed phrase is picked: one for type 3, one for type 4, and a third for
		// every other type.
		tvExtra.setText(strArr.length>2?strArr[1]:(type==3?"好盆友一辈子":(type==4?"有缘再做好盆友":"其实我是拒绝的")));
		
		// Only the pending types, 0 (friend request) and 5 (gift request), get buttons. Handled
		// types also hide the text input.
		if(type == 0 || type == 5){
			tvLeft.setVisibility(View.VISIBLE);
			tvLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// For kinds other than "addFriend" and "friend", the buttons are shown but do
					// nothing.
					if("addFriend".equals(kind)){
						//拒绝好友请求
						addFriendLoadData(data,"refuseFriend");
					}else if("friend".equals(kind)){
						friendLoadData(data,"refuseGiveAward",etContent.getEditableText().toString());
					}
				}
			});
			
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 同意  或者赠送礼物
					if("addFriend".equals(kind)){
						//同意好友请求
						
						addFriendLoadData(data,"acceptFriend");
					}else if("friend".equals(kind)){
						//赠送礼物
						friendLoadData(data,"present",etContent.getEditableText().toString());
					}
				}
			});
		}else{
			tvLeft.setVisibility(View.GONE);
			tvRight.setVisibility(View.GONE);
			etContent.setVisibility(View.GONE);
		}
		// Friend requests have no gift, so the award image, award text and input are hidden.
		if("addFriend".equals(kind)){
			awardImg.setVisibility(View.GONE);
			tvAward.setVisibility(View.GONE);
			etContent.setVisibility(View.GONE);
			// The avatar URL is at index 2 when there are three or more fields, otherwise at index
			// 1.
			ImageLoader.getInstance().displayImage(strArr.length>2?strArr[2]:strArr[1], imageAvatar,((MessageDetailActivity)activity).app.imgoptions);
		}else{
			// The gift kind needs at least four fields: index 2 is the award image and index 3 the
			// award text. Fewer fields throw ArrayIndexOutOfBoundsException.
			tvAward.setText(strArr[3]);
			ImageLoader.getInstance().displayImage(data.getImgAvatar(), imageAvatar,((MessageActivity)activity).app.imgoptions);
			ImageLoader.getInstance().displayImage(strArr[2], awardImg,((MessageActivity)activity).app.options);
			awardImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// fromMsg=1 tells the prize screen it was opened from a message.
					activity.startActivity(new Intent(activity,PrizeDetailsActivity.class).
							putExtra("businessID", data.getsBusinessID()).	//当前商家ID
							putExtra("productID", data.getsUserProID()).putExtra("fromMsg", 1));// 用户商品ID
				}
			});
		}
		return searchTopLayout;
	}
	
	/**
	 * Sends a gift answer: "present" gives the gift, and any other action is treated as a refusal.
	 * The text typed into the dialog goes along as content.
	 */
	private void friendLoadData(final MessageData data,final String actionName,String content){
		activity.showProgressDialog("正在处理...");
		final RequestVo reqVo = new RequestVo();
		reqVo.context = activity;
		Map<String, String> params = new HashMap<String, String>();
		// A refusal and a gift go to different endpoints and use different key names for the same
		// three IDs.
		if("refuseGiveAward".equals(actionName)){
			reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
			params.put("sUserProID", data.getsUserProID());	//用户商品ID
			params.put("sBusiID", data.getsBusinessID());//商家ID
			params.put("ID", data.getsFromUserID());//好友或者小伙伴ID
		}else{
			reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
			params.put("productID", data.getsUserProID());
			params.put("busiID", data.getsBusinessID());
			params.put("friendID", data.getsFromUserID());
		}
		params.put("accessToken", UserInfo.getAccessToken(activity));	//accessToken
		params.put("telephone", UserInfo.getTelephone(activity));	// 登陆者手机号
		params.put("actionName",actionName);	 // 请求动作名称，（acceptFriend（同意添加好友）、refuseFriend（拒绝添加好友）、present（赠送礼物）、refuseGiveAward（小伙伴拒绝赠送礼物））
		params.put("content",content);	// 赠送或拒绝时附带的文字信息
		params.put("msgID", data.getMsgID());	//消息ID
		reqVo.requestDataMap = params;
		reqVo.jsonParser = new StringParser();
		activity.getDataFromServer(reqVo, new BaseActivity.DataCallback<Object>() {
			@Override
			public void processData(Object paramObject,String errorMsg) {
				// 服务器处理成功后才更改消息状态
				if("present".equals(actionName)){
					// Type 6 and type 7 match the handled gift cases in initLayout's switch. The
					// in-memory record is changed first, then the table row.
					data.setsType("6");    //更改消息view状态，后台状态更改
					SQLiteTemplate.getInstance(false).execSQL("update tb_message set sType='6' where msgID="+msgIdLiteral(data));
				}else{
					data.setsType("7");   //更改消息view状态，后台状态更改
					SQLiteTemplate.getInstance(false).execSQL("update tb_message set sType='7' where msgID="+msgIdLiteral(data));
				}
				tvLeft.setVisibility(View.GONE);
				tvRight.setVisibility(View.GONE);
				etContent.setVisibility(View.GONE);
				// Refreshes the gold balance, since giving a gift can change it.
				activity.updateGold(true);
				activity.closeProgressDialog();
				// The "y" flag is set both on the record and in tb_message, after the record is
				// handed to the activity.
				data.setsFlag("y");
				((MessageActivity) activity).setMessageData(data);
				// Shows the parser's message, not the errorMsg argument of the callback.
				Toast.makeText(activity,reqVo.jsonParser.errorMsg,Toast.LENGTH_LONG).show();
				SQLiteTemplate.getInstance(false).execSQL("UPDATE tb_message SET sFlag = 'y' WHERE msgID = " + msgIdLiteral(data));
			}
			
			@Override
			public void error(String errorCode, String errorMsg, String errorData) {
				activity.closeProgressDialog();
				Toast.makeText(activity,reqVo.jsonParser.errorMsg,Toast.LENGTH_LONG).show();
			}
		});
	
		
	}

	/**
	 * Builds the msgID value for the raw SQL. A null ID becomes the literal NULL. Any other ID is
	 * quoted with SQLite escaping, so quotes inside it cannot end the string.
	 */
	private static String msgIdLiteral(MessageData data){
		String msgID = data.getMsgID();
		return msgID == null ? "NULL" : DatabaseUtils.sqlEscapeString(msgID);
	}

	/**
	 * Sends accept or refuse for a friend request. Any action other than "acceptFriend" is stored
	 * as a refusal.
	 */
	private void addFriendLoadData(final MessageData data, final String actionName){
		activity.showProgressDialog("正在处理...");
		final RequestVo reqVo = new RequestVo();
		reqVo.context = activity;
		reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", UserInfo.getAccessToken(activity));	//accessToken
		params.put("telephone", UserInfo.getTelephone(activity));	//当前登陆者手机号
		params.put("actionName", actionName);	// 请求动作名称，（acceptFriend（同意添加好友）、refuseFriend（拒绝添加好友）、present（赠送礼物）、refuseGiveAward（小伙伴拒绝赠送礼物））
		params.put("ID", data.getsFromUserID());  //好友ID、或者小伙伴ID
		params.put("msgID", data.getMsgID());	//消息ID
		reqVo.requestDataMap = params;
		reqVo.jsonParser = new StringParser();
		activity.getDataFromServer(reqVo, new BaseActivity.DataCallback<Object>() {
			@Override
			public void processData(Object paramObject,String errorMsg) {
				// 服务器处理成功后才更改消息状态
				if("acceptFriend".equals(actionName)){
					// Types 1 and 2 match the handled friend cases in initLayout's switch.
					data.setsType("1");  //更改消息view状态，后台状态更改
					SQLiteTemplate.getInstance(false).execSQL("update tb_message set sType='1' where msgID="+msgIdLiteral(data));
					// Marks the friend list as changed, so it can be reloaded after a new friend
					// is accepted.
					UpdateState.setFriendListState(activity, true);	//好友列表有更新
				}else{
					data.setsType("2");   //更改消息view状态，后台状态更改
					SQLiteTemplate.getInstance(false).execSQL("update tb_message set sType='2' where msgID="+msgIdLiteral(data));
				}
				tvLeft.setVisibility(View.GONE);
				tvRight.setVisibility(View.GONE);
				activity.closeProgressDialog();
				((MessageDetailActivity) activity).setMessageData(data);
				// Unlike friendLoadData, this shows the callback's errorMsg argument.
				Toast.makeText(activity,errorMsg,Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void error(String errorCode, String errorMsg, String errorData) {
				// On failure, the message type, table row and buttons stay unchanged, so the user
				// can tap again.
				activity.closeProgressDialog();
				Toast.makeText(activity,reqVo.jsonParser.errorMsg,Toast.LENGTH_LONG).show();
			}
		});
	
	}

}
