/*
 * Router.handleRouteTable gives the Router library an anonymous RouteTable. When handle is called
 * with the library's map, each put binds a BaseConfig.ActivityRouterConfig path constant to an
 * activity class, so opening that path resolves to the class.
 */
package com.galbedex.sm;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.views.WebViewActivity;
import com.galbedex.sm.ui.views.home.ApplyToBeMasterActivity;
import com.galbedex.sm.ui.views.home.DailySignInActivity;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.home.OtherSettingsActivity;
import com.galbedex.sm.ui.views.home.SearchActivity;
import com.galbedex.sm.ui.views.info.BindPhoneActivity;
import com.galbedex.sm.ui.views.info.FloatSettingActivity;
import com.galbedex.sm.ui.views.info.InitDataActivity;
import com.galbedex.sm.ui.views.info.InitEmailActivity;
import com.galbedex.sm.ui.views.info.InitNickNameActivity;
import com.galbedex.sm.ui.views.info.InitNoteActivity;
import com.galbedex.sm.ui.views.information.InformationActivity;
import com.galbedex.sm.ui.views.login.LoginActivity;
import com.galbedex.sm.ui.views.myinfo.CheckDepositActivity;
import com.galbedex.sm.ui.views.myinfo.UserInfoActivity;
import com.galbedex.sm.ui.views.test.FunTestDetailActivity;
import com.galbedex.sm.ui.views.test.PayTestInputActivity;

import java.util.Map;

/**
 * The app's route table: maps each BaseConfig.ActivityRouterConfig path to the screen it opens.
 * Registered once at start-up by SmApplication, beside the base library's and qince's tables.
 */
public class SmRouteTable {

    /**
     * Entries are added only inside handle, so nothing from this class is in the map until handle
     * is invoked.
     */
    public static void inject() {
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> map) {
                // Map.put replaces the value for a duplicate key, so if two constants held the
                // same path, the later line in this list would win within this table.
                map.put(BaseConfig.ActivityRouterConfig.MAIN_FRAGMENT_ACTIVITY, MainFragmentActivity.class);
                // WebViewActivity comes from the base package; listing it here lets this table
                // route to that shared screen.
                map.put(BaseConfig.ActivityRouterConfig.WEBVIEW_ACTIVITY, WebViewActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_USER_INFO, UserInfoActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_LOGIN_MAIN, LoginActivity.class);
                // Each key is paired with a class by these lines, not by the names:
                // ACTIVITY_CHECK_GOLD opens CheckDepositActivity.
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_CHECK_GOLD, CheckDepositActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_SEARCH, SearchActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.APPLY_TO_MASTER_ACTIVITY, ApplyToBeMasterActivity.class);
                // The profile-editing screens for data, nickname, email, note and phone binding
                // all come from the info package.
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_USER_DATA, InitDataActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_NICKNAME, InitNickNameActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_EMAIL, InitEmailActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_NOTE, InitNoteActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_BINDPHONE, BindPhoneActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.SIGN_IN_ACTIVITY, DailySignInActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.SETTING_ACTIVITY, OtherSettingsActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_SETTING_FLOAT, FloatSettingActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_INFORMAITION, InformationActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_TEST_DETAIL, FunTestDetailActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_TEST_PAY_INPUT, PayTestInputActivity.class);
            }
        });
    }
}
