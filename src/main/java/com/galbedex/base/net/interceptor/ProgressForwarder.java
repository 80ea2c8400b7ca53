/*
 * Adds each reported byte count to a running total that is shared by a whole batch. It reports
 * that total against the batch size and flags done only when the two match exactly.
 */
package com.galbedex.base.net.interceptor;

/**
 * @desc: 进度转发
 */
class ProgressForwarder implements ProgressListener {

    final BatchUploadSubscriber owner;
    long transferred;

    ProgressForwarder(BatchUploadSubscriber owner) {
        this.owner = owner;
        this.transferred = 0;
    }

    @Override
    public void onProgress(long pro, long total, boolean done) {
        this.transferred += pro;
        owner.callback.onProgress(transferred, owner.totalSize, transferred == owner.totalSize);
    }
}
