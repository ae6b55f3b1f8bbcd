/*
 * Shows the signed-in user's profile (avatar, nickname, masked phone, sex, invite code) and lets
 * the user change each item or sign out. findViewById fills the screen from the stored UserInfo
 * values, and setListener sends row taps to onClick, which opens one editing dialog per item. Each
 * dialog checks its input and then calls a matching update…toNetwork method. On success, that
 * method writes the server's returned value back into UserInfo and refreshes the label. Avatar
 * changes go through one temp PNG under Constant.LOCALTEMPIMGDIR that is picked or taken, scaled,
 * rewritten, then uploaded on a pool thread. The phone change first waits for an SMS code check,
 * and a shared TimeCount drives the resend-button countdown.
 */
package com.evvaro.activity.user;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evbelio.main.R;
import com.evvaro.activity.BaseActivity;
import com.evvaro.constants.Constant;
import com.evvaro.data.RequestVo;
import com.evvaro.dialog.CustomDialog;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.ImageUtils;
import com.evvaro.utils.Logger;
import com.evvaro.utils.NetworkUtils;
import com.evvaro.utils.SMSVerifyCCPRest;
import com.evvaro.utils.ThreadPoolManager;
import com.evvaro.utils.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description : 个人信息</p>
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Profile values and views are cached in fields so the dialogs and the async callbacks can
     * update the same labels after a server reply.
     */
    private static final String TAG = "UserInfoActivity";
    private RelativeLayout relHead;
    private RelativeLayout relName;
    private RelativeLayout relPhone;
    private RelativeLayout relPasswd;
    private RelativeLayout relSex;
    private RelativeLayout relExit;
    private TextView textName;
    private TextView textSex;
    private TextView textPhone;
    private TextView textZjxid;
    private String userName;
    private String userPhone;
    /**
     * headbitmap keeps the unrounded loaded avatar for the enlarged preview; it stays null until a
     * load succeeds, and onClick uses that null to choose between preview and picker.
     */
    private ImageView imgHead;
    /**
     * verifybtn is reassigned each time the phone dialog opens, so TimeCount always updates the
     * button of the most recently built dialog.
     */
    private Button verifybtn;
    private Bitmap headbitmap;
    /**
     * smsVerify is replaced on every phone dialog, so its verification callback belongs to the
     * latest dialog's inputs.
     */
    private SMSVerifyCCPRest smsVerify;
    private TimeCount time;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相册,修改头像

        Bitmap bitmap = null;

        // Request 8001 is the gallery pick started in UpdHead: the chosen content Uri is resolved
        // to a file path through the MediaStore DATA column, decoded, and cropped and scaled to a
        // 200-pixel centre square.
        if (requestCode == 8001 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            bitmap = ImageUtils.centerSquareScaleBitmap(
                    BitmapFactory.decodeFile(picturePath), 200);
        } else if (requestCode == 8002 && resultCode == RESULT_OK) {// 相机拍照
            File f = new File(Constant.LOCALTEMPIMGDIR + "ioitshakeheadtemp.png");
            if (f.exists()) {
                bitmap = ImageUtils
                        .centerSquareScaleBitmap(
                                BitmapFactory.decodeFile(Constant.LOCALTEMPIMGDIR
                                        + "ioitshakeheadtemp.png"), 200);
            }
        }
        // Both branches meet here: the scaled bitmap overwrites the temp PNG (quality 100), and
        // only after the stream is closed does the upload read that same path. Changing this order
        // would upload the unscaled or a partly written file.
        if (bitmap != null) {
            File file = new File(Constant.LOCALTEMPIMGDIR,
                    "ioitshakeheadtemp.png");
            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The upload still runs if writing failed, because the exceptions above are only
            // printed.
            updateImgtoNetwork();

        }

    }

    @Override
    public void onClick(View v) {
        // Each case matches a row id registered in setListener; any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.userinfo_head:// 头像修改
                UpdHead();
                break;
            case R.id.userinfo_imghead:
                // Tapping the avatar shows the full loaded bitmap in a dialog once one is
                // available, and otherwise opens the same picker as the avatar row.
                if (headbitmap != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                    View view = LayoutInflater.from(context).inflate(
                            R.layout.userinfo_imghead_dialog, null);
                    builder.setView(view);
                    final ImageView imghead_big = (ImageView) view
                            .findViewById(R.id.userinfo_imghead_image);
                    imghead_big.setImageBitmap(headbitmap);

                    AlertDialog dialog = builder.show();
                    dialog.setCanceledOnTouchOutside(true);
                } else {
                    UpdHead();
                }

                break;
            case R.id.userinfo_name:
                UpdateNickName();
                break;
            case R.id.userinfo_phone:
                UpdateTelPhone();
                break;
            case R.id.userinfo_passwd:
                UpdatePasswd();
                break;
            case R.id.userinfo_sex:
                UpdateSex();
                break;
            // Sign-out clears the stored user data and the cached user JSON, then returns result
            // code 6006 to the caller before closing.
            case R.id.userinfo_exit:
                UserInfo.DelUserInfo(this);
                UserInfo.setUserJson(context, "");
                setResult(6006);
                finish();
                break;
        }
    }

    @Override
    protected String setTitleBar() {
        return "个人信息";
    }

    @Override
    protected void findViewById() {
        relHead = (RelativeLayout) findViewById(R.id.userinfo_head);
        relName = (RelativeLayout) findViewById(R.id.userinfo_name);
        relPhone = (RelativeLayout) findViewById(R.id.userinfo_phone);
        relPasswd = (RelativeLayout) findViewById(R.id.userinfo_passwd);
        relSex = (RelativeLayout) findViewById(R.id.userinfo_sex);
        relExit = (RelativeLayout) findViewById(R.id.userinfo_exit);
        imgHead = (ImageView) findViewById(R.id.userinfo_imghead);
        textName = (TextView) findViewById(R.id.userinfo_textname);
        textPhone = (TextView) findViewById(R.id.userinfo_textphone);
        textSex = (TextView) findViewById(R.id.userinfo_sex_text);
        textZjxid = (TextView) findViewById(R.id.userinfo_zjxid_text);

        // An empty open ID is taken as a phone-number account, so the phone row is shown and
        // masked; any other account hides the phone row.
        if (UserInfo.getOpenID(context).trim().equals("")) {
            userPhone = UserInfo.getTelephone(context);
            if (userPhone.length() > 2) {
                // The mask keeps characters 0–2 and 8–10, so "13812345678" becomes "138*****678";
                // only the length check above runs before this.
                textPhone.setText(userPhone.substring(0, 3) + "*****"
                        + userPhone.substring(8, 11));
            } else {
                textPhone.setText("");
            }

        } else {
            relPhone.setVisibility(View.GONE);
        }

        userName = UserInfo.getNickName(context);
        textName.setText(userName);
        textZjxid.setText(UserInfo.getInviCode(context));
        // Sex is stored as a code: "1" shows 男, "2" shows 女, and any other value leaves the label
        // empty.
        String sexString = UserInfo.getISex(context);
        if (sexString.trim().equals("1")) {
            textSex.setText("男");
        } else if (sexString.trim().equals("2")) {
            textSex.setText("女");
        } else {
            textSex.setText("");
        }
        String url = UserInfo.getImgAvatar(context);
        // The avatar URL loads asynchronously; only onLoadingComplete acts, so a failed or
        // cancelled load leaves the layout's default image in place.
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View arg1) {
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1,
                                          Bitmap bitmap) {
                if (bitmap != null) {
                    // The raw bitmap is kept for the enlarged preview while the header shows a
                    // rounded copy.
                    headbitmap = bitmap;
                    imgHead.setImageBitmap(ImageUtils.toRoundBitmap(headbitmap));
                } else {
                    // A complete load with no bitmap falls back to the default head image and
                    // clears headbitmap, so a later tap opens the picker.
                    imgHead.setImageResource(R.drawable.frag_user_headdefault);
                    headbitmap = null;
                }

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_user_userinfo);
        // 验证码,倒计时1分钟
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
        // Every editable row and the avatar image share onClick, which switches on the view id.
        relHead.setOnClickListener(this);
        relName.setOnClickListener(this);
        relPhone.setOnClickListener(this);
        relPasswd.setOnClickListener(this);
        relSex.setOnClickListener(this);
        relExit.setOnClickListener(this);
        imgHead.setOnClickListener(this);
    }

    // 头像修改
    private void UpdHead() {
        // The temp directory is created before either choice so the camera has somewhere to write
        // its output file.
        File dir = new File(Constant.LOCALTEMPIMGDIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("头像选择");
        // The negative button opens the gallery with request code 8001, which onActivityResult
        // handles.
        builder.setNegativeButton("相册选取", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 8001);
            }
        });
        // The positive button opens the camera, and only when external storage is mounted, since
        // the photo goes to a file under the temp directory.
        builder.setPositiveButton("相机拍照", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {// 调用相机操作
                        File dir = new File(Constant.LOCALTEMPIMGDIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to the same temp file name that onActivityResult reads
                        // and updateImgtoNetwork uploads, so these three names must stay the same.
                        File f = new File(dir, "ioitshakeheadtemp.png");
                        Uri u = Uri.fromFile(f);
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        startActivityForResult(intent, 8002);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, "没有找到储存目录", Toast.LENGTH_LONG)
                                .show();
                    }

                } else {
                    Toast.makeText(context, "没有储存卡", Toast.LENGTH_LONG).show();
                }
                // The chooser closes in every branch, including after a toast.
                dialog.cancel();

            }
        });
        CustomDialog customDialog = builder.create();
        builder.show(customDialog);
    }



    // 昵称修改
    private void UpdateNickName() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("修改昵称");
        final EditText nickname = new EditText(context);
        nickname.setBackgroundResource(R.drawable.bg_edittext);
        // The current nickname is shown as a hint, so an untouched field is empty and rejected.
        nickname.setHint(userName);
        nickname.setTextColor(Color.BLACK);
        builder.setContentView(nickname);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank or whitespace-only entry leaves the dialog open with a toast;
                        // otherwise the trimmed name is sent and the dialog closes before the
                        // server replies.
                        if (nickname.getText().toString().trim().equals("")) {
                            Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            nickname.setHint(nickname.getText().toString()
                                    .trim());
                            updateNicknametoNetwork(nickname.getText().toString()
                                    .trim());
                            dialog.dismiss();
                        }

                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog customDialog = builder.create();
        builder.show(customDialog);
    }

    // 手机号修改
    private void UpdateTelPhone() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("修改手机号");
        View view = LayoutInflater.from(context).inflate(
                R.layout.userinfo_telphone_dialog, null);
        builder.setContentView(view);
        final EditText oldphone = (EditText) view.findViewById(R.id.userinfo_phone_old);
        final EditText newphone = (EditText) view.findViewById(R.id.userinfo_phone_new);
        final EditText verifyphone = (EditText) view.findViewById(R.id.userinfo_phone_verify);
        verifybtn = (Button) view.findViewById(R.id.userinfo_phone_verifybtn);
        oldphone.setBackgroundResource(R.drawable.bg_edittext);
        newphone.setBackgroundResource(R.drawable.bg_edittext);
        verifyphone.setBackgroundResource(R.drawable.bg_edittext);
        // The "bindPhone" helper owns the SMS code flow; its refrenshSMSVerify callback is the
        // only path to the server update, so the number changes only after a code check succeeds.
        smsVerify = new SMSVerifyCCPRest(UserInfoActivity.this, "bindPhone",
                new SMSVerifyCCPRest.SMSVerifyCallback() {

                    @Override
                    public void refrenshSMSVerify(String errorMsg,
                                                  String phoneNumber) {
                        // The stored old number and the number reported by the verifier are sent,
                        // not the text fields themselves.
                        updateTelphonetoNetwork(userPhone, phoneNumber);
                    }

                    @Override
                    public void refrenshSMSClick(String errorMsg,
                                                 String phoneNumber) {
                        // refrenshSMSClick reports the outcome of a request for a code as a toast
                        // with the verifier's message.
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        verifybtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pressing the button starts the shared countdown and requests a code for the
                // trimmed new number; TimeCount's onTick then disables the button until onFinish.
                if (smsVerify != null) {
                    time.start();
                    smsVerify.clickVerify(newphone.getText().toString().trim());
                }
            }
        });
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The old number must match the stored one exactly, without trimming,
                        // before the new number is checked.
                        if (!oldphone.getText().toString().equals(userPhone)) {
                            Toast.makeText(context, "手机号错误", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // Only when UserInfo.VerifyPhone accepts the new number is the entered
                            // code submitted; the dialog closes then, and the number change waits
                            // for the verifier's callback.
                            if (UserInfo.VerifyPhone(context,
                                    newphone.getText().toString())) {
                                smsVerify.submitVerificationCode(verifyphone
                                        .getText().toString().trim());
                                dialog.dismiss();
                            }
                        }

                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog customDialog = builder.create();
        builder.show(customDialog);
    }

    // 密码修改
    private void UpdatePasswd() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("修改密码");
        View view = LayoutInflater.from(context).inflate(
                R.layout.userinfo_passwd_dialog, null);
        builder.setContentView(view);

        final EditText oldpasswd = (EditText) view
                .findViewById(R.id.userinfo_passwd_oldpasswd);
        final EditText newpasswd = (EditText) view
                .findViewById(R.id.userinfo_passwd_newpasswd);
        final EditText venifypasswd = (EditText) view
                .findViewById(R.id.userinfo_passwd_venifypasswd);
        oldpasswd.setBackgroundResource(R.drawable.bg_edittext);
        newpasswd.setBackgroundResource(R.drawable.bg_edittext);
        venifypasswd.setBackgroundResource(R.drawable.bg_edittext);

        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The old password is checked locally against the "passwd" entry of the
                        // default shared preferences, not against the server.
                        SharedPreferences sharedPre = PreferenceManager
                                .getDefaultSharedPreferences(context);
                        // Checks run in order (old password, then matching confirmation, then
                        // UserInfo.VerifyPasswd), and only the first failure is reported. These
                        // comparisons use the raw text, while the request sends trimmed values.
                        if (!oldpasswd.getText().toString()
                                .equals(sharedPre.getString("passwd", ""))) {

                            Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (!newpasswd.getText().toString()
                                .equals(venifypasswd.getText().toString())) {

                            Toast.makeText(context, "新密码不匹配",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (UserInfo.VerifyPasswd(context,
                                    newpasswd.getText().toString())) {
                                updatePasswdtoNetwork(oldpasswd.getText()
                                        .toString().trim(), newpasswd.getText()
                                        .toString().trim());
                                // The dialog stays open on any failed check and closes only once
                                // the request has been started.
                                dialog.dismiss();
                            }
                        }

                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog customDialog = builder.create();
        builder.show(customDialog);
    }

    // 性别修改
    private void UpdateSex() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("性别");
        View view = LayoutInflater.from(context).inflate(
                R.layout.userinfo_sex_dialog, null);
        builder.setContentView(view);
        final Button man = (Button) view.findViewById(R.id.userinfo_sex_man);
        final Button woman = (Button) view.findViewById(R.id.userinfo_sex_woman);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The dialog is built before the two buttons get their listeners because each listener
        // dismisses this same instance; it is final so the inner classes can capture it.
        final CustomDialog customDialog = builder.create();
        man.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The buttons send the same codes that findViewById and updateSextoNetwork map
                // back to labels: "1" for 男 and "2" for 女.
                updateSextoNetwork("1");
                customDialog.dismiss();
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateSextoNetwork("2");
                customDialog.dismiss();
            }
        });
        builder.show(customDialog);

    }

    /**
     * The Handler is built during activity construction, so its messages run on that thread; this
     * lets the pool thread in updateImgtoNetwork report back safely to views. Code -1 means the
     * upload failed, and 0 means a new avatar URL was stored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Toast.makeText(context, "图片上传出错", Toast.LENGTH_SHORT).show();
                    break;
                case 0:// 加载图片
                    // The avatar is reloaded from the URL the upload just saved; unlike
                    // findViewById, the bitmap is shown here without rounding.
                    ImageLoader.getInstance().loadImage(UserInfo.getImgAvatar(context),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View arg1) {

                                }

                                @Override
                                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        headbitmap = bitmap;
                                        imgHead.setImageBitmap(bitmap);
                                    } else {
                                        imgHead.setImageResource(R.drawable.frag_user_headdefault);
                                        headbitmap = null;
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {

                                }
                            }
                    );
                    break;
                default:
                    break;
            }
        }
    };

    public void updateImgtoNetwork() {// 修改用户头像
        // The upload runs on the shared thread pool because it is a blocking network call; its
        // result returns through mHandler rather than touching views here.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                JSONObject json = NetworkUtils.sendHeadImg(context, Constant.LOCALTEMPIMGDIR
                        + "ioitshakeheadtemp.png");
                Logger.v("UserInfoActivity", json.toString());
                // errorCode "0" means success, and responseData then holds the new avatar URL,
                // which is saved before message 0 makes the handler reload it.
                if (json.getString("errorCode").equals("0")) {
                    UserInfo.setImgAvata(context, json.getString("responseData"));
                    mHandler.obtainMessage(0).sendToTarget();
                } else {
                    mHandler.obtainMessage(-1).sendToTarget();
                }
            }
        });
    }

    public void updateNicknametoNetwork(String name) {// 修改昵称
        // Each profile update posts to the same endpoint, and the actionName parameter picks the
        // operation; accessToken and the current telephone identify the user, and newStr carries
        // the new value.
        RequestVo reqVo = new RequestVo();
        reqVo.context = this;
        reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
        Map<String, String> params = new HashMap<String, String>();
        String actionName = "updNickName";
        params.put("actionName", actionName);
        params.put("accessToken", UserInfo.getAccessToken(context));
        params.put("telephone", UserInfo.getTelephone(context));
        params.put("newStr", name);
        reqVo.requestDataMap = params;
        reqVo.jsonParser = new StringParser();
        // On success the server's returned string becomes the stored nickname, and the label is
        // read back from storage so both stay in step. Server errors are ignored.
        getDataFromServer(reqVo, new DataCallback<String>() {

            @Override
            public void processData(String paramObject, String errorMsg) {
                UserInfo.setNickName(context, paramObject);
                textName.setText(UserInfo.getNickName(context));
            }

            @Override
            public void error(String errorCode, String errorMsg, String errorData) {
            }
        });
    }

    public void updateTelphonetoNetwork(String oldphone, String newphone) {// 修改手机号
        RequestVo reqVo = new RequestVo();
        reqVo.context = this;
        reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
        Map<String, String> params = new HashMap<String, String>();
        String actionName = "updTelePhone";
        params.put("actionName", actionName);
        params.put("accessToken", UserInfo.getAccessToken(context));
        params.put("telephone", UserInfo.getTelephone(context));
        // oldStr is the previously stored number and newStr the verified one.
        params.put("oldStr", oldphone);

        params.put("newStr", newphone);
        reqVo.requestDataMap = params;
        reqVo.jsonParser = new StringParser();
        getDataFromServer(reqVo, new DataCallback<String>() {

            @Override
            public void processData(String paramObject, String errorMsg) {
                // The returned number replaces the stored phone and the cached userPhone, then
                // gets the same 0–2 and 8–10 mask used in findViewById.
                UserInfo.setTelephone(context, paramObject);
                userPhone = UserInfo.getTelephone(context);
                textPhone.setText(userPhone.substring(0, 3) + "*****"
                        + userPhone.substring(8, 11));
            }

            @Override
            public void error(String errorCode, String errorMsg, String errorData) {
            }
        });
    }

    public void updatePasswdtoNetwork(String oldpasswd, String newpasswd) {// 修改密码
        RequestVo reqVo = new RequestVo();
        reqVo.context = this;
        reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
        Map<String, String> params = new HashMap<String, String>();
        String actionName = "updPassWord";
        params.put("actionName", actionName);
        params.put("accessToken", UserInfo.getAccessToken(context));
        params.put("telephone", UserInfo.getTelephone(context));
        // Both passwords arrive trimmed from UpdatePasswd, and the server's reply is what gets
        // stored locally.
        params.put("oldStr", oldpasswd);
        params.put("newStr", newpasswd);
        reqVo.requestDataMap = params;
        reqVo.jsonParser = new StringParser();
        getDataFromServer(reqVo, new DataCallback<String>() {

            @Override
            public void processData(String paramObject, String errorMsg) {
                // Storing the returned password through UserInfo keeps later local checks in
                // UpdatePasswd in step with the server.
                UserInfo.setPasswd(context, paramObject);
                Toast.makeText(context, "密码修改成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(String errorCode, String errorMsg, String errorData) {
            }
        });
    }

    public void updateSextoNetwork(String sex) {// 修改性别
        RequestVo reqVo = new RequestVo();
        reqVo.context = this;
        reqVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/opreInfo";
        Map<String, String> params = new HashMap<String, String>();
        String actionName = "updSex";
        params.put("actionName", actionName);
        params.put("accessToken", UserInfo.getAccessToken(context));
        params.put("telephone", UserInfo.getTelephone(context));
        // newStr is "1" or "2", as sent by the UpdateSex buttons.
        params.put("newStr", sex);
        reqVo.requestDataMap = params;
        reqVo.jsonParser = new StringParser();
        getDataFromServer(reqVo, new DataCallback<String>() {

            @Override
            public void processData(String paramObject, String errorMsg) {
                // The returned code is stored and mapped with the same rule as findViewById; any
                // value other than "1" or "2" clears the label. The server's message is then shown
                // as a toast.
                UserInfo.setISex(context, paramObject);
                if (paramObject.trim().equals("1")) {
                    textSex.setText("男");

                } else if (paramObject.trim().equals("2")) {
                    textSex.setText("女");
                } else {
                    textSex.setText("");
                }
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(String errorCode, String errorMsg, String errorData) {
            }
        });
    }



    /**
     * Countdown for the SMS resend button; one instance, created in loadViewLayout, is reused by
     * every phone dialog through the verifybtn field.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is made clickable again, its text turns white,
            // and it offers a new code.
            verifybtn.setText("重新获取验证码");
            verifybtn.setClickable(true);
            verifybtn.setTextColor(Color.parseColor("#FFFFFF"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and shows whole seconds left; for example, 59000
            // ms remaining shows 59 because of integer division by 1000.
            verifybtn.setTextColor(Color.parseColor("#000000"));
            verifybtn.setClickable(false);
            verifybtn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        }
    }
}
