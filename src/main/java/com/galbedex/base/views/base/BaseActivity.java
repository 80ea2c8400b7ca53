/*
 * Base activity that screens extend for a shared setup: onCreate styles the status bar, inflates
 * the subclass layout, sets default toolbar behaviour, attaches a loading view and binds a
 * presenter, then hands off to initViewsAndEvents. Toolbar helpers look up fixed view ids and do
 * nothing when an id is absent, so layouts without a toolbar still work. Loading-state callbacks
 * are mostly delegated to an IBaseViewHandler created in onCreate. Lifecycle overrides forward
 * events to analytics, image loading, sharing, payment and permission helpers, and onDestroy
 * unbinds the presenter and releases the database helper.
 */
package com.galbedex.base.views.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.galbedex.base.R;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.PaymentHelper;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.StatusBarUtil;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.util.annotation.AnnotationProcessor;
import com.galbedex.base.views.impl.IBaseViewImpl;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.loading.ILoadingView;
import com.galbedex.comment.util.ActivityStackManager;
import com.galbedex.comment.util.PermissionUtil;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Method;

/**
 * Activity的基类
 */

public abstract class BaseActivity<T extends BasePresenter> extends RxAppCompatActivity implements IBaseViewImpl {

    /**
     * Filled lazily by getHelper and released in onDestroy; while null, this activity holds no
     * helper reference.
     */
    private SmDbOpenHelper dataHelper = null;
    public Context mContext;

    /**
     * Layout inflated in onCreate from getLayoutId; the loading view and getContentView work on
     * this tree.
     */
    View rootView; //根view

    /**
     * The three status bar fields are read by initWindow through their getters, so a subclass
     * overriding a getter changes what initWindow applies.
     */
    private boolean statusBarTranslucent = false; //是否使用透明通知栏
    @ColorInt
    private int statusBarColor = R.color.baseproject_app_main_color; //通知栏颜色
    private boolean isStatusBarLightMode = false; //通知栏状态栏字体图标颜色是否是亮色

    private boolean canThisViewSwipeOut = true; //当前界面能否滑动退出，默认可退出

    /**
     * Bound in onCreate and unbound in onDestroy; stays null when getPresenter yields none.
     */
    private T mPresenter;
    /**
     * Created in onCreate; the loading view, presenter lookup and loading callbacks all go through
     * it, so calling them before onCreate fails.
     */
    protected IBaseViewHandler mIBaseViewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        //设置沉浸式状态栏
        initWindow();

        // Registers this activity in the shared stack; onDestroy removes it again with
        // finishActivity.
        ActivityStackManager.getInstance().pushActivity(this);
        // Inflated without a parent, so the root's own layout_width and layout_height attributes
        // are dropped and setContentView gives it match-parent size.
        rootView = LayoutInflater.from(this).inflate(getLayoutId(), null, false);
        // A layout with no background gets white so the window background does not show through.
        if (rootView.getBackground() == null) {
            rootView.setBackgroundResource(android.R.color.white);
        }

        // Must exist before initLoadingView and getPresenter below, which both dereference it.
        mIBaseViewHandler = new IBaseViewHandler();
        // The toolbar lookups that follow need the content set first, since findViewById searches
        // the attached view tree.
        setContentView(rootView);
        //设置左侧的返回键点击事件,默认是finish本页面
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //右侧按钮默认隐藏
        TextView tv_right = (TextView) findViewById(R.id.btn_reply);
        ImageButton tv_right_ib = (ImageButton) findViewById(R.id.toolbar_right_ib);
        // The right-side controls are hidden only when the layout has both ids; setToolBarRight
        // later shows one of them.
        if (tv_right_ib != null && tv_right != null) {
            tv_right_ib.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        }

        initLoadingView((ViewGroup) rootView);

