/*
 * Extends the chat fragment so that, each time its address is set, it loads the order the
 * conversation belongs to and reports the outcome to the hosting conversation activity. setUri
 * reads the mid parameter and calls notifyToGetQinceData. That method chains an order-detail
 * request into a master-service-type request and builds qinceData from both answers. Results go
 * through notifyInfoBack, which tells the activity at once or parks the result in pendingInfoBack
 * until onActivityCreated delivers it. setChatOver and notifyToCloseUpdateModule hide the input
 * bar once the order is assessed or upgraded.
 */
package io.rong.imkit.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MasterQuestionJson;
import com.galbedex.base.dao.entity.QinceConversationJson;
import com.galbedex.base.dao.entity.SmMasterType;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.http.ListResponseCallback;
import com.galbedex.base.util.StringUtils;
import com.galbedex.qince.service.ManagerRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.fragment.ConversationFragment;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * 与大师的会话页：在聊天之外载入本会话所属的亲测订单（升级服务要用），订单评价后关闭输入
 */
public class MyConversationFragment extends ConversationFragment {
    /** 会话所属订单的id，来自会话地址的 mid 参数 */
    private String mid;
    /**
     * Order data behind the upgrade offer: null when the conversation has no order, when loading
     * failed, or after notifyToCloseUpdateModule.
     */
    private QinceConversationJson qinceData;
    /** 附加到页面之前得到的载入结果 */
    private Boolean pendingInfoBack;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load can finish before the activity exists, so a result parked by notifyInfoBack is
        // delivered here. It is then cleared so it is never reported twice.
        if (pendingInfoBack != null && getActivity() instanceof RongIMConversationActivity) {
            ((RongIMConversationActivity) getActivity()).notifyGetInfoBack(pendingInfoBack);
            pendingInfoBack = null;
        }
    }

    @Override
    public void setUri(Uri uri) {
        super.setUri(uri);
        // Must be read before the load starts, because notifyToGetQinceData checks mid and parses
        // it as the order id.
        mid = uri.getQueryParameter("mid");
        notifyToGetQinceData(null);
    }

    /**
     * @param isAssess 订单的 isassess："0" 表示已评价，聊天结束，输入栏关闭
     */
    public void setChatOver(String isAssess) {
        // Any value other than "0", null included, keeps the input bar visible.
        setInputVisible(!"0".equals(isAssess));
    }

    /** 重新读取聊天记录并提示 */
    public void onSyncHistory() {
        refresh();
        if (getActivity() instanceof RongIMConversationActivity) {
            ((RongIMConversationActivity) getActivity()).showSyncHistoryNotice();
        }
    }

    public QinceConversationJson getQinceData() {
        return qinceData;
    }

    /**
     * 载入订单：订单详情给出订单id、大师和已付金币，大师的最高服务价减去已付金币即升级差价
     *
     * @param listener 载入完成时回调，可为空
     */
    public void notifyToGetQinceData(final OnQinceDataListener listener) {
        final UserSystem me = UserSessionManager.getInstance().getUserSystem();
        // isEmpty comes first because isDigitsOnly cannot take null and answers true for an empty
        // string. Together the two checks ensure Integer.parseInt below only gets digits.
        if (me == null || TextUtils.isEmpty(mid) || !TextUtils.isDigitsOnly(mid)) {
            // 不属于订单的会话没有订单数据
            qinceData = null;
            // This case is reported as success, so the activity learns that loading finished, with
            // no data.
            notifyInfoBack(true, listener);
            return;
        }
        // The order detail must come first: its master uid is the key for the second request.
        ManagerRegistry.getInstance().getMasterQuestionDetail(me.getUserId(), Integer.parseInt(mid), me.getAppraiseType(), new ApiCallback<MasterQuestionJson>() {
            @Override
            public void _onResponse(Call call, final MasterQuestionJson order) throws IOException {
                ManagerRegistry.getInstance().getMasterType(order.getMasteruid(), new ListResponseCallback<SmMasterType>(new TypeToken<List<SmMasterType>>() {
                }.getType()) {
                    @Override
                    public void _onResponse(Call call, List<SmMasterType> types) throws IOException {
                        // ordergold arrives as a string and is converted with 0 as the fallback
                        // value.
                        int paid = StringUtils.integerValueOf(order.getOrdergold(), 0);
                        // Keeps the largest price among the master's service types; it stays 0
                        // when the list is null or empty.
                        int highest = 0;
                        if (types != null) {
                            for (SmMasterType type : types) {
                                highest = Math.max(highest, type.getPrice());
                            }
                        }
                        JsonObject json = new JsonObject();
                        json.addProperty("mid", String.valueOf(order.getId()));
                        json.addProperty("masterId", String.valueOf(order.getMasteruid()));
                        json.addProperty("price", paid);
                        // Example: types priced 9 and 188, with 9 gold paid, give price 9 and
                        // upprice 188 - 9 = 179.
                        json.addProperty("upprice", highest - paid);
                        // The properties are built as a JsonObject and converted with Gson, so the
                        // keys mid, masterId, price and upprice must match the names that
                        // QinceConversationJson maps.
                        qinceData = new Gson().fromJson(json, QinceConversationJson.class);
                        notifyInfoBack(true, listener);
                    }

                    @Override
                    public void _onFailure(Call call, Throwable e) {
                        super._onFailure(call, e);
                        // A failed second request also clears qinceData, through notifyInfoBack.
                        notifyInfoBack(false, listener);
                    }
                }.unShowDefaultMessage());
            }

            @Override
            public void _onFailure(Call call, Throwable e) {
                super._onFailure(call, e);
                notifyInfoBack(false, listener);
            }
        }.unShowDefaultMessage());
    }

    /**
     * Common exit for load results. A failure wipes qinceData first; then the activity is told, or
     * the result is parked; last, the optional listener receives qinceData, which is null on
     * failure or for a conversation without an order.
     */
    private void notifyInfoBack(boolean isOK, OnQinceDataListener listener) {
        if (!isOK) {
            qinceData = null;
        }
        if (getActivity() instanceof RongIMConversationActivity) {
            ((RongIMConversationActivity) getActivity()).notifyGetInfoBack(isOK);
        } else {
            // 还未附加到页面时，等附加后再告知
            pendingInfoBack = isOK;
        }
        if (listener != null) {
            listener.onQinceData(qinceData);
        }
    }

    /** 服务升级后：本试测订单结束，不再提供升级，输入关闭 */
    public void notifyToCloseUpdateModule() {
        qinceData = null;
        // Passing "0" reuses the assessed path in setChatOver, which hides the input bar.
        setChatOver("0");
    }

    /**
     * 订单数据载入完成，失败时为 null
     */
    public interface OnQinceDataListener {
        void onQinceData(QinceConversationJson data);
    }
}
