/*
 * Lets the user pick up to ten of their own prizes and send them to the friend whose ID arrives in
 * the "friendID" intent extra. With a network, getPrize fetches the prize list, sorts it with
 * PinYinComparatorPrize, binds it to the list and rewrites the local tb_award cache; without one
 * it shows the cached list. Row taps toggle a checkbox and record the prize in giveprizelist keyed
 * by row position, and the send button joins the selection into one IDs string for a "present"
 * request. On success a dialog offers going to the home page's friend tab or reloading the list to
 * give again.
 */
package com.evvaro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.adapter.ChoosePrizeListAdapter;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.PrizeDataHelper;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.StoragePrizeParser;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.MyLetterListView;
import com.evvaro.view.PinYinComparatorPrize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChoosePrizeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private MyLetterListView choosePrize_myLetterListView;
	private RelativeLayout chooseprize_button;
	private ImageView prize_list_choose;
	private TextView chooseprize_buttonnum_tv;
	/**
	 * Stays null until the first load; processLogic fetches only while it is null. onItemClick
	 * indexes it by row position, so it must keep the same order as the adapter.
	 */
	private ArrayList<PrizeData> arraylist;    
	private ChoosePrizeListAdapter adapter;
	/**
	 * Selected prizes keyed by row position as a string. onItemClick keeps it at ten entries or
	 * fewer.
	 */
	private HashMap<String, PrizeData> giveprizelist = new HashMap<String, PrizeData>();
	private String friendID;
	private ListView give_choose_listview;
	private ImageView item_null;
	/**
	 * Sent to HomePageActivity as the "homepage_friend" extra after a successful gift.
	 */
	private static final  int FRIENDFRAGMENT = 7004;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.chooseprize_button:
			if(giveprizelist.size()>0){
				showProgressDialog();
				StringBuilder builder = new StringBuilder();
				PrizeData prize;
				Collection<PrizeData> prizes = giveprizelist.values();
				int count = 0;
				for (Iterator<PrizeData> iterator = prizes.iterator(); iterator.hasNext();) {
					prize = iterator.next();
					// Each prize adds businessID + "x" + userProID, with "xx" between entries and
					// none after the last. For example (B1,U1) and (B2,U2) give "B1xU1xxB2xU2".
					// The order follows the HashMap's iteration, not the list order.
					builder.append(prize.getsBusinessID()+"x"+prize.getsUserProID());
					if(count!=prizes.size()-1){
						builder.append("xx");
					}
					count++;
				}
				if(builder.length()>0){
					// productID and busiID go out empty; the prizes travel only in IDs. The
					// progress dialog opened above is closed by initClick's callbacks or by
					// showGiveSuccess.
					initClick("", "", friendID, builder.toString());
				}
			}else
			{
				Toast.makeText(context, "请选择礼物", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected String setTitleBar() {
		return "我的全部奖品";
	}

	@Override
	protected void findViewById() {
		give_choose_listview = (ListView) findViewById(R.id.give_choose_listview);
		chooseprize_button = (RelativeLayout) findViewById(R.id.chooseprize_button);
		chooseprize_buttonnum_tv = (TextView) findViewById(R.id.chooseprize_buttonnum_tv);
		choosePrize_myLetterListView = (MyLetterListView) findViewById(R.id.choosePrize_myLetterListView);
		item_null = (ImageView) findViewById(R.id.choosePrize_my_item_null);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_choose_prize);
		friendID = this.getIntent().getStringExtra("friendID");
	}

	@Override
	protected void processLogic() {
		if(arraylist == null){
			getPrize();
		}else{
			adapter.setArrayList(arraylist);
		}
	}
	
	@Override
	protected void setListener() {
		give_choose_listview.setOnItemClickListener(this);
		chooseprize_button.setOnClickListener(this);
		choosePrize_myLetterListView.setOnTouchingLetterChangedListener(new  LetterListViewListener());
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(String s) {
			// The "●" index entry is looked up under the key "【" instead.
			if (("●").equals(s)) {
				s = "【";
			}
			// The adapter is null until prizes load. A letter with no entry in alphaIndexer leaves
			// the list where it is.
			if(adapter!=null){
				if(adapter.alphaIndexer.get(s)!=null){
					int position = adapter.alphaIndexer.get(s);
					give_choose_listview.setSelection(position);
				}
			}
		}
	}
	/**
	 * getPrize(获取奖品信息)
	 */
	private void getPrize() {
		// The network path refreshes from the server and the cache. Otherwise the list comes
		// straight from PrizeDataHelper, unsorted and without the empty-state handling below.
		if(NetworkUtils.hasNetwork(ChoosePrizeActivity.this)){
			showProgressDialog();
			RequestVo requestVo = new RequestVo();
			requestVo.context = ChoosePrizeActivity.this;
			requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";
			
			Map<String, String> requestDataMap = new HashMap<String, String>();
			String actionName = "getAllAward";
			requestDataMap.put("accessToken", UserInfo.getAccessToken(ChoosePrizeActivity.this));
			requestDataMap.put("telephone", UserInfo.getTelephone(ChoosePrizeActivity.this));
			requestDataMap.put("actionName", actionName);
			requestVo.requestDataMap = requestDataMap;
			requestVo.jsonParser = new StoragePrizeParser();
			getDataFromServer(requestVo, new DataCallback<ArrayList<PrizeData>>() {
				@Override
				public void processData(ArrayList<PrizeData> paramObject,
						String paramString) {
					arraylist = paramObject;
					// A null result is replaced by an empty list, so the adapter always gets a
					// list.
					adapter = new ChoosePrizeListAdapter(context, new SurpriseApplication(),
							arraylist == null ? new ArrayList<PrizeData>() : arraylist, give_choose_listview);
					// When there are no prizes, the placeholder image shows and the send button is
					// hidden.
					if(arraylist == null || arraylist.size() ==0){
						item_null.setVisibility(View.VISIBLE);
						chooseprize_button.setVisibility(View.GONE);
					}
					if (arraylist != null) {
						// The list is sorted in place before binding. The adapter, its letter
						// index and onItemClick's arraylist.get(position) then all see the same
						// order.
						Collections.sort(arraylist, new PinYinComparatorPrize());
						give_choose_listview.setAdapter(adapter);
						adapter.setArrayList(arraylist);
						// The fresh server list replaces the local copy that the offline branch
						// reads.
						setDBdata(arraylist);
						if(prize_list_choose!=null &&chooseprize_buttonnum_tv!= null){
							prize_list_choose.setImageResource(R.drawable.award_unselected);
							chooseprize_buttonnum_tv.setVisibility(View.GONE);
							chooseprize_button.setBackgroundColor(Color.parseColor("#d4d6d6"));
						}
					}
					closeProgressDialog();
				}
				@Override
				public void error(String paramString1, String paramString2,
						String paramString3) {
					closeProgressDialog();
				}
			});
		}
		else{
			// The cached prizes are read with 10001 and null as arguments and shown as stored.
			arraylist = PrizeDataHelper.getInstance(this)
					.getPrize(10001, null);
			adapter = new ChoosePrizeListAdapter(context, (SurpriseApplication) getApplication(), arraylist, give_choose_listview);
			give_choose_listview.setAdapter(adapter);
		}
	}

	/**
	 * Deletes the tb_award rows whose prizeType is "my" before saving, so old entries are not
	 * mixed with the new list.
	 */
	private void setDBdata(ArrayList<PrizeData> arraylist) {
		SQLiteTemplate.getInstance(false).deleteByField("tb_award", "prizeType", "my");
		PrizeDataHelper.getInstance(this).savePrize(arraylist);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long paramLong) {
		// The row's tag is the view holder the adapter attached, which holds the row's checkbox.
		ChoosePrizeListAdapter.ChoosePrizeViewHolder holder = (ChoosePrizeListAdapter.ChoosePrizeViewHolder) v.getTag();
		PrizeData prizedata = arraylist.get(position);
		// Below ten selected, a tap toggles the row. At ten, a tap can only uncheck an already
		// checked row. Any other tap shows a toast and changes nothing.
		if(giveprizelist.size()<10){//最多选择10个奖品
			holder.prize_list_choose.toggle();
			// Mirrors the checkbox state into the adapter's shared isSelected map under the same
			// position.
			ChoosePrizeListAdapter.isSelected.put(position, holder.prize_list_choose.isChecked());
			if (holder.prize_list_choose.isChecked() == true) { 
	            giveprizelist.put(String.valueOf(position), prizedata);
	        } else {
	            giveprizelist.remove(String.valueOf(position));
	        }
		}else if(giveprizelist.size()>9&&holder.prize_list_choose.isChecked()){
			holder.prize_list_choose.toggle();
			giveprizelist.remove(String.valueOf(position));
		}else{
			Toast.makeText(context, "超过10个了", Toast.LENGTH_SHORT).show();
		}
		// The counter reads "(n/10)", for example "(3/10)" with three selected, on the active
		// color. At zero it is hidden and the button returns to the same color used after loading.
		chooseprize_buttonnum_tv.setVisibility(View.VISIBLE);
		chooseprize_buttonnum_tv.setText("("+giveprizelist.size()+"/10)");
		if(giveprizelist.size()>0){
			chooseprize_button.setBackgroundColor(Color.parseColor("#EC5050"));
		}else{
			chooseprize_button.setBackgroundColor(Color.parseColor("#d4d6d6"));
			chooseprize_buttonnum_tv.setVisibility(View.GONE);
		}
	}


	/**
	 * Posts the "present" action. Success is recognised only when the message argument equals the
	 * literal success text; then it calls updateGold(false) and opens the result dialog. Any other
	 * message, or an error, closes the progress dialog and shows that message in a toast.
	 */
	private void initClick(String productID, String busiID, String friendID,
			String IDs) {
		RequestVo reqVo = new RequestVo();
		reqVo.context = getApplicationContext();
		reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
		Map<String, String> requestDataMap = new HashMap<String, String>();
		String actionName = "present";
		requestDataMap.put("accessToken",
				UserInfo.getAccessToken(getApplicationContext()));
		requestDataMap.put("telephone",
				UserInfo.getTelephone(getApplicationContext()));
		requestDataMap.put("actionName", actionName);
		requestDataMap.put("productID", productID);
		requestDataMap.put("busiID", busiID);
		requestDataMap.put("friendID", friendID);
		requestDataMap.put("IDs", IDs);
		requestDataMap.put("msgID", "");
		requestDataMap.put("content", "");
		reqVo.requestDataMap = requestDataMap;
		reqVo.jsonParser = new StringParser();
		getDataFromServer(reqVo, new DataCallback<String>() {
			@Override
			public void processData(String paramObject, String errorMsg) {
				if ("赠送成功".equals(errorMsg)) {
					updateGold(false);
					showGiveSuccess();
				} else {
					closeProgressDialog();
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void error(String errorCode, String errorMsg,
					String errorData) {
				closeProgressDialog();
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * showGiveSuccess(显示赠送成功的对话框)
	 */
	public void showGiveSuccess() {
		final CustomDialog.Builder dialogbuilder = new CustomDialog.Builder(
				ChoosePrizeActivity.this);
		// The positive button opens HomePageActivity with FRIENDFRAGMENT so it can pick the friend
		// tab.
		dialogbuilder.setPositiveButton("下次再来",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(ChoosePrizeActivity.this, HomePageActivity.class);
						intent.putExtra("homepage_friend", FRIENDFRAGMENT);
						startActivity(intent);
					}
				});

		// "Continue" reloads the prizes, then clears the selection and resets the button so no
		// stale positions remain against the new list.
		dialogbuilder.setNegativeButton("继续赠送",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getPrize();
						giveprizelist.clear();
						chooseprize_button.setBackgroundColor(Color.parseColor("#d4d6d6"));
						chooseprize_buttonnum_tv.setVisibility(View.GONE);
					}
				});
		CustomDialog dialog = dialogbuilder.createGiveResult(
				R.layout.dialog_custom_giveresult,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The dialog cannot be cancelled, so the user must choose one of the two buttons.
		dialog.setCancelable(false);
		dialogbuilder.show(dialog);
		// Closes the progress dialog that onClick opened before the request.
		closeProgressDialog();
	}
}
