/*
 * Callback for upload progress: bytes so far, total bytes, and a finished flag.
 */
package com.galbedex.base.net.interceptor;

public interface ProgressListener {

    void onProgress(long pro, long total, boolean done);
}
