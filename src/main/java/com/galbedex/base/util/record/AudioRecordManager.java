/*
 * A singleton that owns one MediaRecorder at a time and a main-thread Handler. startRecord creates
 * the file and recorder and starts levelTask, which polls the amplitude every 100 ms and calls
 * stopRecord once maxVoiceDuration seconds have passed. Every exit goes through stopRecorder,
 * which cancels the poll and releases the recorder. stopRecord hands the file to the listener,
 * while destroyRecord and willCancelRecord delete it and send nothing.
 */
package com.galbedex.base.util.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;

/**
 * 语音录制（AMR 格式，存放在应用缓存目录的 record 文件夹）。录音中每 100 毫秒回报一次音量等级 0-7；
 * stopRecord 结束录音并交出文件与时长（秒），willCancelRecord 结束并丢弃本次录音，
 * 达到最长时长时自动结束。
 */
public class AudioRecordManager {

    /** 录音完成与音量变化的回调，在主线程调用。 */
    public interface OnRecordCompletedListener {
        void onCompleted(String path, int voiceLength);

        void audioDBChanged(int level);
    }

    private static AudioRecordManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;
    private int maxVoiceDuration = 60;
    private OnRecordCompletedListener listener;

    /**
     * Reposts itself until the recorder is gone; getMaxAmplitude reports the peak since its
     * previous call, so each level covers roughly the last 100 ms.
     */
    private final Runnable levelTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            if (SystemClock.elapsedRealtime() - startTime >= maxVoiceDuration * 1000L) {
                stopRecord();
                return;
            }
            if (listener != null) {
                int amplitude = recorder.getMaxAmplitude();
                // 振幅 0-32767，按对数分成 0-7 级
                int level = amplitude <= 1 ? 0 : (int) (Math.log10(amplitude) * 7 / Math.log10(32767));
                listener.audioDBChanged(Math.min(7, level));
            }
            handler.postDelayed(this, 100);
        }
    };

    private AudioRecordManager() {
    }

    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    /** 最长录音时长（秒）。 */
    public void setMaxVoiceDuration(int seconds) {
        this.maxVoiceDuration = seconds;
    }

    /**
     * 开始录音；已在录音时先丢弃之前的录音。
     *
     * @param view 触发录音的控件，用来取得 Context
     */
    public void startRecord(View view, OnRecordCompletedListener completedListener) {
        // Discarding any earlier session first means an unfinished recording is deleted without a
        // callback.
        destroyRecord();
        Context context = view.getContext();
        File dir = new File(context.getCacheDir(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        recordFile = new File(dir, System.currentTimeMillis() + ".amr");
        listener = completedListener;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getPath());
            recorder.prepare();
            recorder.start();
            // elapsedRealtime is used for timing, so changes to the wall clock cannot alter the
            // measured duration.
            startTime = SystemClock.elapsedRealtime();
            handler.post(levelTask);
        } catch (Exception e) {
            e.printStackTrace();
            destroyRecord();
        }
    }

    /** 结束录音，交出录音文件和时长；没有在录音时不做任何事。 */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        OnRecordCompletedListener current = listener;
        // The duration is taken before stopping and truncated to whole seconds, so 2.9 s reports
        // 2.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        boolean ok = stopRecorder();
        String path = recordFile.getPath();
        listener = null;
        if (ok && current != null) {
            current.onCompleted(path, seconds);
        }
    }

    /** 结束录音并删除本次的录音文件，不回调。 */
    public void willCancelRecord() {
        destroyRecord();
    }

    /** 停止并释放录音器，删除未交出的录音文件，不回调。 */
    public void destroyRecord() {
        listener = null;
        // Only an unfinished session's file is deleted; after stopRecord the recorder is already
        // null, so a handed-over file is kept.
        if (recorder != null) {
            stopRecorder();
            if (recordFile != null) {
                recordFile.delete();
            }
        }
        recordFile = null;
    }

    private boolean stopRecorder() {
        handler.removeCallbacks(levelTask);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音时间太短时没有任何数据，stop 会抛出异常
            ok = false;
        }
        recorder.release();
        recorder = null;
        return ok;
    }
}
