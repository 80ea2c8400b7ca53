/*
 * Receives each clip's start, stop and completion, identified by its Uri.
 */
package com.galbedex.base.util.record;

import android.net.Uri;

/**
 * 语音播放的状态回调，都在主线程调用：开始播放、被停止（stopPlay 或开始播放另一段）、播放完毕。
 */
public interface IAudioPlayListener {

    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
