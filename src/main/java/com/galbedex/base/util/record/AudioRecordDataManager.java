/*
 * Resolves an audio URL to a local cached file path, downloading and caching the audio when no
 * copy exists. Each getAudioRecord variant first asks AudioRecordCache for a path. On a miss it
 * fetches the bytes through HttpHelper, stores them with put, then calls get again. The two
 * lifecycle-bound variants do this work on an IO thread tied to an Activity or Fragment, and
 * report a Uri or an error through OnAudioRecordCallback on the main thread. The String variant
 * does the same work blocking on the caller's thread, and loadRecord uses the Activity variant
 * only to log the result.
 */
package com.galbedex.base.util.record;

import android.net.Uri;
import android.text.TextUtils;

import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

/**
 * 音频数据管理类
 */

public class AudioRecordDataManager {


    private static AudioRecordDataManager instance;

    private AudioRecordDataManager() {
    }

    /**
     * Lazily created singleton with no other state; the instance only groups these methods.
     */
    public static AudioRecordDataManager getInstance() {
        if (instance == null) {
            synchronized (AudioRecordDataManager.class) {
                if (instance == null) {
                    instance = new AudioRecordDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bind the Activity to the Lifecycle of the RxSubject
     */
    public void getAudioRecord(RxAppCompatActivity rxSubject, final String audioUrl, final OnAudioRecordCallback callback) {
        // Runs on subscription: a cache hit emits at once, while a miss downloads, caches, and
        // reads the path again. Exceptions thrown from the download also end in onError.
        Observable.create(new ObservableOnSubscribe<Uri>() {
            @Override
            public void subscribe(ObservableEmitter<Uri> e) throws Exception {
                String cachePath = AudioRecordCache.getInstance().get(audioUrl);
                if (TextUtils.isEmpty(cachePath)) {
                    byte[] bytes = HttpHelper.getResponse(audioUrl).body().bytes();
                    boolean result = AudioRecordCache.getInstance().put(audioUrl, bytes);
                    // get runs before put's result is checked, but a failed put still ends in an
                    // error whatever this get returned.
                    cachePath = AudioRecordCache.getInstance().get(audioUrl);
                    if (!result) {
                        throw new ReturnJsonCodeException("音频获取失败");
                    }
                }
                // Covers a successful put whose copy-out in get still failed.
                if (TextUtils.isEmpty(cachePath)) {
                    throw new ReturnJsonCodeException("音频获取失败");
                } else {
                    e.onNext(Uri.parse(cachePath));
                }
                // Completes after the single emission; a throw above skips both and goes to
                // onError.
                e.onComplete();
            }
        }).compose(rxSubject.<Uri>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Uri>(rxSubject) {
            // bindToLifecycle disposes the chain at the Activity's matching lifecycle event, so no
            // callback fires after that. subscribeOn(io) keeps the download off the main thread,
            // and observeOn delivers these methods on the main thread.
            @Override
            public void onNext(Uri uri) {
                // callback may be null, in which case the result is dropped.
                if (callback != null) {
                    callback.onSuccess(uri);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Overrides SimpleSubscriber's onError without calling super, so only the callback
                // receives the error.
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * Runs the same cache-then-download steps synchronously on the calling thread and returns the
     * path, or null when no file resulted. If the download throws IOException, bytes stays an
     * empty array, and that array is still passed to put.
     */
    public String getAudioRecord(String audioUrl) {
        String cachePath = AudioRecordCache.getInstance().get(audioUrl);
        if (TextUtils.isEmpty(cachePath)) {
            byte[] bytes = new byte[0];
            try {
                bytes = HttpHelper.getResponse(audioUrl).body().bytes();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AudioRecordCache.getInstance().put(audioUrl, bytes);
            cachePath = AudioRecordCache.getInstance().get(audioUrl);
        }
        return cachePath;
    }

    /**
     * Bind the Fragment to the Lifecycle of the RxSubject
     */
    public void getAudioRecord(RxFragment rxSubject, final String audioUrl, final OnAudioRecordCallback callback) {
        // Same pipeline as the Activity variant, bound to the Fragment's lifecycle instead.
        Observable.create(new ObservableOnSubscribe<Uri>() {
            @Override
            public void subscribe(ObservableEmitter<Uri> e) throws Exception {
                String cachePath = AudioRecordCache.getInstance().get(audioUrl);
                if (TextUtils.isEmpty(cachePath)) {
                    byte[] bytes = HttpHelper.getResponse(audioUrl).body().bytes();
                    boolean result = AudioRecordCache.getInstance().put(audioUrl, bytes);
                    cachePath = AudioRecordCache.getInstance().get(audioUrl);
                    if (!result) {
                        throw new ReturnJsonCodeException("音频获取失败");
                    }
                }
                if (TextUtils.isEmpty(cachePath)) {
                    throw new ReturnJsonCodeException("音频获取失败");
                } else {
                    e.onNext(Uri.parse(cachePath));
                }
                e.onComplete();
            }
        }).compose(rxSubject.<Uri>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Uri>(rxSubject) {
            @Override
            public void onNext(Uri uri) {
                if (callback != null) {
                    callback.onSuccess(uri);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * The lifecycle-bound getAudioRecord variants call these methods on the main thread.
     */
    public interface OnAudioRecordCallback {
        /**
         * 音频缓存
         * @param cacheUri  缓存地址
         */
        void onSuccess(Uri cacheUri);

        /**
         * Receives the exception that ended the pipeline.
         */
        void onFailed(Throwable e);
    }


    /**
     * Starts the fetch and only logs the outcome; the cached path is not returned to the caller.
     */
    public void loadRecord(RxAppCompatActivity rx, String audioRecord) {

        getAudioRecord(rx, audioRecord, new OnAudioRecordCallback() {
            @Override
            public void onSuccess(Uri cacheUri) {
                // getPath yields the plain file path because the Uri was parsed from a path with
                // no scheme.
                Logger.d("音频缓存地址：" + cacheUri.getPath());
            }

            @Override
            public void onFailed(Throwable e) {
                Logger.d("音频缓存失败：" + e.getLocalizedMessage());
            }
        });
    }
}
