package com.garrato.newringtones.download.media_controls.util;

import android.os.Handler;

/**
 * Player state shared by the screens, Controls and SongService.
 */
public class PlayerConstants {

    /**
     * Index of the current song in the "playingArray" preference.
     */
    public static int SONG_NUMBER = 0;
    public static boolean SONG_PAUSED = false;
    /**
     * Installed by the screens; SongService.MainTask posts Integer[]{current ms, total ms, progress %}.
     */
    public static Handler PROGRESSBAR_HANDLER;
    /**
     * Installed by SongService: a message plays the song at SONG_NUMBER.
     */
    public static Handler SONG_CHANGE_HANDLER;
    /**
     * Installed by SongService: a message whose obj is PLAY or PAUSE resumes or pauses the player.
     */
    public static Handler PLAY_PAUSE_HANDLER;
    public static final String PLAY = "play", PAUSE = "pause";
}
