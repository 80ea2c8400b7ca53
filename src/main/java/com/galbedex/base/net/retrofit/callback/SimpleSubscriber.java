/*
 * Base Observer whose onError either forwards the error to the subscriber it was built from, or
 * prints it and calls onComplete. Subclasses that override onComplete therefore see it on both
 * success and failure. onSubscribe keeps no Disposable.
 */
package com.galbedex.base.net.retrofit.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 只需实现 onNext 的 Observer. 构造时给的对象 (页面或其 presenter 的 view) 由
 * getBindLifeObject 交给 RetrofitManager.rxTransformer, 用来绑定页面的生命周期.
 * 出错时默认打印异常并走 onComplete, 让收尾工作 (关闭对话框等) 照常执行.
 */
public abstract class SimpleSubscriber<T> implements Observer<T> {

    private Object bindLifeObject;
    /** 由另一个订阅者构造时, 出错转交给它 */
    private SimpleSubscriber<?> errorReceiver;

    public SimpleSubscriber() {
    }

    public SimpleSubscriber(Object bindLifeObject) {
        this.bindLifeObject = bindLifeObject;
    }

    /**
     * 沿用另一个订阅者绑定的生命周期对象; 本订阅者收到的错误交给它处理.
     */
    public SimpleSubscriber(SimpleSubscriber<?> subscriber) {
        this.bindLifeObject = subscriber.getBindLifeObject();
        // Only this constructor sets errorReceiver, so the other two always take the
        // print-and-complete path.
        this.errorReceiver = subscriber;
    }

    public Object getBindLifeObject() {
        return bindLifeObject;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        // When forwarding, this subscriber's own onComplete is not called for the error; the
        // receiver's onError decides what runs.
        if (errorReceiver != null) {
            errorReceiver.onError(e);
            return;
        }
        e.printStackTrace();
        onComplete();
    }

    @Override
    public void onComplete() {
    }
}
