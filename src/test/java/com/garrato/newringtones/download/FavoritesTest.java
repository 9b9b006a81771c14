/*
 * Checks favourites end to end under Robolectric. Ticking a row's checkbox in a downloaded
 * category updates both the RINGTONE_FAV_ARRAY_DATA preference and the comma-joined
 * AppGlobal.favoriteNames string. The drawer's Favorite List then shows those favourites, and
 * playing one drives SongService and the player bar. The activity field is replaced by
 * openTopHits(), restart() and startApp(), so storedFavorites() reads preferences through
 * whichever activity is current. restart() clears the statics that outlive an activity, so the
 * next start sees only what was persisted.
 */
package com.garrato.newringtones.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.activity.RingtoneListActivity;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.fragment.FavoriteFragment;
import com.garrato.newringtones.download.fragment.RingtoneFragment;
import com.garrato.newringtones.download.media_controls.service.SongService;
import com.garrato.newringtones.download.model.RingtoneModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Favourites, and the rules of AppGlobal.favoriteNames that they rest on.
 */
public class FavoritesTest extends AppTest {

    /**
     * Context for reading preferences; set anew by each start.
     */
    private FirstActivity activity;

    /**
     * The tests rely on category position 2 holding, in row order, bright beat, classic ring and
     * morning alarm.
     */
    private RecyclerView openTopHits() {
        activity = startApp();
        download(activity, 2);
        return open(activity, 2);
    }

