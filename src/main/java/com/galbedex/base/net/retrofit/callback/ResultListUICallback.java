/*
 * Changes only where failures and completion go: the bound object must be an IBaseListViewImpl to
 * hear of them, and non-network failures reach onGetDataListFailed with the exception rather than
 * the message. ResultUICallback.onError still picks the toast text, calls tellView and then
 * onComplete.
 */
package com.galbedex.base.net.retrofit.callback;

import com.galbedex.base.views.impl.IBaseListViewImpl;

import java.net.ConnectException;

/**
 * 分页列表用的请求回调: 与 ResultUICallback 相同, 但失败交给列表页面的 onGetDataListFailed.
 */
public abstract class ResultListUICallback<T> extends ResultUICallback<T> {

    public ResultListUICallback() {
    }

    public ResultListUICallback(Object bindLifeObject) {
        super(bindLifeObject);
    }

    @Override
    public ResultListUICallback<T> unShowDefaultMessage() {
        super.unShowDefaultMessage();
        return this;
    }

    @Override
    void tellView(Throwable e, String showMsg) {
        if (getBindLifeObject() instanceof IBaseListViewImpl) {
            IBaseListViewImpl view = (IBaseListViewImpl) getBindLifeObject();
            if (e instanceof ConnectException) {
                view.showNoNetWork();
            } else {
                view.onGetDataListFailed(e);
            }
        }
    }

    @Override
    public void onComplete() {
        // Does not call super, so only a list view is told that loading finished.
        if (getBindLifeObject() instanceof IBaseListViewImpl) {
            ((IBaseListViewImpl) getBindLifeObject()).onLoadDataCompleted();
        }
    }
}
