/*
 * Settings screen whose rows each open another screen or dialog: image display, floating window,
 * cache clearing, customer service, following on Weibo, rating in the app market, sharing, and
 * about. initViewsAndEvents wires the rows, ties the auto-update switch to the session's system
 * settings, hides rows based on a build flag and the environment name, and starts a background
 * count of the cache size. onResume refreshes the image-display label and the float row, because
 * both can change on the screens opened from here. getMarketPackageName looks up a market's
 * package name in an XML resource.
 */
package com.galbedex.sm.ui.views.home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.FloatJson;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.AppDialogs;
import com.galbedex.sm.ui.views.info.FloatSettingActivity;
import com.galbedex.sm.ui.views.myinfo.AboutUsActivity;
import com.galbedex.sm.ui.views.myinfo.SettingImageShowActivity;

import org.xmlpull.v1.XmlPullParser;

import io.rong.imkit.RongIMManager;

import java.util.Map;

public class OtherSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in when loadCacheSize completes, and set to "0M" after clearing.
     */
    private TextView cacheSizeText;
    /**
     * Map from SmDataProvider with "size" and "type" keys, written inside doSomethingBackground.
     */
    private Map<String, String> cacheInfo;
    private SwitchCompat autoUpdateSwitch;
    /**
     * Built in initViewsAndEvents and shown only from the share row.
     */
    private SocialShareDialog shareDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_settings;
    }

    @Override
    protected void initViewsAndEvents() {
        shareDialog = new SocialShareDialog(OtherSettingsActivity.this);
        shareDialog.getShareInfoByShareKind( 5 );
        findViewById(R.id.ib_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_topbar_title)).setText("其它设置");
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
        findViewById(R.id.ll_follow).setOnClickListener(this);
        findViewById(R.id.ll_rating).setOnClickListener(this);
        findViewById(R.id.ll_cache).setOnClickListener(this);
        findViewById(R.id.ll_list_image).setOnClickListener(this);
        findViewById(R.id.ll_float).setOnClickListener(this);
        cacheSizeText = (TextView) findViewById(R.id.ll_cache_tv);
        findViewById(R.id.service_about).setOnClickListener(this);
        // With IS_MAKEOVER set, the share row is hidden and gets no listener, so its case in
        // onClick is not reached from this row.
        if(BaseConfig.IS_MAKEOVER){
            findViewById(R.id.ll_share).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ll_share).setOnClickListener(this);
        }
        findViewById(R.id.ll_about).setOnClickListener(this);
        SwitchCompat updateSw = (SwitchCompat) findViewById(R.id.update_sw);
        // The switch starts from the stored value, and each toggle writes straight back with no
        // confirm step.
        updateSw.setChecked(UserSessionManager.getInstance().getSystemSetting().isAutoUpdate());
        updateSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSessionManager.getInstance().getSystemSetting().setAutoUpdate(buttonView.isChecked());
            }
        });
        refreshFloatItem();
        String environmentName = AppEnvUtil.getEnvironmentName(this);
        // The developer settings row appears only when the environment name contains "debug"; an
        // empty or null name hides it.
        if (!TextUtils.isEmpty(environmentName)
                && environmentName.contains("debug")) {
            findViewById(R.id.ll_dev_test).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_dev_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(OtherSettingsActivity.this, DevSettingActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.ll_dev_test).setVisibility(View.GONE);
        }
        loadCacheSize();
    }

    private void refreshFloatItem() {
        FloatJson floatJson = UserSessionManager.getInstance().getFloatJson();
        // The float row is shown only when a FloatJson exists and its getGodurl value is
        // non-empty; its tip shows "on" or "not on" from the system setting.
        if(floatJson != null && !TextUtils.isEmpty(floatJson.getGodurl())){
            findViewById(R.id.ll_float).setVisibility(View.VISIBLE);
            TextView floatTip = (TextView) findViewById(R.id.other_setting_float_tip);
            if(UserSessionManager.getInstance().getSystemSetting().isFloat()){
                floatTip.setText("已开启");
            }else{
                floatTip.setText("未开启");
            }
        }else{
            findViewById(R.id.ll_float).setVisibility(View.GONE);
        }
    }

    private void loadCacheSize() {
        new BackgroundTask(){
            @Override
            public Object doSomethingBackground() {
                // Whatever this returns is what onNext receives: a String of size, a space, then
                // unit. Example: "12.5" and "M" give "12.5 M".
                return calculateCacheSize();
            }

            @Override
            public void onNext(Object object) {
                showCacheSize((String) object);
            }

            public String calculateCacheSize() {
                cacheInfo = SmDataProvider.getInstance().getAllFilesSize(OtherSettingsActivity.this);
                return cacheInfo.get("size") + " " + cacheInfo.get("type");
            }

            public void showCacheSize(String sizeStr) {
                cacheSizeText.setText(sizeStr);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ll_list_image:
                Intent imageIntent = new Intent(OtherSettingsActivity.this, SettingImageShowActivity.class);
                startActivity(imageIntent);
                break;
            case R.id.ll_float:
                Intent floatIntent = new Intent(OtherSettingsActivity.this, FloatSettingActivity.class);
                startActivity(floatIntent);
                break;
            case R.id.ll_cache: {
                // Clearing happens only after the user confirms; the label is then set to "0M" in
                // the deleteFiles callback rather than recounted.
                new SmDefaultDialog.Builder(this)
                        .setMessage("应用缓存包括图片、音频、数据等，是否要清理应用缓存？")
                        .setPositiveButton("清理", new SmDefaultDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                                SmDataProvider.getInstance().deleteFiles(OtherSettingsActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        cacheSizeText.setText("0M");
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            }
            case R.id.service_about: {
                new AlertDialog.Builder(this)
                        .setTitle("呼叫客服")
                        .setItems(new String[]{"转往QQ客服", "应用内客服"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) {
                                    ActivityRoute.openQQCustom(OtherSettingsActivity.this);
                                } else {
                                    RongIMManager.getInstance().startCustomerServiceChat(OtherSettingsActivity.this);
                                }
                            }
                        })
                        .show();
                break;
            }
            case R.id.ll_follow:
                // If the Weibo app is missing, a dialog is shown and the method returns before
                // building an intent that nothing could handle.
                if(!AppDialogs.isPackageInstalled(this, "com.sina.weibo")){
                    AppDialogs.showWeiboMissingDialog(this);
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");//设置Action  
                intent.addCategory("android.intent.category.DEFAULT");//设置分类

                intent.setData(Uri.parse("sinaweibo://userinfo?uid=1234567890"));//操作的内容

                startActivity(intent);  //启动新界面
                break;
            case R.id.ll_rating:
                // A market: URI for this app's own package, opened by whatever store app handles
                // it.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intentRate = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK opens the store in its own task instead of on top of this
                // one.
                intentRate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intentRate);
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles the market link, so nothing is opened.
                }
                break;
            case R.id.ll_share:
                shareDialog.show();
                break;
            case R.id.ll_about:
                Intent aboutIntent = new Intent(OtherSettingsActivity.this, AboutUsActivity.class);
                startActivity(aboutIntent);
                break;
        }
    }

    /**
     * Walks the pull-parser events of R.xml.market_info until it finds a market tag whose id
     * attribute equals marketId as a string, and returns that tag's package_name attribute.
     * Example: marketId 3 matches id="3". It returns null when no tag matches or when parsing
     * throws, and the parser is closed in both cases.
     */
    private String getMarketPackageName(int marketId){
        String packageName = null;
        XmlResourceParser parser = getResources().getXml(R.xml.market_info);
        try{
            int eventype = parser.getEventType();
            while(eventype != XmlPullParser.END_DOCUMENT){
                if(eventype == XmlPullParser.START_TAG){
                    String tagName = parser.getName();
                    if(tagName.equals("market")){
                        String id = parser.getAttributeValue(null, "id");
                        if(String.valueOf(marketId).equals(id)){
                            packageName = parser.getAttributeValue(null, "package_name");
                            // Leaves the loop at the first match, so a later tag with the same id
                            // is ignored.
                            break;
                        }
                    }
                }
                eventype = parser.next();
            }
        }catch (Exception e){
        }finally {
            parser.close();
        }
        return packageName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView showImg = (TextView) findViewById(R.id.ll_list_image_tv);
        if (showImg != null) {
            // Modes 0 and 2 have their own labels (adaptive, not shown); any other value gets the
            // "shown" label.
            switch (UserSessionManager.getInstance().getSystemSetting().getImageShow()) {
                case 0:
                    showImg.setText("自适应");
                    break;
                case 2:
                    showImg.setText("不显示");
                    break;
                default:
                    showImg.setText("显示");
                    break;
            }
        }
        // Run on each resume so the float row shows any change to the float setting made while
        // away.
        refreshFloatItem();
    }

}
