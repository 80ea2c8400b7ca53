/*
 * Wires a TakePhoto instance into the fragment's lifecycle and permission flow, and turns each
 * successful photo result into a list of strings for the subclass. The instance is created lazily
 * and bound through TakePhotoInvocationHandler with this fragment as its InvokeListener, so
 * permission checks reach invoke(), which keeps the InvokeParam when the check must wait.
 * onRequestPermissionsResult later hands that kept param back to PermissionManager. onCreate,
 * onActivityResult and onSaveInstanceState forward to TakePhoto before calling the superclass.
 */
package com.galbedex.base.views.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 自动处理权限，for子类
 */
public abstract class BaseTakePhotoFragment<T extends BasePresenter> extends BaseLazyFragment<T>
        implements TakePhoto.TakeResultListener, InvokeListener {

    private TakePhoto takePhoto;
    private InvokeParam invokeParam;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // TakePhoto restores its state from the bundle before the superclass setup runs;
        // getTakePhoto creates the instance at this point if it does not exist yet.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        // Created once and then reused; the object returned by bind is the one every later call
        // goes through.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the raw grant results into a permission type, then passes whatever invoke last
        // stored, which is null if no check has waited yet.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to TakePhoto first, whatever the request code; only result code 101
        // with a "bundle2" extra also delivers its "list" strings to onModifyPhoto.
        getTakePhoto().onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 101) {
            Bundle bundle = intent.getBundleExtra("bundle2");
            if (bundle != null) {
                onModifyPhoto(bundle.getStringArrayList("list"));
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void takeSuccess(final TResult result) {
        // Declared final so subclasses get photos only through onGetPhoto; GetPhotoUtil processes
        // the TResult on a background task, and onNext delivers the list.
        new BackgroundTask<List<String>>(this) {
            @Override
            public List<String> doSomethingBackground() {
                return GetPhotoUtil.dealWithTResult(result);
            }

            @Override
            public void onNext(List<String> strings) {
                BaseTakePhotoFragment.this.onGetPhoto(strings);
            }
        }.execute();
    }

    private void onModifyPhoto(ArrayList<String> urls) {
    }

    /**
     * Receives the strings produced by GetPhotoUtil.dealWithTResult for a successful take.
     */
    protected abstract void onGetPhoto(List<String> urls);

    @Override
    public void takeFail(TResult result, String msg) {
        // Logs the failure message and shows the same text as a short toast.
        Logger.e("takeFail:" + msg);
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        Logger.e("取消了");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type =
                PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a WAIT result is remembered, so that the pending call can continue once permissions
        // return; other results leave the previously stored param unchanged.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // TakePhoto writes its own state into the bundle before the superclass saves.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
