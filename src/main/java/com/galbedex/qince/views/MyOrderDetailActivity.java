/*
 * Shows one consultation order's details and lets the viewer pay, cancel, chat about or review it,
 * depending on the order status and the logged-in user's appraise type. The order id comes from
 * the launching intent or router parameters, and the presenter loads the order and answers through
 * onGetOrderDetailResult. That callback stores the order in mMasterQuestionJson and then rebuilds
 * the scroll content and the two bottom buttons. Payment, comment posting and cancellation each
 * answer through their own callback, and most of them reload the details so the screen reflects
 * the new status. The comment section owns the picked-image list, which is uploaded before the
 * review text is posted.
 */
package com.galbedex.qince.views;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MasterQuestionJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.interceptor.UploadManager;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.BaseTakePhotoActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.qince.R;
import com.galbedex.qince.master.PhotoPickerAdapter;
import com.galbedex.qince.presenter.MyOrderDetailPresenter;
import com.galbedex.qince.service.ManagerRegistry;
import com.galbedex.qince.views.impl.MyOrderDetailImpl;

import io.rong.imkit.RongIMManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Activity bound to MyOrderDetailPresenter; it implements the result callbacks the presenter
 * invokes after each network call, and inherits photo picking from BaseTakePhotoActivity, which
 * delivers picks to onGetPhoto.
 */
@Presenter(MyOrderDetailPresenter.class)
public class MyOrderDetailActivity extends BaseTakePhotoActivity<MyOrderDetailPresenter> implements MyOrderDetailImpl {

    //top
    ImageButton ibBack;
    TextView tvTopbarTitle;
    ImageButton ibSearch;

    /**
     * Last loaded order; set in onGetOrderDetailResult before the views are built, and read later
     * by the button listeners, the payment flow and the result callbacks.
     */
    private MasterQuestionJson mMasterQuestionJson;

    NestedScrollView mScrollView;
    //滚动view

    LinearLayout scrollLayout;
    /**
     * Taken from the "btn" intent extra; when true the view scrolls to the bottom once the details
     * are shown.
     */
    private boolean isBtnIn;
    //取消按钮
    Button orderCancelBtn;
    //确认按钮
    Button orderOkBtn;

    /**
     * Order id sent to the presenter; -1 marks "not supplied" and makes the activity close at
     * start.
     */
    private Integer mid;
    /**
     * Progress dialog shared by startToPay and commitText; it is dismissed by the detail, comment
     * and load-completed callbacks, whichever arrives.
     */
    private SmProgressDialog loadingDialog;
    RatingBar attitude_rb;
    RatingBar accuracy_rb;
    RatingBar respond_rb;
    EditText commentEt;
    TextView imageTipTv;

    private RecyclerView imagesRv;

    /**
     * Router-injected fallback for the order id, used only when the int extra "mid" is missing.
     */
    @InjectParam(key = "mid")
    String midStr;
    /**
     * Found again on each rebuild in initMoneyView; hidden there and made visible only for an
     * unpaid order seen by a non-type-1 user.
     */
    private TextView payTipTv;
    /**
     * Set after a comment is posted or a payment succeeds, so finish reports result code 1011 to
     * the caller.
     */
    private boolean isPostComment;

    /**
     * Created anew for each comment submission that has images; it is kept so its callback can
     * reach the comment values.
     */
    UploadManager uploadTaskManager;


    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    /**
     * Created once on the first comment-section build and reused across reloads, so it is non-null
     * only after initCommentView has inflated that section.
     */
    private PhotoPickerAdapter takePhotoAdapter;
    /**
     * Images for the comment section: local picks while writing a review, or the stored review
     * photos split from the order when showing a finished review.
     */
    private List<String> imageUrls = new ArrayList<>();


