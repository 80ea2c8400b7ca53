/*
 * Base fragment mirroring BaseActivity: onCreateView inflates the subclass layout once, attaches a
 * loading view through a fresh IBaseViewHandler, binds a presenter and calls initViewsAndEvents.
 * Loading callbacks go to that handler, and permission results are forwarded to PermissionUtil
 * with the host activity. onDestroy unbinds the presenter, releases the shared database helper
 * and, when the host activity is going away, clears view references that InputMethodManager still
 * holds. Database access is lazy: getHelper acquires the helper, and the DAO getters cache their
 * DAOs from it.
 */
package com.galbedex.base.views.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.Syhc;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.annotation.AnnotationProcessor;
import com.galbedex.base.views.impl.IBaseViewImpl;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.loading.ILoadingView;
import com.galbedex.comment.util.PermissionUtil;
import com.trello.rxlifecycle2.components.support.RxFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * 只对fragment进行扩展，不做功能限定
 */

public abstract class BaseFragment<T extends BasePresenter> extends RxFragment implements IBaseViewImpl {
    /**
     * Acquired lazily by getHelper and released in onDestroy.
     */
    private SmDbOpenHelper dataHelper = null; //数据库连接
    /**
     * Both DAOs are fetched from the helper on first use and cached afterwards.
     */
    private Dao<UserSystem, Integer> dao;
    private Dao<Syhc, Integer> syhcDao;
    /**
     * Kept across view recreation, so a later onCreateView returns the same tree instead of
     * inflating a new one.
     */
    private View rootView;

    private T mPresenter;
    protected IBaseViewHandler mIBaseViewHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutID(), container, false);
        }
        // A new handler is made on every onCreateView and set up again on the kept root.
        mIBaseViewHandler=new IBaseViewHandler();
        initLoadingView((ViewGroup) rootView);
        //初始化P层
        if (mPresenter != null) {
            mPresenter.unBindView();
        }
        mPresenter = getPresenter();
        if (mPresenter != null) {
            mPresenter.bindView(this);
        }
        // Runs last, after the loading view and presenter; when the root is reused it runs again
        // on the same views.
        initViewsAndEvents(rootView);

        return rootView;
    }

    /**
     * 获取当前限定的泛型，这里泛型是Presenter
     * @return
     */
    public T getPresenter() {
        // Asks the handler each time based on the subclass's presenter annotation; the cast to T
        // is unchecked.
        return (T) mIBaseViewHandler.getPresenter(AnnotationProcessor.getPresenterAnnation( getClass()));
    }

    /**
     * 获取根view
     * @return
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 给view设置状态栏的高度
     * @param view
     */
    public void setStatusBarPadding(View view) {
        mIBaseViewHandler.setStatusBarPadding(view);
    }

    /**
     * 给view设置状态栏的高度
     * @param view
     * @param halfHeight_dp
     */
    public void setStatusBarPadding(View view, int halfHeight_dp) {
        mIBaseViewHandler.setStatusBarPadding(view, halfHeight_dp);
    }

    /**
     * 设置获取动画加载管理器
     * @param loadingManager
     */
    public void setloadingManager(ILoadingView loadingManager) {
        mIBaseViewHandler.setloadingManager(rootView, loadingManager);
    }

    @Nullable
    public ILoadingView getLoadingViewManager() {
        return mIBaseViewHandler.getLoadingViewManager();
    }

    /***
     * 初始化加载提示
     */
    protected void initLoadingView(ViewGroup loadinngTarget) {
        if (loadinngTarget != null) {
            mIBaseViewHandler.setLoadingView(loadinngTarget, null);
            // Unlike the activity, the fragment enters the loading state at once when the handler
            // has a loading view.
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().loading();
            }
        }
    }


    public static void initPtrFrameLayout(final PtrFrameLayout mPtrFrameLayout, final Runnable onRepondTask) {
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

    @Override
    public void onDestroy() {
        // Cleanup runs only when the host activity is finishing or being recreated for a
        // configuration change, not when just this fragment goes away.
        if (getActivity() != null
                && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            fixInputMethodManagerLeak(getActivity());
        }
        if (dataHelper != null) {
            OpenHelperManager.releaseHelper();
            dataHelper = null;
        }
        // Undoes the bindView done in onCreateView.
        if (mPresenter != null) {
            mPresenter.unBindView();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        ImageLoader.getInstance().resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        ImageLoader.getInstance().pause(this);
        super.onPause();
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

    @Override
    public void onLoadDataCompleted() {
        // Unlike BaseActivity, completion is forwarded to the handler.
        mIBaseViewHandler.onLoadDataCompleted();
    }

    /**
     * 简单申请一个权限
     * @param onGrandCallBack
     * @param onDeniedCallBack
     * @param permission
     */
    protected void requestPermission(Runnable onGrandCallBack, Runnable onDeniedCallBack, String... permission) {
        PermissionUtil.requestPermissions(getActivity(), onGrandCallBack, onDeniedCallBack, permission);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards to PermissionUtil with the host activity rather than the fragment.
        PermissionUtil.handleActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handleRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    /**
     * 清除InputMethodManager对目标context中view的引用
     * @param destContext
     */
    public void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // InputMethodManager fields that can hold views; each is read by reflection in this order.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f;
        Object obj_get;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];

            try {
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                // Null or non-View values are skipped and the loop moves to the next name.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;

                    // A view from destContext is cleared; the first view from another context ends
                    // the loop. Example: mCurRootView from this activity is nulled, mServedView
                    // belongs to another activity, so the loop breaks and mNextServedView is never
                    // checked.
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，不要处理，也就不用继续for循环了
                        break;
                    }
                }
            } catch (Throwable t) {
                // A missing field or failed access is printed and the next name is still tried.
                t.printStackTrace();
            }
        }
    }


    /**
     * 获取OrmliteHelper
     * @return
     */
    public SmDbOpenHelper getHelper() {
        if (dataHelper == null) {
            // Uses the host activity as context, so the fragment must be attached when this first
            // runs.
            dataHelper = OpenHelperManager.getHelper(getActivity(), SmDbOpenHelper.class);
        }
        return dataHelper;
    }

    /**
     * 获取Dao
     * @return
     * @throws SQLException
     */
    public Dao<UserSystem, Integer> getDao() throws SQLException {
        if (dao == null) {
            // Goes through getHelper, so the first DAO call also acquires the database helper.
            dao = getHelper().getUserSystemDao();
        }
        return dao;
    }

    public Dao<Syhc, Integer> getSyhcDao() throws SQLException {
        if (syhcDao == null) {
            syhcDao = getHelper().getSyhcDao();
        }
        return syhcDao;
    }

    public UserSystem getLoginUser() {
        return UserSessionManager.getInstance().getUserSystem();
    }

    /**
     * Called from onCreateView with the root view after the presenter is bound.
     */
    protected abstract void initViewsAndEvents(View view);

    public abstract int getLayoutID();

}
