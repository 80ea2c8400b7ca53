/*
 * Adds a video player on top of the information detail screen. The player view is found before the
 * parent sets up. Each time the parent rebuilds its rows, the video address, title and cover of
 * the first detail item are fed to the player. All playback is released whenever the screen
 * pauses.
 */
package com.galbedex.sm.ui.views.information;

import android.text.TextUtils;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.widget.SMVideoPlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

/**
 * 视频资讯详情：与资讯详情相同的详情、分享、评论数和回复列表，上方加一个视频播放器。
 * 入参同 InformationActivity：int "smAskQuestionId" 或 Serializable "data"（SmAskQuestionJson）。
 */
public class VideoDetailActivity extends InformationActivity {

    private SMVideoPlayer videoPlayer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        // Found before super.initViewsAndEvents, so that videoPlayer is already set if the parent
        // builds its rows during setup.
        videoPlayer = (SMVideoPlayer) findViewById(R.id.video_detail_player);
        super.initViewsAndEvents();
    }

    /**
     * The rows are rebuilt each time the detail arrives (cache, then network); the question the
     * detail row shows carries the video address, cover and title.
     */
    @Override
    protected void createVLayoutSubAdapters(List subAdatpers) {
        super.createVLayoutSubAdapters(subAdatpers);
        // The first item is read after super has built the rows; a question without a video
        // address leaves the player untouched.
        SmAskQuestionJson question = detailAdapter.getData().get(0);
        if (question != null && !TextUtils.isEmpty(question.getVideoUrl())) {
            // The cover is loaded only when setUp returns true and a photo address exists.
            if (videoPlayer.setUp(HttpStringUtil.getRealUrl(question.getVideoUrl()),
                    JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, question.getAskTitle())
                    && !TextUtils.isEmpty(question.getPhotoUrl())) {
                ImageLoader.getInstance().load(this, HttpStringUtil.getImageRealUrl(question.getPhotoUrl()),
                        videoPlayer.thumbImageView);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player, not just this one, so no video keeps playing after the screen is
        // left.
        JCVideoPlayerStandard.releaseAllVideos();
    }
}
