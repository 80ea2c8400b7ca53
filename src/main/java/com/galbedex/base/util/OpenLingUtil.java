/*
 * Plays one short sound clip through a SoundPool unless a mute flag read from the Syhc store is
 * set. The constructor loads a raw resource and keeps its sound id, openLing plays it at a volume
 * derived from the ring stream, and cloaseLing shuts the pool down under the same mute check.
 */
package com.galbedex.base.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.Syhc;

import java.sql.SQLException;

public class OpenLingUtil {

    private Dao<Syhc, Integer> syhcDao;
    private SoundPool spool;
    private AudioManager audioManager;
    private int hit;

    public OpenLingUtil(Context context, int rawId, Dao<Syhc, Integer> syhcDao) {
        spool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 10);
        // SoundPool.load decodes asynchronously, so openLing should be called only after loading
        // has had time to finish; before that, play yields no sound.
        hit = spool.load(context, rawId, 0);
        this.syhcDao = syhcDao;
    }

    public void openLing(Context context) throws SQLException {
        boolean boo = DaoManager.getSyhcDao(SmApplication.application).isMuted(syhcDao);
        if (!boo) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float audioMaxVolumn = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            // The current ring volume, not its maximum, is divided by 7 and used for both
            // channels, so ring level 7 gives 1.0 and level 3 gives about 0.43.
            float volumnCurrent = audioMaxVolumn / 7;
            int play = spool.play(hit, 1, 1, 0, 0, 1);
            spool.setVolume(play, volumnCurrent, volumnCurrent);
        }

    }

    public void cloaseLing() throws SQLException {
        boolean boo = DaoManager.getSyhcDao(SmApplication.application).isMuted(syhcDao);
        if (!boo) {
            spool.release();
            spool.stop(hit);
        }
    }

}
