/*
 * Adapts an OkHttp Callback into list results delivered on the Android main thread. onResponse
 * reads the body and runs it through getFlatMapFunc1, which unwraps a ReturnJson envelope when
 * present and parses the rest with Gson into a List of the given Type, then calls the subclass's
 * _onResponse. Read, network and parse failures go to _onFailure, which shows a toast and notifies
 * the owner if it implements IBaseListViewImpl, and _onFinished then reports that loading ended.
 * With an RxAppCompatActivity or RxFragment owner, delivery is bound to that screen's lifecycle.
 */
package com.galbedex.base.net.http;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.util.exceptions.SmWrongCallBackTypeException;
import com.galbedex.base.views.impl.IBaseListViewImpl;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 通用的返回列表类型的callback的处理
 *
 */
public abstract class ListResponseCallback<T> implements Callback {
    /**
     * At most one of these two is set, by a constructor; onResponse and onFailure bind delivery to
     * its lifecycle.
     */
    private RxAppCompatActivity rxActivity;
    private com.trello.rxlifecycle2.components.support.RxFragment rxFragment;

    /**
     * Null when the owner does not implement IBaseListViewImpl, leaving only the toast or log on
     * failure.
     */
    private IBaseListViewImpl mView;
    /**
     * Cleared by unShowDefaultMessage. Only the toast is suppressed; view callbacks still run.
     */
    private boolean isShowDefaultFailedMessage = true;
    private Context mContext;

    /**
     * Runs on the main thread with a non-null list. An IOException thrown here ends in _onFailure.
     */
    protected abstract void _onResponse(Call call, List<T> datas) throws IOException;

    /**
     * Gson target type, expected to describe a List. It is also compared against ReturnJson and
     * String to reject those targets.
     */
    private Type mTpye;

    public ListResponseCallback(Type token) {
        this.mTpye = token;
    }

    public ListResponseCallback(@NonNull com.trello.rxlifecycle2.components.support.RxFragment rxFragment, Type token) {
        this(token);
        this.rxFragment = rxFragment;
        if (rxFragment instanceof IBaseListViewImpl) {
            mView = (IBaseListViewImpl) rxFragment;
        }
        // getContext is null for a detached fragment; _onFailure then logs instead of showing a
        // toast.
        mContext = rxFragment.getContext();
    }

    public ListResponseCallback(@NonNull RxAppCompatActivity rxActivity, Type token) {
        this(token);
        this.rxActivity = rxActivity;
        if (rxActivity instanceof IBaseListViewImpl) {
            mView = (IBaseListViewImpl) rxActivity;
        }
        mContext = rxActivity;
    }

