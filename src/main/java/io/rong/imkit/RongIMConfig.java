/*
 * Keeps the IM constants shared by the conversation screen and the list fragment, and registers
 * the conversation and conversation-list activities under their route names in the router's table.
 */
package io.rong.imkit;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.BaseConfig;

import io.rong.imkit.activity.RongIMConversationActivity;
import io.rong.imkit.activity.SubConversationListActivity;

import java.util.Map;

public class RongIMConfig {
    /**
     * Sender id that SmConversationListFragment compares against to drop private conversations
     * from the list.
     */
    public static final String CustomerService_ID="KEFU149025316232107";
    /**
     * Preferences name and the two keys from which RongIMConversationActivity reads the saved
     * token.
     */
    public static final String SHEREREFRECE_RONGIM = "rongIM";
    public static final String SHEREREFRECE_NAME_TOKEN = "token";
    public static final String SHEREREFRECE_NAME_UID = "uid";

    public static void injectRouteInfo() {
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> map) {
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_IM_CONVERSATION, RongIMConversationActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_IM_LIST, SubConversationListActivity.class);

            }
        });
    }
}
