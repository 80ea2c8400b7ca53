package com.galbedex.base.net.http;

import android.widget.Toast;

import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Delivers the raw body string with no parsing and no view callbacks. Failures are toasted or
 * logged.
 */
public abstract class UiCallback implements Callback {

    private RxAppCompatActivity activity;
    private RxFragment fragment;
    private boolean showMessage = true;

    /**
     * No lifecycle binding, and failure messages are logged instead of toasted.
     */
    public UiCallback() {
    }


    public UiCallback(RxAppCompatActivity activity) {
        super();
        this.activity = activity;
    }

    public UiCallback(RxFragment fragment) {
        super();
        this.fragment = fragment;
    }


    @Override
    public final void onFailure(final Call call, final IOException e) {
        // The activity wins over the fragment.
        LifecycleTransformer lifecycle = null;
        if (activity != null) {
            lifecycle = activity.bindToLifecycle();
        } else if (fragment != null) {
            lifecycle = fragment.bindToLifecycle();
        }

        Observable<IOException> subscribe = Observable.just(e);
        if (lifecycle != null) {
            subscribe.observeOn(AndroidSchedulers.mainThread())
                    .compose(lifecycle)
                    .subscribe(new SimpleSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleError((IOException) o);

                        }


                        public void handleError(IOException e) {
                            showFailure(call, e);
                            onFinished();

                        }
                    });
        } else {

            subscribe.observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleError((IOException) o);

                }


                public void handleError(IOException e) {
                    showFailure(call, e);
                    onFinished();

                }
            });
        }
    }


    @Override
    public final void onResponse(final Call call, Response response) throws IOException {
        LifecycleTransformer lifecycle = null;
        if (activity != null) {
            lifecycle = activity.bindToLifecycle();
        } else if (fragment != null) {
            lifecycle = fragment.bindToLifecycle();
        }
        // Read before any stream is built, so a read failure escapes without showFailure or
        // onFinished.
        final String responseString = response.body().string();

        if (lifecycle == null) {
            Observable.just(responseString)
                    .observeOn(AndroidSchedulers.mainThread())
                    .safeSubscribe(new SimpleSubscriber<String>() {
                        @Override
                        public void onError(Throwable e) {
                            // Every error, including one rethrown from handleResponse, is
                            // rewrapped as a plain IOException carrying only its message, so the
                            // toast reads "网络错误".
                            showFailure(null, new IOException(e.getMessage()));
                            onFinished();

                        }

                        public void handleText(String callResponse) {
                            try {
                                handleResponse(call, callResponse);
                            } catch (IOException err) {
                                throw rx.exceptions.Exceptions.propagate(err);
                            }
                        }

                        @Override
                        public void onNext(String s) {
                            handleText(s);
                        }

                        @Override
                        public void onComplete() {
                            onFinished();
                        }
                    });
        } else {
            Observable.just(responseString)
                    .compose(lifecycle)
                    .observeOn(AndroidSchedulers.mainThread())
                    .safeSubscribe(new SimpleSubscriber<String>() {
                        @Override
                        public void onError(Throwable e) {
                            // In this branch errors are rewrapped as Exception, so the toast shows
                            // the generic "呀~发生错误了..." instead.
                            showFailure(null, new Exception(e.getMessage()));
                            onFinished();

                        }

                        public void handleText(String callResponse) {
                            try {
                                handleResponse(call, callResponse);
                            } catch (IOException err) {
                                throw rx.exceptions.Exceptions.propagate(err);
                            }
                        }


                        @Override
                        public void onNext(String s) {
                            handleText(s);
                        }


                        @Override
                        public void onComplete() {
                            onFinished();
                        }
                    });
        }
    }

    /**
     * Throwing IOException here ends in onError and the rewrapped failure above.
     */
    protected abstract void handleResponse(Call call, String response) throws IOException;

    /**
     * ConnectException only matches on the failure path; rewrapped errors never match it or
     * ReturnJsonCodeException.
     */
    protected void showFailure(Call call, Exception e) {
        if (showMessage) {
            String message = "呀~发生错误了...";
            if (e instanceof ReturnJsonCodeException) {
                message = e.getMessage();
            } else if (e instanceof ConnectException) {
                message = "亲，检查一下网络，连不了网";
            } else if (e instanceof IOException) {
                message = "网络错误";
            }
            if (activity != null) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } else if (fragment != null) {
                Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
            } else {
                // With no activity or fragment the message is only logged.
                com.orhanobut.logger.Logger.t("UICallback").d(message);
            }
        }
    }

    /**
     * Empty hook, called after every failure and after normal completion.
     */
    public void onFinished() {
    }
}
