/* Stand-in for the Umeng analytics SDK (not served by any registry here): page statistics are
 * not collected and nothing is sent anywhere. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    /** 页面进入统计：不做任何上报。 */
    public static void onResume(Context context) {
    }

    /** 页面离开统计：不做任何上报。 */
    public static void onPause(Context context) {
    }

    /** 统计事件：不做任何上报。 */
    public static void onEvent(Context context, String eventId, Map<String, String> values) {
    }

    /** 统计事件：不做任何上报。 */
    public static void onEvent(Context context, String eventId) {
    }

    /** 退出前保存统计数据：不做任何上报。 */
    public static void onKillProcess(Context context) {
    }
}
