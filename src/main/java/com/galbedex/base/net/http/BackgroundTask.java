/*
 * Runs doSomethingBackground through an RxJava pipeline and hands each result to onNext, wrapped
 * in a one-element list so that a null result can pass. The constructor arguments pick the source
 * in execute: no unit means one immediate run, repeat means an interval that starts at once, and
 * otherwise a single delayed timer. Every subscription goes into one CompositeDisposable, so
 * dispose, or disposing the object from getDisposable, stops all runs started by execute. The
 * bound page goes to RetrofitManager.rxTransformer.
 */
package com.galbedex.base.net.http;

import com.galbedex.base.net.retrofit.RetrofitManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 在后台线程执行 doSomethingBackground, 结果 (可以是 null) 在主线程交给 onNext.
 * 给了页面时随页面生命周期结束; 给了周期时每隔一个周期重复执行, 直到 dispose.
 * getDisposable 在 execute 之前就可取得, 用它也能取消任务.
 */
public abstract class BackgroundTask<T> implements BackgroundTaskCallback<T> {

    /**
     * Shared by all execute calls. A disposed CompositeDisposable disposes anything added later,
     * so execute after dispose never delivers results.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    private Object bindLifeObject;
    private long time;
    private TimeUnit unit;
    private boolean repeat;

    public BackgroundTask() {
    }

    public BackgroundTask(Object bindLifeObject) {
        this.bindLifeObject = bindLifeObject;
    }

    /**
     * 立即执行一次, 之后每隔 period 重复.
     */
    public BackgroundTask(long period, TimeUnit unit) {
        this(period, unit, null, true);
    }

    BackgroundTask(long time, TimeUnit unit, Object bindLifeObject, boolean repeat) {
        this.time = time;
        this.unit = unit;
        this.bindLifeObject = bindLifeObject;
        this.repeat = repeat;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    @Override
    public void dispose() {
        disposable.dispose();
    }

    @Override
    public void execute() {
        Observable<Long> source;
        // The no-argument and page constructors leave unit null, so those tasks run exactly once
        // with no delay.
        if (unit == null) {
            source = Observable.just(0L);
        } else if (repeat) {
            // Example: period 5 with SECONDS ticks at 0 s, 5 s, 10 s and so on, and each tick
            // calls doSomethingBackground again until disposed.
            source = Observable.interval(0, time, unit, Schedulers.io());
        } else {
            source = Observable.timer(time, unit, Schedulers.io());
        }
        // RxJava 不接受 null, 结果先装进单元素列表再传到主线程
        source.map(new Function<Long, List<T>>() {
            @Override
            public List<T> apply(Long tick) {
                // singletonList accepts null, so a null result arrives in onNext below as
                // result.get(0) == null.
                return Collections.singletonList(doSomethingBackground());
            }
        }).compose(RetrofitManager.<List<T>>rxTransformer(bindLifeObject))
                .subscribe(new Observer<List<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the upstream handle so that dispose() can cancel the running
                        // source.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(List<T> result) {
                        BackgroundTask.this.onNext(result.get(0));
                    }

                    @Override
                    public void onError(Throwable e) {
                        BackgroundTask.this.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        BackgroundTask.this.onComplete();
                    }
                });
    }

    @Override
    public void onNext(T data) {
    }

    @Override
    public void onError(Throwable e) {
        // The default only prints the error; subclasses override it to report failures.
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
