/*
 * Keeps a single MediaPlayer for the whole process behind a synchronized, lazily built instance;
 * each play call releases the previous player, then creates and starts one for the named raw
 * resource, looping or not, while pauseSound only pauses it.
 */
package com.alsavo.freechristmas;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The app's one player: a new sound replaces the one playing.
 */
public class MyMediaPlayer {

    private static MyMediaPlayer instance;
    private final Context context;
    MediaPlayer player;

    private MyMediaPlayer(Context context) {
        // The application context is kept so the static instance never holds on to the activity
        // that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized MyMediaPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new MyMediaPlayer(context);
        }
        return instance;
    }

    /**
     * Plays the raw resource of that name ("sound1" .. "sound57") once.
     */
    public void playSound(String fileName) {
        play(fileName, false);
    }

    public void playRepeatedSound(String fileName) {
        play(fileName, true);
    }

    private void play(String fileName, boolean looping) {
        if (player != null) {
            player.release();
        }
        int resId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
        player = MediaPlayer.create(context, resId);
        // MediaPlayer.create returns null when the resource can't be prepared; the check leaves
        // nothing playing instead of crashing.
        if (player != null) {
            player.setLooping(looping);
            player.start();
        }
    }

    public void pauseSound() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
