package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for UMeng social's WeChat callback screen, which the app's wxapi.WXEntryActivity
 * extends. WeChat is not available, so nothing calls back into it.
 */
public class WXCallbackActivity extends Activity {
}
