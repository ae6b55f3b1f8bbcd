/*
 * Shows one person's details in a mode picked from the launching intent: "friend", with a
 * FriendAwardData extra, or "prizeinfo", with a CityWideUser inside a bundle. The mode is kept in
 * Tag and steers both processLogic and onClick. Friend mode allows editing the remark name, giving
 * prizes through ChoosePrizeActivity and deleting the friend. Prizeinfo mode hides the give row
 * and turns the bottom button into an add-friend action that opens AddOneActivity. The rename and
 * delete calls post to the server, and on success they set UpdateState's friend-list flag.
 */
package com.evvaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.data.CityWideUser;
import com.evvaro.data.FriendAwardData;
import com.evvaro.data.RequestVo;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * (显示好友详细信息的界面)
 */

public class FriendInfoAcivity extends BaseActivity {
	private EditText content;
	private ImageView img;
	private TextView friendinfor_nickname_title;
	private TextView friendinfo_sextext;
	private TextView friendinfo_invicodetext;
	private TextView mark;
	private RelativeLayout remark;
	private RelativeLayout friendinfo_give;
	private RelativeLayout friendinfo_sex;
	private RelativeLayout friendinfo_invicode;
	private CustomDialog dialog;
	private Button delUser;
	private String userImg;
	private String inviCode;
	private String userID;
	private String markName;
	/**
	 * Holds "friend", "prizeinfo" or null. If both extras are present, "friend" wins because it is
	 * checked second in loadViewLayout.
	 */
	private String Tag;
	private String snickName;
	private ImageView goToTag;
	private ImageView goToTag1;
	private SurpriseApplication app;
	private String friendsex;
	/**
	 * True only in prizeinfo mode when the stranger has no marked name; it stays false in friend
	 * mode.
	 */
	private boolean addFriendTag;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friendinfo_imghead:
			// The enlarged avatar dialog is skipped only when userImg is exactly the empty string.
			if(!"".equals(userImg)){
				AlertDialog.Builder alertdialog = new AlertDialog.Builder(FriendInfoAcivity.this);
				LayoutInflater inflat = LayoutInflater.from(context);
				View view = inflat.inflate(R.layout.userinfo_imghead_dialog, null);
				alertdialog.setView(view);
				ImageView imghead_big = (ImageView) view.findViewById(R.id.userinfo_imghead_image);
				ImageLoader.getInstance().displayImage(userImg, imghead_big);
				alertdialog.show();
			}
			break;
		// This row is made non-clickable in prizeinfo mode, so renaming is reachable only for
		// friends.
		case R.id.friendinfo_name:
			initDalog();
			break;
		case R.id.friendinfo_give:
			// ChoosePrizeActivity reads this value as its friendID and sends it with the present
			// request.
			Intent intent = new Intent(FriendInfoAcivity.this,ChoosePrizeActivity.class);
			intent.putExtra("friendID", userID);
			startActivity(intent);
			break;
		case R.id.friendinfo_delfriend:
			// In friend mode this button deletes. In prizeinfo mode it opens AddOneActivity with
			// the invitation code and marked name bundled under "stranger".
			if("friend".equals(Tag)){
				delFriend();
			}
			else if("prizeinfo".equals(Tag)){
				Intent addintent = new Intent(FriendInfoAcivity.this,AddOneActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("inviCode", inviCode);
				bundle.putString("markName", markName);
				addintent.putExtra("stranger", bundle);
				startActivity(addintent);
			}
				break;
		}
	}

	protected String setTitleBar() {
		return "详细信息";
	}

	@Override
	protected void findViewById() {
		remark = (RelativeLayout) findViewById(R.id.friendinfo_name);
		img = (ImageView) findViewById(R.id.friendinfo_imghead);
		delUser = (Button) findViewById(R.id.friendinfo_delfriend);
		mark = (TextView) findViewById(R.id.friendinfo_textname);
		friendinfo_sex = (RelativeLayout) findViewById(R.id.friendinfo_sex);
		friendinfo_sextext = (TextView) findViewById(R.id.friendinfo_sextext);
		friendinfo_invicode = (RelativeLayout) findViewById(R.id.friendinfo_invicode);
		friendinfo_invicodetext = (TextView) findViewById(R.id.friendinfo_invicodetext);
		friendinfo_give = (RelativeLayout) findViewById(R.id.friendinfo_give);
		friendinfor_nickname_title = (TextView) findViewById(R.id.friendinfor_nickname_title);
		goToTag = (ImageView) findViewById(R.id.friendinfo_gotag);
		goToTag1 = (ImageView) findViewById(R.id.friendinfo_gotag1);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_friend_listinfo);
		app = (SurpriseApplication) getApplication();
		Intent intent = getIntent();
		if(intent.hasExtra("prizeinfo")){
			Tag = "prizeinfo";
			// The CityWideUser is read from the "prizeinfo" bundle under the same key.
			CityWideUser strangerinfo = 
					(CityWideUser) intent.getBundleExtra("prizeinfo").getSerializable("prizeinfo");
			markName = strangerinfo.getSmarkedName();
			snickName = strangerinfo.getSnickName();
			friendsex = strangerinfo.getIsex();
			userImg = strangerinfo.getImgAvatar();
			inviCode = strangerinfo.getInviCode();
			addFriendTag = strangerinfo.getSmarkedName()==null?true:false;
		}
		if(intent.hasExtra("friend")){
			Tag = "friend";
			FriendAwardData friend = (FriendAwardData) intent.getSerializableExtra("friend");
			userID = friend.getsFriendID();
			markName = friend.getsMarkedName();
			userImg = friend.getImgAvatar();
			friendsex = friend.getiSex();
			// A missing sex becomes "", which processLogic shows as unknown.
			if(friendsex==null){
				friendsex="";
			}
			inviCode = friend.getInviCode();
		}
	}

	@Override
	protected void processLogic() {
		if("prizeinfo".equals(Tag)){
			goToTag.setVisibility(View.INVISIBLE);
			goToTag1.setVisibility(View.INVISIBLE);
			delUser.setText("添加好友");
			friendinfo_give.setVisibility(View.GONE);
			friendinfor_nickname_title.setText("昵称");
			remark.setClickable(false);
		}
		// When the stranger has no marked name, the nickname is shown instead.
		if(addFriendTag){
			mark.setText(snickName);
		}else{
			// 好友页可删除好友；已是好友的陌生人页不显示"添加好友"
			delUser.setVisibility("friend".equals(Tag) ? View.VISIBLE : View.GONE);
			mark.setText(markName);
		}
		// An empty avatar URI falls back to the default head image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.frag_user_headdefault).build();
		ImageLoader.getInstance().displayImage(userImg, img,options);
		// A blank value shows unknown, "2" shows female and "1" shows male. Any other value leaves
		// the label's layout text, and null also shows unknown.
		if(friendsex!=null){
			if(TextUtils.isEmpty(friendsex.trim())){
				friendinfo_sextext.setText("未知");
			}else if("2".equals(friendsex)){
				friendinfo_sextext.setText("女");
			}else if("1".equals(friendsex))
				friendinfo_sextext.setText("男");
		}else{
			friendinfo_sextext.setText("未知");
		}
		friendinfo_invicodetext.setText(inviCode);
	}

	@Override
	protected void setListener() {
		remark.setOnClickListener(this);
		img.setOnClickListener(this);
		delUser.setOnClickListener(this);
		friendinfo_give.setOnClickListener(this);
	}

	/**
	 * The EditText and the dialog are built on the first call and reused later. The text is
	 * cleared before each show.
	 */
	private void initDalog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		if (content == null) {
			content = new EditText(this);
		}
		content.setBackgroundResource(R.drawable.bg_edittext);
		content.setHint("请输入好友备注名");
		content.setTextColor(getResources().getColor(R.color.application_text_color));

		builder.setContentView(content);
		builder.setTitle("好友备注");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A blank name shows a toast and leaves the dialog open, because dismiss runs only
				// in the else branch.
				if ("".equals(content.getEditableText().toString().trim())) {
					Toast.makeText(context, "备注名不能为空", Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					showProgressDialog("修改中...");
					updFriendName();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (dialog == null) {
			dialog = builder.create();
		}
		content.setText("");
		builder.show(dialog);
	}

	/**
	 * Sends the trimmed text as newStr and userID as ID. On success the label shows the string the
	 * server returned, not the typed text.
	 */
	private void updFriendName() {
		RequestVo reqVo = new RequestVo();
		reqVo.context = context;
		reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("accessToken", UserInfo.getAccessToken(context));
		requestDataMap.put("telephone", UserInfo.getTelephone(context));
		requestDataMap.put("newStr", content.getEditableText().toString()
				.trim());
		requestDataMap.put("ID", userID);
		requestDataMap.put("actionName","updFriNickName");
		reqVo.requestDataMap = requestDataMap;
		reqVo.jsonParser = new StringParser();
		getDataFromServer(reqVo, new DataCallback<String>() {
			@Override
			public void processData(String paramObject, String paramString) {
				mark.setText(paramObject);
				UpdateState.setFriendListState(context, true);
				// Closes the "修改中..." progress dialog that initDalog's confirm button opened; the
				// error path closes it too.
				closeProgressDialog();
			}
			@Override
			public void error(String paramString1, String paramString2,
					String paramString3) {
				closeProgressDialog();
			}
		});
	}
	/**
	 * delFriend(删除好友)
	 */
	private void delFriend() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
		requestVo.jsonParser = new StringParser();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		String actionName = "deleteFriend";
		requestDataMap.put("accessToken",UserInfo.getAccessToken(context));
		requestDataMap.put("telephone",UserInfo.getTelephone(context));
		requestDataMap.put("actionName",actionName);
		requestDataMap.put("ID", userID);

		requestVo.requestDataMap = requestDataMap;
		getDataFromServer(requestVo, new DataCallback<String>() {
			@Override
			public void processData(String paramObject, String paramString) {
				// The toast shows the server's message, then the friend-list flag is set and this
				// screen closes.
				Toast.makeText(context, paramString,Toast.LENGTH_SHORT).show();
				UpdateState.setFriendListState(context, true);
				finish();
			}

			@Override
			public void error(String paramString1, String paramString2,
					String paramString3) {

			}
		});
	}
}
