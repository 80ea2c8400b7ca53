/*
 * Runs a three-step flow for booking a master in a pager that cannot be swiped, and holds the
 * state the steps share. It works out which master to use from intent extras or Router-injected
 * params, fetching the user by uid when only the id is known. It requires a logged-in user and
 * seeds a MasterQuestion that the step fragments read through getMasterQuestion and fill in.
 * Fragments move the flow forward by calling onFragmentChanged, which switches the page and
 * redraws a progress line and three step icons. onBackPressed handles back presses according to
 * the current page.
 */
package com.galbedex.qince.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.SmMasterType;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.NoScrollViewPager;
import com.galbedex.base.views.widget.dialog.CheckDepositExitDialog;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.qince.R;

public class MasterChatActivity extends BaseActivity {

    ImageView masterLine;
    ImageView masterPoint1;
    ImageView masterPoint2;
    ImageView masterPoint3;
    NoScrollViewPager viewpager;
    TextView tvTopbarTitle;
    ImageButton ibBack;
    FragmentPagerAdapter mPagerAdapter;
    ImageButton ibSearch;
    UserSystem me;
    /**
     * name and uidStr are filled by Router.injectParams. For uid, the intent's int extra wins over
     * the injected value. For name, the intent extra is read only when the injected value is
     * empty.
     */
    @InjectParam(key = "name")
    String name;
    private SmProgressDialog loadingDialog;
    @InjectParam(key = "uid")
    String uidStr;
    private UserSystem masterUser;
    private SmMasterType selectedType;
    /**
     * Created up front so getMasterQuestion never returns null. The fragments keep the same
     * instance and write their choices into it.
     */
    private MasterQuestion masterQuestion=new MasterQuestion();
    private SmMasterType masterType;
    /**
     * -1 means no master id is known.
     */
    private int masterUid=-1;
    private void initViews() {
        ibBack = (ImageButton) findViewById(com.galbedex.qince.R.id.ib_back);
        tvTopbarTitle = (TextView) findViewById(com.galbedex.qince.R.id.tv_topbar_title);
        ibSearch = (ImageButton) findViewById(com.galbedex.qince.R.id.toolbar_right_ib);
        masterLine = (ImageView) findViewById(com.galbedex.qince.R.id.master_line);
        masterPoint1 = (ImageView) findViewById(com.galbedex.qince.R.id.master_point1);
        masterPoint2 = (ImageView) findViewById(com.galbedex.qince.R.id.master_point2);
        masterPoint3 = (ImageView) findViewById(com.galbedex.qince.R.id.master_point3);
        viewpager = (NoScrollViewPager) findViewById(com.galbedex.qince.R.id.viewpager);
    }

