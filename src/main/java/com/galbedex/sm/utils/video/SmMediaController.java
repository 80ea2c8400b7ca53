/*
 * Draws an overlay of playback controls over a MediaPlayerControl, usually a VideoView: a
 * play/pause button, a seek bar with elapsed and total times, a full-screen button and, in
 * landscape, a top bar with title, clock and network label. initialize inflates the layout hidden.
 * show2 makes it visible, starts a progress tick that reschedules itself and a signal/clock task,
 * and schedules hideRunnable; hide undoes these. Touch, trackball and key events lead to show2,
 * hide or togglePlayPause. Playback is started through startPlaybackIfAllowed, which may first ask
 * for confirmation on one network type, then sets the URI and starts the video from a shared list
 * of prepared listeners.
 */
package com.galbedex.sm.utils.video;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.sm.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A view containing controls for a MediaPlayer: a play/pause button,
 * a full screen button and a progress slider. It keeps the controls
 * in sync with the state of the MediaPlayer.
 */
public class SmMediaController extends FrameLayout {
    /** delay in milliseconds after which the controls are automatically hidden */
    private static final int HIDE_DELAY_MS = 3000;

    /**
     * Kept separately because the inflated layout is built from this context's LayoutInflater, and
     * updateOrientation reads the current configuration from its resources.
     */
    private final Context                         context;
    /**
     * The player every button, key and progress update acts on; most paths call it without a null
     * check, so it must be set through setMediaPlayer or setVideoView before the controls are
     * used.
     */
    private       MediaController.MediaPlayerControl mediaPlayer;
    private       ImageButton                     playPauseButton;
    /**
     * Declared as ProgressBar so a layout may supply a display-only bar; bindViews gives it a max
     * of 1000, so progress is in thousandths of the duration.
     */
    private       ProgressBar                     seekBar;
    private       TextView                        endTimeView;
    private       TextView                        nowTimeView;
    /**
     * Top bar holding back button, title, clock and signal label; shown only when isPortrait is
     * false.
     */
    private       RelativeLayout                  topLayout;
    private       ImageButton                     backButton;
    private       TextView                        titleView;
    private       TextView                        timeView;
    private       TextView                        signalView;
    private       ImageButton                     fullScreenButton;
    /**
     * Set by setVideoView, or by setMediaPlayer when the player is a VideoView; setVideoUri,
     * startPlaybackIfAllowed and addOnPreparedListener act on it only when it is non-null.
     */
    private        VideoView videoView;
    /**
     * True once setVideoUri has already handed the URI to the video view; startPlaybackIfAllowed
     * then starts without asking for confirmation.
     */
    private boolean videoUriSet;
    /**
     * Created by show2 only when null, and disposed and cleared by hide and onDetachedFromWindow,
     * so each visible period has at most one such task.
     */
    private       BackgroundTask                  signalTask;
    /** whether media controller view is showing */
    private       boolean                         shown;
    /** whether the progress bar is being dragged by user */
    private       boolean                         dragging;
    /** format builder */
    StringBuilder formatBuilder;
    /** format */
    Formatter     formatter;
    /** the controller view */
    private View controllerView;
    /**
     * Last URI given to setVideoUri, kept so startPlayback can set it on the video view later.
     */
    private Uri videoUri;

    /** orientation type : portrait */
    public static final int ORIENTATION_PORTRAIT = 1;
    /** orientation type : landscape */
    public static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * Starts true and is refreshed from the resources configuration on every configuration change;
     * it decides the top bar's visibility and which orientation the full-screen button requests.
     */
    private boolean isPortrait = true;

    /** full screen orientation listener */
    private ViewOrientationListener orientationListener;
    /**
     * Set after the user accepts the confirmation dialog, so later starts on this controller skip
     * the dialog.
     */
    private boolean mobileDataConfirmed;

    /** full screen orientation listener */
    public interface ViewOrientationListener {
        /**
         * when the view requests an orientation change
         * @param orientation
         */
        void onOrientationChanged(int orientation);
    }

