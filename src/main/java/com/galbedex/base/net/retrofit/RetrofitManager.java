/*
 * Turns Retrofit API interfaces into live service objects and supplies RxJava transformers that
 * move network work off the main thread. Two Retrofit instances, one per base URL, are built
 * lazily on first use and then reused by every later call. The tag-taking transformers bind a
 * chain to an activity or fragment lifecycle when the tag is one. The typed variant also unwraps
 * the server's code/content envelope and turns failures into ReturnJsonCodeException errors.
 */
package com.galbedex.base.net.retrofit;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitManager {

    /**
     * Built by the first createApi call and then shared by every API interface created from it.
     */
    private static Retrofit retrofit;
    /**
     * Same role as retrofit, but built with a fixed base URL by createOldUrlApi.
     */
    private static Retrofit oldUrlRetrofit;

    /**
     * The null check is repeated inside the class lock, so two threads racing on first use build
     * the instance only once.
     */
    public static <T> T createApi(final Class<T> clz) {
        if (retrofit == null) {
            synchronized (RetrofitManager.class) {
                if (retrofit == null) {
                    initRetrofit();
                }
            }
        }
        return retrofit.create(clz);
    }

    /**
     * Same lazy pattern as createApi, against oldUrlRetrofit, sharing the same class lock.
     */
    public static <T> T createOldUrlApi(final Class<T> clz) {
        if (oldUrlRetrofit == null) {
            synchronized (RetrofitManager.class) {
                if (oldUrlRetrofit == null) {
                    initOldRetrofit();
                }
            }
        }
        return oldUrlRetrofit.create(clz);
    }

    @Deprecated
    private static void initOldRetrofit() {
        // Retrofit asks converter factories in the order they were added. Scalars comes first so
        // String and primitive bodies stay raw, because the Gson factory accepts every type.
        oldUrlRetrofit = new Retrofit.Builder()
                .baseUrl("http://test.server.example/sm/").client(HttpHelper.getClient()).
                        addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static void initRetrofit() {

        // Base URL comes from BaseNetConfig. The HTTP client and converter order match
        // initOldRetrofit.
        retrofit = new Retrofit.Builder()
                .baseUrl(BaseNetConfig.GET_URL_NEW).client(HttpHelper.getClient()).
                        addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }

    /**
     * Each subscription runs upstream on a fresh thread and delivers on the Android main thread,
     * with no lifecycle binding.
     */
    public static <U> ObservableTransformer<U, U> rxTransformer() {
        return new ObservableTransformer<U, U>() {
            @Override
            public ObservableSource<U> apply(Observable<U> upstream) {
                return upstream
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Example: with a non-String type, the body {"code":1,"content":"0"} passes the code check,
     * its content becomes "0", and the subscriber gets the no-data error instead of a parsed
     * value.
     */
    public static <D> ObservableTransformer<String, D> rxTransformer(Object tag, final Type type) {
        // Unwraps the ReturnJson envelope and converts the payload into the requested type
        final Function<String, ObservableSource<D>> parseFunction = new Function<String, ObservableSource<D>>() {
            @Override
            public ObservableSource<D> apply(@NonNull final String json) throws Exception {
                // Types are matched by their toString text. Requesting ReturnJson returns the
                // whole envelope after the code check, without unwrapping it.
                if (type.toString().equals(ReturnJson.class.toString())) {
                    Logger.json(json);
                    ReturnJson returnJson = GsonSingleton.getInstance().fromJson(json, ReturnJson.class);
                    // A code of 0 marks failure, and the envelope's content becomes the exception
                    // message.
                    if (returnJson.getCode() == 0) {
                        return Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                    }
                    return Observable.just((D) returnJson);
                } else {
                    String dataJson = json;
                    // Any object body containing both words is treated as an envelope and replaced
                    // by its content. A plain object payload containing them is unwrapped too.
                    if (dataJson.trim().startsWith("{") && dataJson.contains("code") && dataJson.contains("content")) {
                        ReturnJson returnJson = GsonSingleton.getInstance().fromJson(dataJson, ReturnJson.class);
                        if (returnJson.getCode() == 0) {
                            return Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                        }
                        dataJson = returnJson.getContent();
                    }

                    // A String type gets the unwrapped content as-is, with no JSON parsing.
                    if (type.toString().equals(String.class.toString())) {
                        Logger.d(dataJson);
                        return Observable.just((D) dataJson);
                    } else if ("1".equals(dataJson) || "0".equals(dataJson)) {
                        return Observable.error(new ReturnJsonCodeException("没有数据"));
                    } else {
                        Logger.json(dataJson);
                        D data = null;
                        try {
                            // Gson yields null for a body such as null, so that case is reported
                            // as no data rather than emitted.
                            data = GsonSingleton.getInstance().fromJson(dataJson, type);
                            if (data == null) {
                                return Observable.error(new ReturnJsonCodeException("没有数据"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Observable.error(new ReturnJsonCodeException("没有数据"));
                        }
                        return Observable.just(data);
                    }
                }

            }
        };

        // Only RxAppCompatActivity and RxFragment tags are lifecycle-bound. Any other tag, including
        // null, skips the binding and parses the same way.
        final LifecycleTransformer smCompositeSubscriptionObject;
        // bindToLifecycle ends the chain on the lifecycle event matching the component's current
        // state.
        if (tag instanceof RxAppCompatActivity) {
            smCompositeSubscriptionObject = ((RxAppCompatActivity) tag).bindToLifecycle();
        } else if (tag instanceof RxFragment) {
            smCompositeSubscriptionObject = ((RxFragment) tag).bindToLifecycle();
        } else {
            return new ObservableTransformer<String, D>() {
                @Override
                public ObservableSource<D> apply(final Observable<String> observable) {
                    // Because flatMap sits before observeOn, parsing runs on the new thread and
                    // only results reach the main thread.
                    return observable
                            .subscribeOn(Schedulers.newThread())
                            .flatMap(parseFunction)
                            .observeOn(AndroidSchedulers.mainThread());
                }
            };
        }

        return new ObservableTransformer<String, D>() {
            @Override
            public ObservableSource<D> apply(final Observable<String> observable) {
                // The lifecycle binding is composed last, so the whole chain is subject to it.
                return observable
                        .subscribeOn(Schedulers.newThread())
                        .flatMap(parseFunction)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(smCompositeSubscriptionObject);
            }
        };
    }

    /**
     * Same threading as the no-argument rxTransformer. It adds the lifecycle binding only for
     * RxAppCompatActivity or RxFragment tags.
     */
    public static <U> ObservableTransformer<U, U> rxTransformer(Object tag) {
        final LifecycleTransformer smCompositeSubscriptionObject;
        if (tag instanceof RxAppCompatActivity) {
            smCompositeSubscriptionObject = ((RxAppCompatActivity) tag).bindToLifecycle();
        } else if (tag instanceof RxFragment) {
            smCompositeSubscriptionObject = ((RxFragment) tag).bindToLifecycle();
        } else {
            return new ObservableTransformer<U, U>() {
                @Override
                public ObservableSource<U> apply(final Observable<U> observable) {
                    return observable
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread());
                }
            };
        }
        return new ObservableTransformer<U, U>() {
            @Override
            public ObservableSource<U> apply(Observable<U> observable) {
                return observable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(smCompositeSubscriptionObject);
            }
        };
    }

}
