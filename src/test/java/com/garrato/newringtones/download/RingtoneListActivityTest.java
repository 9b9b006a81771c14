/*
 * Tests RingtoneListActivity started directly with an intent carrying the ringList and catName
 * extras, without going through FirstActivity. One test builds two playable models by hand and
 * checks the title, the rows, playing a row and the bar buttons. The other opens an empty list
 * while SongService is already playing, and checks that the error view shows and the bar still
 * works.
 */
package com.garrato.newringtones.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.activity.RingtoneListActivity;
import com.garrato.newringtones.download.media_controls.service.SongService;
import com.garrato.newringtones.download.model.RingtoneModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * RingtoneListActivity with its list and player bar.
 */
public class RingtoneListActivityTest extends AppTest {

    private RingtoneListActivity start(ArrayList<RingtoneModel> ringtones) {
        // catName is always Top_Hits here; the title shows it with the underscore turned into a
        // space.
        Intent intent = new Intent(app, RingtoneListActivity.class).putExtra("ringList", ringtones).putExtra("catName", "Top_Hits");
        return Robolectric.buildActivity(RingtoneListActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheListPlaysItsRowsAndItsBarWorks() {
        ArrayList<RingtoneModel> ringtones = new ArrayList<>();
        for (String name : new String[]{"bright beat", "classic ring"}) {
            RingtoneModel model = new RingtoneModel(name);
            model.setCatName("Top_Hits");
            // The file name is the ringtone name with spaces turned into underscores, e.g.
            // "classic ring" → classic_ring.mp3 under Top_Hits; 5000 ms is its duration.
            model.setPath(downloadedPath("Top_Hits", name.replace(" ", "_") + ".mp3"));
            model.setDuration(5000);
            ringtones.add(model);
        }
        RingtoneListActivity activity = start(ringtones);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Top Hits", text(screen, R.id.tvTitle));
        RecyclerView list = activity.findViewById(R.id.rvRings);
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 1).findViewById(R.id.llMain).performClick();
        runService();
        assertTrue(SongService.mp.isPlaying());
        // Unlike FirstActivity's bar, the now-playing text here is just the name.
        assertEquals("classic ring", text(screen, R.id.textNowPlaying));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.visualizer).getVisibility());
        activity.findViewById(R.id.btnPause).performClick();
        idle();
        assertFalse(SongService.mp.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
        // Previous from row 1 moves to row 0 while the player is paused.
        activity.findViewById(R.id.btnPrevious).performClick();
        idle();
        assertEquals("bright beat", text(screen, R.id.textNowPlaying));
        activity.findViewById(R.id.btnStop).performClick();
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
    }

    @Test
    public void anEmptyListShowsTheErrorViewAndItsBarWorks() {
        // A song is started from FirstActivity first, so SongService is playing before the empty
        // list opens; the new activity's bar must show and control it.
        FirstActivity first = startApp();
        download(first, 2);
        row(open(first, 2), 0).findViewById(R.id.llMain).performClick();
        runService();
        listServiceAsRunning();

        RingtoneListActivity activity = start(new ArrayList<>());
        // With no rows, the list is hidden and the error message is shown instead.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llErrorMsg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvRings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        activity.findViewById(R.id.btnPause).performClick();
        idle();
        assertFalse(SongService.mp.isPlaying());
    }
}
