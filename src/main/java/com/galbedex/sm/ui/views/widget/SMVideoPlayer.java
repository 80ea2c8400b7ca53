/*
 * Extends the library's standard video player with its own layout, and forwards playback and
 * control-visibility changes to an optional VideoStateListener. State changes arrive through
 * setUiWitStateAndScreen. Showing and hiding of controls arrive through onClickUiToggle and
 * dissmissControlView. Tapping the start button also hides the thumbnail view.
 */
package com.galbedex.sm.ui.views.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.galbedex.sm.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class SMVideoPlayer extends JCVideoPlayerStandard {
    private VideoStateListener stateListener;

    public SMVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sm_jc_video_layout;
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        // The library updates its UI first, so the listener sees the new state after it is
        // applied.
        super.setUiWitStateAndScreen(state);

        // With no listener the whole switch is skipped, including the dismiss timer for state 3.
        if (stateListener != null) {
            switch (state) {
                // States 1 and 2 both report onStartLoading. State 4 and any value not listed
                // report nothing.
                case 1:
                    stateListener.onStartLoading();
                    break;
                case 2:
                    stateListener.onStartLoading();
                    break;
                case 3:
                    startDismissControlViewTimer();
                    break;
                case 5:
                    // Completion reports onCompleted and then onControlsHidden through dissmissControlView().
                    stateListener.onCompleted();
                    dissmissControlView();
                    break;
                case 6:
                    stateListener.onPaused();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 点击开始后隐藏封面缩略图
        if (v.getId() == R.id.start) {
            findViewById(R.id.thumb).setVisibility(GONE);
        }
    }

    /**
     * Can be set or replaced at any time, because each callback checks for null when it fires.
     */
    public void setOnVideoStateChangedListener(VideoStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void dissmissControlView() {
        // Reports hidden after the library hides the controls, both for state 5 and for any other
        // call to this method.
        super.dissmissControlView();
        if (stateListener != null) {
            stateListener.onControlsHidden();
        }
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        // 2.5秒后通知控件已隐藏
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onControlsHidden();
                }
            }
        }, 2500);

        if (stateListener != null) {
            // onControlsShown fires on every toggle call, before the delayed hidden callback.
            stateListener.onControlsShown();
        }

        int currentOrientation = getResources().getConfiguration().orientation;
        // The back button is shown only in landscape.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            backButton.setVisibility(VISIBLE);
        } else {
            backButton.setVisibility(GONE);
        }
    }

    public interface VideoStateListener {
        void onControlsShown();

        void onControlsHidden();

        void onStartLoading();

        void onPaused();

        void onCompleted();
    }
}
