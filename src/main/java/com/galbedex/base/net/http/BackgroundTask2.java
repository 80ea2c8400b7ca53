/*
 * Fixes repeat to false, so execute uses a single timer. Example: delay 2 with SECONDS runs
 * doSomethingBackground once after two seconds, then completes.
 */
package com.galbedex.base.net.http;

import java.util.concurrent.TimeUnit;

/**
 * 延迟 delay 之后执行一次的 BackgroundTask; 给了页面时随页面生命周期结束.
 */
public abstract class BackgroundTask2<T> extends BackgroundTask<T> {

    public BackgroundTask2(long delay, TimeUnit unit) {
        super(delay, unit, null, false);
    }

    public BackgroundTask2(long delay, TimeUnit unit, Object bindLifeObject) {
        super(delay, unit, bindLifeObject, false);
    }
}
