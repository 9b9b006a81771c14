package com.garrato.newringtones.download.media_controls;

import android.content.Context;

import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.media_controls.util.PlayerConstants;

/**
 * The player bar's buttons: each asks the running SongService through its handlers.
 */
public class Controls {

    public static void playControl(Context context) {
        PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(
                PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, PlayerConstants.PLAY));
    }

    public static void pauseControl(Context context) {
        PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(
                PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, PlayerConstants.PAUSE));
    }

    /**
     * Plays the next song; at the end of the list nothing changes.
     */
    public static void nextControl(Context context) {
        if (PlayerConstants.SONG_NUMBER < AppGlobal.getArrayPreferences(context, AppGlobal.PLAYING_ARRAY).size() - 1) {
            changeSong(PlayerConstants.SONG_NUMBER + 1);
        }
    }

    /**
     * Plays the previous song; at the start of the list nothing changes.
     */
    public static void previousControl(Context context) {
        if (PlayerConstants.SONG_NUMBER > 0) {
            changeSong(PlayerConstants.SONG_NUMBER - 1);
        }
    }

    private static void changeSong(int songNumber) {
        PlayerConstants.SONG_NUMBER = songNumber;
        PlayerConstants.SONG_PAUSED = false;
        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
    }
}