    /** media play listener */
    private MediaPlayListener  mediaPlayListener;

    /** media play listener */
    public interface MediaPlayListener {
        /**
         * when show play view
         */
        void onShow();

        /**
         * when the controller view is hidden
         */
        void onHide();

        /**
         * when play status in the media view
         */
        void onPlay();
        /**
         * when pause status
         */
        void onPause();
    }

    /**
     * Empty implementations of every callback, so a listener overrides only the events it needs.
     */
    public static abstract class MediaPlayListenerAdapter implements MediaPlayListener {
        @Override public void onPlay () { }
        @Override public void onHide () { }
        @Override public void onShow () { }
        @Override public void onPause() { }
    }

    /**
     * Constructor for code; initialize inflates and attaches the controller layout at once.
     */
    public SmMediaController(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    /**
     * Constructor used for XML inflation; initialize replaces controllerView with the inflated
     * layout, so onFinishInflate binds that layout.
     */
    public SmMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.controllerView = this;
        this.context = context;
        initialize();
    }

    /**
     * Binds the controller's child views again once inflation from XML is done, which re-attaches
     * the click and seek listeners and creates a fresh formatter.
     */
    public void onFinishInflate() {
        if (this.controllerView != null) {
            bindViews(this.controllerView);
        }
        super.onFinishInflate();
    }

    /**
     * Sizes controllerView to its parent's current width and height in pixels by editing its
     * layout params in place; it runs on every layout change of this frame and when the controls
     * are first shown.
     */
    private void updateLayoutSize() {
        ViewParent container = this.controllerView.getParent();
        if (container instanceof View) {
            ViewGroup.LayoutParams lp = this.controllerView.getLayoutParams();
            lp.height = ((View) container).getHeight();
            lp.width = ((View) container).getWidth();
        }
    }

