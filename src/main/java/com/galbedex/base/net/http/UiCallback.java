/*
 * Delivers a raw OkHttp response body to handleResponse on the Android main thread, and shows
 * failures as toasts or log lines. An optional activity or fragment supplies both the lifecycle
 * binding and the toast Context. onResponse reads the body and passes it to handleResponse;
 * onFailure and any error thrown by handleResponse go to showFailure. Every path ends with
 * onFinished. Errors from handleResponse pass through unwrap first, so the IOException or
 * ReturnJsonCodeException that caused them still picks the message.
 */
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

public abstract class UiCallback implements Callback {

    /**
     * At most one of activity and fragment is set; the activity wins when the lifecycle and the
     * toast Context are chosen.
     */
    private RxAppCompatActivity activity;
    private RxFragment fragment;
    private boolean showMessage = true;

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


    /**
     * The exception travels as a one-item Observable so that showFailure and onFinished run on the
     * main thread, in that order.
     */
    @Override
    public final void onFailure(final Call call, final IOException e) {
        LifecycleTransformer lifecycle = null;
        if (activity != null) {
            lifecycle = activity.bindToLifecycle();
        } else if (fragment != null) {
            lifecycle = fragment.bindToLifecycle();
        }

        // When a lifecycle is set, observeOn comes before compose, so the binding acts after the
        // thread switch.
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


    /**
     * The HTTP status is not checked; the body of any status reaches handleResponse.
     */
    @Override
    public final void onResponse(final Call call, Response response) throws IOException {
        LifecycleTransformer lifecycle = null;
        if (activity != null) {
            lifecycle = activity.bindToLifecycle();
        } else if (fragment != null) {
            lifecycle = fragment.bindToLifecycle();
        }
        // Read before any stream is built; a read failure goes through onFailure.
        final String responseString;
        try {
            responseString = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }

        // Without a page, no lifecycle binding is applied; the other branch composes it before
        // observeOn.
        if (lifecycle == null) {
            Observable.just(responseString)
                    .observeOn(AndroidSchedulers.mainThread())
                    .safeSubscribe(new SimpleSubscriber<String>() {
                        @Override
                        public void onError(Throwable e) {
                            // A checked exception from handleResponse keeps its type; any other
                            // error is rewrapped as a plain IOException, so the toast reads "网络错误".
                            showFailure(null, unwrap(e, new IOException(e.getMessage())));
                            onFinished();

                        }

                        // IOException from handleResponse is rethrown unchecked, and safeSubscribe
                        // delivers it to onError.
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

                        // onComplete follows a successful onNext, so onFinished runs once on each
                        // path.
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
                            // In this branch other errors are rewrapped as Exception, so the toast
                            // shows the generic "呀~发生错误了..." instead.
                            showFailure(null, unwrap(e, new Exception(e.getMessage())));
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
     * Throwing IOException here ends in onError, which passes it on to showFailure.
     */
    protected abstract void handleResponse(Call call, String response) throws IOException;

    /**
     * Only the exact class RuntimeException is unwrapped; its subclasses, such as
     * NullPointerException, are kept as they are and end in the fallback. For example,
     * IOException("x") wrapped by propagate comes back as the IOException, and the toast reads
     * "网络错误".
     */
    private static Exception unwrap(Throwable e, Exception fallback) {
        // Exceptions.propagate wraps a checked exception in a plain RuntimeException.
        Throwable t = e.getClass() == RuntimeException.class && e.getCause() != null ? e.getCause() : e;
        return t instanceof ReturnJsonCodeException || t instanceof IOException ? (Exception) t : fallback;
    }

    /**
     * ConnectException normally matches only on the failure path; rewrapped errors never match
     * it or ReturnJsonCodeException.
     */
    protected void showFailure(Call call, Exception e) {
        // With showMessage false, nothing is shown or logged.
        if (showMessage) {
            String message = "呀~发生错误了...";
            if (e instanceof ReturnJsonCodeException) {
                message = e.getMessage();
            } else if (e instanceof ConnectException) {
                message = "亲，检查一下网络，连不了网";
            } else if (e instanceof IOException) {
                message = "网络错误";
            }
            // With no page, the message is logged under the tag "UICallback" instead of toasted.
            if (activity != null) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } else if (fragment != null) {
                Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
            } else {
                com.orhanobut.logger.Logger.t("UICallback").d(message);
            }
        }
    }

    /**
     * An empty hook run once at the end of each request, on the main thread, after success or
     * failure.
     */
    public void onFinished() {
    }
}