    @Override
    public int getLayoutId() {
        return com.galbedex.qince.R.layout.acticity_chat_with_master;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before uidStr and name are read below.
        Router.injectParams(this);
        initViews();
        // Posting waits for layout so getWidth() is non-zero. Half the first icon's width makes
        // the line end at that icon's centre.
        masterPoint1.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = masterLine.getLayoutParams();
                params.width = masterPoint1.getWidth()/2;
                masterLine.setLayoutParams(params);
            }
        });
		tvTopbarTitle.setText("约聊大师");
		ibSearch.setVisibility(View.GONE);
        masterUser = (UserSystem) getIntent().getSerializableExtra("master");
        selectedType = (SmMasterType) getIntent().getSerializableExtra("selectedtype");
        // Example: with no int extra, the default -1 comes back, so uidStr "42" is converted with
        // -1 as the fallback, giving 42.
        masterUid = getIntent().getIntExtra("uid",-1);
        if(masterUid==-1){
            masterUid=StringUtils.integerValueOf(uidStr,-1);
        }
        if(TextUtils.isEmpty(name)){
            name = getIntent().getStringExtra("name");
        }
        // There are three cases. A master object is used directly. With only an id, the master is
        // fetched in the background while setup continues with the id and name. With neither, the
        // screen closes, and the return skips pager setup.
        if(masterUser ==null&&masterUid!=-1){
            loadMaster(masterUid);
        }else if(masterUser==null){
            Toast.makeText(mContext,"暂时约聊不到大师，请稍后再试",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // loadMaster returns silently when no one is logged in, which leaves this branch to show
        // the message and close.
        me = getLoginUser();
        if(me==null){
            Toast.makeText(mContext,"请您先登录",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setupMasterQuestion();
        // Page 0 gets the selected type, if any, and the master's id. The other pages get an empty
        // bundle.
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            if (position == 0) {
                fragment = new MasterChatFirstFragment();
                if(selectedType!=null){
                    bundle.putSerializable("selectedType",selectedType);
                }
                // masterUser may still be loading at this point, so the id falls back to
                // masterUid.
                if(masterUser!=null){
                    bundle.putInt("uid",masterUser.getUserId());
                }else {
                    bundle.putInt("uid",masterUid);
                }
            } else if(position == 1){
                fragment = new MasterChatSecondFragment();
            } else {
                fragment = new MasterChatThirdFragment();
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    };
        // Pages change only through onFragmentChanged and onBackPressed.
        viewpager.setNoScroll(true);
        viewpager.setAdapter(mPagerAdapter);
        // ViewPager treats any limit below 1 as 1, so the neighbouring page is still created.
        viewpager.setOffscreenPageLimit(0);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Needs me to be non-null. It is called only after a login check, either in initViewsAndEvents
     * or after loadMaster's own check. Without a master object, only the id, the user id and a
     * non-empty name are set, leaving the head URL empty.
     */
    private void setupMasterQuestion() {
        if(masterUser !=null){
            masterQuestion.setMasterheadurl(masterUser.getUserHeadUrl());
            masterQuestion.setMastername(masterUser.getUserName());
            masterQuestion.setmUserid(masterUser.getUserId());
            masterQuestion.setUserid(me.getUserId());
        }else {
            masterQuestion.setmUserid(masterUid);
            masterQuestion.setUserid(me.getUserId());
            if(!TextUtils.isEmpty(name)){
                masterQuestion.setMastername(name);
            }
        }
    }

    /**
     * onNext replaces masterUser and runs setupMasterQuestion again, so the question gains the
     * head URL and name. onComplete closes the loading dialog.
     */
    private void loadMaster(int uid) {
        me = getLoginUser();
        if(me==null){
            // 未登录时由调用方提示登录并关闭页面
            return;
        }
        loadingDialog = new SmProgressDialog.Builder(this).setMessage("请稍等...").show();
        NetManagers.getModeImpl().getOtherUserById(uid, me.getUserId(), new SimpleSubscriber<UserSystem>(this) {
            @Override
            public void onNext(UserSystem userSystem) {
                masterUser =userSystem;
                setupMasterQuestion();
            }
            @Override
            public void onComplete() {
                super.onComplete();
                loadingDialog.dismiss();
            }
        });
    }

    public MasterQuestion getMasterQuestion(){
        return masterQuestion;
    }

    public SmMasterType getMasterType() {
        return masterType;
    }
    /**
     * Set by the first fragment when a service type is picked.
     */
    public void setMasterType(SmMasterType masterType){
        this.masterType=masterType;
    }
    public UserSystem getMasterUser() {
        return masterUser;
    }

    /**
     * Line width is measured from the left in multiples of masterPoint1's width. Example: with 60
     * px icons, page 0 gives 30, page 1 gives 60+30=90, and page 2 gives 120+30=150. Any other
     * position gives width 0 and leaves the icons unchanged.
     */
    public void onFragmentChanged(final int nextPosition){
        masterPoint1.post(new Runnable() {
            @Override
            public void run() {
                int width=0;
                if(nextPosition==0){
                    width = masterPoint1.getWidth()/2;
                }else if(nextPosition==1){
                    width = masterPoint1.getWidth() + masterPoint2.getWidth()/2;
                }else if(nextPosition==2){
                    width = 2*masterPoint1.getWidth() + masterPoint3.getWidth()/2;
                }
                ViewGroup.LayoutParams params = masterLine.getLayoutParams();
                params.width = width;
                masterLine.setLayoutParams(params);
            }
        });
        viewpager.setCurrentItem(nextPosition);
        // The current step shows icon_master_appling, earlier steps show icon_wancheng_normal and
        // later steps show icon_master_nodo.
        if(nextPosition==0){
            masterPoint1.setImageResource(com.galbedex.qince.R.drawable.icon_master_appling);
            masterPoint2.setImageResource(com.galbedex.qince.R.drawable.icon_master_nodo);
            masterPoint3.setImageResource(com.galbedex.qince.R.drawable.icon_master_nodo);
        }else if(nextPosition==1){
            masterPoint1.setImageResource(com.galbedex.qince.R.drawable.icon_wancheng_normal);
            masterPoint2.setImageResource(com.galbedex.qince.R.drawable.icon_master_appling);
            masterPoint3.setImageResource(com.galbedex.qince.R.drawable.icon_master_nodo);
        }else if(nextPosition==2){
            masterPoint1.setImageResource(com.galbedex.qince.R.drawable.icon_wancheng_normal);
            masterPoint2.setImageResource(com.galbedex.qince.R.drawable.icon_wancheng_normal);
            masterPoint3.setImageResource(com.galbedex.qince.R.drawable.icon_master_appling);
        }
    }

    /**
     * 第二步时返回第一步；支付步骤时提示订单已生成；其余情况弹出退出确认框
     */
    @Override
    public void onBackPressed() {
        // Going from page 1 back to page 0 sets the pager directly instead of calling
        // onFragmentChanged.
        if(viewpager.getCurrentItem()==1){
            viewpager.setCurrentItem(0);
        }else if(viewpager.getCurrentItem()==2){
            // On the last page, the positive button only closes the prompt so the user stays. The
            // negative button closes the whole screen.
            new SmDefaultDialog.Builder(this)
                    .setMessage("亲测订单已经生成.\n您可以在[我的订单]中查看相应的订单信息")
                    .setPositiveButton("继续支付", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{
            // Page 0 asks for confirmation before leaving.
            showExitDialog();
        }
    }
    /**
     * Only the cancel click closes the screen. The dialog's other buttons are handled by
     * CheckDepositExitDialog itself.
     */
    private void showExitDialog(){
        CheckDepositExitDialog dialog=new CheckDepositExitDialog(this);
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }
}
