/*
 * Entry screen offering four ways to add a friend. A typed phone number or code is wrapped in a
 * "stranger" bundle and handed to AddOneActivity, and the contacts option opens AddFriendActivity.
 * The two social options post an invitation through the share controller. initUM runs in
 * loadViewLayout so the controller exists before any click can call invite.
 */
package com.evvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.utils.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 添加好友方式：手机号/最惊喜号、通讯录、微信、QQ
 */
public class AddfriendSelectActivity extends BaseActivity {

	private EditText addoneEdit;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addfriend_addone_btn:
			String id = addoneEdit.getText().toString().trim();
			// The input is trimmed first, so blank or whitespace-only text is rejected here and
			// never sent.
			if ("".equals(id)) {
				Toast.makeText(context, "请输入手机号或最惊喜号", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(context, AddOneActivity.class);
			Bundle bundle = new Bundle();
			// Only inviCode is set, so AddOneActivity finds no markName and leaves the remark
			// blank.
			bundle.putString("inviCode", id);
			intent.putExtra("stranger", bundle);
			startActivity(intent);
			break;
		case R.id.addfriend_select_phone:
			startActivity(new Intent(context, AddFriendActivity.class));
			break;
		case R.id.addfriend_select_weixin:
			invite(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.addfriend_select_qq:
			invite(SHARE_MEDIA.QQ);
			break;
		}
	}

	/**
	 * 通过微信/QQ发送邀请
	 */
	private void invite(SHARE_MEDIA platform) {
		// Sets the text on the controller shared with the base class's setShareContent,
		// overwriting whatever was set there.
		mController.setShareContent("有什么好事总忘不了你，你的小伙伴" + UserInfo.getNickName(context)
				+ "邀请你下载最惊喜 （http://invite.app.example/80afcfa90000579dd.html），给我一个机会惊喜到你！");
		mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// A code of 200 is the only one treated as sent.
				Toast.makeText(context, eCode == 200 ? "邀请已发送" : "邀请未发送", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected String setTitleBar() {
		return "添加好友";
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_addfriend_select);
		initUM();
	}

	@Override
	protected void findViewById() {
		addoneEdit = (EditText) findViewById(R.id.addfriend_addone_edittext);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.addfriend_addone_btn).setOnClickListener(this);
		findViewById(R.id.addfriend_select_phone).setOnClickListener(this);
		findViewById(R.id.addfriend_select_weixin).setOnClickListener(this);
		findViewById(R.id.addfriend_select_qq).setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}
}
