/*
 * Receives the results of the order detail, comment, payment and delete requests. There is one
 * method for each request, and each takes the server's response.
 */
package com.galbedex.qince.views.impl;

import com.galbedex.base.dao.entity.MasterQuestionJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.views.impl.IBaseViewImpl;

/**
 * 订单详情页：接收详情、评价、支付、取消订单的结果
 */
public interface MyOrderDetailImpl extends IBaseViewImpl {
    /**
     * @param response 订单详情，请求失败时为 null
     */
    void onGetOrderDetailResult(MasterQuestionJson response);

    void onPostCommentResult(ReturnJson response);

    void onPayForQinceResult(ReturnJson response);

    void onDeleteOrderResult(ReturnJson response);
}
