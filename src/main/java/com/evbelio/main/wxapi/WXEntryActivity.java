/*
 * Empty subclass of WXCallbackActivity, so the inherited Umeng code handles every WeChat callback.
 */
package com.evbelio.main.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