    /**
     * A click toggles the checkbox as a tap would and fires its listener; idle() lets posted list
     * updates run before the next check.
     */
    private void tick(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.chkFavorite).performClick();
        idle();
    }

    /**
     * Maps the stored models to their display names in stored order; an empty preference gives an
     * empty list.
     */
    private List<String> storedFavorites() {
        List<String> names = new ArrayList<>();
        for (RingtoneModel model : AppGlobal.getArrayPreferences(activity, AppGlobal.RINGTONE_FAV_ARRAY_DATA)) {
            names.add(model.getRingDisplayName());
        }
        return names;
    }

    @Test
    public void favoritesAreKeptListedPlayedAndRemoved() {
        RecyclerView ringtones = openTopHits();
        tick(ringtones, 0);
        tick(ringtones, 2);
        assertEquals(List.of("bright beat", "morning alarm"), storedFavorites());

        // Drawer position 1 swaps in the favourites fragment.
        shadowOf((ListView) activity.findViewById(R.id.lvMenu)).performItemClick(1);
        idle();
        RecyclerView favorites = activity.findViewById(R.id.rvFavList);
        assertEquals(2, favorites.getAdapter().getItemCount());
        // Row 1 is morning alarm, so the favourites list keeps the order in which favourites were
        // stored.
        assertEquals("morning alarm", text(row(favorites, 1), R.id.tvRingTitle));

        // played from the list: the bar pauses, resumes and stops it
        row(favorites, 1).findViewById(R.id.llMain).performClick();
        // The controller is kept so the service can be destroyed before the next row starts it
        // again.
        ServiceController<SongService> service = runService();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.textNowPlaying).startsWith("morning alarm"));
        activity.findViewById(R.id.btnPause).performClick();
        idle();
        assertFalse(SongService.mp.isPlaying());
        activity.findViewById(R.id.btnPlay).performClick();
        idle();
        assertTrue(SongService.mp.isPlaying());
        activity.findViewById(R.id.btnStop).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        // The stop is requested through the application context, so the stopped service is read
        // from the app shadow.
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        // unticking the one that plays stops it
        row(favorites, 0).findViewById(R.id.llMain).performClick();
        service = runService();
        // Row 0 is bright beat and is now playing; unticking it starts SongService with the delete
        // action, and delivering that intent by hand shows the service stops itself.
        tick(favorites, 0);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.garrato.newringtones.download.delete", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Only morning alarm is left, both in the preference and in the adapter.
        assertEquals(List.of("morning alarm"), storedFavorites());
        assertEquals(1, favorites.getAdapter().getItemCount());

        // Removing the last favourite empties the list, so the fragment hides it and shows the
        // error message.
        tick(favorites, 0);
        assertEquals(List.of(), storedFavorites());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFavErrorMsg).getVisibility());
        assertEquals(View.GONE, favorites.getVisibility());
    }

    /**
     * Starts the app again as a new process would: static state fresh, preferences and files kept.
     */
    private void restart() {
        runBackground();
        // Nulling and resetting these statics drops the in-memory favourites, the ringtone maps
        // and both adapters; only preferences and files keep the earlier state.
        AppGlobal.favoriteNames = null;
        AppGlobal.arrFavoriteRings = new ArrayList<>();
        AppGlobal.hmFav = new HashMap<>();
        AppGlobal.hmRingtones = new HashMap<>();
        RingtoneFragment.adapter = null;
        FavoriteFragment.favAdapter = null;
        activity = startApp();
    }

    @Test
    public void savedFavoritesArePlayedAndRemovedAfterARestart() {
        RecyclerView ringtones = openTopHits();
        tick(ringtones, 0);
        tick(ringtones, 1);
        tick(ringtones, 2);

        // After the restart, Favorite List is built from the stored preference alone.
        restart();
        shadowOf((ListView) activity.findViewById(R.id.lvMenu)).performItemClick(1);
        idle();
        RecyclerView favorites = activity.findViewById(R.id.rvFavList);
        row(favorites, 0).findViewById(R.id.llMain).performClick();
        runService();
        activity.findViewById(R.id.btnPause).performClick();
        idle();
        assertFalse(SongService.mp.isPlaying());
        // Row 1 is classic ring; removing it while row 0 is paused leaves the other two stored in
        // their original order.
        tick(favorites, 1);
        assertEquals(List.of("bright beat", "morning alarm"), storedFavorites());

        // another category downloaded keeps the flags of this one
        restart();
        // Downloading category 0 after a restart must not reset the flags saved for category 2:
        // row 0 is still checked, and ticking row 2 removes morning alarm.
        download(activity, 0);
        ringtones = open(activity, 2);
        assertTrue(((CheckBox) row(ringtones, 0).findViewById(R.id.chkFavorite)).isChecked());
        tick(ringtones, 2);
        assertEquals(List.of("bright beat"), storedFavorites());
    }

    @Test
    public void favoriteNamesAreAddedAndRemovedWithTheirCommas() {
        RecyclerView ringtones = openTopHits();
        tick(ringtones, 0);
        // The first name is stored without a leading comma; later names are appended after one.
        assertEquals("bright beat", AppGlobal.favoriteNames);
        tick(ringtones, 1);
        tick(ringtones, 2);
        assertEquals("bright beat,classic ring,morning alarm", AppGlobal.favoriteNames);
        // Removing a middle name also takes one comma, so "bright beat,classic ring,morning alarm"
        // becomes "bright beat,morning alarm".
        tick(ringtones, 1);
        assertEquals("bright beat,morning alarm", AppGlobal.favoriteNames);
        // Removing the first name drops the comma that followed it.
        tick(ringtones, 0);
        assertEquals("morning alarm", AppGlobal.favoriteNames);
        // Ticking and then unticking the same row leaves the string as it was.
        tick(ringtones, 1);
        tick(ringtones, 1);
        assertEquals("morning alarm", AppGlobal.favoriteNames);
        tick(ringtones, 2);
        // Removing the only name leaves an empty string, not null, and the stored list is empty
        // too.
        assertEquals("", AppGlobal.favoriteNames);
        assertEquals(List.of(), storedFavorites());

        // a name within another, in a category with no favourite flags saved yet
        ArrayList<RingtoneModel> chimes = new ArrayList<>();
        // "bell" is contained in "bells", so unticking "bell" must remove only the whole entry and
        // leave "bells".
        for (String name : new String[]{"bells", "bell"}) {
            RingtoneModel model = new RingtoneModel(name);
            model.setCatName("Chimes");
            chimes.add(model);
        }
        // RingtoneListActivity is started directly for Chimes, a category with no favourite flags
        // saved yet.
        Intent intent = new Intent(app, RingtoneListActivity.class).putExtra("ringList", chimes).putExtra("catName", "Chimes");
        RecyclerView list = Robolectric.buildActivity(RingtoneListActivity.class, intent).setup().get().findViewById(R.id.rvRings);
        tick(list, 0);
        tick(list, 1);
        assertEquals("bells,bell", AppGlobal.favoriteNames);
        tick(list, 1);
        assertEquals("bells", AppGlobal.favoriteNames);
        assertEquals(List.of("bells"), storedFavorites());
    }

    @Test
    public void anEmptyFavoriteListShowsAFavoriteAddedLater() {
        // Favorite List is opened with no favourites, so the error view shows first.
        activity = startApp();
        shadowOf((ListView) activity.findViewById(R.id.lvMenu)).performItemClick(1);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFavErrorMsg).getVisibility());
        AppGlobal.setArrayPreferences(activity, AppGlobal.RINGTONE_FAV_ARRAY_DATA, new ArrayList<>(List.of(new RingtoneModel("bell"))));
        // Writing the preference directly and then calling the static setAdapter refreshes the
        // fragment already on screen, which must then hide the error and show the row.
        FavoriteFragment.setAdapter(activity);
        idle();
        RecyclerView favorites = activity.findViewById(R.id.rvFavList);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals("bell", text(row(favorites, 0), R.id.tvRingTitle));
    }
}
