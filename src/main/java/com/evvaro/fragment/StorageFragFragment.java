/*
 * Shows the user's fragment prizes in a pull-to-refresh grid and lets the user delete them or
 * combine several into one. getPrize loads the list from the server when a network is present,
 * then caches it in the local database. Without a network it reads that cache instead. Tapping a
 * grid item either opens its details or, in compose mode, toggles it in arrayCompose. compose()
 * sends the selected items to the server and then reloads the list. The arraylist, arrayCompose,
 * the adapter's compose flag and delState are shared by every handler. getPrize relies on the
 * views from findViewById and the adapter built in setListener.
 */
package com.evvaro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.PrizeDetailsActivity;
import com.evvaro.adapter.StoragePrizeFragAdapter;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.PrizeDataHelper;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.StoragePrizeParser;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主页面，收藏页面中的碎片页
 * 
 */

public class StorageFragFragment extends BaseFragment<HomePageActivity> implements  PullToRefreshView.OnHeaderRefreshListener{
	private PullToRefreshView pullToRefreshView;//下拉控件
	private GridView mGridView;
	private ImageView item_null;//空时背景
	public StoragePrizeFragAdapter adapter;
	/**
	 * Stays null until the first load; processLogic and updateData treat null as "never loaded".
	 */
	private ArrayList<PrizeData> arraylist;
	private ImageView compose,compose_cancel;//合成控件
	/**
	 * Screen size in pixels; slideview uses it to compute the right and bottom margins of the
	 * compose button.
	 */
	private int windowsW,windowsH;
	/**
	 * Items picked in compose mode, in the order they were tapped; the first one supplies the
	 * businessID and finshProID sent by compose().
	 */
	private ArrayList<PrizeData> arrayCompose;
	/**
	 * Mirrors the last setDelState value; when true, a pull refresh or entering compose mode first
	 * asks the activity to leave delete mode.
	 */
	private boolean delState=false;//编辑状态
	
	
	@Override
	protected int loadViewLayout() {
		return R.layout.fragment_storage_frag;
	}

	@Override
	protected void findViewById() {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		windowsW = metric.widthPixels;
		windowsH = metric.heightPixels;
		arrayCompose=new ArrayList<PrizeData>();
		mGridView = (GridView) activity.findViewById(R.id.frag_storage_frag_gridview);
		pullToRefreshView=(PullToRefreshView) activity.findViewById(R.id.frag_storage_frag_refresh);
		
		
		item_null=(ImageView) activity.findViewById(R.id.storage_frag_item_null);
		compose=(ImageView) activity.findViewById(R.id.storage_frag_compose);
		compose_cancel=(ImageView) activity.findViewById(R.id.storage_frag_compose_cancel);
		// The cancel button stays unclickable until a slide animation ends and re-enables it.
		compose_cancel.setClickable(false);
	}

	@Override
	protected void processLogic() {
		// Only the first display triggers a load; later reloads come from a pull refresh,
		// updateData or a successful compose.
		if (arraylist==null) {
			getPrize("refresh", "");
		}
	}

