/*
 * Checks that tapping a ringtone in a downloaded category starts SongService's player, and that
 * FirstActivity's bar follows it. The checked parts are the now-playing text, the row's
 * visualizer, the time labels, the seek bar and the transport buttons. startPlaying() is the
 * common setup and fills the activity and ringtones fields that bar() and the assertions read.
 * Each button tap goes through tap(), so the main looper runs what the click posts.
 */
package com.garrato.newringtones.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.media_controls.service.SongService;

import org.junit.Test;

/**
 * Playing a ringtone and the player bar, in FirstActivity.
 */
public class PlayerTest extends AppTest {

    private FirstActivity activity;
    private RecyclerView ringtones;

    private View bar(int id) {
        return activity.findViewById(id);
    }

    /**
     * Starts the app, downloads and opens category 2, clicks the given row and runs the service
     * that the click requested.
     */
    private void startPlaying(int position) {
        activity = startApp();
        download(activity, 2);
        ringtones = open(activity, 2);
        row(ringtones, position).findViewById(R.id.llMain).performClick();
        runService();
    }

    private void tap(int button) {
        bar(button).performClick();
        idle();
    }

    @Test
    public void tappingARingtonePlaysItAndTheBarFollows() {
        startPlaying(1);
        assertTrue(SongService.mp.isPlaying());
        assertEquals(View.VISIBLE, bar(R.id.linearLayoutPlayingSong).getVisibility());
        // Now-playing text joins name, artist and category with two-space pipes.
        assertEquals("classic ring  |  Stub Tones  |  Top_Hits", text(activity.getWindow().getDecorView(), R.id.textNowPlaying));
        assertEquals(View.VISIBLE, row(ringtones, 1).findViewById(R.id.visualizer).getVisibility());
        assertEquals(View.GONE, row(ringtones, 0).findViewById(R.id.visualizer).getVisibility());

        // The position is moved to 2000 ms and one MainTask pass is run by hand; with a 5 s track
        // this gives 00:02, 00:05 and progress 2000 * 100 / 5000 = 40.
        SongService.mp.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idle();
        new SongService.MainTask().run();
        idle();
        assertEquals("00:02", text(activity.getWindow().getDecorView(), R.id.textBufferDuration));
        assertEquals("00:05", text(activity.getWindow().getDecorView(), R.id.textDuration));
        assertEquals(40, ((SeekBar) bar(R.id.seekSongProgress)).getProgress());
    }

    @Test
    public void barButtonsControlThePlayer() {
        startPlaying(1);
        tap(R.id.btnPause);
        assertFalse(SongService.mp.isPlaying());
        assertEquals(View.VISIBLE, bar(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, bar(R.id.btnPause).getVisibility());
        tap(R.id.btnPlay);
        assertTrue(SongService.mp.isPlaying());
        assertEquals(View.VISIBLE, bar(R.id.btnPause).getVisibility());

        // Starting from row 1, two Next taps stop at row 2, and three Previous taps stop at row 0:
        // 1 → 2 → 2, then 2 → 1 → 0 → 0, so neither end wraps.
        tap(R.id.btnNext);
        tap(R.id.btnNext);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.textNowPlaying).startsWith("morning alarm  |"));
        tap(R.id.btnPrevious);
        tap(R.id.btnPrevious);
        tap(R.id.btnPrevious);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.textNowPlaying).startsWith("bright beat  |"));
        assertEquals(View.VISIBLE, row(ringtones, 0).findViewById(R.id.visualizer).getVisibility());

        listServiceAsRunning();
        // Stopping the touch at 60 of a 5 s track seeks to about 3000 ms, which is checked in
        // whole seconds.
        SeekBar seek = (SeekBar) bar(R.id.seekSongProgress);
        seek.setProgress(60);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SongService.mp.getCurrentPosition() / 1000);

        // Stop ends the service through the application context and hides the bar.
        tap(R.id.btnStop);
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, bar(R.id.linearLayoutPlayingSong).getVisibility());
    }
}
