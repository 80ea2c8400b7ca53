/*
 * Defers a fragment's first-load work until it has both been attached to its activity and been
 * shown to the user, then calls onFirstUserVisible. onCreateView inflates the subclass layout,
 * creates the IBaseViewHandler, shows the loading view and binds the presenter, and onViewCreated
 * then passes the root view to initViewsAndEvents. Loading, failure and no-network callbacks are
 * forwarded to the handler. An ORMLite helper and its DAOs are opened lazily on demand, and
 * onDestroy releases the helper and unbinds the presenter.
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
import com.galbedex.base.net.http.BackgroundTask2;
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
import java.util.concurrent.TimeUnit;

/**
 * 支持懒加载的fragment
 */
public abstract class BaseLazyFragment<T extends BasePresenter> extends RxFragment
		implements IBaseViewImpl {
	/**
	 * Created in onCreateView only when the layout id is non-zero, and the delegating methods
	 * below dereference it, so they need the view to have been created first.
	 */
	protected IBaseViewHandler mIBaseViewHandler;
	private T mPresenter;
	/**
	 * The two first-time flags route the first visible hint and the first invisible hint down a
	 * separate path from every later hint.
	 */
	private boolean isFirstVisible = true;
	private boolean isFirstInvisible = true;
	/**
	 * Set by whichever of onActivityCreated and the first visible hint reaches initPrepare first,
	 * so the second of the two is the one that schedules onFirstUserVisible.
	 */
	private boolean isPrepared;
	private View rootView;
	protected UserSystem mUser;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// A zero layout id skips inflation, handler creation and presenter binding, and the
		// superclass view is returned instead.
		if (getContentViewLayoutID() != 0) {
			// Inflating with a null parent means the root element's layout parameters are not
			// resolved against container.
			rootView = inflater.inflate(getContentViewLayoutID(), null);
			mIBaseViewHandler = new IBaseViewHandler();
			// The handler must exist before this call because initLoadingView reaches the loading
			// view through it.
			initLoadingView((ViewGroup) rootView);
			// The presenter comes from the handler, which is given the presenter annotation read
			// from the concrete class; a null result leaves the fragment with no presenter bound.
			mPresenter = getPresenter();
			if (mPresenter != null) {
				mPresenter.bindView(this);
			}
			return rootView;
		} else {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Passes the stored rootView rather than v; the two are the same view when this fragment
		// inflated its own layout.
		initViewsAndEvents(rootView);
	}

	public T getPresenter() {
		return (T) mIBaseViewHandler
				.getPresenter(AnnotationProcessor.getPresenterAnnation(getClass()));
	}

	protected abstract int getContentViewLayoutID();

	protected abstract void initViewsAndEvents(View rootView);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// One of the two triggers for initPrepare; the other is the first visible hint.
		initPrepare();
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * 延迟加载触发
	 */
	private synchronized void initPrepare() {
		// Example: if the visible hint arrives before onActivityCreated, the hint's call only sets
		// isPrepared, and onActivityCreated's call then schedules the task, which is given 500
		// milliseconds before its onNext runs onFirstUserVisible.
		if (isPrepared) {
			new BackgroundTask2<Integer>(500,
					TimeUnit.MILLISECONDS) {

				@Override
				public Integer doSomethingBackground() {
					return 1;
				}

				@Override
				public void onNext(Integer b) {
					onFirstUserVisible();
				}
			}.execute();
		} else {
			isPrepared = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first visible hint goes through initPrepare; every later visible hint calls
		// onUserVisible directly.
		if (isVisibleToUser) {
			if (isFirstVisible) {
				isFirstVisible = false;
				initPrepare();
			} else {
				onUserVisible();
			}
		} else {
			// The first invisible hint goes to the private, empty onFirstUserInvisible, so
			// subclasses see only the later ones through onUserInvisible.
			if (isFirstInvisible) {
				isFirstInvisible = false;
				onFirstUserInvisible();
			} else {
				onUserInvisible();
			}
		}
	}

	/**
	 * 第一次fragment可见（进行初始化工作）
	 */
	protected abstract void onFirstUserVisible();

	/**
	 * fragment可见（切换回来或者onResume）
	 */
	protected void onUserVisible() {
	}

	/**
	 * 第一次fragment不可见（不建议在此处理事件）
	 */
	private void onFirstUserInvisible() {

	}

	/**
	 * fragment不可见（切换掉或者onPause）
	 */
	protected void onUserInvisible() {
	}

	public void setStatusBarPadding(View layoutMainContent) {
		mIBaseViewHandler.setStatusBarPadding(layoutMainContent);
	}

	public void setStatusBarPadding(View layoutMainContent, int originPaddingTop) {
		mIBaseViewHandler.setStatusBarPadding(layoutMainContent, originPaddingTop);
	}

	public ILoadingView getLoadingViewManager() {
		return mIBaseViewHandler.getLoadingViewManager();
	}

	protected void initLoadingView(ViewGroup layoutRoot) {
		mIBaseViewHandler.setLoadingView(layoutRoot, null);
		// Puts the screen into its loading state straight after inflation, when the handler
		// provides a loading manager.
		if (getLoadingViewManager() != null) {
			getLoadingViewManager().loading();
		}
	}

	public void setOnLoadingViewButtonClickListener(View.OnClickListener listener) {
		if (mIBaseViewHandler.getLoadingViewManager() != null) {
			mIBaseViewHandler.getLoadingViewManager().setOnRefreshClickListener(listener);
		}
	}

	/**
	 * Static helper that sets up pull-to-refresh with no app bar and a header layout id of 0,
	 * running load on refresh.
	 */
	public static void initPtrFrameLayout(PtrFrameLayout ptrFrameLayout, final Runnable load) {
		initPtrFrameLayout(ptrFrameLayout, null, load);
	}

	public static void initPtrFrameLayout(PtrFrameLayout ptrFrameLayout, AppBarLayout appBarLayout,
			final Runnable load) {
		CommentUISetUtil.initPtrFrameLayout(ptrFrameLayout, appBarLayout, 0, load);
	}

	@Override
	public void onDestroy() {
		// The input method cleanup runs only when the activity is finishing or changing
		// configuration, not when this fragment alone is destroyed.
		if (getActivity() != null
				&& (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
			fixInputMethodManagerLeak(getActivity());
		}
		// OpenHelperManager counts helper references, so this single release balances the one
		// acquisition in getHelper; clearing the field lets a later getHelper acquire a new one.
		if (dataHelper != null) {
			OpenHelperManager.releaseHelper();
			dataHelper = null;
		}
		if (mPresenter != null) {
			mPresenter.unBindView();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The image loader is resumed and paused with this fragment as the key, in step with the
		// fragment's own lifecycle.
		ImageLoader.getInstance().resume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		ImageLoader.getInstance().pause(this);
		super.onPause();
	}

	@Override
	public void onLoadDataFailed(String msg) {
		mIBaseViewHandler.onLoadDataFailed(msg);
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
		mIBaseViewHandler.onLoadDataCompleted();
	}

	protected void requestPermission(@NonNull Runnable onAllGranted,
			@Nullable Runnable onSomePermissionDenied, @NonNull String... mPermissionList) {
		PermissionUtil.requestPermission(getActivity(), onAllGranted, onSomePermissionDenied,
				mPermissionList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PermissionUtil.onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtil.onRequestPermissionsResult(getActivity(), requestCode, permissions,
				grantResults);
	}

	/**
	 * 修复InputMethodManager内存泄漏 When a View receives focus, it calls startInput() on
	 * its central InputMethodManager, leaking the View. So call this when the Activity owning the
	 * View is destroyed.
	 *
	 * @param context Context
	 */
	public void fixInputMethodManagerLeak(Context context) {
		if (context == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}

		// Private InputMethodManager fields read by reflection; when a name does not exist on the
		// running platform the lookup throws, the throwable is caught for that name, and the loop
		// continues with the next one.
		String[] viewArr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
		Field field;
		Object fieldObj;
		for (String view : viewArr) {
			try {
				field = imm.getClass().getDeclaredField(view);
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}

				// 获取imm对象中对应的属性。
				fieldObj = field.get(imm);
				// A non-null view field whose context is a different one ends the loop, so the
				// remaining names are not examined.
				if (fieldObj != null && fieldObj instanceof View) {
					View fieldView = (View) fieldObj;
					// 找到imm中mCurRootView中的context是否是所需要销毁的Activity.
					if (fieldView.getContext() == context) {
						// Clears the reference only when the held view belongs to the given
						// context.
						field.set(imm, null);
					} else {
						break;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Acquired lazily by getHelper and released and cleared in onDestroy; both DAOs below are
	 * obtained through it.
	 */
	private SmDbOpenHelper dataHelper = null;
	private Dao<UserSystem, Integer> dao;
	private Dao<Syhc, Integer> syhcDao;

	public SmDbOpenHelper getHelper() {
		if (dataHelper == null) {
			dataHelper = OpenHelperManager.getHelper(getActivity(), SmDbOpenHelper.class);
		}
		return dataHelper;
	}

	/**
	 * The DAO is cached after the first successful lookup; if the lookup throws SQLException the
	 * field stays null and the next call tries again.
	 */
	public Dao<UserSystem, Integer> getDao() throws SQLException {
		if (dao == null) {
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

	/**
	 * Reads the session singleton on every call and does not use the mUser field.
	 */
	public UserSystem getLoginUser() {
		return UserSessionManager.getInstance().getUserSystem();
	}
}