    /**
     * For an owner of unknown type, a missing IBaseListViewImpl only prints a stack trace, and
     * mContext stays null unless the object is an RxAppCompatActivity or RxFragment.
     */
    public ListResponseCallback(@NonNull Object object, Type token) {
        this(token);
        if (!(object instanceof IBaseListViewImpl)) {
            try {
                throw new SmWrongCallBackTypeException("Please instanceof IBaseListViewImpl");
            } catch (SmWrongCallBackTypeException e) {
                e.printStackTrace();
            }
        } else {
            mView = (IBaseListViewImpl) object;
        }

        if (object instanceof RxAppCompatActivity) {
            rxActivity = (RxAppCompatActivity) object;
            mContext = rxActivity;

        } else if (object instanceof com.trello.rxlifecycle2.components.support.RxFragment) {
            rxFragment = (com.trello.rxlifecycle2.components.support.RxFragment) object;
            mContext = rxFragment.getContext();
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // Without an Rx owner the transformer stays null and delivery is not bound to any
        // lifecycle.
        LifecycleTransformer transformer = null;
        if (rxActivity != null) {
            transformer = rxActivity.bindToLifecycle();
        } else if (rxFragment != null) {
            transformer = rxFragment.bindToLifecycle();
        }

        // The body can be read only once, and it is read here on OkHttp's thread, before any
        // thread switch. A read failure goes through onFailure.
        String s;
        try {
            s = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        // observeOn below puts onNext on the main thread. An IOException from _onResponse is
        // rethrown unchecked so that safeSubscribe routes it to onError.
        SimpleSubscriber<List<T>> subscribe = new SimpleSubscriber<List<T>>() {

            @Override
            public void onNext(List<T> list) {
                try {
                    _onResponse(call, list);
                } catch (IOException e) {
                    throw rx.exceptions.Exceptions.propagate(e);
                }
            }

            @Override
            public void onComplete() {

                _onFinished();
            }

            @Override
            public void onError(Throwable e) {
                // Passes null as the Call, so _onFailure overrides must accept a null call.
                _onFailure(null, e);
                // _onFinished follows _onFailure on every error path, just as it follows
                // onComplete on success.
                _onFinished();
            }
        };
        Observable<String> just = Observable.just(s);
        if (transformer != null) {
            just = just.compose(transformer);
        }
        // flatMap runs on OkHttp's thread before observeOn, so Gson parsing stays off the main
        // thread.
        just.flatMap(getFlatMapFunc1())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(subscribe);
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        LifecycleTransformer transformer = null;
        if (rxActivity != null) {
            transformer = rxActivity.bindToLifecycle();
        } else if (rxFragment != null) {
            transformer = rxFragment.bindToLifecycle();
        }
        // Both branches call _onFailure and then _onFinished on the main thread. With the binding,
        // a screen whose lifecycle has ended gets neither.
        if (transformer != null) {
            Observable.just(e)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(transformer)
                    .subscribe(new SimpleSubscriber<IOException>() {
                        @Override
                        public void onNext(IOException e) {
                            _onFailure(call, e);
                            _onFinished();
                        }
                    });

        } else {
            Observable.just(e)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<IOException>() {
                        @Override
                        public void onNext(IOException e) {
                            _onFailure(call, e);
                            _onFinished();
                        }
                    });
        }

    }

    /**
     * 告诉Toast将不显示默认消息
     */
    public Callback unShowDefaultMessage() {
        // Returns this so the call can be chained where a Callback is expected.
        isShowDefaultFailedMessage = false;
        return this;
    }

    @CallSuper
    public void _onFinished() {
        if (mView != null) {
            mView.onLoadDataCompleted();
        }
    }

    @CallSuper
    public void _onFailure(Call call, Throwable e) {
        // ConnectException is tested before IOException because it is a subclass; otherwise a
        // refused connection would get the generic network text.
        String str = (e instanceof ReturnJsonCodeException) ? e.getMessage()
                : e instanceof ConnectException ? "亲，检查一下网络，连不了网" : e instanceof IOException ? "网络错误" : "呀~发生错误了...";

        if (isShowDefaultFailedMessage) {

            if (mContext != null) {
                Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
            } else {
                com.orhanobut.logger.Logger.d(e.getMessage());
            }
        }

        if (mView != null) {

            // Connection failures show the no-network state; every other error, including envelope
            // and parse errors, goes to onGetDataListFailed.
            if (e instanceof ConnectException) {
                mView.showNoNetWork();
            } else {
                mView.onGetDataListFailed(e);
            }

        }
    }

    private Function<String, ObservableSource<List<T>>> getFlatMapFunc1() {
        return new Function<String, ObservableSource<List<T>>>() {
            @Override
            public ObservableSource<List<T>> apply(String s) throws Exception {
                Gson gson = new Gson();
                // 在这里加入类型验证
                Observable<List<T>> of = null;
                // Types are compared by their toString forms. A ReturnJson target is rejected
                // before the body is even inspected.
                if (mTpye.toString().equals(ReturnJson.class.toString()))
                    of = Observable.error(new SmWrongCallBackTypeException("Please use OKHttpUICallBack if u need to return a object but not a list."));
                else {
                    // A JSON object body that contains both words anywhere is treated as a ReturnJson
                    // envelope. Code 0 becomes an error whose message is content. Any other code
                    // replaces s with content, e.g. {"code":1,"content":"[...]"} is parsed from
                    // "[...]".
                    if (s.trim().startsWith("{") && s.contains("code") && s.contains("content")) {
                        // 有可能是ReturnJson对象
                        ReturnJson json = gson.fromJson(s, ReturnJson.class);
                        if (json.getCode() == 0) {
                            return Observable.error(new ReturnJsonCodeException(json.getContent()));
                        } else s = json.getContent();
                    }

                    // The String check comes after unwrapping, so an envelope with code 0 reports
                    // its content even when the target is String.
                    if (mTpye.toString().equals(String.class.toString()))
                        of = Observable.error(new SmWrongCallBackTypeException("Please use OKHttpUICallBack if u need to return a object but not a list."));
                    else {
                        com.orhanobut.logger.Logger.json(s);

                        List<T> list = null;
                        try {
                            // A malformed body is caught below and replaced by the no-data
                            // ReturnJsonCodeException, whose message _onFailure shows.
                            list = gson.fromJson(s, mTpye);

                        } catch (Exception e) {
                            e.printStackTrace();
                            of = Observable.error(new ReturnJsonCodeException("没有数据"));
                            return of;
                        }

                        // Gson returns null for an empty body or the literal null; an empty list
                        // replaces it, so _onResponse never receives null.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        of = Observable.just(list);
                    }
                }
                return of;
            }
        };

    }
}