	@Override
	protected void setListener() {
		compose.setOnClickListener(this);
		compose_cancel.setOnClickListener(this);
		
		// The adapter reports a delete request by position; a confirm dialog runs first, and the
		// IDs are read from arraylist only when the user confirms.
		adapter=new StoragePrizeFragAdapter(activity, activity.app, new StoragePrizeFragAdapter.StoragePrizeAdapterCallBack() {
			@Override
			public void delPrize(final int position) {
				CustomDialog.Builder builder = new CustomDialog.Builder(activity);
				builder.setTitle("是否删除奖品？");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								StorageFragFragment.this.delPrize(position,arraylist.get(position).getsUserProID(),arraylist.get(position).getsBusinessID());
								dialog.cancel();// 关闭窗体
								
							}
					});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();// 关闭窗体
								
							}
					});
				CustomDialog customDialog = builder.create();
				builder.show(customDialog);
				
			}
		});
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The holder comes from the row view's tag, which the adapter is expected to set.
				StoragePrizeFragAdapter.StoragePrizeViewHolder holder= (StoragePrizeFragAdapter.StoragePrizeViewHolder) view.getTag();
				// In compose mode a tap flips the item's composeState and adds it to or removes it
				// from arrayCompose. Otherwise the tap opens the details screen with the item and
				// its index.
				if(adapter.getComposeState()){
					if (arraylist.get(position).isComposeState()) { 
						((PrizeData) adapter.getItem(position)).setComposeState(false);
						composeDispose(position, false);
						holder.choice.setImageResource(R.drawable.storage_frag_compose_ok_on);
					}else {
						((PrizeData) adapter.getItem(position)).setComposeState(true);
						composeDispose(position, true);
						holder.choice.setImageResource(R.drawable.storage_frag_compose_ok_on);
					}
				}else {
					activity.startActivity(
							new Intent(activity,PrizeDetailsActivity.class)
							.putExtra("prizeData", arraylist.get(position))
							.putExtra("position", position));
				}
				// Redraws the grid so the changed selection state shows.
				adapter.notifyDataSetChanged();
			}
        });
		
		// Only pull-down refresh is used; there is no load-more at the bottom.
		pullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        pullToRefreshView.setOnHeaderRefreshListener(this);
	}

	
	@Override
	public void updateData() {
		//Main中的刷新状态判断
		if (activity.storageFragState&&activity.getRegisterState()) {
			UpdateState.setFragStorageState(activity, false);
			if (arraylist!=null) {
				getPrize("refresh", "");
			}
		}
		// An empty or never-loaded list shows the placeholder image in place of the grid.
		if (arraylist==null || arraylist.size()==0) {
			item_null.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Delete mode is turned off before reloading, so the new list is not shown in delete mode.
		if(delState){
			activity.setStorageDel(false);
		}
		getPrize("refresh", "");
	};
	
	/**
	 * Leaves compose mode first, so compose and delete modes are not active together.
	 */
	public void setDelState(boolean stat){
		initCompose();
		adapter.changeStaus(stat);
		delState=stat;
	}
	
	/**
	 * Online, it posts the token, phone number, action name, startID and mType, and
	 * StoragePrizeParser turns the reply into a list. Offline, it reads every cached fragment
	 * prize from the database. That path shows no progress dialog and does not switch between the
	 * placeholder and the grid.
	 */
	private void getPrize(String mType,String startID){
		if (NetworkUtils.hasNetwork(activity)) {
			activity.showProgressDialog();
	        RequestVo requestVo = new RequestVo();
	        requestVo.context = activity;
	        requestVo.requestUrl ="http://203.0.113.10:80/SurpriseShake2.0.0/getList";

	        Map<String, String> params = new HashMap<String, String>();
	        String actionName = "getFragmentAward";
	        params.put("accessToken",UserInfo.getAccessToken(activity));
	        params.put("telephone",UserInfo.getTelephone(activity));
	        params.put("actionName", actionName);
	        params.put("startID", startID);
	        params.put("mType", mType);
	        requestVo.requestDataMap = params;
	        requestVo.jsonParser = new StoragePrizeParser();
	        activity.getDataFromServer(requestVo, new BaseActivity.DataCallback<ArrayList<PrizeData>>() {
	            @SuppressWarnings("unchecked")
				@Override
	            public void processData(ArrayList<PrizeData> paramObject, String paramString) {
	            	arraylist=paramObject;
	            	// The compose buttons are shown once at least one item exists; this method
	            	// never hides them again.
	            	if (arraylist.size()>0) {
	            		compose.setVisibility(View.VISIBLE);
	            		compose_cancel.setVisibility(View.VISIBLE);
					}
	            	if (arraylist.size()==0) {
	            		item_null.setVisibility(View.VISIBLE);
	        			mGridView.setVisibility(View.GONE);
					}else {
						item_null.setVisibility(View.GONE);
	        			mGridView.setVisibility(View.VISIBLE);
					}
	            	adapter.setArrayList(arraylist);
	            	pullToRefreshView.onHeaderRefreshComplete();
	            	// Replaces the cached rows with the fresh list, so the offline path shows the
	            	// last server result.
	            	setDBdata(arraylist);
	            	activity.closeProgressDialog();
	            }
	            @Override
	            public void error(String errorCode, String errorMsg,String errorData) {
	            	pullToRefreshView.onHeaderRefreshComplete();
	            	activity.closeProgressDialog();
	            }
	        });
		}else {
			arraylist=PrizeDataHelper.getInstance(activity).getPrize(PrizeDataHelper.GET_frag_prize_all, null);
			adapter.setArrayList(arraylist);
        	pullToRefreshView.onHeaderRefreshComplete();
		}
	}
	
	/**
	*@Description: 删除奖品
	*@return void
	*/
	private void delPrize(final int position,String productID,String busid) {
		// Asks the server to delete by product ID and business ID; on failure nothing local
		// changes.
		RequestVo requestVo = new RequestVo();
        requestVo.context = activity;
        requestVo.requestUrl ="http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
        Map<String, String> params = new HashMap<String, String>();
        String actionName = "deleteAward";
        params.put("accessToken",UserInfo.getAccessToken(activity));
        params.put("telephone",UserInfo.getTelephone(activity));
        params.put("actionName", actionName);
        params.put("productID", productID);
        params.put("busiID", busid);
        requestVo.requestDataMap = params;
        requestVo.jsonParser = new StringParser();
        activity.getDataFromServer(requestVo, new BaseActivity.DataCallback<String>() {
            @Override
            public void processData(String paramObject, String paramString) {
            	// The database row is deleted before the list item is removed, because its awardID
            	// is read from arraylist at this position.
            	SQLiteTemplate.getInstance(false).deleteByField("tb_award","awardID",arraylist.get(position).getAwardID());
            	arraylist.remove(position);
            	adapter.setArrayList(arraylist);
            }
            @Override
            public void error(String errorCode, String errorMsg,String errorData) {
            }
        });
	}
	
	/**
	*@Description:  保存数据
	*@return void
	*/
	private void setDBdata(ArrayList<PrizeData> arraylist){
		// Deletes every row whose prizeType is "frag" before saving, so the cache matches the new
		// list instead of growing.
		SQLiteTemplate.getInstance(false).deleteByField("tb_award","prizeType","frag");
		PrizeDataHelper.getInstance(activity).savePrize(arraylist);
	}
	
	/**
	*@Description: 初始化合成状态
	*@return void
	*/
	public void initCompose(){
		// Does nothing until setListener has built the adapter, or when compose mode is already
		// off. Otherwise it resets the button image, blocks both buttons until the slide ends,
		// slides the button right by its width, and empties the selection.
		if (adapter!=null) {
			if (adapter.getComposeState()) {
				compose.setImageResource(R.drawable.storage_frag_compose_click);
				compose.setClickable(false);
				compose_cancel.setClickable(false);
				slideview(0, compose.getWidth());
				adapter.setCompose(false);
				arrayCompose.clear();
			}
		}
	}
	
	/**
	*@Description: 合成数组处理
	*@return void
	*/
	public void composeDispose(int position,boolean stat){
		// Removal drops the first entry with the same awardID; adding appends without checking for
		// duplicates. Only sizes 0 and 1 change the image, so with two or more items the image
		// stays as it was set at one.
		if (!stat) {
			for (int i = 0; i < arrayCompose.size(); i++) {
				if (arrayCompose.get(i).getAwardID().equals(arraylist.get(position).getAwardID())) {
					arrayCompose.remove(i);
					break;
				}
			}
		}else {
			arrayCompose.add(arraylist.get(position));
		}
		if (arrayCompose.size()==0) {
			compose.setImageResource(R.drawable.storage_frag_compose_click);
		}else if (arrayCompose.size()==1) {
			compose.setImageResource(R.drawable.storage_frag_composegreen_click);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.storage_frag_compose:
			// In compose mode this validates the selection: none gives one prompt, one gives
			// another, and two or more open a confirm dialog. Outside compose mode it leaves
			// delete mode, locks the buttons, slides the button left by its width and turns
			// compose mode on.
			if (adapter.getComposeState()) {
				if (arrayCompose.size()==0) {
					Toast.makeText(activity, "请选择碎片合成！", Toast.LENGTH_SHORT).show();
				}else if (arrayCompose.size()==1) {
					Toast.makeText(activity, "一个碎片无法合成哦！", Toast.LENGTH_SHORT).show();
				}else {
					CustomDialog.Builder builder = new CustomDialog.Builder(activity);
					builder.setTitle("是否合成奖品？");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									compose();
									dialog.cancel();// 关闭窗体
								}
						});
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();// 关闭窗体
								}
						});
					CustomDialog customDialog = builder.create();
					builder.show(customDialog);
				}
			}else {
				if (delState) {
					activity.setStorageDel(false);
				}
				compose.setClickable(false);
				compose_cancel.setClickable(false);
				slideview(0, -compose.getWidth());
				adapter.setCompose(true);
			}
			break;
		case R.id.storage_frag_compose_cancel:
			// Does the same reset as initCompose, but without checking whether compose mode is on.
			compose.setImageResource(R.drawable.storage_frag_compose_click);
			arrayCompose.clear();
			compose.setClickable(false);
			compose_cancel.setClickable(false);
			slideview(0, compose.getWidth());
			adapter.setCompose(false);
			break;
		default:
			break;
		}
	}
	
	/**
	*@Description: 合成
	*@return void
	*/
	@SuppressWarnings("unchecked")
	public void compose(){
		// The size check runs again here because compose() is public and can be called without
		// going through onClick.
		if (arrayCompose.size()>1) {
			//判断碎片重复
			for (int i = 0; i < arrayCompose.size(); i++) {
				String proId=arrayCompose.get(i).getsUserProID();
				for (int j = 0; j < arrayCompose.size(); j++) {
					if (!(i==j)) {
						if ((arrayCompose.get(j).getsUserProID().substring(0, 10).equals(proId.substring(0, 10)))) {
							Toast.makeText(activity, "有重复碎片，合成失败", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}
			
			RequestVo requestVo = new RequestVo();
	        requestVo.context = activity;
	        requestVo.requestUrl ="http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
	        Map<String, String> params = new HashMap<String, String>();
	        String actionName = "composeFragment";
	        params.put("accessToken",UserInfo.getAccessToken(activity));
	        params.put("telephone",UserInfo.getTelephone(activity));
	        params.put("actionName", actionName);
	        String productIDs="";
	        // Joins the IDs with "xx": IDs A, B, C become "AxxBxxC", with no separator after the
	        // last one.
	        for (int i = 0; i < arrayCompose.size(); i++) {
	        	productIDs = productIDs +arrayCompose.get(i).getsUserProID();
				if (!(i==arrayCompose.size()-1)) {
					productIDs = productIDs +"xx";
				}
			}
	        params.put("productIDs", productIDs);
	        params.put("businessID", arrayCompose.get(0).getsBusinessID());
	        params.put("finshProID", arrayCompose.get(0).getsFinshProID());
	        requestVo.requestDataMap = params;
	        requestVo.jsonParser = new StringParser();
	        activity.getDataFromServer(requestVo, new BaseActivity.DataCallback<String>() {
	            @Override
	            public void processData(String paramObject, String paramString) {
	            	// On success the selection is cleared but compose mode stays on, and the list
	            	// is reloaded to show the result.
	            	arrayCompose.clear();
	            	adapter.setCompose(true);
					compose.setImageResource(R.drawable.storage_frag_compose_click);
	            	getPrize("refresh", "");
	            }
	            @Override
	            public void error(String errorCode, String errorMsg,String errorData) {}
	        });
		}else {
			Toast.makeText(activity, "未选择碎片，无法合成！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Slides the compose button horizontally from x to tox with an overshoot, taking 400 ms after
	 * a 200 ms delay. When the slide ends, the button's layout is moved by tox - x so the new
	 * position stays.
	 */
	public void slideview(final float x, final float tox){
		TranslateAnimation animation= new TranslateAnimation(x, tox, 0, 0);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(400);//动画持续时间
        animation.setStartOffset(200);//停顿,设置动画延迟执行的时间
        animation.setAnimationListener(new Animation.AnimationListener() {  
        	
            @Override  
            public void onAnimationStart(Animation animation) {
            }  

            @Override  
            public void onAnimationRepeat(Animation animation) {
            }  
			@Override  
            public void onAnimationEnd(Animation animation) {
            	// Example: left 900, width 120 and slideview(0, -120) give a new left of 780.
            	int left = compose.getLeft()+(int)(tox-x);  
                int top = compose.getTop();
                int width = compose.getWidth();
                int height = compose.getHeight();
                // Clearing the animation before setting the new layout params stops the drawing
                // from being shifted twice.
                compose.clearAnimation(); //清除动画，如果不写上面的位置不会改变，还是会在之前的位置
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(compose.getWidth(), compose.getHeight());
                // Margins are measured against the full screen size, so the right and bottom
                // margins fill whatever space the button does not use.
                lp.setMargins(left, top, windowsW-left-width, windowsH-top-height);
                compose.setLayoutParams(lp);
                // The buttons become clickable only here, so taps during the slide are ignored.
                compose.setClickable(true);
            	compose_cancel.setClickable(true);
            }  

        }); 
        
        compose.startAnimation(animation);  
	}
	
	
	
}
