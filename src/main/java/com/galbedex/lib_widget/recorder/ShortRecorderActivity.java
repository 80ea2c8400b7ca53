/*
 * Builds its layout in code: a full-screen SurfaceView and one button that toggles recording. The
 * surface callbacks own the camera: surfaceCreated opens it and starts the preview, and
 * surfaceDestroyed releases the recorder and then the camera. startRecording hands the unlocked
 * camera to a MediaRecorder and schedules autoStop. stopRecording can be reached from the button,
 * the timer or onPause; it either returns the file or deletes it and lets the user retry.
 */
package com.galbedex.lib_widget.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;

/**
 * 小视频录制：后置摄像头预览，点“录制”开始、点“完成”或满 {@link #MAX_SECONDS} 秒结束。
 * 结束后以 RESULT_OK 返回，Intent 的 data 是视频文件的 Uri，附加项 "path" 是文件路径（MP4，
 * 存放在应用缓存目录的 video 文件夹）；返回键或打不开摄像头时以 RESULT_CANCELED 返回。
 */
public class ShortRecorderActivity extends Activity implements SurfaceHolder.Callback {

    private static final int MAX_SECONDS = 10;

    private SurfaceView surfaceView;
    private Button recordButton;
    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;
    /**
     * Created during construction on the UI thread, so autoStop runs on the same thread as the
     * button handler.
     */
    private final Handler handler = new Handler();

    private final Runnable autoStop = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recordButton = new Button(this);
        recordButton.setText("录制");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (32 * getResources().getDisplayMetrics().density);
        root.addView(recordButton, lp);
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recorder doubles as the is-recording flag: it is non-null only between a
                // successful start and the release.
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera. Any failure here
            // cancels the activity.
            camera = Camera.open();
            // Rotates the preview 90 degrees for portrait, matching the 90-degree orientation hint
            // given to the recorder.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseRecorder();
        releaseCamera();
    }

    private void startRecording() {
        // A null camera means surfaceCreated failed or the surface is gone, so nothing is
        // recorded.
        if (camera == null) {
            return;
        }
        File dir = new File(getCacheDir(), "video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named from the current time in milliseconds, so each take gets a new file under
        // cache/video.
        videoFile = new File(dir, System.currentTimeMillis() + ".mp4");
        try {
            // MediaRecorder needs the camera unlocked before setCamera, and releaseRecorder locks
            // it again. The setters must stay in this order: sources, then profile, then output
            // and preview, then prepare and start.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            recorder.setOrientationHint(90);
            recorder.setOutputFile(videoFile.getPath());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recordButton.setText("完成");
            // Caps the clip at 10 s; both stopRecording and releaseRecorder remove this callback.
            handler.postDelayed(autoStop, MAX_SECONDS * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(autoStop);
        boolean ok = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, and
            // that case is treated as too short.
            recorder.stop();
        } catch (RuntimeException e) {
            // 时间太短，没有录到任何画面
            ok = false;
        }
        releaseRecorder();
        if (ok) {
            Intent data = new Intent();
            data.setData(Uri.fromFile(videoFile));
            data.putExtra("path", videoFile.getPath());
            setResult(RESULT_OK, data);
            finish();
        } else {
            // The partial file is deleted and recorder is already null, so the next button press
            // starts a fresh take.
            videoFile.delete();
            recordButton.setText("录制");
            Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseRecorder() {
        handler.removeCallbacks(autoStop);
        if (recorder != null) {
            recorder.release();
            recorder = null;
            // Gives camera ownership back from the recorder, so the preview can continue or the
            // camera can be released.
            if (camera != null) {
                camera.lock();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving mid-recording finishes the take; a successful stop also sets the result and
        // finishes the activity.
        if (recorder != null) {
            stopRecording();
        }
    }
}
