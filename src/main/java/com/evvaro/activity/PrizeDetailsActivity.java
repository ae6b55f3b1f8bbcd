/*
 * Shows one prize's detail page and its follow-up actions: redeeming it, recharging a phone,
 * gifting it, or asking a friend for it. loadViewLayout reads the product and business IDs from
 * one of three intent shapes. processLogic then either fetches the detail JSON with getAwardInfo
 * and stores the raw text in the local tb_detail table, or reuses the stored text. initdata parses
 * that text into the fields, and loadingPrize binds the fields to the views, hiding any section
 * whose data is empty. setListener picks the bottom-button mode from intent extras, and
 * onActivityResult finishes the redeem and gift flows by locking the buttons or refreshing gold.
 */
package com.evvaro.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.adapter.PrizeDetailsDescribeAdapter;
import com.evvaro.data.CityWidePrize;
import com.evvaro.data.PrizeData;
import com.evvaro.data.PrizeDetailDescribeInfoData;
import com.evvaro.data.RequestVo;
import com.evvaro.data.SubbranchData;
import com.evvaro.db.SQLiteTemplate;
import com.evvaro.dialog.CallPhoneDialog;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.dialog.PrizeExchangeDialog;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.MathUtils;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.StringUtil;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.PrizeDetailSelectListView;
import com.evvaro.view.custom.ActivityWebViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 奖品详情
 */
public class PrizeDetailsActivity extends BaseActivity {

    private ImageView img_Product;
    private TextView tv_ProductName, tv_Price, tv_DescribeTitle,
            tv_DescribeMessage;
    private PrizeDetailSelectListView lv_Describe;
    private TextView tv_BusinessName, tv_Address, tv_Distance;
    private ImageView iv_phone;
    private RelativeLayout rl_BusinessOthers;

    private TextView tv_NoticeDate, tv_NoticeTime;
    private TextView tv_Notice;
    private ImageView iv_BusinessImage1, iv_BusinessImage2, iv_BusinessImage3,
            iv_BusinessImage4;
    private TextView tv_sIntroduce;

    private Button exchange_prize, give_prize;
    private ImageView shakeContent;

    /**
     * Set only when the intent carries "prizeData"; it is the only entry path that supplies a
     * verification code.
     */
    private PrizeData mPrizeData;
    /**
     * Together with userProID, this keys every server request and the tb_detail cache row, so both
     * must be set before processLogic runs.
     */
    private String businessID;
    private String userProID;
    private SurpriseApplication app;

    /**
     * Set in setListener when the intent has "friendID"; it turns the exchange button from
     * redeeming the user's own prize into opening the ask-for panel.
     */
    private boolean fromFriend = false;


    /**
     * Sent as "ID" in askForAward; while it stays empty, tapping the exchange button in friend
     * mode never opens the ask panel.
     */
    private String friendID ="";

    /**
     * Empty for city-wide and plain-ID entries, so tapping exchange on those pages only shows the
     * verification-code error toast.
     */
    private String verificationCode;

    /**
     * These fields default to "" because initdata overwrites only the keys present in the
     * response, and loadingPrize treats "" as missing and hides the matching section.
     */
    private String sProductName = "";// 礼品名称
    private String bigImgImage = "";// 礼品大图
    private String fLocation_X = "";// 地图坐标X
    private String fLocation_Y = "";// 地图坐标Y
    private String fPrice = "";// 礼品价格
    /**
     * Stays null until initdata splits the comma-separated "imgImage" value; loadingPrize checks
     * for null before showing the merchant pictures.
     */
    private String[] imgImage = null;// 商家宣传图
    private String sIntroduce = "";// 商家详细介绍
    private String sAddress = "";// 商家地址
    private String sBusinessName = "";// 商家名称
    private PrizeDetailDescribeInfoData sDescribeInfo = null;// 礼品详细信息
    private String sNotice = "";// 注意事项
    private String dtBeginDate = "";
    private String dtEndDate = "";
    private String sTelephone = "";//商家电话
    /**
     * Compared after trim against "c" to choose the phone-recharge dialog instead of the
     * code-exchange dialog.
     */
    private String sType ="";

    private LinearLayout merchant_map,prizedetail_merchantparticulars,prizedetail_merchant,prizedetail_notice ,bottomView;

    private CallPhoneDialog callPhoneDialog;

    private String city;//本地城市
    // 全城任务奖品
    private CityWidePrize widePrize;
    private LinearLayout afaLayout;
    private ImageView afaCancle,afaOK;
    private EditText afaContent;


