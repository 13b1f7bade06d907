package com.mivanor.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Plays the app's raw sounds. The player and the pool are shared, so any screen can stop them.
 */
public class SoundUtils {
    /** The looping player of playSoundByMedia; null while nothing plays. */
    public static MediaPlayer mediaPlayer;
    /** The pool of the last playSoundByPool. */
    public static SoundPool soundPool;

    /**
     * Plays a raw sound in a loop until releasePlayer, replacing any sound already playing.
     */
    public static void playSoundByMedia(int rawId, Context context) {
        releasePlayer();
        // create answers null when the sound cannot be prepared.
        mediaPlayer = MediaPlayer.create(context, rawId);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * Stops and frees the player of playSoundByMedia.
     */
    public static void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Plays a short raw sound once through a new pool, which replaces the previous one (a pool
     * cannot be used again after release).
     */
    public static void playSoundByPool(int rawId, Context context) {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status == 0) {
                    pool.play(sampleId, 1, 1, 1, 0, 1);
                }
            }
        });
        soundPool.load(context, rawId, 1);
    }
}
