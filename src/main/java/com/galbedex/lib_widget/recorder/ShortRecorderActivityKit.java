package com.galbedex.lib_widget.recorder;

/**
 * Android 5.0 以下使用的小视频录制页。录制用的 android.hardware.Camera 与 MediaRecorder
 * 在各版本上都可用，所以与 {@link ShortRecorderActivity} 相同。
 */
public class ShortRecorderActivityKit extends ShortRecorderActivity {
}
