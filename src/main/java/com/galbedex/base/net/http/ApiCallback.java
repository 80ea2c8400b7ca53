/*
 * Turns an OkHttp response body into a T and delivers it, or any failure, on the Android main
 * thread, then reports the load state to a bound page. The no-argument constructor reads T from
 * the subclass's generic superclass. The other constructors also record an activity or fragment
 * for lifecycle binding, a Context for toasts and an IBaseViewImpl for load-state calls.
 * onResponse reads the body, parses it with the function from getFlatMapFunc1, passes the result
 * to _onResponse and ends with _onFinished. onFailure, and any error in parsing or in _onResponse,
 * lead to _onFailure and then _onFinished.
 */
package com.galbedex.base.net.http;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.impl.IBaseViewImpl;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/****
 * 将响应解析为 T, 在主线程回调, 并把失败信息交给绑定的页面
 *
 * @param <T> 响应解析成的类型
 */
public abstract class ApiCallback<T> implements Callback {

    /**
     * No constructor sets both rxActivity and rxFragment; whichever is set supplies the
     * bindToLifecycle transformer that both callbacks apply to their streams.
     */
    private RxAppCompatActivity rxActivity;
    private RxFragment rxFragment;
    /**
     * Starts true and only unShowDefaultMessage clears it; it gates the toast or log in
     * _onFailure, while the view callbacks there still run.
     */
    private boolean isShowDefaultFailedMessage = true;
    /**
     * Resolved once in the constructor; it picks the branch taken in parse.
     */
    private Class<T> entityClass;
    /**
     * Stays null when no page was given, or when the fragment's getContext returned null; failures
     * are then logged instead of toasted.
     */
    private Context mContext;
    private IBaseViewImpl mView;

    /**
     * The generic superclass must be a ParameterizedType whose first argument is a Class, so
     * callers create a direct subclass with a concrete type. For example, new
     * ApiCallback<User>(){...} yields User.class. A raw subclass, or a type argument such as
     * List<User>, fails one of the casts with ClassCastException.
     */
    public ApiCallback() {
        Type type = getClass().getGenericSuperclass();
        ParameterizedType paramType = (ParameterizedType) type;
        entityClass = (Class<T>) paramType.getActualTypeArguments()[0];
    }

    /**
     * A null fragment is allowed and leaves only the entity type set; a fragment that implements
     * IBaseViewImpl also receives the load-state calls.
     */
    public ApiCallback(RxFragment rxFragment) {
        this();
        this.rxFragment = rxFragment;
        if (null != rxFragment) {
            mContext = rxFragment.getContext();
        }
        if (rxFragment instanceof IBaseViewImpl) {
            mView = (IBaseViewImpl) rxFragment;
        }
    }

    /**
     * The activity serves at once as lifecycle source, toast Context and view; with null, only the
     * entity type is set.
     */
    public ApiCallback(BaseActivity rxActivity) {
        this();
        this.rxActivity = rxActivity;
        if (null != rxActivity) {
            mContext = rxActivity;
            mView = rxActivity;
        }

    }

    /**
     * The activity case is tested first; a view that is neither kind keeps mView but has no
     * Context or lifecycle, so failures are only logged.
     */
    public ApiCallback(@NonNull IBaseViewImpl iBaseViewImpl) {
        this();
        mView = iBaseViewImpl;
        if (iBaseViewImpl instanceof RxAppCompatActivity) {
            rxActivity = (RxAppCompatActivity) iBaseViewImpl;
            mContext = rxActivity;
        } else if (iBaseViewImpl instanceof RxFragment) {
            rxFragment = (RxFragment) iBaseViewImpl;
            mContext = rxFragment.getContext();
        }

    }


    /**
     * The HTTP status is not checked, so the body of any status goes through the same parsing.
     */
    @Override
    public final void onResponse(final Call call, Response response) throws IOException {
        LifecycleTransformer transformer;
        if (rxActivity != null) {
            transformer = rxActivity.bindToLifecycle();
        } else if (rxFragment != null) {
            transformer = rxFragment.bindToLifecycle();
        } else {
            transformer = null;
        }
        // The body is read before any stream is built; a read failure goes through onFailure.
        final String responseString;
        try {
            responseString = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }

        // Both terminal paths end with _onFinished; the error path passes a null Call to
        // _onFailure.
        SimpleSubscriber<T> stringSimpleSubscriber = new SimpleSubscriber<T>() {
            @Override
            public void onError(Throwable e) {
                _onFailure(null, e);
                _onFinished();
            }


            @Override
            public void onComplete() {
                _onFinished();
            }

            @Override
            public void onNext(T t) {
                try {
                    // onNext cannot throw a checked IOException, so it is rethrown through
                    // rx.exceptions.Exceptions.propagate, and safeSubscribe routes it to onError.
                    _onResponse(call, t);
                } catch (IOException e) {
                    throw rx.exceptions.Exceptions.propagate(e);
                }
            }


        };

        // The lifecycle transformer is applied to the source before parsing and before the switch
        // to the main thread.
        Observable parseString = transformer == null ?
                Observable.just(responseString) :
                Observable.just(responseString).compose(transformer);

        // Without subscribeOn, flatMap parses on the thread that called onResponse; only the
        // subscriber's callbacks move to the main thread. safeSubscribe routes exceptions thrown
        // from onNext to onError.
        parseString.flatMap(getFlatMapFunc1()).observeOn(AndroidSchedulers.mainThread()).safeSubscribe(stringSimpleSubscriber);
    }


