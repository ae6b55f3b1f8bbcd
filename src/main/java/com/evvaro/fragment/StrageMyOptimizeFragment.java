/*
 * Displays a paged list of the user's stored prizes, filtered by the busiTrade and orderType
 * values that newInstance puts in the arguments or that a local broadcast later supplies.
 * processLogic wires the adapter and makes the first load; pull-down, updateData and the broadcast
 * receiver reload page 1, and pull-up appends the next page. Each path goes through loadData,
 * which posts a getAward request and, in its callback, routes the parsed list to the adapter:
 * changeArrayList for a refresh, setArrayList for an append. The fields arraylist and index hold
 * the last page received and the current page number, and every loader reads them.
 */
package com.evvaro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.PrizeDetailsActivity;
import com.evvaro.adapter.CityWidePrizeAdapter;
import com.evvaro.adapter.StoragePrizeMyAdapter;
import com.evvaro.data.CityWidePrize;
import com.evvaro.data.PrizeData;
import com.evvaro.data.RequestVo;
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

public class StrageMyOptimizeFragment extends BaseFragment<HomePageActivity>
        implements CityWidePrizeAdapter.Callback, PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private StoragePrizeMyAdapter adapter;
    private Bundle bundle;
    private ListView oplistview;
    private PullToRefreshView mPullToRefreshView;
    private ArrayList<PrizeData> arraylist;
    /**
     * Argument keys; their values are the same strings as the extras the broadcast receiver reads,
     * so both sources fill busitrade and orderType alike.
     */
    public static final String BUSITRADE = "busiTrade";
    public static final String ORDERTYPE = "orderType";
    private String busitrade;
    private String orderType;
    /**
     * Page number sent as pageIndex. It is reset to 1 on every full reload and raised by one on
     * each footer refresh.
     */
    private int index = 1;
    //初始化
    private boolean isPrepared; // 1、是否完成了视图的初始化
    protected boolean isVisible; // 是否可见
    private ImageView nullView;
    /**
     * Replaces the current filter with the broadcast's extras and reloads from page 1. A missing
     * extra becomes null and is sent as such.
     */
    BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            busitrade = intent.getStringExtra("busiTrade");
            orderType = intent.getStringExtra("orderType");
            index = 1;
            loadData(1, String.valueOf(index), busitrade, orderType, "");
        }
    };

    @Override
    protected void findViewById() {
        // Views are looked up on the host activity rather than on the fragment's own view, so
        // these ids must be reachable from the activity's hierarchy.
        mPullToRefreshView = (PullToRefreshView) activity.findViewById(
                R.id.storagemy_content_layout);
        oplistview = (ListView) activity.findViewById(R.id.storagemy_content_listview);
        nullView= (ImageView) activity.findViewById(R.id.storageop_my_item_null);
    }


    @Override
    protected int loadViewLayout() {

        return R.layout.fragment_storageoptime_my;
    }


    @Override
    protected void processLogic() {
        // The adapter reports two actions back through this callback: opening a prize's details
        // and asking to delete one.
        adapter=new StoragePrizeMyAdapter(activity,activity.app,new StoragePrizeMyAdapter.StoragePrizeAdapterCallBack() {
            @Override
            public void gotoPrizeDetail(int position,PrizeData data) {
                // The detail screen receives both the prize object and its list position.
                activity.startActivity(new Intent(activity, PrizeDetailsActivity.class).putExtra("prizeData",data).putExtra("position",position));
            }

            @Override
            public void delPrize(int position) {
                // Delete prompt; as built here, either button only closes the dialog.
                CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                builder.setTitle("是否删除奖品？");
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                             dialog.cancel();
                            }
                        }
                );
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }
                );
                CustomDialog customDialog = builder.create();
                builder.show(customDialog);
            }
        });
        oplistview.setAdapter(adapter);
        // Expects the arguments bundle created by newInstance; a fragment built any other way has
        // none.
        Bundle bundle = getArguments();
        busitrade = bundle.getString(BUSITRADE);
        orderType = bundle.getString(ORDERTYPE);
        // Marked prepared before the first load so that a later updateData or lazyLoad may reload.
        isPrepared = true;
        loadData(1, String.valueOf(index), busitrade, orderType, "");
    }

    @Override
    protected void setListener() {
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

    }



    /**
     * Asks the server to delete an award. In the callback it removes the matching tb_award row by
     * the awardID at position, then drops that entry from the list and hands the list to the
     * adapter.
     */
    private void  delPrize(int position,String productID,String busid){
        RequestVo requestVo = new RequestVo();
        requestVo.context = activity;
        requestVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/opreInfo";
        Map<String, String> params = new HashMap<String, String>();
        String actionName = "deleteAward";
        params.put("accessToken", UserInfo.getAccessToken(activity));
        params.put("telephone", UserInfo.getTelephone(activity));
        params.put("actionName", actionName);
        params.put("productID",productID );
        params.put("busiID",busid);
        requestVo.requestDataMap = params;
        requestVo.jsonParser = new StringParser();
        activity.getDataFromServer(requestVo,
                new BaseActivity.DataCallback<String>() {
                    @Override
                    public void processData(String paramObject, String errorMsg) {
                            // Position indexes the current arraylist, so it must still point to
                            // the same item when the response arrives.
                            SQLiteTemplate.getInstance(false).deleteByField("tb_award","awardID",arraylist.get(position).getAwardID());
                            arraylist.remove(position);
                            adapter.setArrayList(arraylist);
                    }

                    @Override
                    public void error(String errorCode, String errorMsg, String errorData) {

                    }
                }
                );
    }
    @Override
    protected void updateData() {
        // 百宝箱有更新（中奖、赠送、兑换后）时重新加载
        if (isPrepared && UpdateState.getMyStorageState(activity)) {
            // The flag is cleared before reloading, so the same storage update does not cause a
            // second reload.
            UpdateState.setMyStorageState(activity, false);
            index = 1;
            loadData(1, String.valueOf(index), busitrade, orderType, "");
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps isVisible in step with the user-visible hint and calls the onVisible or
        // onInvisible hook, which lazyLoad depends on.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 可见
     */
    protected void onVisible() {
    }

    /**
     * 不可见
     */
    protected void onInvisible() {

    }


    /**
     * 视图已初始化且可见时，显示已有数据，没有数据则重新加载
     */
    protected void lazyLoad() {
        // Does nothing unless the view is initialised and the page is visible.
        if (!isPrepared || !isVisible) {
            return;
        }
        // With no list yet, or an empty one, it fetches the current page; otherwise it gives the
        // adapter the last list received.
        if (arraylist == null||arraylist.size() == 0) {
            loadData(1, String.valueOf(index), busitrade, orderType, "");
        } else {
            adapter.changeArrayList(arraylist);
        }

    }

    /**
     * @param busiTrade
     * @param orderType
     */
    public static StrageMyOptimizeFragment newInstance(String busiTrade, String orderType) {
        // Filter values travel in the arguments bundle and are read back in processLogic.
        StrageMyOptimizeFragment tabFragment = new StrageMyOptimizeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUSITRADE, busiTrade);
        bundle.putString(ORDERTYPE, orderType);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    /**
     * @param optag     操作标记 1为刷新0追加
     * @param pageIndex 页码
     */
    private void loadData(final int optag, String pageIndex, final String busiTrade,
                          final String orderType, final String startID) {
        // Without a network the request is skipped; only the refresh indicators and the progress
        // dialog are closed.
        if (NetworkUtils.hasNetwork(activity)) {
            activity.showProgressDialog();
            RequestVo reqVo = new RequestVo();
            reqVo.context = activity;
           reqVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/getList";
            String actionName="getAward";
            String actionType="getAwardList";
            String mType="s";
            Map<String, String> params = new HashMap<String, String>();
            params.put("accessToken", UserInfo.getAccessToken(activity));
            params.put("mType", mType);
            params.put("telephone", UserInfo.getTelephone(activity));
            params.put("busiTrade", busiTrade);
            params.put("orderType", orderType);
            // Empty for a first-page load. For an append it carries the awardID of the last item
            // received, so the server continues after it.
            params.put("startID", startID);
            params.put("pageIndex", pageIndex);
            params.put("actionName", actionName);
            params.put("actionType", actionType);
            params.put("locationX",  UserInfo.getLocationX(activity.getApplication()));
            params.put("locationY", UserInfo.getLocationY(activity.getApplication()));
            reqVo.requestDataMap = params;
            reqVo.jsonParser = new StoragePrizeParser();
            activity
                    .getDataFromServer(
                            reqVo, new BaseActivity.DataCallback<ArrayList<PrizeData>>() {

                                @Override
                                public void processData(ArrayList<PrizeData> paramObject, String errorMsg) {
                                    // arraylist holds only the page just received, not the full
                                    // list shown, so the next footer refresh takes its startID
                                    // from this page's last item.
                                    arraylist = paramObject;
                                    if (arraylist != null) {
                                        // A refresh turns pull-up loading back on and shows the
                                        // empty-state image when the page has no items.
                                        if (optag == 1) {
                                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                                            if (arraylist.size() == 0) {
                                             nullView.setVisibility(View.VISIBLE);
                                            } else {
                                                nullView.setVisibility(View.GONE);
                                            }
                                            adapter.changeArrayList(arraylist);
                                        }
                                        if (optag == 0) {
                                            // A page shorter than 10 items counts as the last one.
                                            // For example, 7 items gives the "all loaded" toast
                                            // and pull-up loading is switched off.
                                            if (arraylist.size() < 10) {
                                                Toast.makeText(activity, "已经加载全部数据",
                                                        Toast.LENGTH_SHORT).show();
                                                mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                                            }
                                            adapter.setArrayList(arraylist);
                                        }
                                    }
                                    // Both indicators are closed whichever gesture started the
                                    // load; a null result skips the list handling but still
                                    // reaches here.
                                    mPullToRefreshView.onHeaderRefreshComplete();
                                    mPullToRefreshView.onFooterRefreshComplete();
                                    activity.closeProgressDialog();
                                }

                                @Override
                                public void error(String errorCode, String errorMsg, String errorData) {
                                     // On error the list and adapter stay as they were; only the
                                     // indicators and the dialog are closed.
                                     mPullToRefreshView.onHeaderRefreshComplete();
                                     mPullToRefreshView.onFooterRefreshComplete();
                                    activity.closeProgressDialog();
                                }
                            }
                    );

        } else {
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            activity.closeProgressDialog();

        }

    }

    @Override
    public void clickCityWidePrize(View convertView, View v, CityWidePrize prize) {

    }


    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // 没有数据时无法取得追加加载的起始ID
        if (arraylist == null || arraylist.size() == 0) {
            mPullToRefreshView.onFooterRefreshComplete();
            return;
        }
        // The page number goes up before the request and is not rolled back on failure. For
        // example, index 1 becomes 2, and a failed request leaves it at 2.
        index++;
        loadData(0, String.valueOf(index), busitrade, orderType, arraylist.get(arraylist.size() - 1).getAwardID());
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        // A pull-down always starts again from page 1 with an empty startID.
        index = 1;
        loadData(1, String.valueOf(index), busitrade, orderType, "");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered only in onResume, so if that never ran, unregistering throws.
        // Only the "Receiver not registered" case is swallowed, and any other
        // IllegalArgumentException is rethrown.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mItemViewListClickReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null && e.getMessage().contains("Receiver not registered")) {

            } else {
                throw e;
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on each resume and removed only in onDestroy, so it still
        // gets broadcasts while the fragment is stopped.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance
                (getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action trigger a filtered reload.
        intentFilter.addAction("zuijingxi.intent.action.MY");
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);// 每次onResume都注册，先去掉上次的
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }
}
