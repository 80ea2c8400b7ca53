/*
 * A lazily created singleton owns at most one MediaPlayer, together with the Uri and listener of
 * the current clip. stopPlay and the completion callback both end through release, which clears
 * those three fields, so a later stopPlay does nothing. Listener callbacks fire only after that
 * release, so the manager is already idle when a listener receives them.
 */
package com.galbedex.base.util.record;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 语音播放：同一时间只播放一段，开始新的一段会先停止正在播放的那段。
 */
public class AudioPlayManager {

    private static AudioPlayManager instance;

    private MediaPlayer mediaPlayer;
    private Uri playingUri;
    private IAudioPlayListener listener;

    private AudioPlayManager() {
    }

    public static synchronized AudioPlayManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }

    /**
     * 播放一段语音。准备失败时当作被停止，回调 onStop。
     */
    public void startPlay(Context context, final Uri uri, IAudioPlayListener playListener) {
        // Stopping first sends onStop to the previous clip's listener before the new Uri and
        // listener replace it.
        stopPlay();
        this.playingUri = uri;
        this.listener = playListener;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, uri);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The listener is read before release clears it; otherwise onComplete could
                    // never be delivered.
                    IAudioPlayListener current = listener;
                    release();
                    if (current != null) {
                        current.onComplete(uri);
                    }
                }
            });
            player.prepare();
            player.start();
            if (listener != null) {
                listener.onStart(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed prepare or start goes through stopPlay, which reports onStop to the new
            // listener and releases the player.
            stopPlay();
        }
    }

    /** 停止正在播放的语音并回调 onStop；没有播放时不做任何事。 */
    public void stopPlay() {
        if (mediaPlayer == null) {
            return;
        }
        IAudioPlayListener current = listener;
        Uri uri = playingUri;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        release();
        if (current != null) {
            current.onStop(uri);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        playingUri = null;
        listener = null;
    }
}
