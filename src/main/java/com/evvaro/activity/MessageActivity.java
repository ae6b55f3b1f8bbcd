/*
 * Shows the message list, where rows 0 and 1 are fixed heads for system broadcasts and friend
 * requests and rows from index 2 are friend messages. processLogic fills the adapter from the
 * local database, then asks the server only for friend messages newer than row 2. Pull-down
 * repeats that request with a toast text set, and pull-up asks for messages older than the last
 * row. Tapping a head clears its badge flag in shared preferences, marks it read and opens a
 * detail screen, whose result replaces that head row. Tapping a friend row opens it in a handler
 * layout, and long-pressing one asks to delete it on the server and then locally.
 */
package com.evvaro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.adapter.MessageAdapter;
import com.evvaro.data.MessageData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.DataHelper;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.fragment.MessageFragment;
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

public class MessageActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private ListView msglistView;
	private MessageAdapter msgAdapter;
	public SurpriseApplication app;
	private BaseActivity activity;
	/**
	 * Holds only the latest batch from the server; it is replaced on each response, so it is not
	 * the whole displayed list.
	 */
	ArrayList<MessageData> msgList;
	/**
	 * Stays empty until the first pull-down. After that, a friendRef refresh with a start ID that
	 * returns fewer than 10 messages shows this text.
	 */
	private String msgText = "";

	SharedPreferences sharedPre;
	SharedPreferences.Editor mEditor;

	@Override
	protected String setTitleBar() {
		return "消息";
	}

	@Override
	protected void findViewById() {
		activity = this;
		sharedPre = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = sharedPre.edit();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.msg_content_layout);
		msglistView = (ListView) mPullToRefreshView.findViewById(R.id.msg_content_listview);
		msgAdapter = new MessageAdapter(this, mPullToRefreshView);
		msglistView.setAdapter(msgAdapter);
	}

	@Override
	protected void loadViewLayout() {
		app = (SurpriseApplication) context.getApplicationContext();
		setContentView(R.layout.fragment_mssage_layout);
	}

	@Override
	protected void processLogic() {
		// The local rows are read first so that the load below can use the row at index 2, the
		// newest friend message, as its start ID; with two or fewer rows the start ID is empty.
		msgList = DBMangerUtil.getMessageDatas(true, ">='5'");
		msgAdapter.setMessageList(msgList);
		// 只取比本地最新一条好友消息更新的消息
		loadData(msgList.size() > 2 ? msgList.get(2).getMsgID() : "", 0, "friendRef");
	}

	@Override
	protected void setListener() {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		// 为消息中对应项目设置点击的事件监听器
		// 设置listView的点击事件
		msglistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 先将完成数据信息提取出来
				MessageData msgDataTemp;
				// The row is read from the adapter, which holds every displayed row, not from
				// msgList.
				msgDataTemp = msgAdapter.getData(position);

				// 获取对应的View
				MessageAdapter.ViewHolder viewHolder = (MessageAdapter.ViewHolder) view.getTag();
				// 关闭小红点
				viewHolder.imgNewToast.setVisibility(View.GONE);

				Intent mintent;

				// Positions 0 and 1 are the fixed head rows; every other position is a friend
				// message.
				switch (position) {
				case 0:
					// 广播类型的消息，清除未读广播消息的提示
					mEditor.putBoolean("sysMsgToast", false);
					// 同一个类型的消息记录下最新的消息ID

					mEditor.putString("sysStartID", msgDataTemp.getMsgID().trim());
					// 标记消息已读
					if (msgDataTemp.getsFlag().equals("n")) {
						// The server is told only about an unread head ("n").
						checkMsg(activity, msgDataTemp.getMsgID(), "sys");
					}

					mintent = new Intent(activity, MessageDetailActivity.class);
					mintent.putExtra("msgFlag", "sys");
					// onActivityResult tests the result code against these same numbers, so the
					// detail screen has to return 6004 or 6003 as its result code.
					activity.startActivityForResult(mintent, 6004);
					viewHolder.imgNewToast.setVisibility(View.GONE);
					// Committing once saves the badge flag and the start ID together.
					mEditor.commit();
					break;
				case 1:

					// 获取添加好友申请的消息类型
					mEditor.putBoolean("afMsgToast", false);
					if (msgDataTemp.getsFlag().equals("n")) {
						checkMsg(activity, msgDataTemp.getMsgID(), "addFriend");
					}

					mintent = new Intent(activity, MessageDetailActivity.class);
					mintent.putExtra("msgFlag", "addFriend");
					activity.startActivityForResult(mintent, 6003);
					// 关闭小红点
					viewHolder.imgNewToast.setVisibility(View.GONE);
					mEditor.commit();
					break;
				default:
					// Remembers the tapped row so that setMessageData(MessageData) can later
					// replace it.
					pos = position;
					// 设置好友之间的消息
					if (Integer.parseInt(msgDataTemp.getsType()) == 8) {
						if (msgDataTemp.getsFlag().equals("n"))
							MessageFragment.checkMsg(activity, msgDataTemp.getMsgID(), "friend");
					}
					msgAdapter.getData(position).setsFlag("y");
					MessgeHandlerLayout mHandler = new MessgeHandlerLayout(activity);
					mHandler.show(msgDataTemp, "friend");
					break;

				}
			}
		});
		msglistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean isover = false;
				// Head rows 0 and 1 cannot be deleted, and returning false for them leaves the
				// long press unconsumed.
				if (position > 1) {
					delMsg(position);
					isover = true;
				}
				return isover;
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * position is passed straight to addMessageList: refreshes pass 0 and pull-up passes 1.
	 * Without a network no request is sent and only the indicators stop.
	 */
	private void loadData(final String startID, final int position, final String mType) {
		if (NetworkUtils.hasNetwork(activity)) {
			activity.showProgressDialog();
			RequestVo reqVo = new RequestVo();
			reqVo.context = activity;
			reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken", UserInfo.getAccessToken(activity));
			params.put("telephone", UserInfo.getTelephone(activity));
			params.put("city", UserInfo.getCity(activity));
			params.put("actionName", "getMessage");
			params.put("startID", startID);
			// 取回消息数据
			params.put("mType", mType);
			reqVo.requestDataMap = params;
			reqVo.jsonParser = new MessageParser(activity);
			activity.getDataFromServer(reqVo, new DataCallback<ArrayList<MessageData>>() {
				@Override
				public void processData(ArrayList<MessageData> result, String errorMsg) {
					msgList = result;
					// A friendRef refresh with a start ID that returns fewer than 10 messages only
					// shows msgText. Any other short result disables pull-up and reports that
					// everything is loaded; this covers the first load with an empty start ID and
					// friendMore. For example, a friendMore call returning 4 messages turns
					// pull-up off.
					if ("friendRef".equals(mType) && !"".equals(startID)) {
						if (msgList != null && msgList.size() < 10 && !msgText.equals("")) {
							Toast.makeText(activity, msgText, Toast.LENGTH_LONG).show();
						}
					} else {
						if (msgList != null && msgList.size() < 10) {
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
							Toast.makeText(activity, "已经全部加载", Toast.LENGTH_LONG).show();
						}
					}
					msgAdapter.addMessageList(position, msgList);
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					activity.closeProgressDialog();
				}

				@Override
				public void error(String errorCode, String errorMsg, String errorData) {
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					activity.closeProgressDialog();
				}
			});
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 删除消息
	 * 
	 * @param position
	 */
	public void delMsg(final int position) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("删除消息");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestVo requestVo = new RequestVo();
				requestVo.context = activity;
				requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
				requestVo.jsonParser = new StringParser();
				Map<String, String> map = new HashMap<String, String>();
				map.put("accessToken", UserInfo.getAccessToken(activity));
				map.put("telephone", UserInfo.getTelephone(activity));
				map.put("actionName", "deleteOneMsg");
				// The ID is read when the user confirms, from the row at that moment's position.
				map.put("ID", msgAdapter.getData(position).getMsgID());
				requestVo.requestDataMap = map;
				activity.getDataFromServer(requestVo, new DataCallback<String>() {
					@Override
					public void processData(String result, String errorMsg) {
						// The local row is deleted by ID before delMessage removes it from the
						// adapter, because after removal that position would name a different row.
						DataHelper.deleteMessage(msgAdapter.getData(position).getMsgID());
						msgAdapter.delMessage(position);
						Toast.makeText(activity, "已删除", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void error(String errorCode, String errorMsg, String errorData) {
					}
				});
				// The dialog closes as soon as the request is sent, without waiting for the reply.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final CustomDialog mDialog = builder.create();
		builder.show(mDialog);

	}

	/**
	 * 将消息标为已读状态
	 * 
	 * @param msgId
	 */
	public static void checkMsg(final BaseActivity context, final String msgId, final String mType) {
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
		requestVo.jsonParser = new StringParser();
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", UserInfo.getAccessToken(context));
		map.put("telephone", UserInfo.getTelephone(context));
		map.put("actionName", "updateMsgFlag");
		map.put("msgID", msgId);
		map.put("mType", mType);
		requestVo.requestDataMap = map;
		context.getDataFromServer(requestVo, new DataCallback<String>() {
			@Override
			public void processData(String result, String errorMsg) {
				// msgId 来自服务器，需转义后再拼入 SQL
				String escapedId = msgId == null ? "NULL" : DatabaseUtils.sqlEscapeString(msgId);
				SQLiteTemplate.getInstance(false).execSQL("UPDATE tb_message SET sFlag = 'y' WHERE msgID = " + escapedId);
			}

			@Override
			public void error(String errorCode, String errorMsg, String errorData) {

			}
		});
	}

	/**
	 * 设置指定位置的信息
	 * 
	 * @param position
	 * @param data
	 */
	public void setMessageData(int position, MessageData data) {
		msgAdapter.setData(position, data);
	}

	/**
	 * Index of the last tapped friend row; it starts at 0, so calling setMessageData(MessageData)
	 * before any tap replaces the system head row.
	 */
	int pos = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从系统消息(6004)、好友消息(6003)返回：其最新一条（已读）成为对应的头部消息
		if (resultCode == 6004 || resultCode == 6003) {
			MessageData msgData = (MessageData) data.getSerializableExtra("msgData");
			msgData.setsFlag("y");
			// Code 6004 updates row 0, the system head, and 6003 updates row 1, the friend-request
			// head.
			setMessageData(resultCode == 6004 ? 0 : 1, msgData);
		}
	}

	/**
	 * 设置信息
	 * 
	 * @param messgeData
	 */
	public void setMessageData(MessageData messgeData) {
		msgAdapter.setData(pos, messgeData);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// For users who are not registered, only the footer indicator stops.
		if (activity.getRegisterState()) {
			String startID = "";
			if (msgAdapter.getCount() > 2) {
				// The oldest displayed row's ID marks where older messages begin; with only the
				// two head rows the start ID stays empty.
				startID = msgAdapter.getData(msgAdapter.getCount() - 1).getMsgID();
			}
			loadData(startID, 1, "friendMore");

		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (activity.getRegisterState()) {
			String startID = "";
			if (msgAdapter.getCount() > 2) {
				// Row 2 is the newest friend message, so only messages newer than it are
				// requested.
				startID = msgAdapter.getData(2).getMsgID();
			}
			// Setting the text here is what allows processData to show the refresh toast.
			msgText = "消息在路上...";
			loadData(startID, 0, "friendRef");
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}
}
