/*
 * Starts a batch image upload. The paths are filtered to existing regular files and their sizes
 * are summed. A BatchUploadSubscriber then runs on the io scheduler, and its single result or
 * error reaches a BatchCallback on the Android main thread.
 */
package com.galbedex.base.net.interceptor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBatchUploader {

    private static final int IMAGE_MAX_SIZE = 1024;

    public static void uploadBatch(List<String> filePaths, final BatchCallback callback) {

        final List<File> files = new ArrayList<>();
        long uploadSum = 0L;
        for (String filePath : filePaths) {
            File file = new File(filePath);
            // Missing paths and directories are skipped without notice and add nothing to the
            // progress total.
            if (file.isFile()) {
                files.add(file);
                uploadSum += file.length();
            }
        }
        final long finalUploadSum = uploadSum;

        Observable.create(new BatchUploadSubscriber(callback, finalUploadSum, files))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the Disposable to the caller so it can cancel the batch.
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(String url) {
                        callback.onSuccess(url);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Receives the exception from the first failed upload. onSuccess is not
                        // called in that case.
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * onProgress gets the bytes sent so far and the batch total. onSuccess gets all server replies
     * joined with #.
     */
    public interface BatchCallback {
        void onSubscribe(Disposable d);

        void onProgress(long pro, long total, boolean done);

        void onSuccess(String url);

        void onError(Throwable e);
    }
}
