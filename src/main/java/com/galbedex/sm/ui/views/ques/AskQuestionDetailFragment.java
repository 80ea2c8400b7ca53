/*
 * Second step of asking a question: it collects a description, up to five photos, @-mentioned
 * users, a reward amount and a public or private choice, then posts the question. A submit click
 * checks that an amount was picked. When that amount's money is 0 it also requires a filled-in
 * profile. It then refreshes the user's points, compares them with the amount, uploads any photos
 * and only then calls addAsk. The draft SmAskQuestionJson comes from the hosting QuesAskActivity
 * on first visibility and is updated in place by the description watcher, the @-picker result and
 * the pay step. A successful post deletes the stored draft and switches the host to tab 2.
 */
package com.galbedex.sm.ui.views.ques;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.AmountDescription;
import com.galbedex.base.dao.entity.MainAskTypeJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.interceptor.UploadManager;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseTakePhotoFragment;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SmToast;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.qince.master.PhotoPickerAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.NewAskAtActivity;
import com.galbedex.sm.ui.views.widget.AmountSelectDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The submit button is disabled only once the points check passes; every failure path after that,
 * and every finished request, turns it back on.
 */
public class AskQuestionDetailFragment extends BaseTakePhotoFragment implements  View.OnClickListener {

    EditText descEdit;
    RecyclerView imageRecycler;
    TextView payMoneyText,payTipText;
    ImageButton privacyTipButton;
    RadioButton radioBtnPrivate;
    RadioButton radioBtnPublic;
    RadioGroup radioGroup;
    Button okButton;
    RelativeLayout moneySelectLayout;
    RelativeLayout privacySelectLayout;
    TextView quesAskTypeText;
    TextView atText;
    private AlertDialog privacyTipDialog;

    private AmountSelectDialog amountDialog;
    /**
     * Last amount reported by the dialog's listener; the submit path needs both this and the
     * dialog's selected position before it checks points.
     */
    private AmountDescription selectedAmount;


    /**
     * Shown by submitAsk and dismissed by AddAskCallback on a result or an error; this is separate
     * from the local dialog shown while points refresh.
     */
    private SmProgressDialog progressDialog;
    /**
     * Passed as the privacy argument of addAsk: 1 when the first radio button is checked, 0
     * otherwise, including after a clear or a forced second-button selection.
     */
    private int privacyFlag;
    /**
     * The '#'-joined result of the image upload; while it is null, submitAsk falls back to a
     * default cover path.
     */
    private String uploadedImages;
    PhotoPickerAdapter photoAdapter;
    private MainAskTypeJson askTypeJson;
    /**
     * Local paths of the chosen photos; replaced wholesale by PhotoListReceiver, appended to by
     * onGetPhoto, and uploaded only when non-empty.
     */
    private List<String> photoList = new ArrayList<>();
    /**
     * Draft owned by the host activity and null until onFirstUserVisible; the submit path
     * dereferences it, so that call must have happened first.
     */
    private SmAskQuestionJson askQuestion;
    private PhotoListReceiver photoReceiver;



    public AskQuestionDetailFragment() {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_que_ask_seconed;
    }