    /**
     * Also reached from onResponse when the body cannot be read. The exception becomes a one-item
     * Observable so that _onFailure and _onFinished run on the main thread, in that order.
     */
    @Override
    public final void onFailure(final Call call, IOException e) {
        LifecycleTransformer transformer;
        if (rxActivity != null) {
            transformer = rxActivity.bindToLifecycle();
        } else if (rxFragment != null) {
            transformer = rxFragment.bindToLifecycle();
        } else {
            transformer = null;
        }
        Observable<IOException> subscribe = Observable.just(e);

        if (transformer != null) {
            // Here observeOn comes before compose, so the lifecycle binding acts after the thread
            // switch.
            subscribe.observeOn(AndroidSchedulers.mainThread()).compose(transformer).subscribe(new SimpleSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleError((IOException) o);

                }


                public void handleError(IOException e) {
                    _onFailure(call, e);
                    _onFinished();

                }
            });
        } else {
            subscribe.observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleError((IOException) o);

                }

                public void handleError(IOException e) {
                    _onFailure(call, e);
                    _onFinished();

                }
            });
        }
    }

    /**
     * Returns this so the call can be chained inline where a Callback is passed; it must run
     * before a failure is reported to have any effect.
     */
    public Callback unShowDefaultMessage() {
        this.isShowDefaultFailedMessage = false;
        return this;
    }

    /**
     * 请求成功
     *
     * @param call     请求本身
     * @param response 响应体
     * @throws IOException
     */
    public abstract void _onResponse(Call call, T response) throws IOException;

    /**
     * 默认请求失败处理. 如果要实现非吐司类型则重写该方法
     */
    @CallSuper
    public void _onFailure(Call call, Throwable e) {
        // ConnectException is tested before IOException because it is a subclass. Anything else,
        // such as a Gson syntax error from parse, keeps the generic text.
        String showMsg = "呀~发生错误了...";
        if (e instanceof ReturnJsonCodeException) {
            showMsg = e.getMessage();
        } else if (e instanceof ConnectException) {
            showMsg = "亲，检查一下网络，连不了网";
        } else if (e instanceof IOException) {
            showMsg = "网络错误";
        }

        // With no Context, the exception's own message is logged, and nothing is logged when that
        // message is empty.
        if (isShowDefaultFailedMessage) {
            if (mContext != null) {
                Toast.makeText(mContext, showMsg, Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(e.getMessage())) {
                com.orhanobut.logger.Logger.d(e.getMessage());
            }
        }
        // The view is told regardless of the toast flag; a ConnectException calls showNoNetWork in
        // place of onLoadDataFailed.
        if (mView != null) {
            if (e instanceof ConnectException) {
                mView.showNoNetWork();
            } else {
                mView.onLoadDataFailed(showMsg);
            }
        }
    }

    @CallSuper
    public void _onFinished() {
        if (mView != null) {
            mView.onLoadDataCompleted();
        }
    }

    /**
     * Each call to parse builds a new Gson.
     */
    private Function<String, ObservableSource<T>> getFlatMapFunc1() {
        return new Function<String, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(String s) throws Exception {
                return parse(s);
            }

            public ObservableSource<T> parse(String json) {
                Gson gson = new Gson();
                ObservableSource<T> ts;
                // When T is ReturnJson itself, code 0 becomes an error whose message is content,
                // which _onFailure then toasts. For example, {"code":0,"content":"x"} shows "x",
                // and any other code passes the whole ReturnJson on.
                if (entityClass.toString().equals(ReturnJson.class.toString())) {
                    com.orhanobut.logger.Logger.json(json);
                    ReturnJson returnJson = gson.fromJson(json, ReturnJson.class);
                    if (returnJson.getCode() == 0) {
                        ts = Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                    } else {
                        ts = Observable.just((T) returnJson);
                    }
                } else {
                    // 包装在 ReturnJson 中的数据先取出 content
                    if (json.trim().startsWith("{") && json.contains("code") && json.contains("content")) {
                        ReturnJson returnJson = gson.fromJson(json, ReturnJson.class);
                        if (returnJson.getCode() == 0) {
                            return Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                        } else {
                            json = returnJson.getContent();
                        }
                    }

                    // A String T receives the unwrapped content, or the raw body, without further
                    // parsing.
                    if (entityClass.toString().equals(String.class.toString())) {
                        ts = Observable.just((T) json);
                    } else {
                        T t;
                        com.orhanobut.logger.Logger.json(json);

                        // Any Gson failure turns into ReturnJsonCodeException, so the user sees
                        // "没有数据" rather than the parse error.
                        try {
                            t = gson.fromJson(json, entityClass);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Observable.error(new ReturnJsonCodeException("没有数据"));
                        }
                        ts = Observable.just(t);
                    }
                }
                return ts;
            }
        };
    }
}
