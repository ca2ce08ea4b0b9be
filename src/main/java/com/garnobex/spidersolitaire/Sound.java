/*
 * Wraps a SoundPool of short effects: reinitSound creates the pool and loads each effect into its
 * snd* id field, play sends effects at a volume level chosen by setVolume, and clearGlobalSounds
 * releases the pool so a later reinitSound can rebuild it. While the pool is null or soundEnable
 * is false, play does nothing.
 */
package com.garnobex.spidersolitaire;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class Sound {

    public SoundPool soundPool;
    public int sndClick;
    public int sndNo;
    public int sndDeal;
    public int sndDealInv;
    public int sndHelp;
    public int sndFinish;
    public int sndSolve;
    public int sndUndo;
    public int sndRedo;
    public int sndOpen;
    public int sndOpenInv;
    public int sndGet;
    public int sndPut;
    public int sndShow;
    public boolean soundEnable = true;
    public boolean musicEnable = true;

    public MediaPlayer mediaPlayer = null;


    public void stopMusic() {
    }

    public static int musicResId[] = new int[0];

    public int cachedMusicIndex = -1;

    public boolean isMusicPlaying = false;

    public Sound(Context context) {
    }


    /**
     * Initialize the sound pool.
     * play(soundId) can be used if success
     */
    @SuppressWarnings("deprecation")
    public void reinitSound(Context context) {
        // Builds the pool only once; later calls do nothing until clearGlobalSounds sets it back
        // to null.
        if (soundEnable && soundPool == null) {
            // Up to 8 effects can sound at once on the music stream.
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
            loadGlobalSounds(context);
        }
    }

    /**
     * Clear the sound pool
     */
    public void clearGlobalSounds() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Needs a non-null soundPool; the returned ids belong to this pool, so a rebuild after
     * clearGlobalSounds replaces them all.
     */
    public void loadGlobalSounds(Context context) {
        sndClick = soundPool.load(context, R.raw.click, 1);
        sndNo = soundPool.load(context, R.raw.no, 1);
        sndDeal = soundPool.load(context, R.raw.deal, 1);
        sndDealInv = soundPool.load(context, R.raw.dealinv, 1);
        sndHelp = soundPool.load(context, R.raw.help, 1);
        sndFinish = soundPool.load(context, R.raw.finish, 1);
        sndSolve = soundPool.load(context, R.raw.solve, 1);
        sndUndo = soundPool.load(context, R.raw.undo, 1);
        sndRedo = soundPool.load(context, R.raw.redo, 1);
        sndOpen = soundPool.load(context, R.raw.open, 1);
        sndOpenInv = soundPool.load(context, R.raw.openinv, 1);
        sndGet = soundPool.load(context, R.raw.get, 1);
        sndPut = soundPool.load(context, R.raw.put, 1);
        sndShow = soundPool.load(context, R.raw.show, 1);
    }

    /**
     * Play specified sound from the present pool, if sound is enabled
     */
    public void play(int soundId, float volume) {
        // Volumes below 0.01, including the 0 that setVolume gives for level 0, return without
        // playing.
        if (!soundEnable || soundPool == null || volume<0.01f) {
            return;
        }
        if (volume > 0.99f) {
            volume = 0.99f;
        } else if (volume < 0.0f) {
            volume = 0.0f;
        }
        // Same volume on left and right, priority 1, no loop, normal rate.
        soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
    }

    public float volume = 0.99f;

    public void play(int soundId) {
        play(soundId, volume);
    }

    public void playClick() {
        play(sndClick, volume);
    }

    public void playNo() {
        play(sndNo, volume);
    }


    /**
     * Levels 0, 1 and 2 map to 0, 0.11 and 0.33; any other value, negatives included, gives 0.99.
     */
    public void setVolume(int globalVolume) {
        if (globalVolume == 0) {
            volume = 0.0f;
        } else if (globalVolume == 1) {
            volume = 0.11f;
        } else if (globalVolume == 2) {
            volume = 0.33f;
        } else {
            volume = 0.99f;
        }
    }
}