    /**
     * Filled from every response array element after the first, reordered in setDistance once the
     * location arrives, and passed whole to the branch list screen.
     */
    private ArrayList<SubbranchData> arraySubbranchData = new ArrayList<SubbranchData>();

    /**
     * The activity registers itself for these views only inside loadingPrize, and only when the
     * matching data exists, so these cases can fire only after details are bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prize_img:// 查看大图
                Intent intent_prizeImg = new Intent(PrizeDetailsActivity.this, PrizeDetailImagesActivity.class);
                intent_prizeImg.putExtra("productID", userProID);
                intent_prizeImg.putExtra("businessID", businessID);
                startActivity(intent_prizeImg);
                break;
            case R.id.merchant_map:// 地图导航
                // Both coordinates come from initdata; if either is missing, the tap does nothing
                // instead of opening the map page.
                if (!"".equals(fLocation_X) && !"".equals(fLocation_Y)) {
                    new ActivityWebViewLayout(PrizeDetailsActivity.this).showWithMapweb("file:///android_asset/baidumap.html", "商家地址", fLocation_X, fLocation_Y);
                }
                break;
            case R.id.merchant_phone:
                // A new dialog is built on each tap from sTelephone, which stays "" when the
                // response had no telephone key.
                callPhoneDialog = new CallPhoneDialog(PrizeDetailsActivity.this, sTelephone);
                callPhoneDialog.initPhone();
                break;
            case R.id.merchant_others:// 其他分店
                Intent intent = new Intent(PrizeDetailsActivity.this, PrizeDetailSubbranchActivity.class);
                // The list is sent as a Serializable extra, so SubbranchData has to remain
                // serializable for this navigation to work.
                intent.putExtra("subbranchData", arraySubbranchData);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 6002 finishes redeeming a prize by code, and 6007 returns from the gift screen;
        // any other code is ignored.
        switch (requestCode) {
            case 6002:
                if (resultCode == RESULT_OK) {
                    // The "url" value returned by the launched screen is posted as busiID,
                    // together with the stored verificationCode, under actionName encryptCode.
                    String getcode = data.getExtras().getString("url");
                    RequestVo requestVo = new RequestVo();
                    requestVo.context = context;
                    requestVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/validate";
                    requestVo.jsonParser = new StringParser();

                    Map<String, String> params = new HashMap<String, String>();
                    String actionName = "encryptCode";
                    params.put("accessToken", UserInfo.getAccessToken(context));
                    params.put("telephone", UserInfo.getTelephone(context));
                    params.put("busiID", getcode);
                    params.put("code", verificationCode);
                    params.put("actionName", actionName);
                    requestVo.requestDataMap = params;
                    getDataFromServer(requestVo, new DataCallback<String>() {
                        @Override
                        public void processData(String paramObject, String errorMsg) {
                            // On success the prize is marked as redeemed: both buttons stop
                            // responding, gold is refreshed, and both storage flags in UpdateState
                            // are set. The toast shows the server's message, which arrives as
                            // errorMsg.
                            exchange_prize.setText("已兑换");
                            updateGold(true);
                            exchange_prize.setClickable(false);
                            give_prize.setClickable(false);
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            UpdateState.setMyStorageState(context, true);
                            UpdateState.setFragStorageState(context, true);
                        }

                        @Override
                        public void error(String errorCode, String errorMsg, String errorData) {

                        }
                    });

                }
                break;
            case 6007: // 赠送返回后更新账户信息
                // givePrize launches the gift screen with 6007, so a successful gift returns here
                // and refreshes the account's gold.
                if (resultCode == RESULT_OK) {
                    updateGold(true);
                }
                break;
        }

    }


    @Override
    protected String setTitleBar() {
        return "奖品详情";
    }

    @Override
    protected void findViewById() {
        prizedetail_merchant = (LinearLayout) findViewById(R.id.prizedetail_merchant);
        prizedetail_notice = (LinearLayout) findViewById(R.id.prizedetail_notice);
        prizedetail_merchantparticulars = (LinearLayout) findViewById(R.id.prizedetail_merchantparticulars);
        img_Product = (ImageView) findViewById(R.id.prize_img);
        tv_ProductName = (TextView) findViewById(R.id.prize_name);
        tv_Price = (TextView) findViewById(R.id.prize_price);
        // The price view is hidden from the start; loadingPrize still writes fPrice into it.
        tv_Price.setVisibility(View.GONE);

        tv_DescribeTitle = (TextView) findViewById(R.id.prize_detail_select_title);
        tv_DescribeMessage = (TextView) findViewById(R.id.prize_detail_select_message);
        lv_Describe = (PrizeDetailSelectListView) findViewById(R.id.prize_detail_select_list);

        merchant_map = (LinearLayout) findViewById(R.id.merchant_map);

        tv_BusinessName = (TextView) findViewById(R.id.merchant_name);
        tv_Address = (TextView) findViewById(R.id.merchant_address);
        tv_Distance = (TextView) findViewById(R.id.merchant_distance);
        iv_phone = (ImageView) findViewById(R.id.merchant_phone);
        rl_BusinessOthers = (RelativeLayout) findViewById(R.id.merchant_others);

        tv_NoticeDate = (TextView) findViewById(R.id.prize_detail_notice_date);
        tv_Notice = (TextView) findViewById(R.id.prize_detail_notice_way);
        iv_BusinessImage1 = (ImageView) findViewById(R.id.merchantparticulars_img1);
        iv_BusinessImage2 = (ImageView) findViewById(R.id.merchantparticulars_img2);
        iv_BusinessImage3 = (ImageView) findViewById(R.id.merchantparticulars_img3);
        iv_BusinessImage4 = (ImageView) findViewById(R.id.merchantparticulars_img4);
        tv_sIntroduce = (TextView) findViewById(R.id.merchantparticulars_content);
        shakeContent = (ImageView) findViewById(R.id.shake_content);
        exchange_prize = (Button) findViewById(R.id.exchange_prize);
        give_prize = (Button) findViewById(R.id.give_prize);

        // 索要层
        afaLayout = (LinearLayout) findViewById(R.id.ask_for_award_text_layout);
        // 索要取消按钮
        afaCancle = (ImageView) findViewById(R.id.ask_for_award_text_layout_cancle);
        // 索要发送按钮
        afaOK = (ImageView) findViewById(R.id.ask_for_award_text_layout_submit);
        // 索要输入框
        afaContent = (EditText) findViewById(R.id.ask_for_award_text_layout_edit);
        bottomView = (LinearLayout) findViewById(R.id.pd_bottom);

    }

    @Override
    protected void loadViewLayout() {
        // The layout must be set here before findViewById can resolve any view. The extras are
        // tried in a fixed order: "prizeData" wins over "cityWidePrize", which wins over a bare
        // productID/businessID pair.
        setContentView(R.layout.prize_details);
        app = (SurpriseApplication) context.getApplicationContext();
        initUM();
        Intent intent = getIntent();
        if(intent.hasExtra("prizeData")){
            mPrizeData = (PrizeData) intent.getSerializableExtra("prizeData");
            businessID = mPrizeData.getsBusinessID();
            userProID = mPrizeData.getsUserProID();
            verificationCode = mPrizeData.getsVerificationCode();
        }else if(intent.hasExtra("cityWidePrize")){
            widePrize = (CityWidePrize) intent.getSerializableExtra("cityWidePrize");
            businessID= widePrize.getSbusinessID();
            userProID = widePrize.getSproductID();
            verificationCode = "";
        }else if(intent.hasExtra("productID") && intent.hasExtra("businessID")){
            businessID = intent.getStringExtra("businessID");
            userProID = intent.getStringExtra("productID");
            verificationCode = "";
        } else {
            // With none of the expected extras present, the activity closes, and businessID and
            // userProID stay null.
            finish();
        }
        // The stored city is sent with getAwardInfo in processLogic.
        city = UserInfo.getCity(context);
    }

    @Override
    protected void processLogic() {
        // Cache first: a stored row for this product and business is reused on every later visit,
        // and the server is asked only when no row exists yet.
        if (!hasDetail()) {
            if (NetworkUtils.hasNetwork(context)) {
                showProgressDialog();
                RequestVo reqVo = new RequestVo();
                reqVo.context = context;
                reqVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/opreInfo";
                Map<String, String> params = new HashMap<String, String>();
                String actionName = "getAwardInfo";
                params.put("accessToken", UserInfo.getAccessToken(context));
                params.put("telephone", UserInfo.getTelephone(context));
                params.put("actionName", actionName);
                params.put("ID", userProID);
                params.put("busiID", businessID);
                params.put("city", city);
                reqVo.requestDataMap = params;
                reqVo.jsonParser = new StringParser();
                getDataFromServer(reqVo, new DataCallback<String>() {
                    @Override
                    public void processData(String paramObject, String errorMsg) {
                        closeProgressDialog();
                        // The raw response is stored before parsing, so the next visit finds it
                        // through hasDetail and skips the network.
                        ContentValues cv = new ContentValues();
                        cv.put("sUserProID", userProID);
                        cv.put("sBusinessID", businessID);
                        cv.put("sContent", paramObject);
                        SQLiteTemplate.getInstance(false).insert("tb_detail", cv);
                        initdata(paramObject);
                    }

                    @Override
                    public void error(String errorCode, String errorMsg, String errorData) {
                        closeProgressDialog();
                        // On failure, loadingPrize runs with the empty defaults. The name then
                        // shows the load-error placeholder, and the describe, merchant, notice and
                        // picture sections hide.
                        loadingPrize();
                    }
                });
            } else {
                loadingPrize();
            }
        } else {
            // Offline-capable path: the text stored by an earlier successful request is parsed
            // exactly as a fresh response would be.
            String sql = "SELECT sContent FROM tb_detail WHERE sUserProID=? AND sBusinessID=?";
            String content = SQLiteTemplate.getInstance(false).queryForObject(new SQLiteTemplate.RowMapper<String>() {
                @Override
                public String mapRow(Cursor cursor, int index) {
                    // Returns column 0 (sContent) of the first matching row, or null when the
                    // cursor is empty.
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                }
            }, sql, new String[]{userProID, businessID});
            initdata(content);
        }
    }

    /**
     * Builds a COUNT query bound to userProID and businessID, so a row counts as a hit only when
     * both IDs match.
     */
    private boolean hasDetail() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("COUNT(*)").append(" FROM ").append("tb_detail")
                .append(" WHERE ").append("sUserProID").append(" =?")
                .append(" AND ").append("sBusinessID").append(" =?");
        String[] tmp = {userProID, businessID};
        return SQLiteTemplate.getInstance(false).isExistsBySQL(sql.toString(), tmp);
    }

    @Override
    protected void setListener() {
        // Click handlers for exchange and give are attached in every mode. The extras then decide
        // the mode in the order friendID, then fromMsg, then cityWidePrize; with none of them, the
        // page keeps its own-prize buttons.
        Intent intent = getIntent();
        exchangePrize();
        givePrize();
        if(intent.hasExtra("friendID")){
            friendID=intent.getStringExtra("friendID");
            fromFriend = true;
            give_prize.setVisibility(View.GONE);
            shakeContent.setVisibility(View.GONE);
            // The ask-for panel's buttons are wired only in friend mode, the only mode that can
            // show the panel.
            initAskfor();
            exchange_prize.setText("索要");

        }else if(intent.hasExtra("fromMsg")){
            exchange_prize.setVisibility(View.GONE);
            give_prize.setVisibility(View.GONE);
            shakeContent.setVisibility(View.GONE);
        }else if(intent.hasExtra("cityWidePrize")){
            bottomView.setVisibility(View.GONE);
        }

        //	分享按钮监听
        shakeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareUrl is filled from "shareKey" in initdata, so it is still null before
                // details load or when the response lacks that key.
                if (shareUrl == null) {
                    Toast.makeText(PrizeDetailsActivity.this, "抱歉,不支持分享", Toast.LENGTH_LONG).show();
                    return;
                }
                StatService.trackCustomEvent(PrizeDetailsActivity.this, "112", "奖品详情分享");
                setShareContent();
                postShare();
            }
        });

    }

    /**
     * The send button posts askForAward with the trimmed message text. Success and failure both
     * slide the panel out and close the progress dialog, but only success disables the exchange
     * button so the same prize cannot be asked for twice.
     */
    private void initAskfor(){
        afaOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v) {
                showProgressDialog();
                RequestVo requestVo = new RequestVo();
                requestVo.context = context;
                requestVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/interaction";
                requestVo.jsonParser = new StringParser();

                Map<String, String> params = new HashMap<String, String>();
                params.put("accessToken", UserInfo.getAccessToken(context));
                params.put("telephone", UserInfo.getTelephone(context));
                params.put("actionName", "askForAward");
                params.put("sUserProID", userProID);
                params.put("sBusiID", businessID);
                params.put("ID", friendID);
                params.put("content", afaContent.getText().toString().trim());
                requestVo.requestDataMap = params;
                getDataFromServer(requestVo, new DataCallback<String>() {
                    @Override
                    public void processData(String paramObject, String errorMsg) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        exchange_prize.setClickable(false);
                        StatService.trackCustomEvent(PrizeDetailsActivity.this, "111", "索要");
                        Animation hideAnimation = AnimationUtils.loadAnimation(PrizeDetailsActivity.this, R.anim.umeng_socialize_slide_out_from_bottom);
                        afaLayout.setVisibility(View.INVISIBLE);
                        afaLayout.startAnimation(hideAnimation);
                        closeProgressDialog();
                    }

                    @Override
                    public void error(String errorCode, String errorMsg, String errorData) {
                        Animation hideAnimation = AnimationUtils.loadAnimation(PrizeDetailsActivity.this, R.anim.umeng_socialize_slide_out_from_bottom);
                        afaLayout.setVisibility(View.INVISIBLE);
                        afaLayout.startAnimation(hideAnimation);
                        closeProgressDialog();
                    }
                });
            }
        });

        // Cancel only slides the panel out; the typed text stays in the field for the next time
        // the panel opens.
        afaCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation hideAnimation = AnimationUtils.loadAnimation(PrizeDetailsActivity.this,
                        R.anim.umeng_socialize_slide_out_from_bottom);
                afaLayout.setVisibility(View.INVISIBLE);
                afaLayout.startAnimation(hideAnimation);
            }
        });
    }

    /**
     * In own-prize mode a tap redeems with the stored code. In friend mode it opens the ask-for
     * panel.
     */
    private void exchangePrize() {
        exchange_prize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromFriend) {
                    String cdKey = verificationCode;
                    // A null, empty, or single-space code counts as unreadable, and no dialog
                    // opens.
                    if (cdKey == null || cdKey.equals("") || cdKey.equals(" ")) {
                        Toast.makeText(PrizeDetailsActivity.this, "读取验证码出错", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!sType.trim().equals("c")) {  // c 为充值类
                            PrizeExchangeDialog dialog = new PrizeExchangeDialog(PrizeDetailsActivity.this, R.style.gift_dialog, cdKey);
                            dialog.show();
                        } else {
                            CustomDialog.Builder builder = new CustomDialog.Builder(PrizeDetailsActivity.this);
                            builder.setTitle("充值");
                            // The phone field is built in code and becomes the content of the
                            // custom dialog.
                            final EditText phone = new EditText(context);
                            phone.setBackgroundResource(R.drawable.bg_edittext);
                            phone.setHint("要充值的手机号");
                            phone.setTextColor(Color.BLACK);
                            builder.setContentView(phone);
                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A number rejected by UserInfo.VerifyPhone just closes the
                                    // dialog without any request being sent.
                                    if (!UserInfo.VerifyPhone(context, phone.getText().toString().trim())) {
                                        dialog.dismiss();
                                    } else {
                                        exchangeTelephoneCharge(phone.getText().toString().trim());
                                        dialog.dismiss();
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            CustomDialog customDialog = builder.create();
                            builder.show(customDialog);
                        }
                    }
                    // This event is tracked on every own-prize tap, including taps that end in the
                    // unreadable-code toast.
                    StatService.trackCustomEvent(PrizeDetailsActivity.this, "114", "兑换");
                } else {
                    // The panel slides in only when a network is present and friendID is
                    // non-empty.
                    if (NetworkUtils.hasNetwork(context)) {
                        if(!"".equals(friendID)){
                            Animation showAnimation = AnimationUtils.loadAnimation(PrizeDetailsActivity.this,
                                    R.anim.umeng_socialize_slide_in_from_bottom);
                            afaLayout.setVisibility(View.VISIBLE);
                            afaLayout.startAnimation(showAnimation);
                        }else {
                            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * Posts rechargeFare with the target number as newTelephone. Success locks the buttons like
     * the 6002 result path does, but sets only the "my storage" flag.
     */
    private void exchangeTelephoneCharge(String phone) {
        RequestVo requestVo = new RequestVo();
        requestVo.context = context;
        requestVo.requestUrl = "http://203.0.113.1:80/SurpriseShake2.0.0/interaction";
        requestVo.jsonParser = new StringParser();
        Map<String, String> params = new HashMap<String, String>();
        String actionName = "rechargeFare";
        params.put("accessToken", UserInfo.getAccessToken(context));
        params.put("telephone", UserInfo.getTelephone(context));
        params.put("businessID", businessID);
        params.put("productID", userProID);
        params.put("newTelephone", phone);
        params.put("actionName", actionName);
        requestVo.requestDataMap = params;
        getDataFromServer(requestVo, new DataCallback<String>() {
            @Override
            public void processData(String paramObject, String errorMsg) {
                exchange_prize.setText("已兑换");
                updateGold(true);
                exchange_prize.setClickable(false);
                give_prize.setClickable(false);
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                UpdateState.setMyStorageState(context, true);
            }

            @Override
            public void error(String errorCode, String errorMsg, String errorData) {

            }
        });
    }

    /**
     * The gift screen receives the IDs plus the name, image and business name, which are still ""
     * if details have not loaded yet.
     */
    private void givePrize() {//赠送
        give_prize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.hasNetwork(context)) {
                    StatService.trackCustomEvent(PrizeDetailsActivity.this, "110", "赠送");
                    Intent intent = new Intent(PrizeDetailsActivity.this, PrizeGiveFriendActivity.class);
                    intent.putExtra("productID", userProID);
                    intent.putExtra("busiID", businessID);
                    intent.putExtra("bigImgImage", bigImgImage);
                    intent.putExtra("sProductName", sProductName);
                    intent.putExtra("sBusinessName", sBusinessName);
                    startActivityForResult(intent, 6007);
                } else {
                    Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Expects a JSON array whose element 0 holds the prize and merchant fields. Each optional key
     * is read only when present, so earlier defaults survive. For example, [prize, branchA,
     * branchB] leaves two SubbranchData entries.
     */
    private void initdata(String data) {
        JSONArray jsonArray = JSON.parseArray(data);
        JSONObject json = jsonArray.getJSONObject(0);
        if (json.containsKey("sProductName")) {
            sProductName = json.getString("sProductName");
        }
        if (json.containsKey("bigImgImage")) {
            bigImgImage = json.getString("bigImgImage");
        }
        // A non-empty image URL is rewritten with the current access token and reused as the share
        // image; otherwise the launcher icon is shared.
        if (!"".equals(bigImgImage)) {
            bigImgImage = StringUtil.updateURLaccessToken(bigImgImage, UserInfo.getAccessToken(context));
            sysShareImageUrl = bigImgImage;
            shareImage = new UMImage(this, bigImgImage);
        } else {
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        }
        shareContent = sProductName;
        shareTitle = sProductName;
        // Read without a containsKey check, so a missing "shareKey" leaves shareUrl null, and the
        // share button then refuses to share.
        shareUrl = json.getString("shareKey");

        if (json.containsKey("fLocation_X")) {
            fLocation_X = json.getString("fLocation_X");
        }
        if (json.containsKey("fLocation_Y")) {
            fLocation_Y = json.getString("fLocation_Y");
        }
        if (json.containsKey("fPrice")) {
            fPrice = json.getString("fPrice");
        }
        if (json.containsKey("imgImage")) {
            // For example, "a,b,c" yields three URLs, each rewritten with the access token;
            // loadingPrize shows them only when there are one to four.
            imgImage = json.getString("imgImage").split(",");
            for (int i = 0; i < imgImage.length; i++) {
                imgImage[i] = StringUtil.updateURLaccessToken(imgImage[i], UserInfo.getAccessToken(context));
            }
        }
        if (json.containsKey("sAddress")) {
            sAddress = json.getString("sAddress");
        }
        if (json.containsKey("sBusinessName")) {
            sBusinessName = json.getString("sBusinessName");
        }
        if (json.containsKey("sDescribeInfo")) {
            sDescribeInfo = new PrizeDetailDescribeInfoData(json.getString("sDescribeInfo"));
        }
        if (json.containsKey("sNotice")) {
            sNotice = json.getString("sNotice");
        }

        if (json.containsKey("sTelephone")) {
            sTelephone = json.getString("sTelephone");
        }

        if (json.containsKey("sType")) {
            sType = json.getString("sType");
        }

        if (json.containsKey("dtBeginDate")) {
            dtBeginDate = json.getString("dtBeginDate");
        }
        if (json.containsKey("dtEndDate")) {
            dtEndDate = json.getString("dtEndDate");
        }
        if (json.containsKey("sIntroduce")) {
            sIntroduce = json.getString("sIntroduce");
        }

        // 其余元素为分店信息
        if (jsonArray.size() > 1) {
            for (int i = 1; i < jsonArray.size(); i++) {
                arraySubbranchData.add(new SubbranchData(jsonArray.getJSONObject(i)));
            }
        }

        // The views are bound only after every field and the branch list have been filled.
        loadingPrize();
    }

    /**
     * Binds the parsed fields to the views and hides each section whose data is missing. It is
     * also the fallback after a failed or skipped request, when all fields are still empty.
     */
    public void loadingPrize() {
        if (!"".equals(bigImgImage.trim())) {
            ImageLoader.getInstance().displayImage(bigImgImage, img_Product, app.options);
            img_Product.setOnClickListener(this);
        } else {
            img_Product.setVisibility(View.GONE);
        }
        if (!"".equals(sProductName.trim())) {
            tv_ProductName.setText(sProductName);
        } else {
            // An empty name means nothing was loaded, so the name view shows a small grey
            // placeholder instead.
            tv_ProductName.setText("载入出错，请检查网络");
            tv_ProductName.setTextSize(13);
            tv_ProductName.setTextColor(Color.parseColor("#bbbbbb"));
        }

        tv_Price.setText(fPrice);

        // The describe block needs a non-null info object with a positive length; inside it, an
        // empty title is shrunk and an empty message is hidden, each on its own.
        if (sDescribeInfo != null && sDescribeInfo.getLength() > 0) {
            if (sDescribeInfo.getTitle() != null && !sDescribeInfo.getTitle().equals("")) { // 标题不为空, 显示
                tv_DescribeTitle.setText(sDescribeInfo.getTitle());
            } else {// 标题为空, 清空并缩小
                tv_DescribeTitle.setText("");
                // Setting the text size to 5 collapses the empty title's height instead of
                // removing the view.
                tv_DescribeTitle.setTextSize(5);
            }

            if (sDescribeInfo.getMessage() != null && !sDescribeInfo.getMessage().equals("")) { // 描述不为空, 显示
                tv_DescribeMessage.setText(sDescribeInfo.getMessage());
            } else { // 描述为空, 隐藏
                tv_DescribeMessage.setVisibility(View.GONE);
            }
            // 绑定数据
            PrizeDetailsDescribeAdapter adapter = new PrizeDetailsDescribeAdapter(this, sDescribeInfo);
            lv_Describe.setAdapter(adapter);
        } else { // 描述信息完全为空, 隐藏
            tv_DescribeTitle.setVisibility(View.GONE);
            tv_DescribeMessage.setVisibility(View.GONE);
            lv_Describe.setVisibility(View.GONE);
        }

        // The merchant section, with its distance, phone, branch and map handlers, appears only
        // when a business name came back.
        if (!sBusinessName.equals("")) {
            tv_BusinessName.setText(sBusinessName);
            tv_Address.setText(sAddress);
            setDistance();
            iv_phone.setOnClickListener(this);
            // The "other branches" row is clickable only when the response carried at least one
            // branch element.
            if (arraySubbranchData != null && arraySubbranchData.size() > 0) {
                rl_BusinessOthers.setOnClickListener(this);
            } else {
                rl_BusinessOthers.setVisibility(View.GONE);
            }
            merchant_map.setOnClickListener(this);
        } else {
            prizedetail_merchant.setVisibility(View.GONE);
        }

        // The notice section needs both dates and the notice text. When each date splits on a
        // space into at least two parts, the fixed ten-day text is shown instead of the dates
        // themselves.
        if (!"".equals(dtBeginDate) && !"".equals(dtEndDate) && !sNotice.equals("")) {
            if (!"".equals(dtBeginDate) && !"".equals(dtEndDate)) {
                String[] time_start = dtBeginDate.split(" ");
                String[] time_end = dtEndDate.split(" ");

                if (time_start.length > 1 && time_end.length > 1) {
                    tv_NoticeDate.setText(" • 请于中奖后10天内到店消费使用，逾期自动删除");
                }
            } else {
                tv_NoticeDate.setText("无");
                tv_NoticeTime.setText("无");
            }
            updateNotice();
        } else {
            prizedetail_notice.setVisibility(View.GONE);
        }

        // The merchant pictures section needs at least one image and a non-empty introduction;
        // otherwise the whole block is hidden.
        if (imgImage != null && imgImage.length > 0 && !"".equals(sIntroduce)) {
            // Only counts of one to four are filled in; five or more images leave all four image
            // views in their layout state. A single blank URL is skipped.
            if (imgImage.length == 1) {
                if (!"".equals(imgImage[0].trim())) {
                    iv_BusinessImage1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(imgImage[0], iv_BusinessImage1,app.options);
                }
            } else if (imgImage.length == 2) {
                iv_BusinessImage1.setVisibility(View.VISIBLE);
                iv_BusinessImage2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imgImage[0], iv_BusinessImage1,app.options);
                ImageLoader.getInstance().displayImage(imgImage[1], iv_BusinessImage2,app.options);
            } else if (imgImage.length == 3) {
                iv_BusinessImage1.setVisibility(View.VISIBLE);
                iv_BusinessImage2.setVisibility(View.VISIBLE);
                iv_BusinessImage3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imgImage[0], iv_BusinessImage1,app.options);
                ImageLoader.getInstance().displayImage(imgImage[1], iv_BusinessImage2,app.options);
                ImageLoader.getInstance().displayImage(imgImage[2], iv_BusinessImage3,app.options);
            } else if (imgImage.length == 4) {
                iv_BusinessImage1.setVisibility(View.VISIBLE);
                iv_BusinessImage2.setVisibility(View.VISIBLE);
                iv_BusinessImage3.setVisibility(View.VISIBLE);
                iv_BusinessImage4.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imgImage[0], iv_BusinessImage1,app.options);
                ImageLoader.getInstance().displayImage(imgImage[1], iv_BusinessImage2,app.options);
                ImageLoader.getInstance().displayImage(imgImage[2], iv_BusinessImage3,app.options);
                ImageLoader.getInstance().displayImage(imgImage[3], iv_BusinessImage4,app.options);
            }

            if (!"".equals(sIntroduce)) {
                // Full-width characters in the introduction are converted to half-width before
                // display.
                tv_sIntroduce.setText(ToDBC(sIntroduce));
            } else {
                tv_sIntroduce.setVisibility(View.GONE);
            }

        } else {
            prizedetail_merchantparticulars.setVisibility(View.GONE);
        }
    }

    private void setDistance() {
        // Distance is computed only when a network is present and the merchant has both
        // coordinates; otherwise the distance label is hidden.
        if (NetworkUtils.hasNetwork(this) && !"".equals(fLocation_X) && !"".equals(fLocation_Y)) {// 商家没有坐标时不算距离
            app.getLocation(new SurpriseApplication.ShakeLocationListener() {
                @Override
                public void nowLocation(String mCity, String address, double locationX, double locationY) {
                    // Coordinates come back as strings and are parsed here, inside the location
                    // callback, each time a location arrives.
                    double X = Double.parseDouble(fLocation_X);
                    double Y = Double.parseDouble(fLocation_Y);
                    ComparatorSubbran comparator = new ComparatorSubbran(locationX, locationY);
                    // The branch list is reordered with a comparator built from the current
                    // position. This happens after loadingPrize, so the new order shows up on the
                    // branch screen opened later.
                    Collections.sort(arraySubbranchData, comparator);
                    // The result is truncated to whole metres, and the thresholds below assume
                    // metres.
                    int distance = (int) MathUtils.GetShortDistance(locationX, locationY, X, Y);
                    if (distance < 500) {// 与当前距离小于500米
                        tv_Distance.setText("<500m");
                    } else if (distance >= 500 && distance < 1000) {// 与当前距离大于500米小于1公里
                        tv_Distance.setText(distance + "m");
                    } else {// 与当前距离大于千米
                        // Integer division floors the value: 1999 shows "1km", 750 shows "750m"
                        // and 499 shows "<500m".
                        tv_Distance.setText(distance / 1000 + "km");
                    }
                }
            });

        } else {
            tv_Distance.setVisibility(View.GONE);
        }
    }

    /**
     * Each CRLF-separated line becomes a bullet, so "A\r\nB" turns into " • A\n • B\n". Text split
     * only by "\n" stays as one bullet.
     */
    private void updateNotice() {
        if (!"".equals(sNotice)) {
            String[] data = sNotice.split("\\r\\n");
            String mNotice = "";
            for (int i = 0; i < data.length; i++) {
                mNotice += " " + "•" + " " + data[i] + "\n";
            }
            tv_Notice.setText(ToDBC(mNotice));
        } else {
            tv_Notice.setText("无");
        }
    }

    /**
     * 全角转半角
     *
     * @param input
     * @return
     */
    public static String ToDBC(String input) {
        // Works on a copy of the characters and leaves every character outside the two handled
        // cases unchanged.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                // The ideographic space U+3000 becomes an ASCII space.
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // 65248 is 0xFEE0, the gap between full-width forms U+FF01–U+FF5E and ASCII
                // 0x21–0x7E. For example, U+FF21 minus 65248 gives U+0041, 'A'.
                c[i] = (char) (c[i] - 65248);

            }
        }
        return new String(c);
    }

}