    /**
     * Specifies the media player to be controlled.
     * @param mediaPlayer the MediaPlayerControl interface
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayer) {
        // Setting a player also updates the play/pause icon, which notifies the play listener with
        // onPlay or onPause.
        this.mediaPlayer = mediaPlayer;
        if (mediaPlayer instanceof VideoView) {
            this.videoView = (VideoView) mediaPlayer;
        }
        updatePlayPauseButton();
    }

    /**
     * Unlike setMediaPlayer, this always replaces both the video view and the controlled player.
     */
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        mediaPlayer = videoView;
        updatePlayPauseButton();
    }

    /**
     * Builds the hierarchy once: the layout is inflated with no parent, so this frame supplies
     * MATCH_PARENT params, and it starts GONE until show2 makes it visible.
     */
    protected void initialize() {
        addOnLayoutChangeListener(layoutChangeListener);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        removeAllViews();
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controllerView = inflate.inflate(R.layout.layout_video_media_controller, null);
        controllerView.setOnTouchListener(touchListener);
        controllerView.setVisibility(GONE);
        bindViews(controllerView);
        addView(controllerView, layoutParams);
    }

    /**
     * Looks up each control in rootView and attaches listeners; views the layout lacks stay null
     * and the null checks elsewhere skip them.
     */
    private void bindViews(View rootView) {
        //pause or resume button
        playPauseButton = (ImageButton) rootView.findViewById(R.id.media_play_or_pause);
        if (playPauseButton != null) {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playPauseClickListener);
        }

        //full screen button
        fullScreenButton = (ImageButton) rootView.findViewById(R.id.media_full_screen);
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(fullScreenClickListener);
        }

        //progress bar
        seekBar = (ProgressBar) rootView.findViewById(R.id.media_seek_bar);
        if (seekBar != null) {
            // Only an AppCompatSeekBar gets the drag listener; any other ProgressBar only displays
            // progress and cannot seek.
            if (seekBar instanceof AppCompatSeekBar) {
                AppCompatSeekBar seeker = (AppCompatSeekBar) seekBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
            }
            // A max of 1000 makes progress thousandths of the duration, which updateProgress and
            // onProgressChanged both rely on.
            seekBar.setMax(1000);
        }

        //end time
        endTimeView = (TextView) rootView.findViewById(R.id.media_end_time);
        //start time
        nowTimeView = (TextView) rootView.findViewById(R.id.media_now_time);
        //format time builder
        formatBuilder = new StringBuilder();
        //format time tool
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // The top-bar views are optional for the later setters, but topLayout itself is used
        // without a check in updateOrientation and show2.
        topLayout = (RelativeLayout) rootView.findViewById(R.id.media_top_layout);
        titleView = (TextView) rootView.findViewById(R.id.media_top_title);
        timeView = (TextView) rootView.findViewById(R.id.media_top_time);
        signalView = (TextView) rootView.findViewById(R.id.media_top_signal_type);
        backButton = (ImageButton)rootView.findViewById(R.id.media_top_back);
        if(backButton!=null){
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button only asks the listener for portrait; the orientation change
                    // itself is left to the listener.
                    if(orientationListener != null){
                        orientationListener.onOrientationChanged(ORIENTATION_PORTRAIT);
                    }
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    private void updateOrientation() {
        // Reads the orientation from the context's resources instead of newConfig; portrait hides
        // the top bar and landscape shows it.
        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(isPortrait){
            topLayout.setVisibility(GONE);
        }else{
            topLayout.setVisibility(VISIBLE);
        }

    }

    public void setVideoTitle(CharSequence t){
        if (titleView != null)
            titleView.setText(t);
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
        // The URI is always stored, but it is set on the video view right away only when
        // getNetworkType returns 2 and a video view exists; otherwise startPlaybackIfAllowed sets
        // it when playback starts.
        if (com.galbedex.comment.util.NetworkUtils.getNetworkType(getContext()) == 2 && videoView != null) {
            videoView.setVideoURI(uri);
            videoUriSet = true;
        }
    }

    /**
     * Shows the controls with the standard three-second auto-hide.
     */
    public void showDefault() {
        show2(HIDE_DELAY_MS);
    }

    public boolean isPlaying() {
        // False when no player has been set yet.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Returns true when the caller may toggle play/pause now: playback has already moved past
     * position 0, or it was started directly. Returns false when there is no video view or a
     * confirmation dialog was shown instead.
     */
    public boolean startPlaybackIfAllowed() {
        boolean res = true;
        if (videoView == null || videoView.getCurrentPosition() <= 0) {
            final Runnable startPlayback = new Runnable() {
                @Override
                public void run() {
                    // Setting the URI makes the video prepare again; startOnPrepared then starts
                    // playback and shows the controls once it is prepared.
                    videoView.setVideoURI(videoUri);
                    // A single start listener is kept in the list; a later start replaces the
                    // earlier entry.
                    preparedListeners.remove(startOnPrepared);
                    addOnPreparedListener(startOnPrepared);
                }
            };
            if (videoView == null) {
                res = false;
            //是否已经确认过流量连接的提醒,或者网络不是移动网络,直接开始播放
            } else if (videoUriSet || mobileDataConfirmed || com.galbedex.comment.util.NetworkUtils.getNetworkType(getContext()) != 1) {
                startPlayback.run();
            } else {
                new SmDefaultDialog.Builder(context).setTitle("网络提示")
                        .setMessage("您当前使用[数据流量],播放视频将会消耗您较多流量，建议您切换到WIFI环境播放视频.")
                        .setNegativeButton("取消", null).setPositiveButton("播放", new SmDefaultDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                                // Playback starts only on the positive button; the negative button
                                // just closes the dialog, leaving the video unstarted.
                                startPlayback.run();
                                mobileDataConfirmed = true;
                            }
                        }).cancelOutside(false).show();
                // False here because playback is deferred to the dialog, so the click handler must
                // not also toggle play/pause.
                res = false;
            }
        }
        return res;
    }

    /**
     * Only ever disables controls the player reports it cannot support; it never re-enables them,
     * so setEnabled enables first and then calls this.
     */
    private void updateEnabledState() {
        try {
            if (playPauseButton != null && !mediaPlayer.canPause()) {
                playPauseButton.setEnabled(false);
            }
            // The full-screen button is tied to forward-seek support, so a player that cannot seek
            // forward also loses full-screen.
            if (fullScreenButton != null && !mediaPlayer.canSeekForward()) {
                fullScreenButton.setEnabled(false);
            }
            if (seekBar != null && !mediaPlayer.canSeekBackward() && !mediaPlayer.canSeekForward()) {
                seekBar.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't disable
            // the buttons.
        }
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after a time of delay.
     * @param timeout the timeout in milliseconds. Use 0 to show
     * the controller until hide() is called.
     */
    public void show2(int timeout) {
        // Progress, focus, enabled state and size are refreshed only when the controls go from
        // hidden to visible; repeated calls skip this.
        if (!shown) {
            updateProgress();
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
            updateEnabledState();
            updateLayoutSize();
            controllerView.setVisibility(VISIBLE);
            shown = true;
        }
        updatePlayPauseButton();
        // Starts the once-a-second progress tick; updateProgressRunnable reschedules itself only
        // while visible, not dragging and playing.
        post(updateProgressRunnable);
        // A timeout of 0 also cancels a hide that an earlier call already scheduled.
        removeCallbacks(hideRunnable);
        // For example, a touch-down calls show2(0) so the controls stay up, then touch-up calls
        // show2(3000) to start the countdown.
        if (timeout != 0) {
            postDelayed(hideRunnable, timeout);
        }

        if(signalTask == null){
            // Built once per visible period; on each run it sets the signal label and the clock,
            // and both view updates go through post so they run on this view's UI thread.
            signalTask = new BackgroundTask(2, TimeUnit.SECONDS) {
                SignalTypeUpdater signalUpdater;
                SimpleDateFormat dateFormat;
                @Override
                public Object doSomethingBackground() {
                    // Stays 0 when getNetworkType returns a value other than 0, 1 or 2.
                    Integer id = 0;
                    int f = com.galbedex.comment.util.NetworkUtils.getNetworkType(SmMediaController.this.getContext());
                    if(f==0){
                        id = R.string.signal_no;
                    }else if(f==2){
                        id = R.string.signal_wifi;
                    }else if(f==1){
                        id = R.string.signal_shuju;
                    }
                    // One SignalTypeUpdater is created and then reused, with only its resource id
                    // replaced on later runs.
                    if(signalUpdater == null){
                        signalUpdater = new SignalTypeUpdater(id);
                    }else{
                        signalUpdater.setTextResId(id);
                    }
                    SmMediaController.this.post(signalUpdater);
                    SmMediaController.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if(dateFormat == null){
                                // Created on first use and then reused; the pattern is replaced
                                // with hours and minutes, so the clock reads like 14:05.
                                dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
                                dateFormat.applyPattern("HH:mm");
                            }
                            if(timeView!=null) {
                                timeView.setText(dateFormat.format(new Date(System.currentTimeMillis())));
                            }
                        }
                    });
                    return null;
                }
            };
            signalTask.execute();
        }

        // onShow is sent on every call, including calls made while the controls are already
        // visible.
        if (mediaPlayListener != null) {
            mediaPlayListener.onShow();
        }

        // Reapplied on every show, so the top bar follows the last known orientation even if
        // something else changed its visibility.
        topLayout.setVisibility(isPortrait ? GONE : VISIBLE);
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * Leaving the window ends the signal task and clears the field so a later show2 creates a new
     * one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (signalTask != null) {
            signalTask.dispose();
            signalTask = null;
        }
    }

    /**
     * Hiding stops the progress tick and the signal task; onHide is sent even when the controls
     * were already hidden.
     */
    public void hide() {
        if (shown) {
            try {
                removeCallbacks(updateProgressRunnable);
                controllerView.setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            shown = false;
        }

        if (signalTask != null) {
            signalTask.dispose();
            signalTask = null;
        }

        if (mediaPlayListener != null) {
            mediaPlayListener.onHide();
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, using hours only when non-zero: 3725000
     * gives 1:02:05 and 125000 gives 02:05. The shared builder is cleared first because the
     * Formatter appends to it.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns 0 with no player or during a drag, so the user's thumb position and time text are
     * not overwritten while seeking.
     */
    private int updateProgress() {
        int position = 0;
        if (!(mediaPlayer == null || dragging)) {
            position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (seekBar != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    seekBar.setProgress((int) pos);
                }
                int percent = mediaPlayer.getBufferPercentage();
                //设置第二进度条为正在缓冲
                seekBar.setSecondaryProgress(percent * 10);
            }
            //设置视频总时长
            if (endTimeView != null) {
                // The total time is shown as reported by the player, so an unknown or negative
                // duration is formatted as given.
                endTimeView.setText(formatTime(duration));
            }

            //设置现在播放到哪里
            if (nowTimeView != null) {
                nowTimeView.setText(formatTime(position));
            }
        }

        return position;
    }

    /**
     * Keeps the controller matched to this frame's size whenever the frame is laid out again.
     */
    private final OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateLayoutSize();
        }
    };

    private final OnClickListener playPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggling happens only when startPlaybackIfAllowed allows it; when a dialog is shown
            // the click does nothing else.
            if (startPlaybackIfAllowed()) {
                togglePlayPause();
                show2(HIDE_DELAY_MS);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the frame is consumed: down keeps the controls up until up starts the
        // auto-hide, and cancel hides them at once.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mediaPlayer != null) {
                    show2(0); // show until hide is called
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mediaPlayer != null) {
                    show2(HIDE_DELAY_MS); // start timeout
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show2(HIDE_DELAY_MS);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // Only the first down event counts, so holding a key does not toggle repeatedly; up events
        // of the handled keys are still consumed.
        boolean isDown = (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN);
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (isDown) {
                togglePlayPause();
                show2(HIDE_DELAY_MS);
                if (playPauseButton != null) {
                    playPauseButton.requestFocus();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Play starts only when paused and pause only when playing, so these keys never
            // toggle.
            if (isDown && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (mediaPlayListener != null) {
                    mediaPlayListener.onPlay();
                }
                updatePlayPauseButton();
                show2(HIDE_DELAY_MS);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (isDown && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayPauseButton();
                show2(HIDE_DELAY_MS);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // don't show the controls for volume adjustment
            res = super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (isDown) {
                hide();
            }
        } else {
            // Any other key shows the controls and is still passed on for normal handling.
            show2(HIDE_DELAY_MS);
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    /**
     * onPlay or onPause is sent on every call, not only when the state changes, so show2 and
     * togglePlayPause also trigger it.
     */
    private void updatePlayPauseButton() {
        if (controllerView == null || playPauseButton == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            if (mediaPlayListener != null) {
                mediaPlayListener.onPlay();
            }
            playPauseButton.setImageResource(R.drawable.icon_video_pause);
        }else{
            if (mediaPlayListener != null) {
                mediaPlayListener.onPause();
            }
            playPauseButton.setImageResource(R.drawable.icon_video_play);
        }
    }

    /**
     * The icon is set before the player call and set again by updatePlayPauseButton from the
     * player's reported state afterwards.
     */
    private void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.icon_video_play);
            mediaPlayer.pause();
        } else {
            playPauseButton.setImageResource(R.drawable.icon_video_pause);
            mediaPlayer.start();
            if (mediaPlayListener != null) {
                mediaPlayListener.onPlay();
            }
        }
        updatePlayPauseButton();
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Schedules the next update at the next whole second of playback: at position 12345 the delay
     * is 1000 - 345 = 655 ms.
     */
    private final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            int pos = updateProgress();
            if (!dragging && shown && mediaPlayer.isPlaying()) {
                postDelayed(updateProgressRunnable, 1000 - (pos % 1000));
            }
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        // Each control is set first, then updateEnabledState disables again the controls the
        // player cannot support.
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (fullScreenButton != null) {
            fullScreenButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }

        updateEnabledState();
        super.setEnabled(enabled);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports the platform MediaController class name so accessibility services treat this
        // view as a media controller.
        return MediaController.class.getName();
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls visible throughout a drag; onStopTrackingTouch
            // replaces it with the normal delay.
            show2(3600000);
            dragging = true;
            removeCallbacks(updateProgressRunnable);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps thousandths back to milliseconds: progress 250 on a 120000 ms video seeks
                // to 30000. The long cast avoids int overflow for long videos.
                int newPosition = (int) (((long) mediaPlayer.getDuration()) * progress / 1000L);
                mediaPlayer.seekTo(newPosition);
                if (nowTimeView != null) {
                    nowTimeView.setText(formatTime(newPosition));
                }
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // dragging must be cleared before updateProgress, which otherwise skips the update and
            // returns 0.
            dragging = false;
            updateProgress();
            updatePlayPauseButton();
            show2(HIDE_DELAY_MS);

            // Ensure that progress is properly updated in the future.
            post(updateProgressRunnable);
        }
    };

    private final OnClickListener fullScreenClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The top bar is made visible at once, but show2 below resets it from isPortrait,
            // which changes only after the configuration actually changes.
            if(topLayout!=null) {
                topLayout.setVisibility(VISIBLE);
            }
           if(orientationListener != null){
               // Asks for the opposite of the current orientation; the listener carries out the
               // change.
               orientationListener.onOrientationChanged(isPortrait ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT);
           }
            show2(HIDE_DELAY_MS);
        }
    };

    /**
     * Listeners run in the order they were added, through the single dispatcher that
     * addOnPreparedListener installs on the video view.
     */
    private List<MediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<>();

    private final MediaPlayer.OnPreparedListener startOnPrepared = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starting here, after preparation, lets playback begin only once the video set by
            // startPlayback is ready, then shows the controls with the usual timeout.
            videoView.start();
            showDefault();
        }
    };

    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Tapping the visible controller hides it and consumes the touch. Otherwise returning
            // false lets the touch continue.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only a down event while shown is consumed; later events of the same gesture
                // still fall through.
                if (shown) {
                    hide();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Lets callers swap the full-screen icon, for example to show an exit icon in landscape.
     */
    public void setScreenOrientalImageRes(@DrawableRes int res) {
        if (fullScreenButton != null) {
            fullScreenButton.setImageResource(res);
        }
    }

    public void setViewOrientationChangedListener(ViewOrientationListener orientationChangedListener){
        orientationListener = orientationChangedListener;
    }

    /**
     * Each call replaces the video view's prepared listener with a new dispatcher over the whole
     * list, so earlier entries still fire; without a video view the listener is only stored until
     * a later call installs a dispatcher.
     */
    public void addOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        preparedListeners.add(listener);
        if (videoView != null) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    for (MediaPlayer.OnPreparedListener onPreparedListener : preparedListeners) {
                        onPreparedListener.onPrepared(mp);
                    }
                }
            });
        }
    }

    /**
     * The one listener notified of show, hide, play and pause; a new one replaces the previous.
     */
    public void setMediaPlayListener(MediaPlayListener playListener) {this.mediaPlayListener = playListener;}

    /**
     * Runnable that applies a string resource to the signal label; its id can be replaced between
     * posts so one instance is reused for every update.
     */
    private class SignalTypeUpdater implements  Runnable{
        private int textResId;
        SignalTypeUpdater(@StringRes int resId){
            this.textResId = resId;
        }
        public void setTextResId(@StringRes int textResId) {
            this.textResId = textResId;
        }
        @Override
        public void run() {
            if (signalView != null) {
                signalView.setText(textResId);
            }
        }
    }
}
