/* Stand-in for the JCVideoPlayer library (fm.jiecao.jcvideoplayer_lib, not served by any registry
 * here): a small working player with the members the app calls. It inflates the subclass's layout
 * (getLayoutId), plays through android.widget.VideoView (MediaPlayer) put into the layout's
 * "surface_container", and drives the views the layout names: "start" (play / pause), "thumb"
 * (cover), "loading", "layout_top" (back and title), "layout_bottom" (seek bar "bottom_seek_progress",
 * times "current" / "total"), "back", "title". Views the layout lacks are left out. */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 视频播放控件。状态：0 未播放，1 准备中，2 缓冲中，3 播放中，5 播放完成，6 暂停，7 出错。
 * 点击画面显示控制栏，2.5 秒后自动隐藏。
 */
public abstract class JCVideoPlayerStandard extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 2;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 5;
    public static final int CURRENT_STATE_PAUSE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * This is the only screen mode here, and currentScreen is stored without changing any layout;
     * the library also defines list, fullscreen and tiny-window modes and can switch between them.
     */
    public static final int SCREEN_LAYOUT_NORMAL = 0;

    private static final int DISMISS_CONTROL_DELAY = 2500;
    /** The player that plays now; releaseAllVideos stops it. */
    private static WeakReference<JCVideoPlayerStandard> playing;

    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_LAYOUT_NORMAL;
    public String url = "";

    public ImageView startButton;
    public ImageView thumbImageView;
    public ImageView backButton;
    public TextView titleTextView;
    public ViewGroup topContainer;
    public ViewGroup bottomContainer;
    private ViewGroup surfaceContainer;
    private View loadingView;
    private SeekBar progressBar;
    private TextView currentTimeTextView;
    private TextView totalTimeTextView;
    private VideoView videoView;

    private final Runnable dismissControlTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                dissmissControlView();
            }
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && currentState == CURRENT_STATE_PLAYING) {
                int position = videoView.getCurrentPosition();
                int duration = videoView.getDuration();
                if (progressBar != null && duration > 0) {
                    progressBar.setProgress((int) (position * 100L / duration));
                }
                setText(currentTimeTextView, stringForTime(position));
                setText(totalTimeTextView, stringForTime(duration));
                postDelayed(this, 500);
            }
        }
    };

    public JCVideoPlayerStandard(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** 控件的布局，由子类给出。 */
    public abstract int getLayoutId();

    private void init(Context context) {
        // This class is abstract here, so every subclass must give a layout; the library's
        // JCVideoPlayerStandard is concrete and inflates its own standard layout.
        View.inflate(context, getLayoutId(), this);
        startButton = (ImageView) find("start");
        thumbImageView = (ImageView) find("thumb");
        backButton = (ImageView) find("back");
        titleTextView = (TextView) find("title");
        topContainer = (ViewGroup) find("layout_top");
        bottomContainer = (ViewGroup) find("layout_bottom");
        surfaceContainer = (ViewGroup) find("surface_container");
        loadingView = find("loading");
        progressBar = (SeekBar) find("bottom_seek_progress");
        currentTimeTextView = (TextView) find("current");
        totalTimeTextView = (TextView) find("total");
        if (startButton != null) {
            startButton.setOnClickListener(this);
        }
        if (thumbImageView != null) {
            thumbImageView.setOnClickListener(this);
        }
        if (surfaceContainer != null) {
            surfaceContainer.setOnClickListener(this);
        }
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        if (progressBar != null) {
            progressBar.setMax(100);
            progressBar.setOnSeekBarChangeListener(this);
        }
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
    }

    /** The library ships no R of its own, so views are looked up by their names in the app's resources. */
    private View find(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /**
     * 设置视频地址；objects 的第一个值（若有）作标题。地址为空时返回 false。
     */
    public boolean setUp(String url, int screen, Object... objects) {
        if (url == null || url.length() == 0) {
            return false;
        }
        if (url.equals(this.url) && currentState != CURRENT_STATE_NORMAL) {
            return false;
        }
        releaseVideo();
        this.url = url;
        this.currentScreen = screen;
        if (objects != null && objects.length > 0 && objects[0] != null) {
            setText(titleTextView, objects[0].toString());
        }
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
        return true;
    }

    /** 开始播放（未设置地址时不做任何事）。 */
    public void startVideo() {
        if (url == null || url.length() == 0 || surfaceContainer == null) {
            return;
        }
        releaseAllVideos();
        // Each start makes a new VideoView inside this player. The library instead plays through
        // one media manager shared by all players and draws to a texture view.
        videoView = new VideoView(getContext());
        surfaceContainer.addView(videoView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            setUiWitStateAndScreen(CURRENT_STATE_PLAYING_BUFFERING_START);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
                        }
                        return false;
                    }
                });
                videoView.start();
                setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setUiWitStateAndScreen(CURRENT_STATE_AUTO_COMPLETE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setUiWitStateAndScreen(CURRENT_STATE_ERROR);
                return true;
            }
        });
        playing = new WeakReference<>(this);
        setUiWitStateAndScreen(CURRENT_STATE_PREPARING);
        videoView.setVideoURI(Uri.parse(url));
    }

    /**
     * 按状态刷新界面：封面只在未播放时显示，加载圈在准备和缓冲时显示，开始按钮在播放中显示暂停图标。
     */
    public void setUiWitStateAndScreen(int state) {
        currentState = state;
        removeCallbacks(progressTask);
        boolean loading = state == CURRENT_STATE_PREPARING || state == CURRENT_STATE_PLAYING_BUFFERING_START;
        setVisible(loadingView, loading);
        setVisible(thumbImageView, state == CURRENT_STATE_NORMAL);
        if (startButton != null) {
            startButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            startButton.setImageResource(state == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
        switch (state) {
            case CURRENT_STATE_PLAYING:
                post(progressTask);
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (progressBar != null) {
                    progressBar.setProgress(100);
                }
                setVisible(bottomContainer, true);
                break;
            case CURRENT_STATE_ERROR:
                releaseVideo();
                currentState = CURRENT_STATE_ERROR;
                setVisible(bottomContainer, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == startButton || v == thumbImageView) {
            if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR
                    || currentState == CURRENT_STATE_AUTO_COMPLETE) {
                startVideo();
            } else if (currentState == CURRENT_STATE_PLAYING) {
                videoView.pause();
                setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
            } else if (currentState == CURRENT_STATE_PAUSE) {
                videoView.start();
                setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
            }
        } else if (v == surfaceContainer) {
            onClickUiToggle();
        } else if (v == backButton && getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    /** 点击画面：显示控制栏，并重新开始自动隐藏的计时。 */
    public void onClickUiToggle() {
        setVisible(topContainer, true);
        setVisible(bottomContainer, true);
        startDismissControlViewTimer();
    }

    /** 隐藏控制栏。 */
    public void dissmissControlView() {
        setVisible(topContainer, false);
        setVisible(bottomContainer, false);
    }

    /** 2.5 秒后隐藏控制栏（仍在播放时）。 */
    public void startDismissControlViewTimer() {
        removeCallbacks(dismissControlTask);
        postDelayed(dismissControlTask, DISMISS_CONTROL_DELAY);
    }

    /** 停止正在播放的视频。 */
    public static void releaseAllVideos() {
        JCVideoPlayerStandard player = playing == null ? null : playing.get();
        if (player != null) {
            player.releaseVideo();
            player.setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
        }
        playing = null;
    }

    private void releaseVideo() {
        removeCallbacks(progressTask);
        removeCallbacks(dismissControlTask);
        if (videoView != null) {
            videoView.stopPlayback();
            if (surfaceContainer != null) {
                surfaceContainer.removeView(videoView);
            }
            videoView = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The video seeks on every change the user makes while dragging; the library seeks once,
        // in onStopTrackingTouch, from the final progress.
        if (fromUser && videoView != null && videoView.getDuration() > 0) {
            videoView.seekTo((int) ((long) videoView.getDuration() * progress / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        removeCallbacks(dismissControlTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startDismissControlViewTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (playing != null && playing.get() == this) {
            playing = null;
        }
        releaseVideo();
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    private static String stringForTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
