/*
 * Runs the home-screen shake game: shaking the phone or tapping the egg spends gold, asks the
 * server for a prize and shows it in a dialog. A one-second background timer fills an energy
 * counter up to 3600, after which the label can be tapped to claim an energy award. A WebView page
 * handles daily sign-in through a JavaScript bridge. Network, sensor, timer and bridge callbacks
 * never touch views directly; they post numbered messages to mHandler, which does the UI work on
 * the main thread. The fields shakeData, sensorStatus and isChange are shared by these paths and
 * gate when a new shake may start.
 */
package com.evvaro.fragment;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbelio.main.R;
import com.evvaro.SurpriseApplication;
import com.evvaro.activity.BaseActivity;
import com.evvaro.activity.HomePageActivity;
import com.evvaro.activity.MessageActivity;
import com.evvaro.activity.MyActivity;
import com.evvaro.activity.ShowGameActivity;
import com.evvaro.data.EnergyData;
import com.evvaro.data.RequestVo;
import com.evvaro.db.PrizeDataHelper;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.dialog.GoldDialog;
import com.evvaro.dialog.PrizeDialog;
import com.evvaro.dialog.PrizeOtherDialog;
import com.evvaro.parser.EnergyParser;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.UpdateState;
import com.evvaro.utils.UserInfo;
import com.evvaro.view.custom.GameView;
import com.evvaro.view.custom.StrokeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class ShakeFragment extends BaseFragment<HomePageActivity> {

    CustomDialog dialog;
    SharedPreferences.Editor mEditor;
    GoldDialog goldDialog;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private ImageView img_game;
    private ImageView img_location;
    private ImageView img_signIn;
    private ImageView img_today;
    private RelativeLayout layout_message;
    /**
     * Latest prize returned by the server or the sign-in page; the award dialog and share fields
     * read it, and a failed request sets it to null.
     */
    private EnergyData shakeData;
    private boolean gifAnimationReady = false;

    /**
     * Count of prizes in the local prize database, loaded in updateData and raised by one for each
     * prize whose type is "s" or "c".
     */
    private int prizeNum;
    PrizeDialog prizeDialog;
    public TextView gold_number;
    StrokeTextView tv_location_text;
    private TextView tv_message_num;//消息数
    private TextView tv_activity_num;//活动数
    private GameView egg;

    private ProgressBar pb_energy;
    private TextView tv_energy_text;
    private boolean netAnimationReady = false;
    Animation mAnimation;
    /**
     * Cleared when a shake or energy claim starts and set again one second after the award dialog
     * opens; getState exposes it to callers.
     */
    boolean isChange = true;

    /**
     * Threshold for detectionShake's speed value, which divides the change in acceleration by the
     * elapsed milliseconds and multiplies by 10000.
     */
    private static final int SPEED_SHRESHOLD = 2000;
    private static final int UPDATE_INTERVAL_TIME = 1;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    private int sourceid;
    private int sourceid_gift;
    private SoundPool pool;
    /**
     * Gate for starting a shake: registerShake and initEgg set it, while starting a shake,
     * receiving a gift and unregisterShake clear it, so one shake cannot trigger several requests.
     */
    private boolean sensorStatus;

    ImageView backgroud;


    /**
     * Created on the main thread, so every case below runs there no matter which thread sent the
     * message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8005:
                    // Sent by a successful shake request after shakeData has been stored.
                    receiveGift();
                    modifyGold();
                    break;
                case 8009:
                    // Sent when a request fails, so the dialog opens with no prize data and the
                    // share fields stay as they were.
                    shakeData = null;
                    receiveGift();
                    modifyGold();
                    activity.closeProgressDialog();
                    break;
                case 8010:
                    // Sent by the timer thread once the stored counter reads -1, which ends the
                    // countdown.
                    tv_energy_text.setText("00:00");
                    break;
                case 8011:
                    // Sent once a second by the timer thread; it reads the stored counter, shows
                    // it, then stores it plus one, so the counter advances one step per tick.
                    if (mEditor == null) {
                        SharedPreferences sharedPre = PreferenceManager
                                .getDefaultSharedPreferences(activity);
                        mEditor = sharedPre.edit();
                    }

                    int currentH = UserInfo.getHarvestPercent(activity);
                    // Clamps the counter so it never passes 3600, which is also the point where
                    // the label stops showing a clock.
                    if (currentH > 3600) {
                        currentH = 3600;
                    }
                    // At the cap the drop image starts its animation once and the label switches
                    // to text without a colon, and that missing colon is what lets getEnergyAward
                    // send its request.
                    if (currentH == 3600) {
                        ImageView image_shuidi = (ImageView) activity.findViewById(R.id.id_image_shuidi);
                        if (mAnimation == null) {
                            mAnimation = AnimationUtils.loadAnimation(activity, R.anim.shuidi_anim);
                            image_shuidi.setAnimation(mAnimation);
                        }
                        if (!mAnimation.hasStarted())
                            mAnimation.start();

                        tv_energy_text.setText("戳我");
                    } else {

                        // Formats the counter as minutes and seconds with two digits each; for
                        // example 125 gives 2 and 5, shown as "02:05".
                        int minutes = currentH / 60;
                        int seconds = currentH % 60;
                        String text = "";
                        text += minutes > 9 ? minutes + "" : "0" + minutes;
                        text += ":";
                        text += seconds > 9 ? seconds + "" : "0" + seconds;
                        tv_energy_text.setText(text);
                    }
                    pb_energy.setProgress(currentH);
                    // Storing currentH + 1 after clamping keeps the stored value at most 3601,
                    // which the next tick clamps back to 3600.
                    mEditor.putString("harvestPercent", (currentH + 1) + "");
                    mEditor.commit();
                    break;
                case 8013:
                    // Sent by the sign-in bridge after it builds shakeData from the page's JSON.
                    showAwardDialog();
                    break;
                case 8012:
                    // Sent when the energy award request succeeds; it resets the stored counter
                    // and stops the drop animation.
                    showAwardDialog();
                    UserInfo.setHarvestPercent(activity);

                    if (mAnimation != null) {
                        ImageView image_shuidi = (ImageView) activity.findViewById(R.id.id_image_shuidi);
                        image_shuidi.setAnimation(null);
                        mAnimation.cancel();
                    }

                    activity.closeProgressDialog();
                    break;
                case 8014:
                    // Refreshes the gold label from stored user info after modifyGold sees the
                    // amount change.
                    gold_number.setText(UserInfo.getGold(activity));
                    break;
                case 8015:
                    // Sent 100 ms after the fragment is shown again, making the egg visible.
                    egg.setVisibility(View.VISIBLE);
                    break;
                case 8016:
                    // Sent one second after the award dialog opens, allowing taps to change state
                    // again.
                    isChange = true;
                    break;
                default:
                    activity.closeProgressDialog();
                    break;
            }
        }
    };

    /**
     * Estimates shake speed from two successive readings, for example deltas of 3, 4 and 0 over 20
     * ms give 5 / 20 * 10000 = 2500, which reaches the 2000 threshold. Readings less than 1 ms
     * apart return false, but the timestamp is still updated.
     */
    private boolean detectionShake(SensorEvent event) {
        boolean isShake = false;
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        lastUpdateTime = currentUpdateTime;
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return isShake;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        double speed = Math
                .sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                / timeInterval * 10000;
        if (speed >= SPEED_SHRESHOLD) {
            isShake = true;
        }
        return isShake;
    }

    /**
     * Only reacts to the accelerometer and treats any axis beyond 17 m/s² as a shake; gravity
     * alone is about 9.8, so a phone at rest stays below it.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            int medumValue = 17;
            int sensorType = event.sensor.getType();
            float[] values = event.values;
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                if ((Math.abs(values[0]) > medumValue
                        || Math.abs(values[1]) > medumValue || Math
                        .abs(values[2]) > medumValue)) {
                    // Logs an analytics event, then calls giftAnimation, which decides whether a
                    // shake may actually start.
                    StatService.trackCustomEvent(activity, "102", "摇动");
                    giftAnimation();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment hides the egg at once, and showing it brings the egg back after a
        // short delay.
        hideEgg(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables shaking when the fragment resumes and reloads the background image.
        registerShake();
        ImageLoader.getInstance().displayImage("backbroud",
                backgroud,
                activity.app.backoptions);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor updates and clears sensorStatus, so no shake can start while paused.
        unregisterShake();
    }

    @Override
    protected void findViewById() {
        // All views are looked up on the host activity, not on a fragment view, so they must exist
        // in the activity's layout.
        gold_number = (TextView) activity.findViewById(R.id.id_shake_gold_text);
        tv_location_text = (StrokeTextView) activity
                .findViewById(R.id.id_tv_location_text);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/minitaiji_jian.ttf");
        gold_number.setTypeface(tf);
        img_game = (ImageView) activity.findViewById(R.id.id_image_game);
        img_location = (ImageView) activity.findViewById(R.id.id_image_location_img);
        img_signIn = (ImageView) activity.findViewById(R.id.id_image_signIn);
        img_today = (ImageView) activity.findViewById(R.id.id_image_activity);
        layout_message = (RelativeLayout) activity
                .findViewById(R.id.id_layout_message);
        tv_message_num = (TextView) activity.findViewById(R.id.id_tv_msg_text);// 消息个数
        tv_activity_num = (TextView) activity.findViewById(R.id.id_tv_activity);
        pb_energy = (ProgressBar) activity.findViewById(R.id.id_progress_energy);
        tv_energy_text = (TextView) activity.findViewById(R.id.id_tv_enery_click);
        // Sensor manager and vibrator are fetched here, so registerShake and giftAnimation depend
        // on this running first.
        sensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(
                Service.VIBRATOR_SERVICE);

        initEggView();
        backgroud=(ImageView) activity.findViewById(R.id.id_image_shake_backgroud);
    }

    @Override
    protected int loadViewLayout() {
        return R.layout.fragment_hp_shake_new;
    }

    @Override
    protected void processLogic() {
        // Shows stored gold, loads the background and shows the unread message count only when it
        // is above zero.
        gold_number.setText(UserInfo.getGold(activity));
        ImageLoader.getInstance().displayImage("backbroud",
                backgroud,
                activity.app.backoptions);


        int msgNum = UserInfo.getiMsgSum(activity);
        if (msgNum > 0) {
            tv_message_num.setVisibility(View.VISIBLE);
            tv_message_num.setText(msgNum + "");
        }

        SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored value has the form "first&&count"; for "x&&3" the badge shows 3, and an empty
        // value or a count of 0 hides nothing and shows nothing.
        String newActivity = sharedPre.getString("newActivity", "");
        if (!"".equals(newActivity)) {
            String[] dateandnum = newActivity.split("&&");
            if (Integer.parseInt(dateandnum[1]) > 0) {
                tv_activity_num.setVisibility(View.VISIBLE);
                tv_activity_num.setText(dateandnum[1]);
            }
        }
        // Unregistered users get -1, so they see "00:00" and no timer starts.
        int harvestPercent = UserInfo.getHarvestPercent(activity);
        if (!activity.getRegisterState()) {
            harvestPercent = -1;
        }
        if (harvestPercent > -1) {
            // Background timer thread that asks the handler for one tick per second until the
            // stored counter becomes -1, then posts the reset message.
            new Thread() {
                public void run() {
                    while (UserInfo.getHarvestPercent(activity) != -1) {
                        //保持harvestPercent在0-60*60之间
                        mHandler.sendEmptyMessage(8011);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mHandler.sendEmptyMessage(8010);
                }

                ;

            }.start();

        } else {
            tv_energy_text.setText("00:00");
        }
        // A city from location is stored only when none is saved yet, so a city the user chose
        // earlier is kept; the saved city is displayed and the coordinates are stored.
        activity.app
                .getLocation(new SurpriseApplication.ShakeLocationListener() {

                    @Override
                    public void nowLocation(String mCity, String address,
                                            double locationX, double locationY) {
                        if ("".equals(UserInfo.getCity(activity))) {
                            UserInfo.setCity(activity, mCity);
                        }
                        setCity(UserInfo.getCity(activity));
                        UserInfo.setLocationX(activity,
                                locationX + "");
                        UserInfo.setLocationY(activity,
                                locationY + "");
                    }
                });
    }

    @Override
    protected void setListener() {
        layout_message.setOnClickListener(this);
        egg.setOnClickListener(this);
        img_game.setOnClickListener(this);
        img_signIn.setOnClickListener(this);
        img_today.setOnClickListener(this);
        img_location.setOnClickListener(this);
        tv_energy_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click first needs a network connection, and without a logged-in user only the
        // activity and location buttons work; other buttons open the login screen.
        if (NetworkUtils.hasNetwork(activity)) {
            if (UserInfo.getUser(activity)
                    || v.getId() == R.id.id_image_activity
                    || v.getId() == R.id.id_image_location_img) {
                switch (v.getId()) {
                    case R.id.eggs_main:
                        StatService.trackCustomEvent(activity, "103", "点击蛋");
                        giftAnimation();
                        break;

                    case R.id.id_layout_message:
                        tv_message_num.setVisibility(View.GONE);
                        Intent tomessage = new Intent(activity,
                                MessageActivity.class);
                        startActivity(tomessage);
                        break;

                    case R.id.id_image_game:
                        Intent game = new Intent(activity, ShowGameActivity.class);
                        game.putExtra("url", UserInfo.getGameUrl(activity));
                        startActivity(game);
                        break;
                    case R.id.id_image_location_img:
                        activity.setCity();
                        break;
                    case R.id.id_image_activity:
                        // Opening the activity list resets the stored count to 0 while keeping the
                        // part before "&&", so the badge stays hidden on later starts.
                        SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor mEditor = sharedPre.edit();
                        tv_activity_num.setVisibility(View.GONE);
                        String newActivity = sharedPre.getString("newActivity", "");
                        if (!"".equals(newActivity)) {
                            String[] dateandnum = newActivity.split("&&");
                            mEditor.putString("newActivity", dateandnum[0] + "&&0");
                            mEditor.commit();
                        }
                        StatService.trackCustomEvent(activity, "116", "活动");
                        Intent intent = new Intent(activity, MyActivity.class);
                        activity.startActivity(intent);
                        break;

                    case R.id.id_image_signIn:
                        StatService.trackCustomEvent(activity, "101", "签到");
                        registration();
                        break;

                    case R.id.id_tv_enery_click:
                        // Only sends a request when the label shows no clock, which happens once
                        // the counter reaches its cap.
                        getEnergyAward();
                        break;
                }
            } else {
                activity.gotoLogin();
            }
        } else {
            Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateData() {
        // Errors are swallowed, so a failure here leaves the gold label and prizeNum unchanged.
        try {
            if (activity.getRegisterState()) {
                gold_number.setText(UserInfo.getGold(activity));
                updateRegistration();// 更新签到状态
            } else {
                // Unregistered users always see zero gold.
                gold_number.setText("0");
            }
            prizeNum = PrizeDataHelper.getInstance(activity)
                    .getPrize(PrizeDataHelper.GET_my_prize, null).size();

        } catch (Exception e) {
        }
    }

    /**
     * Only acts when the host's fragmentID is 7003. It needs a network connection, registration,
     * enough gold, no open dialog and sensorStatus set. Clearing sensorStatus first makes repeated
     * sensor events do nothing until the prize has been handled and the egg is reset.
     */
    private void giftAnimation() {
        if (activity.fragmentID == 7003) {
            if (NetworkUtils.hasNetwork(activity)) {
                if (activity.getRegisterState()) {
                    if (shakeState() && sensorStatus) {
                        isChange = false;
                        vibrator.vibrate(500);
                        sensorStatus = false;
                        egg.startAnm();
                        if (PreferenceManager.getDefaultSharedPreferences(activity)
                                .getBoolean("activity_sound", true)) {
                            // Plays the start sound at full volume with no loop at 0.8 playback
                            // speed, unless the user turned activity sound off.
                            pool.play(sourceid, 1, 1, 0, 0, 0.8f);
                        }

                        // 蛋先转1.5秒再摇，延时交给主线程的Handler，不阻塞界面
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.app
                                        .getLocation(new SurpriseApplication.ShakeLocationListener() {
                                            @Override
                                            public void nowLocation(String mCity,
                                                                    String address, double locationX,
                                                                    double locationY) {
                                                // 判断手机定位的城市是否和用户选择的同步
                                                if (UserInfo.getCity(activity).equals(mCity)) {
                                                    // When the phone's city matches the saved city, the
                                                    // real address and coordinates are sent; otherwise
                                                    // the saved city is sent with an empty address and
                                                    // zero coordinates.
                                                    shake(mCity, address, locationX, locationY);
                                                } else {
                                                    shake(UserInfo.getCity(activity), "", 0.0, 0.0);
                                                }
                                            }
                                        });
                            }
                        }, 1500);
                    }

                } else {
                    activity.gotoLogin();
                }
            } else {
                Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * 获取能量值礼物
     */
    private void getEnergyAward() {
        // A label without a colon means the counter reached its cap, so clock text such as "00:00"
        // or "59:59" never sends a request.
        if (!tv_energy_text.getText().toString().contains(":")) {
            isChange = false;
            activity.showProgressDialog("客官稍等...");
            RequestVo requestVo = new RequestVo();
            requestVo.context = activity;
            requestVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/shake";
            Map<String, String> params = new HashMap<String, String>();
            params.put("accessToken", UserInfo.getAccessToken(activity));
            params.put("telephone", UserInfo.getTelephone(activity));
            params.put("actionName", "harvestAward");
            params.put("city", UserInfo.getCity(activity));
            params.put("getType", "energy");


            requestVo.requestDataMap = params;
            requestVo.jsonParser = new EnergyParser();

            // Success stores the parsed award and posts the success message; an error posts the
            // failure message, which clears shakeData and still opens the dialog. Both close the
            // progress dialog.
            activity.getDataFromServer(requestVo,
                    new BaseActivity.DataCallback<EnergyData>() {
                        @Override
                        public void processData(EnergyData paramObject, String errorMsg) {
                            ShakeFragment.this.shakeData = paramObject;
                            ShakeFragment.this.mHandler.obtainMessage(8012)
                                    .sendToTarget();
                        }

                        @Override
                        public void error(String errorCode, String errorMsg,
                                          String errorData) {
                            ShakeFragment.this.mHandler.obtainMessage(8009).sendToTarget();
                        }
                    });
        }

    }

    private void initEggView() {
        egg = (GameView) activity.findViewById(R.id.eggs_main);
        // Draws the egg surface above the window with a transparent pixel format, so the layout
        // behind it shows through.
        egg.setZOrderOnTop(true);
        egg.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Sound pool with at most five streams on the music stream; both clips are loaded once
        // here and played later by their returned ids.
        pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 8);
        // 将声音资源，典型的是raw资源读到SoundPool里面
        sourceid = pool.load(getActivity(), R.raw.egg_start_sound, 0);
        sourceid_gift = pool.load(getActivity(), R.raw.gift_sound, 0);
    }

    /**
     * Also sets sensorStatus, so resuming always allows a new shake.
     */
    public void registerShake() {
        sensorStatus = true;
        if (sensorManager != null) { // 注册监听器
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            // 第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
        }
    }

    /**
     * Clearing sensorStatus here blocks giftAnimation even if the host still calls it while the
     * fragment is paused.
     */
    public void unregisterShake() {
        sensorStatus = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * 更新签到信息
     */
    public void updateRegistration() {
        // The stored sign value's first character is 0 when today is signed, which picks the
        // signed-in image; any error leaves the image as it was.
        try {
            // iSign的第一位为0表示今天已签到
            img_signIn.setImageResource(UserInfo.getiSign(activity).startsWith("0")
                    ? R.drawable.shake_yiqiandao : R.drawable.shake_qiandao);
        } catch (Exception e) {
        }
    }

    public void modifyGold() {
        try {
            // The callback parses the gold currently shown and the new amount, stores the new one
            // and only posts a label refresh when they differ; if anything here throws, the
            // refresh is posted anyway.
            activity.updateGold(new BaseActivity.UpdateGoldCallback() {

                @Override
                public void updateSuccess(String goldNum) {
                    int oldgold = Integer.parseInt(gold_number.getText()
                            .toString().trim());
                    UserInfo.setGold(activity, goldNum);
                    int newgold = Integer.parseInt(goldNum);
                    if (!(oldgold == newgold)) {
                        mHandler.sendEmptyMessage(8014);
                    }
                }
            });
        } catch (Exception e) {
            mHandler.sendEmptyMessage(8014);
        }
    }

    /**
     * Exposed to the sign-in page under the name "jsobj"; the WebView calls these methods from
     * JavaScript, not on the main thread.
     */
    private class JsInterface {
        @JavascriptInterface
        public void signInResult(String result) {

            // Any result other than "close" marks today as signed by replacing the first character
            // of the stored sign value with 0 and keeping the day count, for example "15" becomes
            // "05".
            if (!"close".equals(result)) {
                int signDays = Integer.parseInt(UserInfo.getiSign(activity).substring(1));

                UserInfo.setiSign(activity, "0" + signDays);
                modifyGold();
                // A result with a colon is treated as a JSON prize and only keys present are
                // copied; otherwise the result is a gold amount saved in a dialog that opens when
                // the page later sends "close".
                if (result.contains(":")) {
                    EnergyData data = new EnergyData();
                    JSONObject json = JSON.parseObject(result);
                    if (json.containsKey("sShowTitle")) {
                        data.setsShowTitle(json.getString("sShowTitle"));
                    }
                    if (json.containsKey("sType")) {
                        data.setsType(json.getString("sType"));
                    }
                    if (json.containsKey("tContent")) {
                        data.settContent(json.getString("tContent"));
                    }
                    if (json.containsKey("shareKey")) {
                        data.setShareKey(json.getString("shareKey"));
                    }
                    if (json.containsKey("sBusinessID")) {
                        data.setsBusinessID(json.getString("sBusinessID"));
                    }
                    if (json.containsKey("sUserProID")) {
                        data.setsUserProID(json.getString("sUserProID"));
                    }
                    if (json.containsKey("sBusinessName")) {
                        data.setsBusinessName(json.getString("sBusinessName"));
                    }

                    dialog.dismiss();
                    shakeData = data;
                    mHandler.sendEmptyMessage(8013);
                } else {
                    goldDialog = new GoldDialog(activity,
                            R.style.gift_dialog, "+" + result);

                }
            } else {
                if (goldDialog != null) {
                    goldDialog.show();
                }
                dialog.dismiss();
            }
        }

        @JavascriptInterface
        public String getInitData() {
            // Returns six comma-separated values for the page: token, phone, city, sign value,
            // then screen width and height in pixels.
            return UserInfo.getAccessToken(activity) + ","
                    + UserInfo.getTelephone(activity) + ","
                    + UserInfo.getCity(activity) + ","
                    + UserInfo.getiSign(activity) + ","
                    + activity.dm.widthPixels + ","
                    + activity.dm.heightPixels;
        }
    }

    WebView webView;

    /**
     * 签到
     */
    private void registration() {

        // The WebView and its dialog are built once and reused, so later calls only show the same
        // page again.
        String url = "file:///android_asset/app/sign.html";
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        if (webView == null) {
            webView = new WebView(activity);
            webView.setBackgroundColor(activity.getResources().getColor(R.color.award_text_background));
            webView.getSettings().setBuiltInZoomControls(false);// 不显示缩放按钮
            webView.getSettings().setSupportZoom(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            WebSettings settings = webView.getSettings();
            settings.setSaveFormData(true);
            settings.setDomStorageEnabled(true);

            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // 将图片调整到适合webview的大小
            webView.getSettings().setUseWideViewPort(true);
            // 缩放至屏幕的大小
            webView.getSettings().setLoadWithOverviewMode(true);
            // Registers the bridge before loading the page, so the page can call "jsobj" methods
            // as soon as it runs.
            webView.addJavascriptInterface(new JsInterface(), "jsobj");
            webView.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.loadUrl(url);

            //将签到的天数传到页面
            webView.loadUrl("javascript:fucSign(" + UserInfo.getiSign(activity) + ")");
        }

        if (dialog == null) {
            // 设置默认全屏
            dialog = builder.create(webView, activity.dm.widthPixels, activity.dm.heightPixels);
            dialog.addAnimation();
        }

        builder.show(dialog);
    }

    /**
     * Stores the coordinates used for this shake, sends the shake request and, on success or
     * error, posts a message so receiveGift runs on the main thread.
     */
    private void shake(String mCity, String address, double locationX,
                       double locationY) {
        // 存储地址坐标
        UserInfo.setLocationX(activity, locationX + "");
        UserInfo.setLocationY(activity, locationY + "");

        RequestVo requestVo = new RequestVo();
        requestVo.context = activity;
        requestVo.requestUrl = "http://203.0.113.37:80/SurpriseShake2.0.0/shake";

        Map<String, String> params = new HashMap<String, String>();
        String actionName = "shake";
        params.put("accessToken", UserInfo.getAccessToken(activity));
        params.put("telephone", UserInfo.getTelephone(activity));
        params.put("actionName", actionName);
        params.put("city", mCity);
        params.put("address", address);
        params.put("locationX", locationX + "");
        params.put("locationY", locationY + "");

        requestVo.requestDataMap = params;
        requestVo.jsonParser = new EnergyParser();

        activity.getDataFromServer(requestVo,
                new BaseActivity.DataCallback<EnergyData>() {
                    @Override
                    public void processData(EnergyData paramObject, String errorMsg) {
                        ShakeFragment.this.shakeData = paramObject;
                        // Set on both success and error; the shown code never reads it.
                        netAnimationReady = true;
                        mHandler.obtainMessage(8005)
                                .sendToTarget();
                    }

                    @Override
                    public void error(String errorCode, String errorMsg,
                                      String errorData) {

                        netAnimationReady = true;
                        mHandler.obtainMessage(8009).sendToTarget();

                    }
                });
    }

    /**
     * 接收礼物
     */
    private void receiveGift() {
        // Refreshes gold, counts prizes of type "s" or "c" and flags the storage state. Leaving
        // sensorStatus cleared keeps further shakes blocked until initEgg runs.
        modifyGold();

        if (shakeData != null) {
            if (shakeData.getsType().equals("s")
                    || shakeData.getsType().equals("c")) {
                UpdateState.setMyStorageState(activity, true);
                prizeNum = prizeNum + 1;
            }
        }
        sensorStatus = false;

        showAwardDialog();
    }

    /**
     * Redraws the egg's first frame only when a shake had cleared sensorStatus, then allows
     * shaking again.
     */
    public void initEgg() {
        if (!sensorStatus) {
            egg.initFristBitmap(true);
        }
        sensorStatus = true;
    }

    public void hideEgg(boolean flag) {
        if (flag) {
            egg.setVisibility(View.INVISIBLE);
        } else {
            // The 100 ms delay runs on the app's executor and the visibility change goes back
            // through the handler, so the view is only touched on the main thread.
            activity.app.executorService
                    .submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mHandler.sendEmptyMessage(8015);
                        }
                    });

        }
    }

    private void showAwardDialog() {
        // The prize dialog is created on first use with the current display metrics and afterwards
        // only given the new shakeData.
        if (prizeDialog == null) {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(mDisplayMetrics);
            prizeDialog = new PrizeDialog(getActivity(),
                    R.style.gift_dialog, shakeData, mDisplayMetrics);
        } else {
            prizeDialog.setPrizeDialog(shakeData);
        }
        // 添加音频

        if (PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("activity_sound", true)) {
            pool.play(sourceid_gift, 1, 1, 0, 0, 1f);
        }
        if (shakeData != null) {
            // Share image uses the avatar URL, or tContent when there is no avatar; title and text
            // both use the show title.
            String imgUrl = shakeData.getImgAvatar();
            if (imgUrl == null) {
                imgUrl = shakeData.gettContent();
            }
            activity.shareImage = new UMImage(
                    activity, imgUrl);
            activity.shareContent = shakeData
                    .getsShowTitle();
            activity.shareTitle = shakeData.getsShowTitle();
            activity.shareUrl = shakeData.getShareKey();
        }
        prizeDialog.show();
        prizeDialog.addAnimation();
        // After one second isChange is set again, so the state can change only once the dialog has
        // been open that long.
        activity.app.executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                mHandler.sendEmptyMessage(8016);
            }
        });
    }

    private boolean shakeState() {
        // 金币不足
        if (Integer.parseInt(UserInfo.getGold(activity)) < 10) {
            PrizeOtherDialog prizeOtherDialog = new PrizeOtherDialog(
                    activity, R.style.gift_dialog, PrizeOtherDialog.Gold_not_enough);
            prizeOtherDialog.show();
            return false;
        } else {
            // Also refuses while the sign-in dialog or the prize dialog is on screen, so a shake
            // cannot open a second prize over an open one.
            if (dialog != null && dialog.isShowing()) {
                return false;
            }
            if (prizeDialog != null && prizeDialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    ;

    /*
     * 获取点击改变状态的可能
     */
    public boolean getState() {
        return isChange;
    }

    ;

    public void setCity(String city) {
        // Finds the label and sets its font when findViewById has not run yet, such as when a
        // location callback arrives early, and does nothing without an activity.
        if (tv_location_text == null) {
            if (activity != null) {
                tv_location_text = (StrokeTextView) activity
                        .findViewById(R.id.id_tv_location_text);
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/minitaiji_jian.ttf");
                tv_location_text.setTypeface(tf);
            }
        }
        if (tv_location_text != null) {
            tv_location_text.setText(city);
        }
    }

}
