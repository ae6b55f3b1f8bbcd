/*
 * Shows a paged, pull-to-refresh list of the user's stored prizes for one business type and sort
 * order, and lets the user pick fragments and combine them into a prize on the server. loadData
 * fetches a page and hands it to the StoragePrizeFragAdapter. A header pull, a storage-update
 * check, a filter broadcast, a cancel or a finished composition each restarts at page 1, while a
 * footer pull asks for the next page. The compose button first slides aside and puts the adapter
 * in compose mode. Tapping an item then loads that item's composable fragments with all
 * preselected, composeDispose edits the selection, and a confirmed second tap sends it. The
 * callbacks share arraylist, arrayCompose, index and the two filter strings.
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
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.PrizeDetailsActivity;
import com.evvaro.adapter.CityWidePrizeAdapter;
import com.evvaro.adapter.StoragePrizeFragAdapter;
import com.evvaro.data.CityWidePrize;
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

public class StrageFragOptimizeFragment extends BaseFragment<HomePageActivity>
        implements CityWidePrizeAdapter.Callback, PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    public static final String BUSITRADE = "busiTrade"; // 需要请求的业务类型
    public static final String ORDERTYPE = "orderType"; // 排序方式
    private PullToRefreshView mPullToRefreshView;
    private ListView oplistview;
    /**
     * Page number last requested. It is sent as pageIndex, reset to 1 on every full reload and
     * raised by each footer pull; after two footer pulls it is 3.
     */
    private int index = 1;
    /**
     * Holds the list from whichever request returned last. composeDispose indexes into it by
     * adapter position, so it must be the same list the adapter is currently showing.
     */
    private ArrayList<PrizeData> arraylist;
    /**
     * Fragments currently chosen for composition. compose() needs more than one, and the button
     * image depends on whether this list is empty.
     */
    private ArrayList<PrizeData> arrayCompose;
    private String orderType, busitrade;
    private ImageView compose, compose_cancel, nullView;
    private StoragePrizeFragAdapter adapter;
    /**
     * Mirrors the last value passed to setDelState. A compose tap reads it to switch the activity
     * out of delete mode before entering compose mode.
     */
    private boolean delState = false;
    /**
     * Read by slideview to turn the button's left and top into right and bottom margins.
     */
    private int windowsW, windowsH;
    protected boolean isVisible;
    /**
     * true 时点击条目获取可合成的碎片列表，false 时打开奖品详情
     */
    private boolean isClicked = false;
    /**
     * Set in processLogic once the adapter and the filter arguments exist. Until then updateData
     * ignores storage updates.
     */
    private boolean isPrepared;
    private Bundle bundle;

    /**
     * Both filters go into the fragment arguments rather than fields, so processLogic can read
     * them after the framework recreates the fragment.
     */
    public static StrageFragOptimizeFragment newInstance(String busiTrade,
                                                         String orderType) {
        StrageFragOptimizeFragment tabFragment = new StrageFragOptimizeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUSITRADE, busiTrade);
        bundle.putString(ORDERTYPE, orderType);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    protected int loadViewLayout() {
        return R.layout.fragment_storageoptime_frag;
    }

    @Override
    protected void updateData() {
        // 百宝箱有更新（中奖、赠送、兑换后）时重新加载
        if (isPrepared && UpdateState.getFragStorageState(activity)) {
            // The flag is cleared before reloading, so a second updateData call does not reload
            // again for the same change.
            UpdateState.setFragStorageState(activity, false);
            // Resets paging so later footer pulls continue from page 2 of the fresh list.
            index = 1;
            loadData(1, "1", busitrade, orderType, "");
        }
    }

    @Override
    protected void findViewById() {
        // Views are looked up on the host activity, not on the fragment's own view, so these IDs
        // must be present in the activity's current layout.
        mPullToRefreshView = (PullToRefreshView) activity
                .findViewById(R.id.storagefrag_content_layout);
        // Created here, before any listener can reach composeDispose or onClick, which both use it
        // without a null check.
        arrayCompose = new ArrayList<PrizeData>();
        oplistview = (ListView) activity
                .findViewById(R.id.storagefrag_content_listview);
        compose = (ImageView) activity.findViewById(R.id.storage_frag_compose);
        compose_cancel = (ImageView) activity
                .findViewById(R.id.storage_frag_compose_cancel);

        nullView = (ImageView) activity
                .findViewById(R.id.storage_my_item_null_frag);
    }

    @Override
    protected void setListener() {
        compose.setOnClickListener(this);
        compose_cancel.setOnClickListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        oplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                StoragePrizeFragAdapter.StoragePrizeViewHolder viewHolder = (StoragePrizeFragAdapter.StoragePrizeViewHolder) view
                        .getTag();
                // isClicked picks between two actions. In compose flow the tap fetches the
                // fragments that combine with this item; otherwise it opens the prize detail
                // screen.
                if (isClicked) {
                    // Position indexes the adapter's own list, so the business and
                    // finished-product IDs come from the row the user actually sees.
                    getOnePrize(
                            adapter.getArraylist().get(position).getsBusinessID(),
                            adapter.getArraylist().get(position)
                                    .getsFinshProID());
                } else {
                    // The whole PrizeData object travels as an extra, together with its list
                    // position.
                    activity.startActivity(new Intent(activity,
                            PrizeDetailsActivity.class).putExtra("prizeData",
                            adapter.getArraylist().get(position))
                            .putExtra("position", position));
                }
            }
        });
    }

    /**
     * 删除奖品
     */
    private void delPrize(final int position, String productID, String busid) {
        // Asks the server to delete one award. On success it drops the matching local database row
        // and then the adapter row at the given position.
        RequestVo requestVo = new RequestVo();
        requestVo.context = activity;
        requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
        Map<String, String> params = new HashMap<String, String>();
        String actionName = "deleteAward";
        params.put("accessToken", UserInfo.getAccessToken(activity));
        params.put("telephone", UserInfo.getTelephone(activity));
        params.put("actionName", actionName);
        params.put("productID", productID);
        params.put("busiID", busid);

        requestVo.requestDataMap = params;
        // The string result is never inspected. Any success callback counts as a completed
        // deletion.
        requestVo.jsonParser = new StringParser();
        activity.getDataFromServer(requestVo, new BaseActivity.DataCallback<String>() {
            @Override
            public void processData(String result, String errorMsg) {
                // The awardID must be read before the remove on the next line, which shifts every
                // later row down by one.
                SQLiteTemplate.getInstance(false).deleteByField("tb_award",
                        "awardID",
                        adapter.getArraylist().get(position).getAwardID());
                adapter.getArraylist().remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(String errorCode, String errorMsg,
                              String errorData) {

            }
        });
    }

    @Override
    protected void processLogic() {
        // findViewById must already have run, since the adapter is attached to oplistview here.
        adapter = new StoragePrizeFragAdapter(activity.getApplicationContext(),
                activity.app,
                new StorageCallBack());
        oplistview.setAdapter(adapter);
        Bundle bundle = getArguments();
        busitrade = bundle.getString(BUSITRADE);
        orderType = bundle.getString(ORDERTYPE);
        isPrepared = true;

        // An empty stored X coordinate means no location is known yet. Because loadData sends
        // locationX and locationY, the first load waits for a fix and saves it before requesting.
        if ("".equals(UserInfo.getLocationX(activity))) {
            activity.app.getLocation(new SurpriseApplication.ShakeLocationListener() {
                @Override
                public void nowLocation(String mCity, String address,
                                        double locationX, double locationY) {
                    UserInfo.setLocationX(activity, String.valueOf(locationX));
                    UserInfo.setLocationY(activity, String.valueOf(locationY));
                    loadData(1, "1", busitrade, orderType, "");
                }
            });
        } else {
            loadData(1, "1", busitrade, orderType, "");
        }
    }

    /**
     * 回调
     */
    private class StorageCallBack implements StoragePrizeFragAdapter.StoragePrizeAdapterCallBack {

        /**
         * Delete requests coming from the adapter are accepted but do nothing here.
         */
        @Override
        public void delPrize(int position) {
        }

    }

    /**
     * 合成
     */
    public void composeDispose(int position, boolean add) {
        // On removal, the selection is scanned for the first entry whose awardID equals that of
        // arraylist[position]. Only that one entry is removed.
        if (!add) {
            for (int i = 0; i < arrayCompose.size(); i++) {
                if (arrayCompose.get(i).getAwardID()
                        .equals(arraylist.get(position).getAwardID())) {
                    arrayCompose.remove(i);
                    break;
                }
            }
        } else {
            // On addition, the entry is appended without checking whether it is already selected.
            arrayCompose.add(arraylist.get(position));
        }
        // The image changes only at sizes 0 and 1. Going from 1 to 2 keeps the green image, going
        // from 2 to 1 sets green again, and going from 1 to 0 restores the plain image.
        if (arrayCompose.size() == 0) {
            compose.setImageResource(R.drawable.storage_frag_compose_click);
        } else if (arrayCompose.size() == 1) {
            compose.setImageResource(R.drawable.storage_frag_composegreen_click);
        }

    }

    /**
     * 合成奖品
     */
    public void compose() {
        // With zero or one fragment chosen, nothing is sent and the else branch shows a toast
        // instead.
        if (arrayCompose.size() > 1) {
            // Every pair of selected entries is compared on the first ten characters of
            // sUserProID. Any match aborts with a duplicate-fragment toast. Each pair is checked
            // twice, once from each side.
            for (int i = 0; i < arrayCompose.size(); i++) {
                String proId = arrayCompose.get(i).getsUserProID();
                for (int j = 0; j < arrayCompose.size(); j++) {
                    if (i != j) {
                        if (arrayCompose
                                .get(j)
                                .getsUserProID()
                                .substring(0, 10)
                                .equals(proId.substring(0, 10))) {
                            Toast.makeText(activity, "有重复碎片，合成失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
            // 网络请求 合成奖品
            RequestVo requestVo = new RequestVo();
            requestVo.context = activity;
            requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
            Map<String, String> params = new HashMap<String, String>();
            String actionName = "composeFragment";
            params.put("accessToken", UserInfo.getAccessToken(activity));
            params.put("telephone", UserInfo.getTelephone(activity));
            params.put("actionName", actionName);
            // Selected IDs are joined with "xx" between them, so A, B and C become "AxxBxxC". No
            // separator is added after the last ID.
            String productIDs = "";
            for (int i = 0; i < arrayCompose.size(); i++) {
                productIDs += arrayCompose.get(i).getsUserProID();
                if (i != (arrayCompose.size() - 1)) {
                    productIDs += "xx";
                }
            }
            params.put("productIDs", productIDs);
            // Business and finished-product IDs come from the first selected entry only. The
            // selection normally comes from one getOnePrize list, which is fetched for a single
            // pair of those IDs.
            params.put("businessID", arrayCompose.get(0).getsBusinessID());
            params.put("finshProID", arrayCompose.get(0).getsFinshProID());
            requestVo.requestDataMap = params;
            requestVo.jsonParser = new StringParser();
            activity.getDataFromServer(requestVo, new BaseActivity.DataCallback<String>() {
                @Override
                public void processData(String result, String errorMsg) {
                    // After success the selection is cleared and the adapter stays in compose
                    // mode. The button image is reset and page 1 is reloaded to show the composed
                    // prize.
                    arrayCompose.clear();
                    adapter.setCompose(true);
                    compose.setImageResource(R.drawable.storage_frag_compose_click);
                    index = 1;
                    loadData(1, "1", busitrade, orderType, "");
                }

                @Override
                public void error(String errorCode, String errorMsg,
                                  String errorData) {

                }
            });

        } else {
            Toast.makeText(activity, "未选择碎片，无法合成！", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * 初始化合成
     */
    public void initCompose() {
        // The adapter is null until processLogic runs, and setDelState can reach this method
        // before that.
        if (adapter != null) {
            if (adapter.getComposeState()) {
                compose.setImageResource(R.drawable.storage_frag_compose_click);
                // Both buttons stay unclickable until slideview's animation-end handler enables
                // them again, so repeated taps cannot start overlapping slides.
                compose.setClickable(false);
                compose_cancel.setClickable(false);
                // Slides by the button's width toward positive x, the reverse of the negative
                // slide that entered compose mode in onClick.
                slideview(0, compose.getWidth());
                adapter.setCompose(false);
                arrayCompose.clear();
            }
        }
    }

    /**
     * 设置删除模式
     */
    public void setDelState(boolean stat) {
        // Leaves compose mode first, so delete mode and compose mode are never active together.
        initCompose();
        adapter.changeStaus(stat);
        delState = stat;
    }

    /**
     * 获取一个选项卡碎片奖品列表
     */
    private void getOnePrize(String sBusinessID, String sFinshProID) {
        // Online, the server returns the fragments that can combine for this business and finished
        // product. Offline, the branch below falls back to the local database.
        if (NetworkUtils.hasNetwork(activity)) {
            activity.showProgressDialog();
            RequestVo requestVo = new RequestVo();
            requestVo.context = activity;
            requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";
            Map<String, String> params = new HashMap<String, String>();
            String actionName = "getAward";
            String actionType = "getComposeFragList";
            params.put("accessToken", UserInfo.getAccessToken(activity));
            params.put("telephone", UserInfo.getTelephone(activity));
            params.put("actionName", actionName);
            params.put("busiID", sBusinessID);
            params.put("finshProID", sFinshProID);
            params.put("actionType", actionType);
            requestVo.requestDataMap = params;
            requestVo.jsonParser = new StoragePrizeParser();
            activity.getDataFromServer(requestVo,
                    new BaseActivity.DataCallback<ArrayList<PrizeData>>() {
                        @Override
                        public void processData(
                                ArrayList<PrizeData> prizeDatas, String errorMsg) {
                            // Replaces arraylist, so positions passed later to composeDispose
                            // refer to this fragment list.
                            arraylist = prizeDatas;
                            // The compose and cancel buttons are shown only when at least one
                            // fragment came back.
                            if (arraylist.size() > 0) {
                                compose.setVisibility(View.VISIBLE);
                                compose_cancel.setVisibility(View.VISIBLE);
                            }
                            // Every returned fragment starts out selected, both here and in the
                            // adapter, so the user deselects rather than selects.
                            arrayCompose.clear();
                            arrayCompose.addAll(arraylist);
                            adapter.setAllChoose(true, arraylist);

                            mPullToRefreshView.onHeaderRefreshComplete();
                            activity.closeProgressDialog();
                        }

                        @Override
                        public void error(String errorCode, String errorMsg,
                                          String errorData) {
                            mPullToRefreshView.onHeaderRefreshComplete();
                            activity.closeProgressDialog();
                        }
                    });
        } else {
            // Offline, all stored fragment prizes are loaded into the adapter. The selection and
            // the button states are left unchanged.
            arraylist = PrizeDataHelper.getInstance(activity).getPrize(
                    PrizeDataHelper.GET_frag_prize_all, null);
            adapter.setArrayList(arraylist);
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * optag 1 passes the result to changeArrayList as a full reload and re-enables pull-up
     * loading. optag 0 passes it to setArrayList as a following page.
     */
    private void loadData(final int optag, String pageIndex, String busiTrade,
                          String orderType, String startID) {
        if (NetworkUtils.hasNetwork(activity)) {
            activity.showProgressDialog();
            RequestVo reqVo = new RequestVo();
            reqVo.context = activity;
            reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/getList";

            String actionName = "getAward";
            String actionType = "getAwardList";
            String mType = "m";
            Map<String, String> params = new HashMap<String, String>();
            params.put("accessToken", UserInfo.getAccessToken(activity));
            params.put("mType", mType);
            params.put("telephone", UserInfo.getTelephone(activity));
            params.put("busiTrade", busiTrade);
            params.put("orderType", orderType);
            // startID is empty for the first page. Footer pulls pass the awardID of the last row
            // shown.
            params.put("startID", startID);
            params.put("pageIndex", pageIndex);
            params.put("actionName", actionName);
            params.put("actionType", actionType);
            // The coordinates are read through the application context. They were stored in
            // processLogic when no location was known yet.
            params.put("locationX", UserInfo.getLocationX(activity.getApplication()));
            params.put("locationY", UserInfo.getLocationY(activity.getApplication()));
            reqVo.requestDataMap = params;
            reqVo.jsonParser = new StoragePrizeParser();
            activity.getDataFromServer(reqVo,
                    new BaseActivity.DataCallback<ArrayList<PrizeData>>() {
                        @Override
                        public void processData(
                                ArrayList<PrizeData> prizeDatas, String errorMsg) {
                            // arraylist holds only this page, even when the page is being added
                            // below earlier ones.
                            arraylist = prizeDatas;
                            if (arraylist != null) {
                                // The empty-list image reflects the size of this response alone.
                                if (arraylist.size() == 0) {
                                    nullView.setVisibility(View.VISIBLE);
                                } else {
                                    nullView.setVisibility(View.GONE);
                                }
                                if (optag == 1) {
                                    mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                                    adapter.changeArrayList(arraylist);
                                }
                                if (optag == 0) {
                                    // Fewer than ten items is taken as the last page. For example,
                                    // 7 items shows the all-loaded toast and turns pull-up loading
                                    // off.
                                    if (arraylist.size() < 10) {
                                        Toast.makeText(activity, "已经加载全部数据", Toast.LENGTH_SHORT)
                                                .show();
                                        mPullToRefreshView
                                                .setEnablePullLoadMoreDataStatus(false);
                                    }
                                    adapter.setArrayList(arraylist);
                                }
                            }
                            // Both indicators are completed whichever pull started the request, so
                            // any running spinner stops.
                            mPullToRefreshView.onHeaderRefreshComplete();
                            mPullToRefreshView.onFooterRefreshComplete();
                            activity.closeProgressDialog();
                        }

                        @Override
                        public void error(String errorCode, String errorMsg,
                                          String errorData) {
                            mPullToRefreshView.onHeaderRefreshComplete();
                            mPullToRefreshView.onFooterRefreshComplete();
                            activity.closeProgressDialog();
                        }
                    });
        } else {
            // Offline there is no request and no list change; only the refresh indicators and the
            // progress dialog are closed.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            activity.closeProgressDialog();
        }
    }

    @Override
    public void clickCityWidePrize(View convertView, View v, CityWidePrize item) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.storage_frag_compose_cancel:
                // Cancel leaves compose flow: item taps open details again, page 1 is reloaded,
                // the selection is cleared and the button slides back.
                isClicked = false;
                compose.setImageResource(R.drawable.storage_frag_compose_click);
                index = 1;
                loadData(1, "1", busitrade, orderType, "");
                arrayCompose.clear();
                compose.setClickable(false);
                compose_cancel.setClickable(false);
                slideview(0, compose.getWidth());
                // Acts only if the adapter is still in compose state. The slide and the clearing
                // above have already run, so initCompose adds the adapter reset.
                initCompose();
                adapter.changeStaus(false);
                break;
            case R.id.storage_frag_compose:
                // Set on every compose tap, so item taps from now on fetch composable fragment
                // lists.
                isClicked = true;
                // Already in compose mode, the tap validates the selection and asks for
                // confirmation. Otherwise it switches compose mode on.
                if (adapter.getComposeState()) {
                    if (arrayCompose.size() == 0) {
                        Toast.makeText(activity, "请选择碎片合成！", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (arrayCompose.size() == 1) {
                        Toast.makeText(activity, "一个碎片无法合成哦！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                        builder.setTitle("是否合成奖品？");
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // compose() runs its checks and request before the dialog
                                        // is dismissed.
                                        compose();
                                        dialog.cancel();
                                    }
                                });

                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });
                        CustomDialog customDialog = builder.create();
                        builder.show(customDialog);
                    }
                } else {
                    if (delState) {
                        // Switches the activity out of delete mode before compose mode starts.
                        activity.setStorageDel(false);
                    }
                    compose.setClickable(false);
                    compose_cancel.setClickable(false);
                    // Slides the button by its own width toward negative x to reveal compose mode.
                    // initCompose slides it back the other way.
                    slideview(0, -compose.getWidth());
                    adapter.setCompose(true);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // 没有数据时无法取得追加加载的起始ID
        if (adapter.getArraylist() == null || adapter.getArraylist().size() == 0) {
            mPullToRefreshView.onFooterRefreshComplete();
            return;
        }
        // Requests the next page. After the first page, index goes from 1 to 2, sending pageIndex
        // "2" with the last row's awardID as startID.
        index += 1;
        loadData(0, String.valueOf(index), busitrade, orderType, adapter
                .getArraylist().get(adapter.getArraylist().size() - 1)
                .getAwardID());
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always restarts at page 1 and replaces the list.
        index = 1;
        loadData(1, "1", busitrade, orderType, "");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 接收器是通过 LocalBroadcastManager 注册的，需在同一处注销
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mItemViewListClickReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // LocalBroadcastManager keys its instance to the application context, so this manager is
        // the same one used in onDestroy.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zuijingxi.intent.action.FRAG");
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);// 每次onResume都注册，先去掉上次的
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    /**
     * Replaces both filters with the broadcast's extras and reloads page 1. Later header and
     * footer refreshes keep using the new filters.
     */
    BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            busitrade = intent.getStringExtra(BUSITRADE);
            orderType = intent.getStringExtra(ORDERTYPE);
            index = 1;
            loadData(1, "1", busitrade, orderType, "");
        }
    };

    /**
     * Moves the compose button horizontally from fromX to toX with an overshoot, running 400 ms
     * after a 200 ms delay. A TranslateAnimation moves only the drawing, so the end handler makes
     * the move permanent in the layout.
     */
    public void slideview(final float fromX, final float toX) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(400);
        anim.setStartOffset(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The new left edge is the old one plus the slide distance. A left of 600 with a
                // slide from 0 to -120 gives 480.
                int left = compose.getLeft() + (int) (toX - fromX);
                int top = compose.getTop();
                int width = compose.getWidth();
                int height = compose.getHeight();
                // The animation is cleared before new layout params are applied, so the
                // translation is not drawn on top of the moved position.
                compose.clearAnimation();

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        compose.getWidth(), compose.getHeight());
                // Right and bottom margins come from windowsW and windowsH, so the params place
                // the button at the new left and the same top.
                layoutParams.setMargins(left, top, windowsW - left - width,
                        windowsH - top - height);
                compose.setLayoutParams(layoutParams);
                // Restores the clicks that were disabled before the slide started.
                compose.setClickable(true);
                compose_cancel.setClickable(true);

            }
        });

        // 启动动画
        compose.startAnimation(anim);
    }

}
