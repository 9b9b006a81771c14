/*
 * Plays ringtones as a started foreground service. onCreate builds the shared MediaPlayer, a timer
 * that ticks every 100 ms and the two main-looper handlers that Controls posts to. An ACTION_START
 * intent shows the notification and plays the song at PlayerConstants.SONG_NUMBER from the stored
 * playing list. ACTION_DELETE stops the service, and onDestroy cancels the timer and releases the
 * player. Each play, pause or song change refreshes the player bar and the ringtone lists of every
 * screen whose static views exist.
 */
package com.garrato.newringtones.download.media_controls.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.activity.RingtoneListActivity;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.fragment.FavoriteFragment;
import com.garrato.newringtones.download.fragment.RingtoneFragment;
import com.garrato.newringtones.download.media_controls.util.PlayerConstants;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the "playingArray" list in the foreground. The player and the progress timer are static so
 * that the screens' seek bars can reach them while the service runs.
 */
public class SongService extends Service {

    public static final String ACTION_START = "com.garrato.newringtones.download.start_foreground";
    public static final String ACTION_DELETE = "com.garrato.newringtones.download.delete";
    private static final String CHANNEL_ID = "playback";
    public static MediaPlayer mp;
    public static Timer timer;

    /**
     * playSong and Controls.nextControl read the list back from preferences each time, so a new
     * list takes effect at the next song change.
     */
    public static void setArray(Context context, ArrayList<RingtoneModel> list) {
        AppGlobal.setArrayPreferences(context, AppGlobal.PLAYING_ARRAY, list);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mp = new MediaPlayer();
        // The timer runs as a daemon, so it does not keep the process alive. MainTask fires at
        // once and then every 100 ms.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new MainTask(), 0, 100);
        // Both handlers use the main looper, so playSong and pause or resume run on the UI thread
        // whichever thread sends the message.
        PlayerConstants.SONG_CHANGE_HANDLER = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                playSong();
            }
        };
        PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any obj other than PAUSE, including null, counts as play.
                PlayerConstants.SONG_PAUSED = PlayerConstants.PAUSE.equals(msg.obj);
                if (PlayerConstants.SONG_PAUSED) {
                    mp.pause();
                } else {
                    mp.start();
                }
                updateScreens();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null; that case and unknown actions fall through and do nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action)) {
            // Moves the service to the foreground with notification id 1 before playback starts.
            startForeground(1, buildNotification());
            playSong();
        } else if (ACTION_DELETE.equals(action)) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first, so MainTask stops before the player it reads is released.
        timer.cancel();
        mp.release();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Plays the song at SONG_NUMBER from its start.
     */
    private void playSong() {
        // SONG_NUMBER must be a valid index into the stored list. The lookup sits outside the try,
        // so an out-of-range number throws here rather than being logged.
        RingtoneModel song = AppGlobal.getArrayPreferences(this, AppGlobal.PLAYING_ARRAY).get(PlayerConstants.SONG_NUMBER);
        try {
            // reset returns the player to idle, so a new source can be set whether it was playing,
            // paused or in error. prepare is synchronous and blocks the main thread until the file
            // is ready.
            mp.reset();
            mp.setDataSource(song.getPath());
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            // A load failure is only logged; the state updates below still run.
            Log.e("TAG", "can't play " + song.getPath(), e);
        }
        PlayerConstants.SONG_PAUSED = false;
        AppGlobal.currentlyPlayingRingtoneName = song.getRingDisplayName();
        updateScreens();
    }

    /**
     * Lets the player bar and the lists of each screen that has been built follow the player.
     */
    private void updateScreens() {
        // A non-null static layout is taken to mean the screen has been built.
        if (FirstActivity.linearLayoutPlayingSong != null) {
            FirstActivity.changeUI(this);
        }
        if (RingtoneListActivity.linearLayoutPlayingSong != null) {
            RingtoneListActivity.changeUI(this);
        }
        // Each adapter is redrawn whole, and the null ones are skipped.
        for (RecyclerView.Adapter<?> list : new RecyclerView.Adapter<?>[]{RingtoneFragment.adapter,
                FavoriteFragment.favAdapter, RingtoneListActivity.adapter}) {
            if (list != null) {
                list.notifyDataSetChanged();
            }
        }
    }

    private android.app.Notification buildNotification() {
        // Channels exist only from Android O (API 26) onward. Creating a channel whose id already
        // exists only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ringtone)
                .setContentTitle(getString(R.string.app_name))
                .build();
    }

    /**
     * Posts Integer[]{current ms, total ms, progress %} of the player to PROGRESSBAR_HANDLER.
     */
    public static class MainTask extends TimerTask {
        @Override
        public void run() {
            Handler handler = PlayerConstants.PROGRESSBAR_HANDLER;
            // This runs on the timer's thread. It reports only while the player is playing, so a
            // pause stops the updates, and nothing is sent until a screen installs its handler.
            if (handler != null && mp != null && mp.isPlaying()) {
                int current = mp.getCurrentPosition(), total = mp.getDuration();
                handler.sendMessage(handler.obtainMessage(0,
                        new Integer[]{current, total, AppGlobal.getProgressPercentage(current, total)}));
            }
        }
    }
}