    @Override
    protected void initViewsAndEvents() {
        // Must run before midStr is read below, since the router fills that field.
        Router.injectParams(this);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvTopbarTitle = (TextView) findViewById(R.id.tv_topbar_title);
        tvTopbarTitle.setText("订单详情");
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ibSearch = (ImageButton) findViewById(R.id.toolbar_right_ib);
        ibSearch.setVisibility(View.GONE);
        mScrollView = (NestedScrollView) findViewById(R.id.myorder_scrollview);
        scrollLayout = (LinearLayout) findViewById(R.id.order_scroll_layout);
        orderCancelBtn = (Button) findViewById(R.id.order_cancel_btn);
        orderOkBtn = (Button) findViewById(R.id.order_ok_btn);
        // Example: an intent with "mid"=42 gives 42; a router link with midStr "42" and no extra
        // gives -1 here, then 42 below.
        mid = getIntent().getIntExtra("mid", -1);
        // 没有整型参数时改用路由注入的字符串参数
        if (mid == -1) {
            mid = StringUtils.integerValueOf(midStr, -1);
        }
        // Still -1 means neither source had a parsable id, so nothing can be loaded.
        if (mid == -1) {
            Toast.makeText(mContext, "订单数据获取失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            isBtnIn = getIntent().getBooleanExtra("btn", false);
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().setOnRefreshClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDetail();
                    }
                });
                // The loading view stays up until a non-null detail arrives; its refresh click
                // repeats the same request.
                getLoadingViewManager().loading();
            }
            loadDetail();
        }
    }

    /**
     * Asynchronous; the answer arrives in onGetOrderDetailResult. Called at start, on refresh, and
     * after commenting or paying.
     */
    private void loadDetail() {
        getPresenter().getOrderDetail(getLoginUser().getUserId(), mid, getLoginUser().getAppraiseType());
    }


    /**
     * Rebuilds the whole page from the order and then wires the bottom buttons. Listeners here
     * read mMasterQuestionJson rather than response, so the field must already hold this order,
     * which onGetOrderDetailResult ensures.
     */
    private void setData2View(final MasterQuestionJson response) {
        // Clearing first matters because the section builders look up views by id on the whole
        // activity; with an old copy left in place the lookup could return the stale view.
        scrollLayout.removeAllViews();
        initInfoView(response);
        initContentView(response);
        initMoneyView(response);
        initCommentView(response);
        // Status 0 is the unpaid case (pay and cancel buttons); status 1 offers chat or the
        // finished-chat actions; status 2 goes straight to the finished-chat actions.
        if (response.getStatus() == 0 || response.getStatus() == 1) {
            if (response.getStatus() == 0) {
                // Appraise type 1 is the side shown the asking user's name and head image; for it
                // an unpaid order only gets a disabled waiting label.
                if (getLoginUser().getAppraiseType() == 1) {
                    orderCancelBtn.setVisibility(View.GONE);
                    orderOkBtn.setText("等待顾客支付");
                    orderOkBtn.setClickable(false);
                } else {
                    // Null only if the money layout lacks the tip view.
                    if (payTipTv != null) {
                        payTipTv.setVisibility(View.VISIBLE);
                    }
                    orderCancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().cancelOrder(MyOrderDetailActivity.this, getLoginUser().getUserId(), response.getId());
                        }
                    });
                    orderOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //打开支付dialog
                            showCheckDialog();
                        }
                    });
                }


            } else {
                // Isassess 0 routes to the same handling as status 2; otherwise a chat button is
                // set up below.
                if (response.getIsassess() == 0) {
                    chatIsOver(response);
                } else {
                    // The cancel button is reused as the chat entry; the chat partner id and title
                    // are the asking user for type 1 and the master for everyone else.
                    orderCancelBtn.setVisibility(View.VISIBLE);
                    orderCancelBtn.setBackgroundResource(R.drawable.button_round_green);
                    Integer id;
                    String title;
                    if (getLoginUser().getAppraiseType() == 1) {
                        id = mMasterQuestionJson.getUid();
                        title = mMasterQuestionJson.getAskusername();
                        orderOkBtn.setVisibility(View.GONE);
                        orderCancelBtn.setText("立即与顾客详聊");
                    } else {
                        id = mMasterQuestionJson.getMasteruid();
                        title = mMasterQuestionJson.getMastername();
                        orderCancelBtn.setText("立即与大师详聊");

                    }
                    orderCancelBtn.setTextColor(Color.parseColor("#ffffff"));
                    orderCancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!RongIMManager.getInstance().isConnected()) {
                                RongIMManager.getInstance().rongConnect(MyOrderDetailActivity.this);
                            }
                            // Connects first if the chat client is not connected, then opens a
                            // private conversation keyed by partner id with the order id, title
                            // and isassess passed along.
                            RongIMManager.getInstance().startPrivateConversation(MyOrderDetailActivity.this, String.valueOf(id), String.valueOf(mMasterQuestionJson.getId()), title, String.valueOf(mMasterQuestionJson.getIsassess()));
                        }
                    });
                }

            }
        } else if (response.getStatus() == 2) {
            chatIsOver(response);
        }

        // Second pass that can overwrite the ok button: for a non-type-1 viewer, when status is
        // not 0 or 3 and isassess is 1, it becomes the review button. Example: status 1, isassess
        // 1, type 2 gets a chat button above and the review button here.
        if (response.getStatus() != 0 && response.getStatus() != 3 && getLoginUser().getAppraiseType() != 1) {
            if (response.getIsassess() == 1) {
                orderOkBtn.setText("评价结单");
                orderOkBtn.setVisibility(View.VISIBLE);
                orderOkBtn.setOnClickListener(new PostCommentListener());
            }
        }

    }

    /**
     * Sets both buttons for a conversation that has ended. Type 1 gets only a history button;
     * other users get a history button and a rebook button when isassess is not 1, and otherwise
     * just the review button.
     */
    private void chatIsOver(MasterQuestionJson response) {
        Integer id;
        String title;
        if (getLoginUser().getAppraiseType() == 1) {
            id = mMasterQuestionJson.getUid();
            title = mMasterQuestionJson.getAskusername();
            orderCancelBtn.setVisibility(View.GONE);
        } else {
            id = mMasterQuestionJson.getMasteruid();
            title = mMasterQuestionJson.getMastername();

            // The rebook button opens the master's user-info screen through an action built from
            // the app's action prefix.
            if (response.getIsassess() != 1) {

                orderCancelBtn.setBackgroundResource(R.drawable.button_round_green);
                orderCancelBtn.setTextColor(Color.parseColor("#ffffff"));
                orderCancelBtn.setText("再次约聊");
                orderCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看大师信息
                        Intent intent = new Intent(SmApplication.ACTION_HEADER + ".UserInfoActivity");
                        intent.putExtra("otherUserId", mMasterQuestionJson.getMasteruid());
                        startActivity(intent);
                    }
                });
            }
        }

        // History reopens the same private conversation used by the chat button, with the partner
        // chosen above.
        if (getLoginUser().getAppraiseType() == 1 || response.getIsassess() != 1) {
            orderOkBtn.setText("查看历史");
            orderOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看会话
                    RongIMManager.getInstance().startPrivateConversation(MyOrderDetailActivity.this, String.valueOf(id), String.valueOf(mMasterQuestionJson.getId()), title, String.valueOf(mMasterQuestionJson.getIsassess()));
                }
            });
        } else {
            orderOkBtn.setText("评价结单");
            orderOkBtn.setVisibility(View.VISIBLE);
            orderOkBtn.setOnClickListener(new PostCommentListener());
        }

    }

    /**
     * Inflates the header section and fills it; type 1 sees the asking user's name and head image,
     * others see the master's. The head image URL is resolved by HttpStringUtil and drawn as a
     * circle.
     */
    private void initInfoView(final MasterQuestionJson response) {
        View mInfoView = getLayoutInflater().inflate(R.layout.item_order_detail_info, (ViewGroup) getContentView(), false);
        scrollLayout.addView(mInfoView);
        // Lookups go through the activity, which works because the inflated view was just added to
        // scrollLayout.
        TextView order_id = (TextView) findViewById(R.id.order_id);
        TextView order_time = (TextView) findViewById(R.id.order_time);
        TextView order_master_name = (TextView) findViewById(R.id.order_master_name);
        ImageView master_header = (ImageView) findViewById(R.id.master_header);
        TextView order_name = (TextView) findViewById(R.id.order_name);
        TextView order_status = (TextView) findViewById(R.id.order_status);
        TextView masteruserTv = (TextView) findViewById(R.id.master_user_or_master_tip_tv);
        String imageUrl;
        if (getLoginUser().getAppraiseType() == 1) {
            masteruserTv.setText("提问用户");
            order_master_name.setText(response.getAskusername());
            imageUrl = HttpStringUtil.getImageRealUrl(response.getUserheadurl());
        } else {
            masteruserTv.setText("约聊大师");
            order_master_name.setText(response.getMastername());
            imageUrl = HttpStringUtil.getImageRealUrl(response.getMasterhead());
        }
        order_id.setText(response.getOrderid());
        order_time.setText(response.getCreatetime());
        ImageLoader.getInstance().loadCircle(this, imageUrl, master_header);
        order_name.setText(response.getMastertype());
        order_status.setText(response.getOrderstatus());
    }

    private void initContentView(MasterQuestionJson response) {
        View content = getLayoutInflater().inflate(R.layout.item_order_detail_content, (ViewGroup) getContentView(), false);
        scrollLayout.addView(content);
        TextView username = (TextView) findViewById(R.id.order_master_username);
        TextView order_master_sex = (TextView) findViewById(R.id.order_master_sex);
        TextView birthday = (TextView) findViewById(R.id.order_birthday);
        TextView order_address = (TextView) findViewById(R.id.order_address);
        TextView content_tv = (TextView) findViewById(R.id.order_content);

        RecyclerView quesImagesRv = (RecyclerView) findViewById(R.id.order_ques_image_rv);
        username.setText(response.getUsername());
        order_master_sex.setText(response.getSex());
        birthday.setText(response.getBirthday());
        order_address.setText(response.getAddr());
        content_tv.setText("\r\r\r\r" + response.getContent());

        // Question photos are stored as one '#'-joined string; "a.jpg#b.jpg" becomes two remote
        // images in a five-column grid, and an empty value hides the grid.
        String photoUrls = response.getQuesphotos();

        if (TextUtils.isEmpty(photoUrls)) {
            quesImagesRv.setVisibility(View.GONE);
        } else {
            // Arrays.asList gives a fixed-size list, which suits the read-only remote adapter
            // built here with no photo picker.
            List<String> imageUrls = Arrays.asList(photoUrls.split("#"));

            quesImagesRv.setLayoutManager(new GridLayoutManager(this, 5));
            quesImagesRv.addItemDecoration(new RecyclerViewItemDecoration(this, 2, 0, DensityUtil.dp2px(this, 5)));
            PhotoPickerAdapter ppa = new PhotoPickerAdapter(this, null);
            ppa.setRemoteImages(true);
            ppa.setImages(imageUrls);
            quesImagesRv.setAdapter(ppa);
        }
    }

    /**
     * Inflates the payment section; the price string is shown raw in one field and, with the yuan
     * sign removed, as a coin amount in the other.
     */
    private void initMoneyView(MasterQuestionJson response) {
        View contentMoney = getLayoutInflater().inflate(R.layout.item_order_detail_pay, (ViewGroup) getContentView(), false);
        scrollLayout.addView(contentMoney);
        TextView order_money = (TextView) findViewById(R.id.order_money);
        TextView order_pay = (TextView) findViewById(R.id.order_pay);
        payTipTv = (TextView) findViewById(R.id.order_pay_tip);
        if (payTipTv != null) {
            payTipTv.setVisibility(View.GONE);
        }
        // Example: price "￥30" shows "30金币" here and "￥30" below.
        order_money.setText(response.getPrice().replace("￥", "") + "金币");
        order_pay.setText(response.getPrice());

    }

    /**
     * Builds the review section: read-only with the stored ratings, text and photos when isassess
     * is 0, otherwise editable with the picked images. The rating bars and comment field read by
     * PostCommentListener exist only after this section has been inflated.
     */
    private void initCommentView(MasterQuestionJson response) {
        // Java groups && before ||, so the section is skipped when the order is unpaid, or when a
        // type-1 user views an order with isassess 1.
        if (getLoginUser().getAppraiseType() == 1 && response.getIsassess() == 1 || response.getStatus() == 0) {
            //待支付，或大师查看待评价的订单时，不显示评价区
        } else {
            View mcomment = getLayoutInflater().inflate(R.layout.item_order_detail_comment, (ViewGroup) getContentView(), false);
            scrollLayout.addView(mcomment);
            // These fields are reassigned on every rebuild so they point at the freshly inflated
            // views.
            attitude_rb = (RatingBar) findViewById(R.id.order_attitude_rb);
            accuracy_rb = (RatingBar) findViewById(R.id.order_accuracy_rb);
            respond_rb = (RatingBar) findViewById(R.id.order_respond_rb);
            commentEt = (EditText) findViewById(R.id.order_comment_et);
            imageTipTv = (TextView) findViewById(R.id.order_image_tip);
            imagesRv = (RecyclerView) findViewById(R.id.order_image_rv);
            imagesRv.setLayoutManager(new GridLayoutManager(this, 5));
            imagesRv.addItemDecoration(new RecyclerViewItemDecoration(this, 2, 0, 20));
            // Reusing the adapter keeps it bound to the same photo picker across reloads.
            if (takePhotoAdapter == null) {
                takePhotoAdapter = new PhotoPickerAdapter(this, getTakePhoto());
            }


            // Isassess 0 means a review already exists; ratings, text and photos are shown and
            // every input is locked.
            if (response.getIsassess() == 0) {

                attitude_rb.setRating((float) response.getJllv());
                accuracy_rb.setRating((float) response.getZqlv());
                respond_rb.setRating((float) response.getHylv());
                if (!TextUtils.isEmpty(response.getPhotos())) {
                    String[] photoUrl = response.getPhotos().split("#");
                    // Replaces the picked-image list with the stored photo URLs, for example
                    // "p1#p2" giving two entries, and marks the adapter preview-only with remote
                    // images.
                    imageUrls = new ArrayList<>();
                    for (int i = 0; i < photoUrl.length; i++) {
                        String photoUrls = photoUrl[i];
                        imageUrls.add(photoUrls);
                    }
                    takePhotoAdapter.setPreviewOnly(true);
                    takePhotoAdapter.setRemoteImages(true);
                } else {
                    mcomment.findViewById(R.id.master_image_comment_layout).setVisibility(View.GONE);
                }
                commentEt.setText(response.getMacontent());
                attitude_rb.setIsIndicator(true);
                accuracy_rb.setIsIndicator(true);
                respond_rb.setIsIndicator(true);
                commentEt.setEnabled(false);
                imageTipTv.setText("评价图片");

            }
            // Runs in both modes, so the adapter shows either the stored photos or the current
            // picks, capped at five.
            takePhotoAdapter.setImages(imageUrls);
            takePhotoAdapter.setMaxCount(5);
            imagesRv.setAdapter(takePhotoAdapter);
            /**如果RecyclerView确定自身固定大小，允许布局管理器利用此设置一些优化 **/
            imagesRv.setHasFixedSize(true);
        }
    }

    /**
     * Review button handler; it reads the four inputs, validates them, and either submits or
     * scrolls down to the form.
     */
    private class PostCommentListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //发布评价
            float attitude = attitude_rb.getRating();
            float accuracy = accuracy_rb.getRating();
            float respond = respond_rb.getRating();
            String comment = commentEt.getText().toString();
            if (checkComment(attitude, accuracy, respond, comment)) {
                commitReply(attitude, accuracy, respond, comment);
            } else {
                // The review section is added last, so scrolling to the measured height brings it
                // into view.
                mScrollView.smoothScrollTo(0, mScrollView.getMeasuredHeight());
            }
        }
    }

    /**
     * Uploads any picked images first, then posts the review text through commitText.
     */
    private void commitReply(final float attitude, final float accuracy, final float respond, final String comment) {
        // With no picked images the comment is posted at once with an empty image result.
        // Otherwise it is posted only from onTaskComplete, using the upload manager's result
        // string. onError only shows a toast; the comment is still posted, without that image.
        if (imageUrls.size() == 0) {
            commitText(attitude, accuracy, respond, comment, "");
        } else {
            uploadTaskManager = new UploadManager(this);
            uploadTaskManager.uploadImages(imageUrls);
            // The callback is set before start so the upload result is not missed.
            uploadTaskManager.setCallback(new UploadManager.ManagerCallback() {
                @Override
                public void onTaskComplete(String result) {
                    commitText(attitude, accuracy, respond, comment, result);

                }

                @Override
                public void onError(Throwable e, int index) {
                    Toast.makeText(MyOrderDetailActivity.this, String.format(Locale.CHINESE, "第%1d张图片上传失败", index), Toast.LENGTH_SHORT).show();
                }
            });
            uploadTaskManager.start();
        }
    }

    /**
     * Shows the progress dialog and hands ratings, text, the order's ids, the master's user id,
     * the user id and the uploaded-image result to the presenter; the reply arrives in
     * onPostCommentResult.
     */
    private void commitText(float attitude, float accuracy, float respond, String comment, String result) {
        // Submission is blocked when the order id, which is what gets posted, is empty.
        if (TextUtils.isEmpty(mMasterQuestionJson.getOrderid())) {
            Toast.makeText(mContext, "订单号提交异常，待会儿再试试看", Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog = new SmProgressDialog.Builder(this).show();
            getPresenter().postComment(attitude, accuracy, respond, comment, mMasterQuestionJson.getStid(), mMasterQuestionJson.getId(), mMasterQuestionJson.getMasteruid(), getLoginUser().getUserId(), mMasterQuestionJson.getOrderid(),
                    result);
        }
    }

    /**
     * Checks in a fixed order and stops at the first problem, so only one toast appears. Ratings
     * of 0 mean the bar was left untouched.
     */
    private boolean checkComment(float attitude, float accuracy, float respond, String comment) {
        if (attitude == 0) {
            Toast.makeText(mContext, "请给大师的交流态度评分", Toast.LENGTH_SHORT).show();
            return false;
        } else if (accuracy == 0) {
            Toast.makeText(mContext, "请给大师的准确程度评分", Toast.LENGTH_SHORT).show();
            return false;
        } else if (respond == 0) {
            Toast.makeText(mContext, "请给大师的回应速度评分", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(comment) || comment.length() < 5) {
            Toast.makeText(mContext, "请给大师写5个字以上的评语", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles the detail reply; a null reply changes nothing, leaving any loading view in place.
     */
    @Override
    public void onGetOrderDetailResult(final MasterQuestionJson response) {
        if (response != null) {
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().dismiss();
            }
            // Must precede setData2View, whose listeners and chatIsOver read this field.
            mMasterQuestionJson = response;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            setData2View(response);
            // Posting the scroll defers it until the rebuilt content has been laid out and
            // measured.
            if (isBtnIn) {
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.smoothScrollTo(0, mScrollView.getMeasuredHeight());
                    }
                });
            }


        }
    }

    /**
     * After a review is posted: notifies the chat room that the chat stopped, shows the server
     * message, and reloads so the review appears read-only.
     */
    @Override
    public void onPostCommentResult(ReturnJson response) {
        RongIMManager.getInstance().sendStopChatMessageToChatRoom(String.valueOf(mMasterQuestionJson.getMasteruid()), mMasterQuestionJson.getMastername(), getLoginUser().getUserName(), mMasterQuestionJson.getOrderid());
        // Makes finish return 1011 so the caller can refresh its order list.
        isPostComment = true;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        new SmDefaultDialog.Builder(this).setMessage(response.getContent())
                .showPositiveButton(false)
                .setNegativeButton("知道了", null).show();

        loadDetail();
        //发送未读消息广播
        BaseConfig.sendUnreadMessageBroadcast(this);

    }

    /**
     * After payment: broadcasts the balance change, shows the server message and reloads the
     * order.
     */
    @Override
    public void onPayForQinceResult(ReturnJson response) {
        //发送用户数值变更广播
        BaseConfig.sendUserValueChangeBroadcast(this);
        // Marks the cached order as status 1 until the reload replaces it.
        mMasterQuestionJson.setStatus(1);
        // The message uses '#' as a line separator, so "a#b" shows as two lines.
        String content1 = response.getContent().replace("#", "\n");
        new SmDefaultDialog.Builder(this).setMessage(content1).showPositiveButton(false)
                .setNegativeButton("我知道了", null).show();
        isPostComment = true;
        loadDetail();
        //发送未读消息广播
        BaseConfig.sendUnreadMessageBroadcast(this);
    }

    /**
     * After cancellation the toast shows the server message, then after 500 ms the activity closes
     * with result 1011.
     */
    @Override
    public void onDeleteOrderResult(ReturnJson json) {
        Toast.makeText(this, json.getContent(), Toast.LENGTH_SHORT).show();
        orderCancelBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(1011);
                finish();
            }
        }, 500);
    }

    /**
     * Appends newly picked photos to the list the review will upload, then refreshes the grid.
     */
    @Override
    protected void onGetPhoto(List<String> images) {
        imageUrls.addAll(images);
        takePhotoAdapter.notifyDataSetChanged();
    }


    /**
     * Confirms payment, then refreshes the user's coin balance before choosing between recharge
     * and paying.
     */
    private void showCheckDialog() {
        new SmDefaultDialog.Builder(this)
                .setMessage("资金将托管在星辰平台上。资讯服务结束之后，您可确认将资金付款给大师。\n" +
                        "是否确认支付大师咨询服务?")
                .setPositiveButton("支付", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        //去支付
                        dialog.dismiss();
                        final SmProgressDialog progressDialog = new SmProgressDialog.Builder(MyOrderDetailActivity.this).show();
                        UserSessionManager.getInstance().refreshPoints(MyOrderDetailActivity.this, new UserSessionManager.RemainedPointsCallback() {
                            @Override
                            public void onRemained(long remained, long lastPoints) {
                                progressDialog.dismiss();
                                // Example: price "￥30" gives "30"; a balance of 20 sends the user
                                // to recharge through ManagerRegistry, 50 calls startToPay.
                                String s = mMasterQuestionJson.getPrice().replace("￥", "");
                                // Non-digit prices stop the flow silently after the progress
                                // dialog closes.
                                if (TextUtils.isDigitsOnly(s)) {
                                    if (remained < Integer.parseInt(s)) {
                                        Toast.makeText(com.galbedex.base.SmApplication.getInstance(), "您的金币数不够哦，立即充值吧~", Toast.LENGTH_SHORT).show();
                                        ManagerRegistry.getInstance().payFromActivity(MyOrderDetailActivity.this, mMasterQuestionJson);
                                    } else {
                                        //调用支付接口
                                        startToPay();
                                    }
                                }
                            }
                        });

                    }
                }).show();
    }

    /**
     * Sends the payment with the price parsed the same way as in the balance check; only reached
     * after that check passed. The reply arrives in onPayForQinceResult.
     */
    private void startToPay() {
        loadingDialog = new SmProgressDialog.Builder(MyOrderDetailActivity.this).setMessage("请稍等...").show();
        String s = mMasterQuestionJson.getPrice().replace("￥", "");
        getPresenter().payForQince(getLoginUser().getUserId(), mMasterQuestionJson.getOrderid(), Integer.parseInt(s));
    }

    /**
     * Closes the shared progress dialog whenever the base class reports loading finished,
     * including failed requests.
     */
    @Override
    public void onLoadDataCompleted() {
        super.onLoadDataCompleted();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Results from the image page replace the picked list entirely rather than appending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GetPhotoUtil.onImagePageActivityResult(requestCode, resultCode, data, new GetPhotoUtil.OnImageResultCallBack() {
            @Override
            public void onResult(ArrayList<String> urls) {
                imageUrls = urls;
                takePhotoAdapter.setImages(imageUrls);
                takePhotoAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Reports 1011 on any exit after a review or payment, including the back button.
     */
    @Override
    public void finish() {
        if (isPostComment) {
            setResult(1011);
        }
        super.finish();
    }
}
