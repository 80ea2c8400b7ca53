/*
 * Inherits all behaviour from the Umeng WXCallbackActivity base and adds none of its own.
 */
package com.galbedex.mrysds.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
