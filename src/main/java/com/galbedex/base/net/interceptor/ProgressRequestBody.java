/*
 * Wraps a RequestBody so that writing it reports progress. The whole body is first written into an
 * in-memory buffer to learn its size, then copied to the network sink in 2048-byte chunks. After
 * each chunk the cumulative byte count is posted to the Android main thread through an RxJava 1
 * Observable, so the listener may run after the write has already moved on.
 */
package com.galbedex.base.net.interceptor;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;

public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        super();
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        if (listener != null) {
            Buffer buffer = new Buffer();
            this.body.writeTo(buffer);
            long total = buffer.size();
            if (total != -1) {
                long current = 0;
                // Example with 5000 bytes: chunks end at 2048 and 4096, and those counts are
                // reported. Then the last 904 bytes are copied, and 5000 is reported with done
                // true.
                long step = 2048;
                while (step + current < total) {
                    buffer.copyTo(bufferedSink.buffer(), current, step);
                    current += step;
                    Observable.just(current)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long progress) {
                                    com.orhanobut.logger.Logger.t("progress").d("upload:" + progress);
                                    // Inside the loop, progress always stays below total, so done
                                    // is false here.
                                    listener.onProgress(progress, total, progress == total);
                                }
                            });
                    bufferedSink.flush();
                }
                buffer.copyTo(bufferedSink.buffer(), current, total - current);
                bufferedSink.flush();
                Observable.just(total).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        com.orhanobut.logger.Logger.t("progress").d("upload:" + aLong);
                        listener.onProgress(aLong, total, aLong == total);
                    }
                });
                buffer.clear();
            }
        } else {
            // Without a listener the body is streamed straight through, with no buffering.
            this.body.writeTo(bufferedSink);
        }
    }
}
