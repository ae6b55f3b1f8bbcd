/*
 * Shows the message list: rows 0 to 2 are handled as fixed entries and later rows as single
 * messages, filled first from the local database and then from the server. processLogic gives the
 * adapter the local rows and calls loadData, which posts a getMessage request and passes the
 * parsed batch to the adapter. Header and footer pulls call loadData again with a start ID taken
 * from the adapter. Tapping an unread row calls checkMsg, which marks it read on the server and
 * then in the local table. Default shared preferences hold per-row marker flags and start IDs,
 * written through one shared editor.
 */
package com.evvaro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.MessageDetailActivity;
import com.evvaro.activity.MyActivity;
import com.evvaro.adapter.MessageAdapter;
import com.evvaro.data.MessageData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.DataHelper;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.MessageParser;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.DBMangerUtil;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;
import com.evvaro.view.custom.MessgeHandlerLayout;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageFragment extends BaseFragment<HomePageActivity> implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;

	private MessageAdapter msgAdapter;
	private ListView msglistView;
	/**
	 * Toast text for refresh loads that return fewer than 10 messages; it stays empty, so no toast
	 * appears, until the first header pull sets it.
	 */
	private String msgText = "";

	/**
	 * Default preferences and one editor shared by every click branch; each branch commits its own
	 * changes.
	 */
	SharedPreferences sharedPre;
	SharedPreferences.Editor mEditor;
	/**
	 * Replaced by each server response, so it holds only the latest batch, not everything the list
	 * shows.
	 */
	ArrayList<MessageData> msgList;

	@Override
	protected void findViewById() {
		// Preferences are fetched before the views so the click handlers set later can use them.
		sharedPre = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = sharedPre.edit();

		// Views are looked up through the activity, so the fragment layout must already be in the
		// activity's view tree when this runs.
		mPullToRefreshView = (PullToRefreshView) activity
				.findViewById(R.id.msg_content_layout);
		msglistView = (ListView) mPullToRefreshView
				.findViewById(R.id.msg_content_listview);
		msgAdapter = new MessageAdapter(activity, mPullToRefreshView);
		msglistView.setAdapter(msgAdapter);
	}

	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_mssage_layout;
	}

	@Override
	protected void processLogic() {
		// 加载所有交友消息
		msgList = DBMangerUtil.getMessageDatas(true, ">='5'");
		// Local rows are shown first so the list has content while the server request runs.
		msgAdapter.setMessageList(msgList);

		// Defaults to an empty start ID when the preference was never written; nothing in this
		// class writes it.
		String friendStartID = sharedPre.getString("friendStartID", "");
		loadData(friendStartID, 0, "friendRef");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void setListener() {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		msglistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long l) {
				// The row's view holder is used to hide its new-message marker at once, before any
				// server reply.
				MessageData bean = msgAdapter.getData(position);
				MessageAdapter.ViewHolder holder = (MessageAdapter.ViewHolder) view.getTag();
				holder.imgNewToast.setVisibility(View.GONE);

				switch (position) {
				case 0: // 跳转至系统消息
					// Clears the system-row flag and stores the tapped message ID, trimmed, as the
					// system start ID; both are saved only by the commit below.
					mEditor.putBoolean("sysMsgToast", false);
					mEditor.putString("sysStartID", bean.getMsgID().trim());

					// Only rows whose sFlag is 'n' are reported to the server as read.
					if (bean.getsFlag().equals("n")) {
						checkMsg(activity, bean.getMsgID(), "sys");
					}

					Intent intent = new Intent(activity,
							MessageDetailActivity.class);
					intent.putExtra("msgFlag", "sys");
					activity.startActivityForResult(intent, 6004);
					// 更改界面新消息提色

					holder.imgNewToast.setVisibility(View.GONE);
					mEditor.commit();
					break;
				case 1:// 跳转至活动
					// Without a network only a toast is shown; the count, the preference and the
					// screen stay unchanged.
					if (NetworkUtils.hasNetwork(activity)) {
						holder.tvMsgNewCount.setVisibility(View.GONE);
						String newActivity = sharedPre.getString("newActivity",
								"");
						if (!"".equals(newActivity)) {
							// The stored value has the form X&&N and the part after the separator
							// is reset, so 'abc&&3' becomes 'abc&&0'; a value without the
							// separator splits into one element and '&&0' is simply appended.
							String[] dateandnum = newActivity.split("&&");
							mEditor.putString("newActivity", dateandnum[0]
									+ "&&0");
							mEditor.commit();
						}

						StatService
								.trackCustomEvent(activity, "116", "活动");
						Intent notify = new Intent(activity, MyActivity.class);
						activity.startActivity(notify);
					} else {
						Toast.makeText(activity, "请保持网络通畅", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 2: // 跳转至加友消息

					// Unlike the system row, no start ID is saved, so the commit stores only the
					// cleared flag.
					mEditor.putBoolean("afMsgToast", false);
					if (bean.getsFlag().equals("n")) {
						checkMsg(activity, bean.getMsgID(), "addFriend");
					}

					Intent addIntent = new Intent(activity,
							MessageDetailActivity.class);
					addIntent.putExtra("msgFlag", "addFriend");
					activity.startActivityForResult(addIntent, 6003);
					// 更改界面新消息提色
					holder.imgNewToast.setVisibility(View.GONE);
					mEditor.commit();
					break;
				default:
					// Remembered so setMessageData(MessageData) can later replace this row.
					pos = position;

					// sType must be numeric or parseInt throws; only unread type 8 rows are
					// reported to the server, but every row reaching this branch is marked read
					// locally below.
					if (Integer.parseInt(bean.getsType()) == 8
							&& bean.getsFlag().equals("n")) {
						checkMsg(activity, bean.getMsgID(), "friend");
					}

					msgAdapter.getData(position).setsFlag("y");
					new MessgeHandlerLayout(activity).show(bean, "friend");
					break;
				}
			}
		});

		msglistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rows 0 and 1 return false so the long press is not consumed; any later row opens
				// the delete dialog and consumes the event.
				boolean isLongClick = false;
				// 删除单条消息
				if (position > 1) {
					delMsg(position);
					isLongClick = true;
				}
				return isLongClick;
			}
		});
	}

	@Override
	public void updateData() {
		// Runs only when the activity's flag says messages changed; the flag is cleared first so
		// one change causes one reload.
		if (activity.messsageState) {
			// 将标识设置回false
			UpdateState.setMesssageState(activity, false);
			msglistView.setAdapter(msgAdapter);
			processLogic();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			// Reloads on becoming visible only for a registered user whose list is still empty, so
			// a filled list is not fetched again on each switch.
			if (activity.getRegisterState() && msgAdapter.getCount() == 0) {
				processLogic();
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (activity.getRegisterState()) {
			String mStartID = "";
			// With more than three rows the last row's ID is the paging start, so eight rows use
			// getData(7); otherwise the start is empty.
			if (msgAdapter.getCount() > 3) {
				mStartID = msgAdapter.getData(msgAdapter.getCount() - 1)
						.getMsgID();
			}

			// Position 1 with 'friendMore' selects the load-more branch in loadData.
			loadData(mStartID, 1, "friendMore");
		} else {
			// 结束刷新
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (activity.getRegisterState()) {
			String mStartID = "";
			if (msgAdapter.getCount() > 3) {
				// Index 3 is the first row past the fixed entries, so its ID anchors a refresh.
				mStartID = msgAdapter.getData(3).getMsgID();
			}
			// Set here so the refresh callback toasts when fewer than 10 messages arrive.
			msgText = "消息在路上...";
			loadData(mStartID, 0, "friendRef");
		} else {
			// 下拉结束刷新
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * 获取消息单独处理
	 * 
	 * @param startID
	 * @param position
	 * @param mType
	 */
	private void loadData(String startID, final int position,
			final String mType) {

		// Without a network both refresh indicators are stopped so the pull view does not keep
		// spinning; no progress dialog was opened in that case.
		if (NetworkUtils.hasNetwork(activity)) {
			activity.showProgressDialog();
			RequestVo reqVo = new RequestVo();
			reqVo.context = activity;
			reqVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/getList";
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessToken", UserInfo.getAccessToken(activity));
			map.put("telephone", UserInfo.getTelephone(activity));
			map.put("city", UserInfo.getCity(activity));
			map.put("actionName", "getMessage");
			map.put("startID", startID);
			map.put("mType", mType);
			reqVo.requestDataMap = map;

			reqVo.jsonParser = new MessageParser(activity);

			activity.getDataFromServer(reqVo,
					new BaseActivity.DataCallback<ArrayList<MessageData>>() {
						@Override
						public void processData(
								ArrayList<MessageData> paramObject, String errorMsg) {
							// A null result skips both size checks below but is still passed to
							// addMessageList.
							msgList = paramObject;

							// Refresh loads toast msgText when fewer than 10 messages come back;
							// load-more loads with fewer than 10 also turn off further footer
							// loading.
							if ("friendRef".equals(mType)) {
								// 处理提示文字
								if (msgList != null && msgList.size() < 10
										&& !msgText.equals("")) {

									Toast.makeText(activity, msgText,
											Toast.LENGTH_LONG).show();
								}

							} else {
								if (msgList != null && msgList.size() < 10) {
									mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
									Toast.makeText(activity, "已经全部加载",
											Toast.LENGTH_LONG).show();
								}
							}
							// The caller's position, 0 for refresh and 1 for more, is passed
							// unchanged so the adapter decides how the batch is merged.
							msgAdapter.addMessageList(position, msgList);

							// 结束刷新
							mPullToRefreshView.onHeaderRefreshComplete();
							// Both indicators are ended whichever pull started the load, and the
							// progress dialog opened before the request is closed.
							mPullToRefreshView.onFooterRefreshComplete();
							activity.closeProgressDialog();
						}

						// Errors only stop the indicators and close the dialog; the list keeps its
						// current rows.
						@Override
						public void error(String paramString1,
								String paramString2, String paramString3) {
							// 结束刷新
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
	 * Asks for confirmation, then deletes the message at the given adapter position on the server
	 * and, only after a successful reply, from the local database and the adapter.
	 */
	public void delMsg(final int position) {

		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("删除消息");

		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 联网删除后台
						RequestVo requestVo = new RequestVo();
						requestVo.context = activity;
						requestVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/opreInfo";
						requestVo.jsonParser = new StringParser();

						Map<String, String> params = new HashMap<String, String>();
						params.put("accessToken",
								UserInfo.getAccessToken(activity));
						params.put("telephone", UserInfo.getTelephone(activity));
						params.put("actionName", "deleteOneMsg");
						// The ID is read by position when Confirm is pressed, and read again by
						// the same position in the success callback.
						params.put("ID", msgAdapter.getData(position).getMsgID());
						requestVo.requestDataMap = params;
						activity.getDataFromServer(requestVo,
								new BaseActivity.DataCallback<String>() {
									@Override
									public void processData(
											String paramObject, String paramString) {
										// Local removal waits for the server reply; on error
										// nothing is removed and no message is shown.
										DataHelper.deleteMessage(msgAdapter
												.getData(position).getMsgID());
										msgAdapter.delMessage(position);
										Toast.makeText(activity, "已删除",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void error(String paramString1,
											String paramString2,
											String paramString3) {
									}
								});
						// The dialog closes right after the request is sent, without waiting for
						// the reply.
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		CustomDialog dialog = builder.create();
		builder.show(dialog);

	}

	/**
	 * 调用函数将消息列表变白
	 * 
	 * @param context
	 * @param msgID
	 * @param mType
	 */
	public static void checkMsg(final BaseActivity context, final String msgID,
			final String mType) {
		// Static so any BaseActivity can mark a message read: it sends updateMsgFlag with the ID
		// and type, and on success sets sFlag to 'y' for that msgID in tb_message.
		RequestVo requestVo = new RequestVo();
		requestVo.context = context;
		requestVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/opreInfo";
		requestVo.jsonParser = new StringParser();

		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", UserInfo.getAccessToken(context));
		params.put("telephone", UserInfo.getTelephone(context));
		params.put("actionName", "updateMsgFlag");
		params.put("msgID", msgID);
		params.put("mType", mType);
		requestVo.requestDataMap = params;
		context.getDataFromServer(requestVo, new BaseActivity.DataCallback<String>() {
			@Override
			public void processData(String paramObject, String paramString) {
				// 以字符串字面量传入并转义单引号
				String safeID = String.valueOf(msgID).replace("'", "''");
				// Doubling quotes keeps the literal closed, so an ID a'b is written as 'a''b'.
				SQLiteTemplate.getInstance(false).execSQL("UPDATE tb_message SET sFlag = 'y' WHERE msgID = '" + safeID + "'");
			}

			// Failures are ignored, so the local flag stays as it was.
			@Override
			public void error(String paramString1, String paramString2,
					String paramString3) {
			}
		});
	}

	/**
	 * Position of the last message row tapped; 0 until one is tapped.
	 */
	int pos = 0;

	/**
	 * Replaces the row last opened through the default click branch.
	 */
	public void setMessageData(MessageData msgData) {
		msgAdapter.setData(pos, msgData);
	}

	/**
	 * Replaces the row at an explicit position instead of the remembered one.
	 */
	public void setMessageData(int position, MessageData msgData) {
		msgAdapter.setData(position, msgData);
	}
}
