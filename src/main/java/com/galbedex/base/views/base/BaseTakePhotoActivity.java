/*
 * Connects the TakePhoto library to the base activity's lifecycle, so subclasses can pick or
 * capture images and receive file paths. getTakePhoto builds the TakePhoto instance lazily, and
 * state restore, state saving and activity results are forwarded to it. When a TakePhoto call
 * needs a permission, invoke stores its parameters while the check waits, and
 * onRequestPermissionsResult later passes them to PermissionManager. Successful results are turned
 * into a path list inside a BackgroundTask and delivered to onGetPhoto.
 */
package com.galbedex.base.views.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.GetPhotoUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 描述: Activity相机的基类（主要用于相机和相册选择）
 */

public abstract class BaseTakePhotoActivity<T extends BasePresenter> extends BaseActivity<T> implements TakePhoto.TakeResultListener, InvokeListener {
    private static final String TAG = TakePhotoActivity.class.getName();
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its saved state before the base activity's own onCreate runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // TakePhotoImpl gets this activity as its context and result listener.
            // TakePhotoInvocationHandler.of(this) binds it with this activity as the
            // InvokeListener, which is how invoke is reached.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty permissions array, which Android delivers when a request is interrupted, is
        // ignored. Otherwise the call saved by invoke is handed back together with the grant
        // result.
        if (permissions.length != 0) {
            PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // TakePhoto sees every result first; the handling below does not depend on it.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);

        // Result code 101 carries a bundle extra named bundle2, whose list entry holds photo paths
        // for onModifyPhoto. Without that bundle, nothing else happens.
        if (resultCode == 101) {
            Bundle b = data.getBundleExtra("bundle2");
            if (null != b) {
                List<String> photoPathList = b.getStringArrayList("list");
                onModifyPhoto(photoPathList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(final TResult result) {
        // GetPhotoUtil.dealWithTResult runs in the task's background step, and onGetPhoto receives
        // the path list it returns.
        new BackgroundTask<List<String>>(this) {
            @Override
            public List<String> doSomethingBackground() {
                return GetPhotoUtil.dealWithTResult(result);
            }

            @Override
            public void onNext(List<String> t) {
                onGetPhoto(t);
            }
        }.execute();

    }


    /**
     * @param results 相册或者相机获取的图片filePath 集合
     */
    protected void onModifyPhoto(List<String> results) {

    }

    /**
     * @param results 相册或者相机获取的图片filePath 集合
     */
    protected void onGetPhoto(List<String> results) {

    }

    @Override
    public void takeFail(TResult result, String msg) {
        Logger.d(TAG, "takeFail:" + msg);


    }

    @Override
    public void takeCancel() {
        Logger.d(TAG, "取消了");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a WAIT result is remembered, so onRequestPermissionsResult can resume that pending
        // call.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Saves TakePhoto's state and then the regular Bundle; the persistable bundle is not
        // passed on.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
