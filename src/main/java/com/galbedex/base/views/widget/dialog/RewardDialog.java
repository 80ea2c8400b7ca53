/*
 * A reward dialog for tipping an answerer from the user's coin balance. The dialog shows a
 * highlighted tips text and four amount buttons worth 10, 20, 50 and 100. It keeps the chosen
 * amount in selectMoney. A throttled submit button passes that amount to a
 * PositiveBtnClickListener. The default listener checks login and balance, sends the reward
 * request, and then reports the outcome through an optional success dialog and an
 * OnRewardListener.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.R;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RewardDialog extends Dialog {

    private Button submitBtn;
    private ImageButton okBtn;
    private Button cancelBtn;
    /**
     * The amount that submit will send. The constructor sets it to 20, and only setSelectMoney can
     * make it 0, which submit rejects with a toast.
     */
    private int selectMoney;
    private Context context;
    private SmProgressDialog loadingDialog;
    private OnRewardListener rewardListener;
    public void setBtnListener(PositiveBtnClickListener btnListener) {
        this.btnListener = btnListener;
    }
    private PositiveBtnClickListener btnListener;
    private RadioGroup moneyGroup;
    private ImageView cancelIv;
    private TextView tipsTv;
    private RadioButton moneyRb1,moneyRb2,moneyRb3,moneyRb4;

    /**
     * 设置成功打赏后，是否显示"成功打赏成功"的弹窗
     */
    private boolean showSuccessDialog=true;

    /**
     * initViews runs here, so every view and listener exists as soon as the dialog is built and
     * the caller only needs to attach a listener.
     */
    public RewardDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    /**
     * Replaces any listener given to the one-argument setter with the default login, balance and
     * network flow for the target userId. It also stores rewardListener, which only this overload
     * sets.
     */
    public void setBtnListener(final UserSystem me,final Integer userId,final String userName,OnRewardListener rewardListener) {
        this.btnListener = new DefaultPositiveBtnClickListener(me,userId,userName);
        this.rewardListener=rewardListener;
    }

    public int getSelectMoney(){
        return selectMoney;
    }
    public void setSelectMoney(int selectMoney){
        this.selectMoney=selectMoney;
    }

    /**
     * 设置成功打赏后，是否显示"成功打赏成功"的弹窗
     */
    public void setShowSuccessDialog(boolean showSuccessDialog){
        this.showSuccessDialog=showSuccessDialog;
    }
    private void initViews(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ques_exceptional, null, false);
        setContentView(view);
        cancelIv = (ImageView) view.findViewById(R.id.ques_exceptional_cancel);
        tipsTv = (TextView) view.findViewById(R.id.ques_exceptional_tips);
        setupTextView(tipsTv);
        moneyRb1 = (RadioButton) view.findViewById(R.id.ques_exceptional_money_1);
        moneyRb2 = (RadioButton) view.findViewById(R.id.ques_exceptional_money_2);
        moneyRb3 = (RadioButton) view.findViewById(R.id.ques_exceptional_money_3);
        moneyRb4 = (RadioButton) view.findViewById(R.id.ques_exceptional_money_4);
        submitBtn = (Button) view.findViewById(R.id.ques_exceptional_submit);

        // The starting amount of 20 matches the second button, which is checked on the next line,
        // so the stored value and the display agree before any tap.
        selectMoney=20;
        moneyRb2.setChecked(true);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardDialog.this.dismiss();
            }
        });
        // One handler serves all four buttons. It maps the clicked id to its amount and checked
        // index; for example, tapping the third button sets 50 and index 2.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.ques_exceptional_money_1){
                    selectMoney = 10;
                    setupRadioButton(0);
                }else if (id == R.id.ques_exceptional_money_2){
                    selectMoney = 20;
                    setupRadioButton(1);
                }else if (id == R.id.ques_exceptional_money_3){
                    selectMoney = 50;
                    setupRadioButton(2);
                }else if (id == R.id.ques_exceptional_money_4){
                    selectMoney = 100;
                    setupRadioButton(3);
                }
            }
        };
        moneyRb1.setOnClickListener(onClickListener);
        moneyRb2.setOnClickListener(onClickListener);
        moneyRb3.setOnClickListener(onClickListener);
        moneyRb4.setOnClickListener(onClickListener);
        // throttleFirst passes the first tap and drops further taps for one second, so a quick
        // double tap cannot send two reward requests.
        RxView.clicks(submitBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        if (selectMoney == 0) {
                            Toast.makeText(context, "请选择赏给大师的金额", Toast.LENGTH_SHORT).show();
                        } else {
                            // Without a listener set by either setBtnListener overload, a valid
                            // submit does nothing.
                            if (btnListener != null)
                                btnListener.positiveBtnClick(selectMoney);
                        }
                    }
                });
    }
    private void setupTextView(TextView tipsTv) {
        SpannableString spannableString = new SpannableString("我们的大师都是亲手手写打字给您解答的。为您辛苦解答的大师，若未被采纳，将不会获得任何金币。若您觉得该大师的解答对您有帮助，就打赏TA一下吧。让TA不白忙一场，好人有好报。种善因一定得善果。");
        String[] keyWords = {"手写打字","不会获得任何金币","不白忙一场，好人有好报"};
        // The same text as the spannable, so indexOf offsets found here match character positions
        // in the spannable.
        String commonText="我们的大师都是亲手手写打字给您解答的。为您辛苦解答的大师，若未被采纳，将不会获得任何金币。若您觉得该大师的解答对您有帮助，就打赏TA一下吧。让TA不白忙一场，好人有好报。种善因一定得善果。";
        for (String key:
             keyWords) {
            int start = commonText.indexOf(key);
            // A keyword that does not appear in the text is skipped rather than giving setSpan a
            // negative start.
            if (start<0)continue;
            // The end is exclusive: a four-character key found at start s is coloured over s to
            // s+4.
            int end = start+key.length();
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#feeb59")),start,end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tipsTv.setText(spannableString);
    }
    /**
     * Clears all four buttons and then checks only the one at index, keeping exactly one checked.
     * An index outside 0 to 3 would leave none checked, but the click handler passes only 0 to 3.
     */
    private void setupRadioButton(int index){
        moneyRb1.setChecked(false);
        moneyRb2.setChecked(false);
        moneyRb3.setChecked(false);
        moneyRb4.setChecked(false);
        switch (index){
            case 0:
                moneyRb1.setChecked(true);
                break;
            case 1:
                moneyRb2.setChecked(true);
                break;
            case 2:
                moneyRb3.setChecked(true);
                break;
            case 3:
                moneyRb4.setChecked(true);
                break;
        }
    }

    /**
     * An alternative setup that uses the dialog_reward layout. Here a RadioGroup change listener
     * sets the amount, and the submit rule is the same as in initViews.
     */
    @Deprecated
    private void initView(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reward, null, false);
        moneyGroup = (RadioGroup) view.findViewById(R.id.reward_rg);
        okBtn = (ImageButton) view.findViewById(R.id.ok_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        setContentView(view);

        RxView.clicks(okBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
        if(selectMoney==0){
            Toast.makeText(context, "请选择赏给大师的金额", Toast.LENGTH_SHORT).show();
        }else{
            if(btnListener!=null)
                btnListener.positiveBtnClick(selectMoney);
        }
                    }
                });
        moneyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.reward_btn1){
                    selectMoney=10;
                }else if(i == R.id.reward_btn2){
                    selectMoney=20;
                }else if(i == R.id.reward_btn3){
                    selectMoney=50;
                }else if(i == R.id.reward_btn4){
                    selectMoney=100;
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardDialog.this.dismiss();
            }
        });
    }

    /**
     * Holds the sender, the target userId and a display name captured when setBtnListener is
     * called. It uses the outer dialog's context, loadingDialog, showSuccessDialog and
     * rewardListener.
     */
    private class DefaultPositiveBtnClickListener implements PositiveBtnClickListener {
        UserSystem me;
        Integer userId;
        String userName;

        public DefaultPositiveBtnClickListener(UserSystem me, Integer userId, String userName) {
            this.me = me;
            this.userId = userId;
            this.userName = userName;
        }

        @Override
        public void positiveBtnClick(final int money) {
            // A null sender means no login: a toast appears and the login screen is started
            // through an implicit intent action, and no request is sent.
            if (me==null){//用户未登录
                Toast.makeText(context,"请您登录",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SmApplication.ACTION_HEADER+".LoginActivity");
                context.startActivity(intent);
                return;
            }
            // The spendable balance is userPoints minus progold. The reward goes ahead only if it
            // covers money; for example, 100 points with 30 progold allows 50 (20 is left) but
            // rejects 80 (that would leave -10).
            if (!((me.getUserPoints() - me.getProgold() - money)<0)){
            // The reward dialog closes before the request starts. The progress dialog is kept in a
            // field so onComplete can dismiss it.
            dismiss();
            loadingDialog = new SmProgressDialog.Builder(context)
                    .setMessage("正在打赏给大师...")
                    .show();
            NetManagers.getPostModelImpl().dsUser(me, userId, money, new ResultUICallback<String>() {
                @Override
                public void onNext(String result) {
                    // Only the exact string "1" counts as success. Any other or empty result gives
                    // a retry toast and returns before the success dialog or onSuccess.
                    if (TextUtils.isEmpty(result)||!"1".equals(result)){
                        Toast.makeText(context,"打赏没成功,请重试下",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (showSuccessDialog){
                        final NewCustomDialog dialog = new NewCustomDialog(context,
                                R.style.dialog);
                        dialog.setDialogTiltle(String.format("成功打赏“%s”大师！",userName));
                        // The coin count shown comes from the current selectMoney field, not from
                        // the money argument sent.
                        dialog.setGoldenCount(""+getSelectMoney());
                        dialog.setmPositiveListener(new NewCustomDialog.NewCustomPostiveBtnListeren() {

                            @Override
                            public void positiveBtnClick() {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                        // The user-value broadcast is sent only when showSuccessDialog is true.
                        // With that flag off, success reaches callers only through rewardListener.
                        BaseConfig.sendUserValueChangeBroadcast(context);
                    }
                    if(rewardListener!=null)
                        rewardListener.onSuccess(result,money);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    if (loadingDialog!=null)
                        loadingDialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    // Failures go to rewardListener.onFailed after the callback's own handling. No
                    // toast is shown here.
                    super.onError(e);
                    if(rewardListener!=null)
                        rewardListener.onFailed(e);
                }
            });
            }else {
                // The toast depends on the spendable balance: zero or less gives the plain
                // insufficient-balance message, while a positive balance smaller than money gives
                // the message that progold cannot be used.
                if (me.getUserPoints() - me.getProgold() <= 0) {
                    Toast.makeText(context, "余额不足,请充值后再打赏",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "普通余额不足,亲测金币不能用于打赏，请充值后再打赏",Toast.LENGTH_SHORT).show();
                }
                // In both insufficient-balance cases a deposit flow starts for the same amount as
                // the attempted reward.
                UserSessionManager.getInstance().startDeposit(context, money, money,
                        "知命打赏服务——"+money+"元", 10010);
            }
        }
    }

    /**
     * Receives the validated, non-zero amount when submit is tapped.
     */
    public interface PositiveBtnClickListener {
         void positiveBtnClick(int money);
    }

    /**
     * onSuccess gets the raw result string, always "1" here, and the amount sent. onFailed gets
     * the request error.
     */
    public interface OnRewardListener {
        void onSuccess(String result,int money);
        void onFailed(Throwable throwable);
    }
}
