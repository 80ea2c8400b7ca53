/*
 * Adapts SimpleSubscriber for screens: onError turns the exception into a message, shows it as a
 * toast when a Context can be found or logs it otherwise, passes it to the bound view through
 * tellView, then calls onComplete. Subclasses override tellView and onComplete to reach other view
 * types; only IBaseViewImpl is handled here.
 */
package com.galbedex.base.net.retrofit.callback;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.galbedex.base.net.retrofit.cacheproviders.SmCacheException;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.impl.IBaseViewImpl;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.net.ConnectException;

/**
 * 界面用的请求回调: 失败时提示 (可用 unShowDefaultMessage 关掉) 并告诉绑定的页面,
 * 结束时 (成功或失败) 通知页面加载完成. 绑定对象是页面时, 请求随页面生命周期结束.
 */
public abstract class ResultUICallback<T> extends SimpleSubscriber<T> {

    /**
     * Only unShowDefaultMessage clears this flag, and nothing sets it back.
     */
    private boolean isShowDefaultFailedMessage = true;

    public ResultUICallback() {
    }

    public ResultUICallback(Object bindLifeObject) {
        super(bindLifeObject);
    }

    /**
     * 不再弹出默认的失败提示; 页面仍会收到失败通知.
     */
    public ResultUICallback<T> unShowDefaultMessage() {
        isShowDefaultFailedMessage = false;
        return this;
    }

    @Override
    public void onError(Throwable e) {
        String showMsg = "呀~发生错误了...";
        // Order matters: ConnectException is a subclass of IOException, so it must be tested first
        // to get its own message. A ReturnJsonCodeException shows its own message text.
        if (e instanceof ReturnJsonCodeException) {
            showMsg = e.getMessage();
        } else if (e instanceof ConnectException) {
            showMsg = "亲，检查一下网络，连不了网";
        } else if (e instanceof IOException) {
            showMsg = "网络错误";
        }
        // 缓存里没有数据 (SmCacheException) 不是错误: 之后照常从网络取
        if (isShowDefaultFailedMessage && !(e instanceof SmCacheException)) {
            // Null when the bound object is neither a Context nor a Fragment, or when the Fragment
            // is not attached; the message is then only logged.
            Context context = getContext(getBindLifeObject());
            if (context != null) {
                Toast.makeText(context, showMsg, Toast.LENGTH_SHORT).show();
            } else {
                Logger.d(showMsg);
            }
        }
        // A SmCacheException also skips the view, but onComplete below still runs.
        if (!(e instanceof SmCacheException)) {
            tellView(e, showMsg);
        }
        // Runs for every error, so the view's onLoadDataCompleted is called after failures too.
        onComplete();
    }

    /** 告诉绑定的页面: 连不上网时 showNoNetWork, 其它失败时 onLoadDataFailed. */
    void tellView(Throwable e, String showMsg) {
        if (getBindLifeObject() instanceof IBaseViewImpl) {
            IBaseViewImpl view = (IBaseViewImpl) getBindLifeObject();
            if (e instanceof ConnectException) {
                view.showNoNetWork();
            } else {
                view.onLoadDataFailed(showMsg);
            }
        }
    }

    @Override
    public void onComplete() {
        if (getBindLifeObject() instanceof IBaseViewImpl) {
            ((IBaseViewImpl) getBindLifeObject()).onLoadDataCompleted();
        }
    }

    static Context getContext(Object bindLifeObject) {
        if (bindLifeObject instanceof Context) {
            return (Context) bindLifeObject;
        } else if (bindLifeObject instanceof Fragment) {
            return ((Fragment) bindLifeObject).getContext();
        }
        return null;
    }
}
