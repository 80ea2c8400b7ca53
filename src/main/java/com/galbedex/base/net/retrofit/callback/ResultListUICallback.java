package com.galbedex.base.net.retrofit.callback;

import android.content.Context;
import android.widget.Toast;

import com.galbedex.base.net.retrofit.cacheproviders.SmCacheException;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.impl.IBaseListViewImpl;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.net.ConnectException;

/**
 * 分页列表用的请求回调: 与 ResultUICallback 相同, 但失败交给列表页面的 onGetDataListFailed.
 */
public abstract class ResultListUICallback<T> extends SimpleSubscriber<T> {

    private boolean isShowDefaultFailedMessage = true;

    public ResultListUICallback() {
    }

    public ResultListUICallback(Object bindLifeObject) {
        super(bindLifeObject);
    }

    /**
     * 不再弹出默认的失败提示; 页面仍会收到失败通知.
     */
    public ResultListUICallback<T> unShowDefaultMessage() {
        isShowDefaultFailedMessage = false;
        return this;
    }

    @Override
    public void onError(Throwable e) {
        String showMsg = (e instanceof ReturnJsonCodeException) ? e.getMessage()
                : e instanceof ConnectException ? "亲，检查一下网络，连不了网" : e instanceof IOException ? "网络错误" : "呀~发生错误了...";
        // 缓存里没有数据 (SmCacheException) 不是错误: 之后照常从网络取
        if (isShowDefaultFailedMessage && !(e instanceof SmCacheException)) {
            Context context = ResultUICallback.getContext(getBindLifeObject());
            if (context != null) {
                Toast.makeText(context, showMsg, Toast.LENGTH_SHORT).show();
            } else {
                Logger.d(showMsg);
            }
        }
        if (getBindLifeObject() instanceof IBaseListViewImpl) {
            IBaseListViewImpl view = (IBaseListViewImpl) getBindLifeObject();
            if (e instanceof ConnectException) {
                view.showNoNetWork();
            } else {
                view.onGetDataListFailed(e);
            }
        }
        onComplete();
    }

    @Override
    public void onComplete() {
        if (getBindLifeObject() instanceof IBaseListViewImpl) {
            ((IBaseListViewImpl) getBindLifeObject()).onLoadDataCompleted();
        }
    }
}