        //初始化P层
        mPresenter = getPresenter();
        // Bound before initViewsAndEvents so subclasses can use the presenter there.
        if (mPresenter != null) {
            mPresenter.bindView(this);
        }
        initViewsAndEvents();

    }

    /**
     * 设置透明状态栏,要100%覆盖到status_bar,在activity中要设置,rootView,
     * rootView.setFitsSystemWindows(true);
     * rootView.setClipToPadding(true);
     * @param statusBarTranslucent
     */
    public void setStatusBarTranslucent(boolean statusBarTranslucent) {
        // Stored and applied at once through initWindow; the color and light-mode setters below
        // follow the same pattern.
        this.statusBarTranslucent = statusBarTranslucent;
        initWindow();
    }

    /**
     * 设置通知栏颜色
     * @param statusBarColor
     */
    public void setStatusBarColor(@ColorInt int statusBarColor) {
        this.statusBarColor = statusBarColor;
        initWindow();
    }

    /**
     * 状态栏字体选择模式 亮色/暗色
     * @param statusBarLightMode
     */
    public void setStatusBarLightMode(boolean statusBarLightMode) {
        this.isStatusBarLightMode = statusBarLightMode;
        initWindow();
    }

    /**
     * 当前Activity能够否向右滑动退出
     * @param canThisViewSwipeOut
     */
    public void setCanThisViewSwipeOut(boolean canThisViewSwipeOut) {
        this.canThisViewSwipeOut = canThisViewSwipeOut;
    }
    /**
     * 设置返回键的点击事件
     * @param listener
     */
    public void setToolBarBack(View.OnClickListener listener) {
        View tv = findViewById(R.id.toolbar_left_ib);
        if (tv != null)
            tv.setOnClickListener(listener);
    }
    /**
     * 设置ToolBar back为文字的点击事件
     * @param listener
     */
    public void setToolBarBack(CharSequence text, View.OnClickListener listener) {
        //设置左侧的返回
        View tv = findViewById(R.id.toolbar_left_ib);
        // Swaps the icon back button for the text variant: the icon is hidden and tv_last_step is
        // shown with the text and listener.
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }
        tv = findViewById(R.id.tv_last_step);
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            ((TextView) tv).setText(text);
            tv.setOnClickListener(listener);
        }
    }

    /**
     * 显示左侧第2个按钮
     */
    public void showLeftSeconedBack(boolean b) {
        //设置左侧的返回
        View tv = findViewById(R.id.toolbar_left_ib_2);
        // Acts only when the requested state differs: b true with the button already VISIBLE, or b
        // false with it already GONE, does nothing; otherwise visibility changes and a finish()
        // listener is attached. An INVISIBLE button with b false is still set to GONE.
        if (tv != null && !(tv.getVisibility() == View.VISIBLE && b) && !(tv.getVisibility() == View.GONE && !b)) {
            tv.setVisibility(b ? View.VISIBLE : View.GONE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    /**
     * 设置toolbar的标题
     * @param title
     */
    public void setToolBarTitle(CharSequence title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }
    public void setToolBarTitle(CharSequence title, Integer textSize_SP) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            // A null size keeps the current size; the unit-less setTextSize overload treats the
            // value as scaled sp.
            if (textSize_SP != null)
                tvTitle.setTextSize(textSize_SP);
        }
    }

    /**
     * 隐藏TopBar右侧按钮
     */
    public void hideToolBarRightButton() {
        View tvRightBtn = findViewById(R.id.toolbar_right_ib);
        if (tvRightBtn != null) {
            tvRightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置toolBar的右侧状态
     * @param textRIbResId
     * @param listener
     */
    public void setToolBarRight(CharSequence textRIbResId, Integer textSize_SP, View.OnClickListener listener) {
        TextView tv_right = (TextView) findViewById(R.id.btn_reply);
        ImageButton ib_right = (ImageButton) findViewById(R.id.toolbar_right_ib);
        // Shows the text button and hides the icon button; a given size is applied in dip units.
        if (tv_right != null) {
            tv_right.setText(textRIbResId);
            if (textSize_SP != null) {
                tv_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize_SP);
            }
            tv_right.setOnClickListener(listener);
            tv_right.setVisibility(View.VISIBLE);
        }
        if (ib_right != null) {
            ib_right.setVisibility(View.GONE);
        }
    }

    /**
     * 设置toolBar的右侧状态
     * @param textRIbResId
     * @param listener
     */
    public void setToolBarRight(CharSequence textRIbResId, View.OnClickListener listener) {
        TextView tv_right = (TextView) findViewById(R.id.btn_reply);
        ImageButton ib_right = (ImageButton) findViewById(R.id.toolbar_right_ib);
        if (tv_right != null) {

            // SPANNABLE keeps the text stored as a Spannable so spans can be changed afterwards.
            tv_right.setText(textRIbResId, TextView.BufferType.SPANNABLE);
            tv_right.setOnClickListener(listener);
            tv_right.setVisibility(View.VISIBLE);
        }
        if (ib_right != null) {
            ib_right.setVisibility(View.GONE);
        }
    }

    /**
     * 设置toolBar的右侧状态
     * @param iconResId
     * @param listener
     */
    public void setToolBarRight(@DrawableRes int iconResId, View.OnClickListener listener) {
        TextView tv_right = (TextView) findViewById(R.id.btn_reply);
        ImageButton ib_right = (ImageButton) findViewById(R.id.toolbar_right_ib);
        // Mirror of the text variants: hides the text button and shows the icon with the given
        // drawable and listener.
        if (tv_right != null) {
            tv_right.setVisibility(View.GONE);
        }
        if (ib_right != null) {
            ib_right.setImageResource(iconResId);
            ib_right.setVisibility(View.VISIBLE);
            ib_right.setOnClickListener(listener);
        }
    }


    public static void initPtrFrameLayout(final PtrFrameLayout mPtrFrameLayout, Runnable onRepondTask) {
        // Same as the three-argument overload below but with no AppBarLayout to coordinate with.
        CommentUISetUtil.initPtrFrameLayout(mPtrFrameLayout, null, 0, onRepondTask);
    }

    /**
     * 联动加载ptr刷新.
     * @param mPtrFrameLayout
     * @param mCoordinatorLayout 刷新下拉组件所在的coordinatorLayout
     * @param onRepondTask
     */
    public static void initPtrFrameLayout(final PtrFrameLayout mPtrFrameLayout, final AppBarLayout mCoordinatorLayout, final Runnable onRepondTask) {
        CommentUISetUtil.initPtrFrameLayout(mPtrFrameLayout, mCoordinatorLayout, 0, onRepondTask);
    }

    public View getContentView() {
        return rootView;
    }

    /**
     * 获取当前登录用户
     * @return
     */
    public UserSystem getLoginUser() {
        return UserSessionManager.getInstance().getUserSystem();
    }


    /**
     * 获取OrmliteHelper
     * @return
     */
    public SmDbOpenHelper getHelper() {
        // Acquired once and cached; OpenHelperManager counts acquisitions, which is why onDestroy
        // releases exactly once and then nulls the field.
        if (dataHelper == null) {
            dataHelper = OpenHelperManager.getHelper(this, SmDbOpenHelper.class);
        }
        return dataHelper;
    }

    /**
     * 获取当前限定的泛型，这里泛型是Presenter
     * @return
     */
    public T getPresenter() {
        // Reads the presenter annotation of the runtime subclass and asks the handler for an
        // instance; it does not return the stored mPresenter, so each call goes back to the
        // handler. The cast to T is unchecked.
        return (T) mIBaseViewHandler.getPresenter(AnnotationProcessor.getPresenterAnnation(getClass()));
    }

    /**
     * 是否使用透明状态栏
     * @return
     */
    @Deprecated
    public boolean getStatusBarTranslucent() {
        return statusBarTranslucent;
    }

    /**
     * 是否使用黑色亮色状态栏内容
     * @return false 设置白色内容，反之设置黑色内容
     */
    @Deprecated
    public boolean getStatusBarLightMode() {
        return isStatusBarLightMode;
    }

    /**
     * 初始化通知栏
     */
    protected void initWindow() {
        // Applies translucency and color, then picks light or dark status bar content, reading
        // values through the getters rather than the fields.
        StatusBarUtil.transparencyBar(this, getStatusBarTranslucent(), getStatusBarColor());
        //黑色亮色
        if (getStatusBarLightMode())
            StatusBarUtil.StatusBarLightMode(this);
        else
            StatusBarUtil.StatusBarDarkMode(this);
    }

    /**
     * 获取通知栏颜色
     * @return
     */
    @Deprecated
    public int getStatusBarColor() {
        return statusBarColor;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK and PermissionUtil both receive every activity result, whatever its
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        PermissionUtil.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Analytics and image loading resume before super.onResume; onPause below pauses them,
        // plus the share manager, before super.onPause.
        MobclickAgent.onResume(this);
        ImageLoader.getInstance().resume(this);
        super.onResume();

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        ImageLoader.getInstance().pause(this);
        ThirdShareManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Leaves the activity stack first, then undoes the bindView done in onCreate.
        ActivityStackManager.getInstance().finishActivity(this);

        if (mPresenter != null) {
            mPresenter.unBindView();
        }

        // Releases the share SDK and the payment helper on every destroy of this activity.
        UMShareAPI.get(this).release();
        PaymentHelper.releaseWxPay();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        try {
            // 通过反射调用InputMethodManager的windowDismissed
            Method m = InputMethodManager.class.getDeclaredMethod("windowDismissed", IBinder.class);
            m.invoke(imm, getWindow().getDecorView().getWindowToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives back the helper reference taken in getHelper and clears the field so a later
        // getHelper would acquire anew.
        if (dataHelper != null) {
            OpenHelperManager.releaseHelper();
            dataHelper = null;
        }
        super.onDestroy();
    }

    /**
     * 设置获取动画加载管理器
     * @param loadingManager
     */
    public void setloadingManager(ILoadingView loadingManager) {
        // Hands the new manager to the handler together with rootView.
        mIBaseViewHandler.setloadingManager(rootView, loadingManager);
    }

    /**
     * 获取加载管理器，如果Activity主入口Layout有LoadingView则返回对应的LoadingView，
     * @return
     */
    public ILoadingView getLoadingViewManager() {
        return mIBaseViewHandler.getLoadingViewManager();
    }

    /***
     * 初始化加载提示
     * @param loadinngTarget 父控件，加载提示将添加到这个父控件上
     */
    protected void initLoadingView(ViewGroup loadinngTarget) {
        // A null target skips setup; otherwise the handler sets up a loading view on it, given
        // null as the second argument.
        if (loadinngTarget != null) {
            mIBaseViewHandler.setLoadingView(loadinngTarget, null);
        }
    }

    @Override
    public void onLoadDataFailed(String errormsg) {
        mIBaseViewHandler.onLoadDataFailed(errormsg);
    }

    @Override
    public void showNoNetWork() {
        mIBaseViewHandler.showNoNetWork();
    }

    @Override
    public void onLoadCacheSuccess() {
        mIBaseViewHandler.onLoadCacheSuccess();
    }

    /**
     * Left empty, so completion is ignored here unless a subclass overrides it; BaseFragment
     * forwards it to the handler.
     */
    @Override
    public void onLoadDataCompleted() {

    }

    /**
     * Called at the end of onCreate, after the layout, toolbar defaults, loading view and
     * presenter are ready.
     */
    protected abstract void initViewsAndEvents();

    /**
     * Layout resource inflated as rootView in onCreate.
     */
    public abstract int getLayoutId();


    /**
     * 简单申请一个权限
     * @param onGrandCallBack
     * @param onDeniedCallBack
     * @param permission
     */
    protected void requestPermission(Runnable onGrandCallBack, Runnable onDeniedCallBack, String... permission) {
        // Results come back through onRequestPermissionsResult and onActivityResult, which both
        // forward to PermissionUtil.
        PermissionUtil.requestPermissions(this, onGrandCallBack, onDeniedCallBack, permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // Only the first result is checked: for [CAMERA, STORAGE] with results [DENIED, GRANTED] a
        // toast names CAMERA, while [GRANTED, DENIED] shows nothing. Empty arrays, as for an
        // interrupted request, show no toast.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, permissions[0] + "权限申请失败", Toast.LENGTH_SHORT).show();
        }
    }
}
