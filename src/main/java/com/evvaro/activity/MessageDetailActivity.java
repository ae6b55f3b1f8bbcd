/*
 * Shows either system messages or friend messages in a pull-to-refresh list, chosen by the msgFlag
 * intent extra. processLogic first fills the adapter from the local database and stores a start
 * message ID in shared preferences. loadData then asks the server for messages relative to a start
 * ID, with "Ref" types for header refreshes and "More" types for footer loads, and inserts each
 * page into the adapter. The adapter is either SysMessageAdapter or NewFriendMessageAdapter, and
 * every access casts it using the same msgFlag test, so msgFlag and the adapter type must stay in
 * step. Tapping a friend message opens a handler view and records the row in pos so setMessageData
 * can replace it; a long press offers to delete the message on the server and then drops the row
 * locally.
 */
package com.evvaro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.adapter.NewFriendMessageAdapter;
import com.evvaro.adapter.SysMessageAdapter;
import com.evvaro.data.MessageData;
import com.evvaro.data.RequestVo;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.MessageParser;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.DBMangerUtil;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;
import com.evvaro.view.custom.MessgeHandlerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageDetailActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		BaseActivity.BackOnClickListener {

	private ListView msgListView;
	private BaseAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	public SurpriseApplication app;
	/**
	 * Holds only the latest batch, not the full list: each database read and each server response
	 * replaces it, while the adapter keeps the accumulated rows.
	 */
	ArrayList<MessageData> msgList = new ArrayList<MessageData>();
	/**
	 * "sys" selects system messages; any other value, including null, selects friend messages.
	 */
	String msgFlag = "";
	/**
	 * Position of the last tapped friend message, read later by setMessageData to know which row
	 * to replace.
	 */
	int pos = 0;

	/**
	 * Requests one page of messages from startID and passes it to addMessageList with the given
	 * position; header refresh passes 0 and footer loads pass 1. mType goes to the server
	 * unchanged. Without network or registration, it only ends both refresh animations so the pull
	 * gesture does not stay stuck.
	 */
	private void loadData(String startID, final int position,final String mType) {
		if (NetworkUtils.hasNetwork(MessageDetailActivity.this) && getRegisterState()) {
			showProgressDialog();
			RequestVo reqVo = new RequestVo();
			reqVo.context = MessageDetailActivity.this;
			reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken", UserInfo.getAccessToken(MessageDetailActivity.this));
			params.put("telephone", UserInfo.getTelephone(MessageDetailActivity.this));
			params.put("city", UserInfo.getCity(MessageDetailActivity.this));
			params.put("actionName", "getMessage");
			params.put("startID", startID);
			params.put("mType", mType);
			reqVo.requestDataMap = params;
			reqVo.jsonParser = new MessageParser(MessageDetailActivity.this);
			getDataFromServer(reqVo,
					new DataCallback<ArrayList<MessageData>>() {
						@Override
						public void processData(ArrayList<MessageData> paramObject, String errorMsg) {
							msgList = paramObject;
							// A short "More" page means no older messages remain, so load-more is
							// turned off: 7 results disable the footer, exactly 10 keep it
							// enabled.
							if("sysMore".equals(mType) || "addFriendMore".equals(mType)){
								if(msgList != null && msgList.size()<10){
									mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
								}
							}
							// The cast follows msgFlag, matching the adapter type that
							// findViewById chose.
							if("sys".equals(msgFlag)){
								((SysMessageAdapter)adapter).addMessageList(position, msgList);
							}else{
								((NewFriendMessageAdapter)adapter).addMessageList(position, msgList);
							}
							if (progressDialog != null)
								progressDialog.dismiss();
							// Both completions are called because this one callback serves header
							// and footer requests alike.
							mPullToRefreshView.onHeaderRefreshComplete();
							mPullToRefreshView.onFooterRefreshComplete();
						}				
						@Override
						public void error(String errorCode, String errorMsg, String errorData) {
							if (progressDialog != null)
								progressDialog.dismiss();
							mPullToRefreshView.onHeaderRefreshComplete();
							mPullToRefreshView.onFooterRefreshComplete();
						}
					});
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (NetworkUtils.hasNetwork(MessageDetailActivity.this)) {
			String startID = "";
			if (adapter.getCount() > 0) {
				// Older messages continue from the last row's ID; an empty list sends an empty
				// startID.
				startID = ((MessageData) adapter.getItem(adapter.getCount() - 1)).getMsgID();
			}
			loadData(startID, 1,"sys".equals(msgFlag)?"sysMore":"addFriendMore");
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (NetworkUtils.hasNetwork(MessageDetailActivity.this)) {
			String startID = "";
			if (adapter.getCount() > 0) {
				// Newer messages are requested relative to the first row's ID.
				startID = ((MessageData) adapter.getItem(0)).getMsgID();
			}
			loadData(startID, 0,"sys".equals(msgFlag)?"sysRef":"addFriendRef");
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected String setTitleBar() {
		return "sys".equals(msgFlag)? "系统消息":"好友消息";
	}

	@Override
	protected void findViewById() {
		msgListView = (ListView) findViewById(R.id.activity_content_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.activity_content_layout);
		app = (SurpriseApplication) getApplication();
		// The adapter type is fixed here from msgFlag, so msgFlag must already be set by
		// loadViewLayout.
		adapter = "sys".equals(msgFlag)? new SysMessageAdapter(MessageDetailActivity.this,mPullToRefreshView):
			new NewFriendMessageAdapter(MessageDetailActivity.this,mPullToRefreshView);
		msgListView.setAdapter(adapter);
		setBackOnClickListener(this);
	}

	@Override
	protected void loadViewLayout() {
		// findViewById and setTitleBar both branch on this value, and the layout must exist before
		// views can be looked up.
		msgFlag = getIntent().getStringExtra("msgFlag");
		setContentView(R.layout.activity_activity_layout);
	}

	@Override
	protected void processLogic() {
		SharedPreferences spPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Local copies are loaded first so the list shows something before the server answers.
		if("sys".equals(msgFlag)){
			//读取系统消息
			msgList = DBMangerUtil.getMessageDatas(false, "=' '");
		}else{
			//读取好友消息
			msgList = DBMangerUtil.getMessageDatas(false, "<='4' and sType>='0'");
		}
		
		//读取接口消息
		if(msgList.size()>0){
			SharedPreferences.Editor editor = spPreferences.edit();
			// With two or more cached messages, the ID at index 0 is saved as the start ID and
			// used for a "Ref" request.
			if (msgList.size() > 1) {
				//设置adaper
				if("sys".equals(msgFlag)){
					((SysMessageAdapter)adapter).setMessageList(msgList);
					editor.putString("sysStartID", msgList.get(0).getMsgID());
				}else{
					((NewFriendMessageAdapter)adapter).setMessageList(msgList);
					editor.putString("addFriendStartID", msgList.get(0).getMsgID());
				}
				loadData(msgList.get(0).getMsgID(), 0,"sys".equals(msgFlag)?"sysRef":"addFriendRef");
			}else if(msgList.size() == 1){
				if("sys".equals(msgFlag)){
					((SysMessageAdapter)adapter).setMessageList(msgList);
				}else{
					((NewFriendMessageAdapter)adapter).setMessageList(msgList);
				}
				if (NetworkUtils.hasNetwork(MessageDetailActivity.this)) {
					String startID = spPreferences.getString("sys".equals(msgFlag)?"sysStartID":"addFriendStartID", "").trim();
					if ("".equals(startID)) {
						loadData(msgList.get(0).getMsgID(), 1,"sys".equals(msgFlag)?"sysMore":"addFriendMore");
					}else{
						loadData(startID, 1,"sys".equals(msgFlag)?"sysRef":"addFriendRef");
					}
					// The saved start ID is updated here only when the network check passed, after
					// the request is issued.
					if("sys".equals(msgFlag)){
						editor.putString("sysStartID", msgList.get(0).getMsgID());
					}else{
						editor.putString("addFriendStartID", msgList.get(0).getMsgID());
					}
				}
			}
			// When the database returns no messages, no server request is made here and the
			// preferences are left unchanged.
			editor.commit();
		}
	}

	@Override
	protected void setListener() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// 设置item布监听
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if("sys".equals(msgFlag)){
					((SysMessageAdapter)adapter).getData(position);
				}else{
					// pos is stored before the handler view opens so setMessageData can write back
					// to the same row.
					pos = position;
					MessageData data = ((NewFriendMessageAdapter)adapter).getData(position);
					new MessgeHandlerLayout(MessageDetailActivity.this).show(data,"addFriend");
				}
			}
		});
		// 设置item长点击监听
		msgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				delMsg(position);
				return true;
			}
		});
	}
	
	/**
	 * 设置消息数据
	 * */
	public void setMessageData(MessageData data){
		// Uses pos from the last friend-message tap; only the friend branch of onItemClick assigns
		// pos, so for system messages it stays 0.
		if("sys".equals(msgFlag)){
			((SysMessageAdapter)adapter).setData(pos, data);
		}else{
			((NewFriendMessageAdapter)adapter).setData(pos, data);
		}
	}

	@Override
	public void backOnclick() {
		// Returns the first row to the caller with result code 6004 for system messages or 6003
		// for friend messages. With an empty list no result is set before finishing.
		if (adapter.getCount() > 0) {
			Intent intent = new Intent();
			intent.putExtra("msgData", "sys".equals(msgFlag) ? ((SysMessageAdapter)adapter).getData(0):
				((NewFriendMessageAdapter)adapter).getData(0));
			setResult("sys".equals(msgFlag) ? 6004 : 6003, intent);
		}
		finish();
	}
	
	/**
	 * 删除消息
	 * */
	public void delMsg(final int position) {
		// Confirming sends a delete request for the row's message ID and removes the row only in
		// the success callback; cancel just closes the dialog. position is captured when the
		// dialog opens, so it must still point at the same row when the response arrives.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("删除消息");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RequestVo requestVo = new RequestVo();
						requestVo.context = context;
						requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
						requestVo.jsonParser = new StringParser();
						Map<String, String> params = new HashMap<String, String>();
						params.put("accessToken",UserInfo.getAccessToken(context));
						params.put("telephone",UserInfo.getTelephone(context));
						params.put("actionName", "deleteOneMsg");
						if("sys".equals(msgFlag)){
							params.put("ID", ((SysMessageAdapter)adapter).getData(position).getMsgID());
						}else{
							params.put("ID", ((NewFriendMessageAdapter)adapter).getData(position).getMsgID());
						}
						requestVo.requestDataMap = params;
						getDataFromServer(requestVo,new DataCallback<String>() {
									@Override
									public void processData(String paramObject, String errorMsg) {
										Toast.makeText(context,"已删除",Toast.LENGTH_SHORT).show();
										if("sys".equals(msgFlag)){
											((SysMessageAdapter)adapter).delMessage(position);
										}else{
											((NewFriendMessageAdapter)adapter).delMessage(position);
										}
									}
									@Override
									public void error(String errorCode,String errorMsg, String errorData) {}
						});
						// The dialog closes as soon as the request is issued, without waiting for
						// the server.
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 取消
						dialog.dismiss();
					}
				});
		CustomDialog customDialog = builder.create();
		builder.show(customDialog);
	}
}
