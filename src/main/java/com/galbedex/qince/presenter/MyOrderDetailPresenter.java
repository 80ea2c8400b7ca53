/*
 * Sends the order-detail screen's requests (load, review, pay and cancel) through ManagerRegistry
 * and hands each reply back to the view. Each method builds an ApiCallback bound to the current
 * view, and each handler checks getView() for null again before calling the matching on...Result
 * method, because the view can detach while a request is in flight. Loading reports failure as a
 * null result. Cancelling asks for confirmation first and shows a progress dialog until the
 * request finishes.
 */
package com.galbedex.qince.presenter;

import android.app.Dialog;
import android.content.Context;

import com.galbedex.base.dao.entity.MasterQuestionJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.qince.service.ManagerRegistry;
import com.galbedex.qince.views.impl.MyOrderDetailImpl;

import java.io.IOException;

import okhttp3.Call;

public class MyOrderDetailPresenter extends BasePresenter<MyOrderDetailImpl> {
    /**
     * Passes uid, orderid and type straight to the registry. onGetOrderDetailResult gets the
     * parsed object on success and null on failure, so the view must treat null as a failed load.
     */
    public void getOrderDetail(int uid, Integer orderid, int type){
        ManagerRegistry.getInstance().getMasterQuestionDetail(uid, orderid, type,new ApiCallback<MasterQuestionJson>(getView()){

            @Override
            public void _onResponse(Call yCall, MasterQuestionJson o) throws IOException {
                handleOrderDetail(yCall,(MasterQuestionJson)o);
            }
            public void handleOrderDetail(Call yCall,MasterQuestionJson response) throws IOException{
                if(null!=MyOrderDetailPresenter.this.getView()){
                    MyOrderDetailPresenter.this.getView().onGetOrderDetailResult(response);
                }
            }

            @Override
            public void _onFailure(Call yCall, Throwable exception) {
                // The base failure handling runs first, and then the view is told of the failure
                // through a null result.
                super._onFailure(yCall, exception);
                if(null!=MyOrderDetailPresenter.this.getView()){
                    MyOrderDetailPresenter.this.getView().onGetOrderDetailResult(null);
                }
            }
        }.unShowDefaultMessage());
    }

    /**
     * The ratings, text, ids, status and attachment fields go to addMasterAppraise in the order
     * received. Only _onResponse is overridden here, so onPostCommentResult is called only when a
     * response arrives.
     */
    public void postComment(float ord, float atd, float ptd, String information, int uid, int stid, int purchaseid, int status, String attachmenttype, String orderimg){
        ManagerRegistry.getInstance().addMasterAppraise(ord, atd, ptd, information, uid, stid, purchaseid, status, attachmenttype, orderimg, new ApiCallback<ReturnJson>(getView()) {
            @Override
            public void _onResponse(Call yCall, ReturnJson o) throws IOException {
                handlePostComment(yCall,(ReturnJson)o);
            }
            public void handlePostComment(Call yCall,ReturnJson response) throws IOException{
                if(null!=MyOrderDetailPresenter.this.getView()){
                    MyOrderDetailPresenter.this.getView().onPostCommentResult(response);
                }
            }
        });
    }

    public void payForQince(int orderid, String paiyitong, int paytype){
        // orderid, paiyitong and paytype are forwarded with a fixed 1 in the third argument. As
        // with postComment, the view hears back only through _onResponse.
        ManagerRegistry.getInstance().updateOrder(orderid, paiyitong, 1,paytype, new ApiCallback<ReturnJson>(getView()) {
            @Override
            public void _onResponse(Call yCall, ReturnJson o) throws IOException {
                handlePayForQince(yCall,(ReturnJson)o);
            }
            public void handlePayForQince(Call yCall,ReturnJson response) throws IOException{
                if(null!=MyOrderDetailPresenter.this.getView()){
                    MyOrderDetailPresenter.this.getView().onPayForQinceResult(response);
                }
            }
        });
    }

    /**
     * Nothing is sent until the positive button is pressed. Dismissing the dialog or pressing
     * elsewhere leaves the order untouched.
     */
    public void cancelOrder(final Context context, final int uid, final int orderId) {
        new SmDefaultDialog.Builder(context)
                .setTitle("删除确认提示")
                .setMessage("您确认要取消亲测订单么?")
                .setPositiveButton("删除", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        SmProgressDialog progressDialog = new SmProgressDialog.Builder(context).setMessage("请稍等...").show();
                        // MyOrderDetailPresenter.this is needed because plain this inside the
                        // listener refers to the click listener, not the presenter.
                        ManagerRegistry.getInstance().deleteMasterQuestion(uid, orderId, new ApiCallback<ReturnJson>(MyOrderDetailPresenter.this.getView()) {

                            @Override
                            public void _onResponse(Call yCall, ReturnJson o) throws IOException {
                                handleCancelOrder(yCall,(ReturnJson)o);
                            }
                            public void handleCancelOrder(Call yCall,ReturnJson response) throws IOException{
                                if(null!=MyOrderDetailPresenter.this.getView()){
                                    MyOrderDetailPresenter.this.getView().onDeleteOrderResult(response);
                                }
                            }

                            @Override
                            public void _onFinished() {
                                // Closing the progress dialog in _onFinished rather than in
                                // _onResponse ties its lifetime to the request's completion hook,
                                // not to a successful reply.
                                super._onFinished();
                                progressDialog.dismiss();
                            }
                        });
                    }
                }).show();
    }
}