    @Override
    protected void initViewsAndEvents(View parentView) {
        bindViews(parentView);
        // Registered for the fragment's lifetime and unregistered in onDestroy; it lets another
        // screen push a new photo list into this one.
        photoReceiver=new PhotoListReceiver();
        IntentFilter intentFilter=new IntentFilter("com.galbedex.sm_sm");
        getActivity().registerReceiver(photoReceiver,intentFilter);
        // Five columns, matching the adapter's limit of five photos.
        imageRecycler.setLayoutManager(new GridLayoutManager(getContext(),5));
        imageRecycler.setNestedScrollingEnabled(false);
        imageRecycler.addItemDecoration(new RecyclerViewItemDecoration(getActivity(),2,0,20));
        photoAdapter = new PhotoPickerAdapter(this, getTakePhoto());
        photoAdapter.setMaxCount(5);
        photoAdapter.setImages(photoList);
        imageRecycler.setAdapter(photoAdapter);
        imageRecycler.setHasFixedSize(true);
        moneySelectLayout.setOnClickListener(this);
        privacyTipButton.setOnClickListener(this);
        atText.setOnClickListener(this);
        // The ask type only comes from a QuesAskActivity host; otherwise askTypeJson stays null
        // and the type id used later is 0.
        if (getActivity() instanceof QuesAskActivity) {
           askTypeJson=((QuesAskActivity) getActivity()).getAskType();
            if(askTypeJson!=null){
                quesAskTypeText.setText(askTypeJson.getSmaskquestiontypename());
                // The hint starts with a prompt wrapped in '#'; the submit path splits the hint on
                // '#' to reuse that prompt as the default description.
                descEdit.setHint("#请大师分析各方面命运#(非必填)\n"+askTypeJson.getDescription());
            }else {
                quesAskTypeText.setText("null");
            }
        }
        int askTypeId= askTypeJson==null?0:askTypeJson.getSmaskquestiontypeid();
        amountDialog = new AmountSelectDialog(getContext(),getLoginUser(),askTypeId);
        // Picking an amount updates the price label and the tag: getIsvip == 1 gives the yellow
        // tag, anything else the blue one. getHidden decides whether the privacy choice is open.
        amountDialog.setOnMoneySelectListener(new AmountSelectDialog.OnMoneySelectListener() {
            @Override
            public void onMoneySelected(AmountDescription description, int position) {
                selectedAmount = description;
                payMoneyText.setText(description.getMoney()+"金币");
                if(description.getIsvip()==1){
                    payTipText.setBackgroundResource(R.drawable.button_round2_yellow);
                    payTipText.setText("贵宾贴");
                }else {
                    payTipText.setBackgroundResource(R.drawable.button_round2_blue);
                    payTipText.setText("普通贴");

                }
                // Only amounts with hidden == 1 unlock the radio group; any other amount locks it
                // and resets the flag to 0.
                if (description.getHidden() == 1) {
                    setPrivacyMode(true);
                } else {
                    setPrivacyMode(false);
                    privacyFlag=0;
                }
            }
        });
        amountDialog.initView();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other id, including -1 after clearCheck, maps to 0.
                privacyFlag =
                        checkedId==R.id.ask_radio_btn1?1:0;
            }
        });

        /*描述框输入变化*/
        RxTextView.afterTextChangeEvents(descEdit).subscribe(new Consumer() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                onDescriptionChanged((TextViewAfterTextChangeEvent) o);
            }

            public void onDescriptionChanged(@io.reactivex.annotations.NonNull TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) throws Exception {

                // Edits are written straight into the draft, but only once askQuestion has been
                // set by onFirstUserVisible.
                String quesDes = textViewAfterTextChangeEvent.view().getText().toString();
                if(askQuestion!=null){
                    askQuestion.setQueDes(quesDes);
                }

            }
        });
        /*提交按钮*/
        RxView.clicks(okButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                // throttleFirst above drops further clicks for one second after each accepted one.
                // The dialog's own selection is checked here; selectedAmount and the position are
                // checked again inside the runnable.
                final AmountDescription description = amountDialog.getSelectedAmount();
                if(description==null){
                    // With no amount there is only a toast; the button state is left as it is.
                    Toast.makeText(getContext(),"提问金币数据有误",Toast.LENGTH_SHORT).show();
                }else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // For a hint "#P#(tail)", split("#") gives ["", "P", "(tail)"], so
                            // split[1] is the prompt P, and an empty description is sent as that
                            // prompt.
                            if(TextUtils.isEmpty(askQuestion.getQueDes())){
                                //把描述框内容初始化
                                String hint=descEdit.getHint().toString();
                                String[] split = hint.split("#");
                                askQuestion.setQueDes(split[1]);

                            }
                            if(amountDialog.getSelectedPosition()!=-1&&selectedAmount !=null){
                                final SmProgressDialog progressDialog = new SmProgressDialog.Builder(getContext()).show();
                                // Points are refreshed before comparing; the local progress dialog
                                // covers only this request.
                                UserSessionManager.getInstance().refreshPoints(AskQuestionDetailFragment.this,new UserSessionManager.RemainedPointsCallback(){

                                    @Override
                                    public void onRemained(long oldPoint, long currentPoint) {
                                        progressDialog.dismiss();
                                        // An oldPoint of -1 signals that the refresh failed, so
                                        // nothing is posted and submit is re-enabled.
                                        if(oldPoint==-1){
                                            Toast.makeText(getContext(),"请求服务器失败，请稍后重试",Toast.LENGTH_SHORT).show();
                                            okButton.setEnabled(true);
                                            return;
                                        }else {
                                            // mUser is re-read after the refresh, and submitAsk
                                            // later takes the user id from it.
                                            mUser =getLoginUser();
                                            // Example: 30 points against an amount of 50 opens the
                                            // deposit flow with the amount's money and content and
                                            // leaves the button enabled; 50 or more proceeds to
                                            // payment.
                                            if(mUser.getUserPoints() <selectedAmount.getAmount()){

                                                Toast.makeText(getContext(),"余额不足",Toast.LENGTH_SHORT).show();
                                                //余额不足，跳转充值
                                                UserSessionManager.getInstance().startDeposit(getActivity(),selectedAmount.getMoney(),selectedAmount.getMoney(),selectedAmount.getContent(),0);
                                                okButton.setEnabled(true);
                                                return;
                                            }else {
                                                // Disabling here blocks a second submit while
                                                // uploading and posting; AddAskCallback or an upload
                                                // error turns it back on.
                                                askQuestion.setPayPoint(selectedAmount.getAmount());
                                                okButton.setEnabled(false);
                                                uploadImagesThenSubmit();
                                            }
                                        }
                                    }
                                });
                            }else {
                                // Reached when no amount has come through the listener or the
                                // dialog reports no position.
                                ToastUtils.show(getActivity(), "请先选择悬赏金额");
                                okButton.setEnabled(true);
                            }

                        }
                    };
                    /*金币为0 检查个人信息*/
                    if (description.getMoney()==0){
                        checkUserInfoThen(runnable);
                    }else {
                        runnable.run();
                    }
                }

            }
        });

    }

    private void bindViews(View view) {
        descEdit=view.findViewById(R.id.et_desc);
        imageRecycler=view.findViewById(R.id.image_rv);
        payMoneyText=view.findViewById(R.id.ask_pay_money);
        payTipText=view.findViewById(R.id.ask_pay_tip);
        privacyTipButton=view.findViewById(R.id.btn_privacy_tip);
        radioBtnPrivate=view.findViewById(R.id.ask_radio_btn1);
        radioBtnPublic=view.findViewById(R.id.ask_radio_btn2);
        radioGroup=view.findViewById(R.id.ask_radio_group);
        okButton=view.findViewById(R.id.ask_ok_btn);
        moneySelectLayout=view.findViewById(R.id.money_select_layout);
        privacySelectLayout=view.findViewById(R.id.privacy_select_layout);
        quesAskTypeText=view.findViewById(R.id.ques_ask_type_tv);
        atText=view.findViewById(R.id.ask_at_tv);
    }


    /**
     * Runs action only when the info check reaches onNext; the returned ReturnJson itself is not
     * inspected. A ReturnJsonCodeException sends the user to the user-data screen with
     * isPerfectInfo=1, and the action never runs. Other errors only get the base handling, and
     * with no UserSystem the action is dropped after a toast.
     */
    private void checkUserInfoThen(final Runnable action){
        UserSystem system = UserSessionManager.getInstance().getUserSystem();
        if (system == null) {
            Toast.makeText(getContext(),"当前登录用户信息异常，请重新登录",Toast.LENGTH_SHORT).show();
        } else {
            NetManagers.getModeImpl().checkInfoIsFilled(system.getUserId(), new ResultUICallback() {
                @Override
                public void onNext(Object response) {
                    ReturnJson returnJson = (ReturnJson)response;
                    handleUserInfo(returnJson);
                }

                public void handleUserInfo(ReturnJson returnJson) {
                    if(action!=null){
                        action.run();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (e instanceof ReturnJsonCodeException ) {
                        SmToast.showToast(getContext(), "请完善个人信息，方可发布0金币提问");
                        ActivityRoute.startActivity(getContext(), BaseConfig.ActivityRouterConfig.ACTIVITY_USER_DATA+"?isPerfectInfo=1",0);
                    }
                }
            });
        }
    }


    /**
     * Reads the addAsk response as a plain string code: "n=<x>" means not enough points and shows
     * x, "0" or "-1" means a rejected post, an empty string only closes the progress dialog, and
     * anything else is success.
     */
    private class AddAskCallback extends ResultUICallback{

        AddAskCallback() {
            super(AskQuestionDetailFragment.this);
        }

        @Override
        public void onNext(Object response) {
            handleAddAskResult((String)response);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Together with onError, this re-enables submit after every finished request.
            okButton.setEnabled(true);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            okButton.setEnabled(true);
        }

        public void handleAddAskResult(String s) {
            if(progressDialog!=null){
                progressDialog.dismiss();
            }

            if (!TextUtils.isEmpty(s)) {
                if (s.startsWith("n=")) {
                    ToastUtils.show(getActivity(), "您的金币不够，请您购买金币。金币：" + s.replace("n=", ""));

                } else if ("0".equals(s) || "-1".equals(s)) {
                    new SmDefaultDialog.Builder(getContext())
                                    .setTitle("提问发布失败")
                                    .setMessage("请修改或补充问题描述后再尝试发布。")
                                    .showPositiveButton(false)
                                    .setNegativeButton("知道了", null)
                                    .show();
                } else {
                    //删除提问草稿缓存
                    try {
                        // On success the stored draft is deleted and a user-value-change broadcast
                        // is sent; failures here are only logged, so the tab still switches.
                        DaoManager.getSmAskQuestionJsonDao(getContext()).delete(getHelper().getSmAskQuestionJsonDao(),askQuestion);
                        BaseConfig.sendUserValueChangeBroadcast(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    QuesAskActivity askActivity = (QuesAskActivity) getActivity();
                    // Moves the host QuesAskActivity on to its tab 2.
                    askActivity.selectTab(2);
                }
            }

        }
    }

    /**
     * Locks or unlocks the privacy choice. With true, the second button is checked, which also
     * sets privacyFlag to 0 through the change listener; the blocking click listeners are removed
     * and the labels darkened. With false, nothing is checked, the labels are greyed, and every
     * tap goes through the listener below.
     */
    private void setPrivacyMode(boolean b) {
        privacyFlag =0;
        if (b) {
            radioGroup.check(R.id.ask_radio_btn2);
            radioGroup.setOnClickListener(null);
            radioBtnPublic.setOnClickListener(null);
            radioBtnPrivate.setOnClickListener(null);
            radioBtnPrivate.setTextColor(Color.parseColor("#212121"));
            radioBtnPublic.setTextColor(Color.parseColor("#212121"));
        } else {
            radioGroup.clearCheck();
            radioBtnPrivate.setTextColor(Color.parseColor("#898989"));
            radioBtnPublic.setTextColor(Color.parseColor("#898989"));
            View.OnClickListener listener =
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A RadioButton checks itself before its click listener runs, so
                            // clearing here undoes the tap and privacyFlag returns to 0. The
                            // dialog then offers to reopen the amount dialog.
                            radioGroup.clearCheck();
                            new SmDefaultDialog.Builder(getContext())
                                    .setMessage("只有贵宾贴可以开启隐私功能，请选择带有[贵宾贴]标签的悬赏金额")
                                    .showPositiveButton(false)
                                    .setNegativeButton("这就去选择",
                                            new SmDefaultDialog.OnClickListener() {

                                                @Override
                                                public void onClick(Dialog dialog, int which) {
                                                    dialog.dismiss();
                                                    amountDialog.show();
                                                }
                                            })
                                    .show();
                        }
                    };
            radioGroup.setOnClickListener(listener);
            radioBtnPublic.setOnClickListener(listener);
            radioBtnPrivate.setOnClickListener(listener);
        }
    }



    @Override
    protected void onFirstUserVisible() {
        // The draft is taken from the host here rather than in initViewsAndEvents; this is what
        // makes askQuestion non-null for the watcher and for submit.
        QuesAskActivity askActivity = (QuesAskActivity) getActivity();
        askQuestion=askActivity.getAskQuestion();
        if(askQuestion!=null&&!TextUtils.isEmpty(askQuestion.getQueDes())){
            // setText also fires the description watcher, which writes the same text back into the
            // draft.
            descEdit.setText(askQuestion.getQueDes());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.money_select_layout:
                amountDialog.show();
                break;
            case R.id.btn_privacy_tip:
                // The dialog view is inflated anew on each tap and the field is overwritten, so
                // the close button dismisses the dialog it belongs to.
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_privacy_tip, null, false);
                dialogView.findViewById(R.id.dialog_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        privacyTipDialog.dismiss();
                    }
                });
                privacyTipDialog = new AlertDialog.Builder(getContext(), R.style.dialog).setView(dialogView).setCancelable(true).show();
                break;
            case R.id.ask_at_tv:
                // Request code 14; onActivityResult reacts to a result code of 14 from the picker.
                startActivityForResult(new Intent(getContext(), NewAskAtActivity.class), 14);
                break;
            default:
                break;
        }

    }



    /**
     * Photos are uploaded first so the names the upload returns can be passed to addAsk; with no
     * photos, submitAsk runs at once and uploadedImages keeps its current value.
     */
    private void uploadImagesThenSubmit(){
        if (photoList.size()==0){
            submitAsk();
        }
        else {
            UploadManager uploadManager = new UploadManager(getContext());
            uploadManager.uploadImages(photoList);
            uploadManager.setCallback(new UploadManager.ManagerCallback() {
                @Override
                public void onTaskComplete(String tokenResult) {
                    uploadedImages =tokenResult;
                    submitAsk();
                }

                @Override
                public void onError(Throwable error, int position) {
                    // Only the failed image's position is reported; submit is re-enabled and
                    // nothing is posted.
                    Toast.makeText(getContext(),String.format(Locale.CHINESE,"第%1d张图片上传失败",position),Toast.LENGTH_SHORT).show();
                    okButton.setEnabled(true);
                }
            });
            // start() runs last, after the list and the callback have been set.
            uploadManager.start();
        }

    }

    /**
     * Shows the progress dialog that AddAskCallback dismisses, derives the cover picture, then
     * posts. Example: uploadedImages "a.jpg#b.jpg" gives pic "a.jpg"; null, "" or "#b.jpg" all
     * leave pic empty, so the default path is used.
     */
    private void submitAsk() {


        progressDialog=new SmProgressDialog.Builder(getContext())
                .setMessage("正在提交，请稍等...")
                .show();
        String pic;
        if(uploadedImages !=null){
            String[] split =uploadedImages.split("#");
            pic =split[0];
        }
        else {
            pic="";
        }
        if (TextUtils.isEmpty(pic)) {
            pic ="default/questionDefault.jpg";
        }

        // The type id and the free flag are overwritten with fixed values before every post.
        askQuestion.setAskTypeId(13);
        askQuestion.setIsFree(2);


        Log.d("TAG", "test---->"+askQuestion.getTestuserid());
        // Without a test user id, the asker's name, getAskUserRq value, sex and city are sent and
        // the test id argument is null. With one, those four are null and the id is sent as a
        // string.
        if(askQuestion.getTestuserid() == null){
            NetManagers.getPostModelImpl().addAsk(
                    askQuestion.getQueDes(),
                    mUser.getUserId(),
                    askQuestion.getAskUserName(),
                    askQuestion.getAskUserRq(),
                    askQuestion.getAskUserSex(),
                    pic,
                    askQuestion.getPayPoint(),
                    askQuestion.getTypeName(),
                    uploadedImages,
                    askQuestion.getJoinUsers(),
                    askTypeJson==null?0:askTypeJson.getSmaskquestiontypeid(),
                    askQuestion.getCity(),
                    askQuestion.getIsFree(),
                    askQuestion.getAskTypeId(),null, privacyFlag, new AddAskCallback());
        }else{
            NetManagers.getPostModelImpl().addAsk(
                    askQuestion.getQueDes(),
                    mUser.getUserId(),
                    null,
                    null,
                    null,
                    pic,
                    askQuestion.getPayPoint(),
                    askQuestion.getTypeName(),
                    uploadedImages,
                    askQuestion.getJoinUsers(),
                    askTypeJson==null?0:askTypeJson.getSmaskquestiontypeid(),
                    null,
                    askQuestion.getIsFree(),
                    askQuestion.getAskTypeId(),
                    String.valueOf(askQuestion.getTestuserid()), privacyFlag, new AddAskCallback());
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initViewsAndEvents; the null check covers a destroy
        // before that ran.
        if(photoReceiver!=null){
            getActivity().unregisterReceiver(photoReceiver);
        }
        super.onDestroy();
    }


    /**
     * When a broadcast carries a "bundle2" extra, the "list" array in it replaces photoList, and
     * the adapter is given the new list before it refreshes.
     */
    private class PhotoListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           Bundle bundle2=intent.getBundleExtra("bundle2");
            if (bundle2!=null){
                photoList=bundle2.getStringArrayList("list");
                photoAdapter.setImages(photoList);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /** The @-picker answers result 14 with the picked users under "list", kept as "@name=id" entries joined by "#". */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Example: picking A (id 3) and B (id 7) gives joinUsers "@A=3#@B=7" and the label "@A
        // @B"; a later pick overwrites the earlier one instead of merging with it.
        if (resultCode == 14) {
            String joinUsers = "", names = "";
            for (Object picked : (ArrayList<?>) intent.getSerializableExtra("list")) {
                UserBase user = (UserBase) picked;
                joinUsers += (joinUsers.isEmpty() ? "" : "#") + "@" + user.getUserName() + "=" + user.getUserId();
                names += "@" + user.getUserName() + " ";
            }
            askQuestion.setJoinUsers(joinUsers);
            atText.setText(names.trim());
        }
    }

    @Override
    protected void onGetPhoto(List list) {
        // photoList is always the list most recently passed to setImages, so appending to it and
        // notifying is enough to show the new photos.
        photoList.addAll(list);
        photoAdapter.notifyDataSetChanged();
    }


}
