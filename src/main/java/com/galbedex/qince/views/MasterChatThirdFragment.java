/*
 * Shows the payment step of a consultation with a master and pays for it with the user's gold
 * points. onFirstUserVisible fills the screen from the question and type held by the hosting
 * MasterChatActivity and wires a throttled pay button. A press re-fetches the points, then does
 * one of three things: it sends the user to a top-up screen, it offers to open the chat if the
 * order is already paid, or it pays through startToPay. A successful payment marks the question
 * paid, sends a start message to the chat room, shows a receipt dialog and refreshes the balance.
 * Pull-to-refresh and the return from top-up both end in refreshGold, which reloads the user and
 * redraws through onFirstUserVisible; the fields me, masterQuestion and masterType are shared by
 * all these callbacks.
 */
package com.galbedex.qince.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmMasterType;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.base.BaseLazyFragment;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.qince.R;
import com.galbedex.qince.service.ManagerRegistry;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.rong.imkit.RongIMManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MasterChatThirdFragment extends BaseLazyFragment {
    /**
     * Request code passed to payFromFragment and matched in onActivityResult to resume payment
     * after a top-up.
     */
    private static final int REQUEST_TO_PAY = 1101;
    /**
     * Logged-in user whose point balance is displayed; it is reloaded after each points refresh so
     * the shown balance follows the server.
     */
    private UserSystem me;
    private MasterQuestion masterQuestion;
    private SmProgressDialog loadingDialog;
    private SmMasterType masterType;
    /**
     * Kept as a field because the button inside the dialog's own view has to dismiss it.
     */
    private AlertDialog okDialog;
    TextView masterUsernameTv;
    TextView masterMastername;
    TextView masterServiceTv;
    TextView masterTipTv;
    TextView depositTitleTv;
    TextView depositMoneySmall;
    ImageView masterIcon;
    TextView typeTv;
    Button masterOkBtn;
    TextView goldTv;
    PtrFrameLayout refreshLayout;

    /**
     * Must run before onFirstUserVisible, which writes into every one of these views.
     */
    private void initViews(View fragmentView) {
        masterUsernameTv=(TextView)fragmentView.findViewById(R.id.master_username_tv);
        masterMastername=(TextView)fragmentView.findViewById(R.id.master_mastername);
        masterServiceTv=(TextView)fragmentView.findViewById(R.id.master_service_tv);
        masterTipTv=(TextView)fragmentView.findViewById(R.id.master_tip_tv);
        depositTitleTv=(TextView)fragmentView.findViewById(R.id.deposit_title_tv);
        depositMoneySmall=(TextView)fragmentView.findViewById(R.id.deposit_money_small);
        masterIcon=(ImageView)fragmentView.findViewById(R.id.master_icon);
        typeTv=(TextView)fragmentView.findViewById(R.id.master_type_tv);
        masterOkBtn=(Button)fragmentView.findViewById(R.id.master_ok_btn);
        goldTv=(TextView)fragmentView.findViewById(R.id.master_gold_tv);

        refreshLayout=(PtrFrameLayout)fragmentView.findViewById(R.id.refresh_layout);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_chat_with_master_third;
    }

    @Override
    protected void initViewsAndEvents(View fragmentView) {
      initViews(fragmentView);
       // A pull gesture refreshes the balance with no follow-up action; refreshGold itself ends
       // the pull animation.
       CommentUISetUtil.initPtrFrameLayout(refreshLayout, new Runnable() {
           @Override
           public void run() {
               refreshGold(null);
           }
       });
    }

    @Override
    protected void onFirstUserVisible() {
        // The host must be a MasterChatActivity, or this cast throws; question and type are read
        // from it rather than from arguments.
        masterQuestion =((MasterChatActivity) getActivity()).getMasterQuestion();
        me = getLoginUser();
        masterUsernameTv.setText("亲测用户: "+me.getUserName());
        masterMastername.setText(masterQuestion.getMastername());
        masterType = ((MasterChatActivity) getActivity()).getMasterType();
        ImageLoader.getInstance().load(this, masterType.getImgurl(), masterIcon, R.drawable.icon_default);
        typeTv.setText(masterType.getTitle());
        masterServiceTv.setText(masterType.getTitle());
        // Builds the order title from app name, type title and price; for example a price of 30
        // ends the text with "-30金币".
        depositTitleTv.setText("【"+getString(R.string.app_name)+"】咨询大师服务-"+masterType.getTitle()+"-"+masterType.getPrice()+"金币");
        depositMoneySmall.setText(String.format(getString(R.string.price_type), ""+masterType.getPrice()));
        // throttleFirst lets only the first tap in any one-second window through, so a double tap
        // does not start two balance checks or two payments.
        RxView.clicks(masterOkBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
               if(me == null){
                   me = getLoginUser();
               }
               // Blocks the screen while points are fetched; it is dismissed first thing in the
               // callback, whatever the outcome.
               final SmProgressDialog progressDialog= new SmProgressDialog.Builder(getContext()).show();
               UserSessionManager.getInstance().refreshPoints(MasterChatThirdFragment.this, new UserSessionManager.RemainedPointsCallback() {
                   @Override
                   public void onRemained(long remainedPoints, long usedPoints) {
                       progressDialog.dismiss();
                       goldTv.setText(""+me.getUserPoints());
                       // A remaining value of -1 is the refresh failure signal, so nothing is
                       // charged or opened.
                       if(remainedPoints == -1){
                           Toast.makeText(getContext(), "请求服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
                       }else{
                           // Too few points goes to top-up; for example a price of 50 with 30
                           // remaining opens the pay screen, while 50 or more falls through.
                           if(remainedPoints < masterType.getPrice()){
                               Toast.makeText(getContext(), "您的金币数不够哦，立即充值吧~", Toast.LENGTH_SHORT).show();
                               // The payment screen needs an amount, so the type's price is copied
                               // in only when the question has none of its own.
                               if(masterQuestion.getPrice() == null){
                                   masterQuestion.setPrice(masterType.getPrice());
                               }
                               // The result comes back in onActivityResult under REQUEST_TO_PAY.
                               ManagerRegistry.getInstance().payFromFragment(MasterChatThirdFragment.this, masterQuestion,  REQUEST_TO_PAY);
                           }else {
                               // Status 1 is what startToPay sets after a successful charge, so
                               // this branch offers the chat instead of charging the same order
                               // twice.
                               if(masterQuestion.getStatus() == 1){
                                   new SmDefaultDialog.Builder(getContext()).setMessage("您已经支付了该订单，立刻与大师约聊吧！").setNegativeButton("稍后", null).setPositiveButton("立即前往", new SmDefaultDialog.OnClickListener() {
                                       @Override
                                       public void onClick(Dialog dialog, int type) {
                                           RongIMManager.getInstance().startPrivateConversation(getContext(),String.valueOf(masterQuestion.getmUserid()),masterQuestion.getOrderid(),masterQuestion.getMastername(),"1");
                                       }
                                   }).show();
                               }else{
                                   startToPay();
                               }
                           }
                       }
                   }
               });
            }
        });
        // Shows the current balance as soon as the screen is first filled, before any button
        // press.
        goldTv.setText(""+me.getUserPoints());
    }

    /**
     * Charges the order from points through updateOrder, passing user id, order id, 1 and the
     * type's price. The loading dialog is a field so that _onFinished can close it.
     */
    private void startToPay() {
        loadingDialog = new SmProgressDialog.Builder(getContext()).setMessage("订单支付中...").show();
        // The callback is bound to this fragment as an RxFragment, so the fragment must be one at
        // runtime or the cast throws.
        ManagerRegistry.getInstance().updateOrder(me.getUserId(), masterQuestion.getOrderid(), 1, masterType.getPrice(), new ApiCallback<ReturnJson>((com.trello.rxlifecycle2.components.support.RxFragment) MasterChatThirdFragment.this) {
            @Override
            public void _onResponse(okhttp3.Call call, ReturnJson returnJson) throws IOException {
                // Marking the question paid locally makes the next button press take the
                // already-paid branch instead of charging again.
                masterQuestion.setStatus(1);
                //发送服务启动聊天室信息
                if(RongIMManager.getInstance().isConnected()){
                    // The start message goes out directly only while the IM client is connected;
                    // otherwise the else branch connects first and sends the same message from
                    // onSuccess.
                    RongIMManager.getInstance().sendStartChatMessageToChatRoom(String.valueOf(masterQuestion.getmUserid()),masterQuestion.getMastername(),getLoginUser().getUserName(),1);
                }else{
                    RongIMManager.getInstance().rongConnect(SmApplication.getInstance(), new RongIMManager.SimpleConnectCallback(){
                        @Override
                        public void onSuccess(String userId) {
                            super.onSuccess(userId);
                            //发送服务启动聊天室信息
                            RongIMManager.getInstance().sendStartChatMessageToChatRoom(String.valueOf(masterQuestion.getmUserid()),masterQuestion.getMastername(),getLoginUser().getUserName(),1);
                        }
                    });
                }
                // The server's content text feeds the title and tip of the receipt dialog.
                showDealDialog(returnJson.getContent());
                // Other screens are told the user's points changed, then this screen redraws its
                // own balance through refreshGold.
                BaseConfig.sendUserValueChangeBroadcast(getContext());
                refreshGold(null);
            }

            @Override
            public void _onFinished() {
                super._onFinished();
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Builds the non-cancelable receipt dialog. The content is read as title and tip separated by
     * '#': for example "Paid#Enjoy" sets title "Paid" and tip "Enjoy", and empty or null content
     * leaves both as the layout has them.
     */
    private void showDealDialog(String content) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_qince_pay_finished, null, false);
        TextView dialogPayTitle = (TextView) view.findViewById(R.id.dialog_pay_title);
        TextView dialogPayTip = (TextView) view.findViewById(R.id.dialog_pay_tip);
        TextView dialogPayOrder = (TextView) view.findViewById(R.id.dialog_pay_order);
        TextView dialogPayInfo = (TextView) view.findViewById(R.id.dialog_pay_info);
        TextView dialogPayUserName = (TextView) view.findViewById(R.id.dialog_pay_user_name);
        TextView dialogPayGold = (TextView) view.findViewById(R.id.dialog_pay_gold);
        Button dialogPayOkBtn = (Button) view.findViewById(R.id.dialog_pay_ok_btn);
        if(!TextUtils.isEmpty(content)){
            String[] split = content.split("#");
            dialogPayTitle.setText(split[0]);
            dialogPayTip.setText(split[1]);
        }
        dialogPayOrder.setText(masterQuestion.getOrderid());
        dialogPayInfo.setText("【"+masterType.getTitle()+"】"+masterType.getPrice()+"金币");
        dialogPayUserName.setText(me.getUserName());
        dialogPayGold.setText("￥"+masterType.getPrice());
        dialogPayOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the receipt opens the private chat for this order and finishes the
                // activity, so Back does not return to the paid screen.
                okDialog.dismiss();
                RongIMManager.getInstance().startPrivateConversation(getContext(),String.valueOf(masterQuestion.getmUserid()),masterQuestion.getOrderid(),masterQuestion.getMastername(),"1");
                getActivity().finish();
            }
        });
        // Because the dialog is not cancelable, the OK button is the only way out, and it always
        // leads into the chat.
        okDialog = new AlertDialog.Builder(getContext(), R.style.dialog).setView(view).setCancelable(false).create();
        okDialog.show();
    }

    /**
     * After the top-up screen returns, whatever its result code, points are fetched again, and
     * payment starts on its own if the balance now covers the price.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_TO_PAY){
            final SmProgressDialog progressDialog = new SmProgressDialog.Builder(getContext()).setMessage("正在查询").show();

            UserSessionManager.getInstance().refreshPoints(MasterChatThirdFragment.this, new UserSessionManager.RemainedPointsCallback() {
                @Override
                public void onRemained(long remainedPoints, long usedPoints) {
                    progressDialog.dismiss();
                    // Reloads the user, redraws, then pays only if points strictly exceed the
                    // question price; for example 50 points against a price of 50 does not pay
                    // automatically.
                    Runnable runnable =new Runnable() {
                        @Override
                        public void run() {
                            me = getLoginUser();
                            refreshGold(null);
                            // The price was filled from the type before the top-up screen opened,
                            // so it is set by the time this comparison runs.
                            if(me.getUserPoints() > masterQuestion.getPrice()){
                                startToPay();
                            }
                        }
                    };
                    // On a failed fetch the check is deferred until refreshGold's own fetch
                    // completes; otherwise it runs at once.
                    if(remainedPoints == -1){
                     refreshGold(runnable);
                    }else{
                        runnable.run();
                    }
                    onFirstUserVisible();
                }
            });
        }
    }

    /**
     * Fetches points and, on failure, only shows a toast. It still reloads the user, ends the
     * pull-to-refresh, redraws through onFirstUserVisible and then runs the callback, so the
     * callback runs even after a failure.
     */
    private void refreshGold(Runnable callback) {
        UserSessionManager.getInstance().refreshPoints(MasterChatThirdFragment.this, new UserSessionManager.RemainedPointsCallback() {
            @Override
            public void onRemained(long remainedPoints, long usedPoints) {
                if(remainedPoints == -1){
                    Toast.makeText(getContext(), "金币刷新失败,请下拉尝试刷新", Toast.LENGTH_SHORT).show();
                }
                me = getLoginUser();
                refreshLayout.refreshComplete();
                onFirstUserVisible();
                if(callback != null){
                    callback.run();
                }
            }
        });
    }
}
