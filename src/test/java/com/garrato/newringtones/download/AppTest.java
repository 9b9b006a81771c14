package com.garrato.newringtones.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.activity.RingtoneListActivity;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.media_controls.service.SongService;
import com.garrato.newringtones.download.media_controls.util.PlayerConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

import ringtoneserver.RingtoneServer;

/**
 * Starts the stub ringtone server once, gives each test a fresh app state and plays the device:
 * metadata and playback info of the stub's audio files, as they will lie once downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final File STUB_DATA = new File("stubs/server/data");
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS};
    protected final PausedExecutorService background = new PausedExecutorService();
    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        try {
            RingtoneServer.start(8765, STUB_DATA);
        } catch (BindException alreadyServing) {
            // started by an earlier test class
        }
    }

    @Before
    public void resetApp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        if (SongService.timer != null) {
            SongService.timer.cancel();
        }
        AppGlobal.clickCount = 0;
        AppGlobal.favoriteNames = null;
        AppGlobal.isPaused = false;
        AppGlobal.currentlyPlayingRingtoneName = null;
        AppGlobal.hmFav = new HashMap<>();
        AppGlobal.hmRingtones = new HashMap<>();
        AppGlobal.arrFavoriteRings.clear();
        PlayerConstants.SONG_NUMBER = 0;
        PlayerConstants.SONG_PAUSED = false;
        FirstActivity.linearLayoutPlayingSong = null;
        RingtoneListActivity.linearLayoutPlayingSong = null;
        RingtoneListActivity.adapter = null;
        deleteAll(new File(AppGlobal.STORAGE_ROOT_DIR, AppGlobal.DIR_NAME));
        for (File category : STUB_DATA.listFiles(File::isDirectory)) {
            for (File audio : category.listFiles((dir, name) -> name.endsWith(".mp3"))) {
                String path = downloadedPath(category.getName(), audio.getName());
                DataSource source = DataSource.toDataSource(path);
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stub Tones");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, category.getName());
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
            }
        }
    }

    public static String downloadedPath(String category, String file) {
        return AppGlobal.STORAGE_ROOT_DIR + File.separator + AppGlobal.DIR_NAME + File.separator + category + File.separator + file;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Runs the queued posts and a few frames of the main looper.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the background work of the queued AsyncTasks, then their results on the main looper.
     */
    protected void runBackground() {
        while (background.hasQueuedTasks()) {
            background.runAll();
            idle();
        }
    }

    /**
     * Launches FirstActivity with all permissions granted and lets it fetch the categories.
     */
    protected FirstActivity startApp() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        background.runNext();
        idle();
        return activity;
    }

    /**
     * Taps the download button of a category row and lets the download and the unzip finish.
     */
    protected void download(FirstActivity activity, int position) {
        row(activity.findViewById(R.id.rvExploreCategories), position).findViewById(R.id.ivDownload).performClick();
        runBackground();
    }

    /**
     * Taps a category row and returns the ringtone list it opens.
     */
    protected RecyclerView open(FirstActivity activity, int position) {
        row(activity.findViewById(R.id.rvExploreCategories), position).findViewById(R.id.llExploreMain).performClick();
        idle();
        return activity.findViewById(R.id.rvRings);
    }

    /**
     * Runs SongService as the system would for the start request the app sent last.
     */
    protected ServiceController<SongService> runService() {
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<SongService> service = Robolectric.buildService(SongService.class, start).create().startCommand(0, 1);
        idle();
        return service;
    }

    /**
     * Lets ActivityManager list SongService as running, as the device would while it plays.
     */
    protected void listServiceAsRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SongService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    public static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
