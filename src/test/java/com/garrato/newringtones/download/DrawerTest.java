/*
 * Drives FirstActivity's navigation drawer under Robolectric. Menu rows are clicked through the
 * ListView shadow, and each click is judged either by the fragment that fills the content frame or
 * by the intent it starts. The back button is also walked through its stages in order: closing the
 * drawer, leaving Favorite List, asking for a rating and asking to exit. select() is the shared
 * step: click, idle, then read the next started activity from the activity shadow. Drawer state is
 * read only after settle(), because the slide moves in steps on the paused main looper.
 */
package com.garrato.newringtones.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.fragment.FavoriteFragment;
import com.garrato.newringtones.download.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The drawer's entries, and back.
 */
public class DrawerTest extends AppTest {

    /**
     * Returns the intent the click started, taken from the activity shadow; callers whose row only
     * swaps fragments ignore it.
     */
    private Intent select(FirstActivity activity, int position) {
        ListView menu = activity.findViewById(R.id.lvMenu);
        shadowOf(menu).performItemClick(position);
        // Idling the main looper lets the fragment transaction and anything posted by the click
        // run before the caller asserts.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Plays the drawer's slide as drawing frames would.
     */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms is about 0.96 s of simulated time; each pass advances the looper
        // and then lets the drawer's scroller take its next step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndSendTheirIntents() {
        FirstActivity activity = startApp();
        ListView menu = activity.findViewById(R.id.lvMenu);
        // Six entries; entry 4 is checked by its title so the later position-based selects line up
        // with their labels.
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals("Rate Us", text(menu.getAdapter().getView(4, null, menu), R.id.tv_NavTitle));

        // Going to position 1 and then back to 0 shows that the content frame is replaced each
        // time, not stacked.
        select(activity, 1);
        assertEquals("Favorite List", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof FavoriteFragment);
        select(activity, 0);
        assertEquals("Home", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof HomeFragment);
        // the Favorite List is gone, and no earlier Home stays under this one
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Positions 2 to 5 leave the screen and are judged only by their intents: a web page, a
        // chooser whose wrapped EXTRA_INTENT carries the app's details link as EXTRA_TEXT, the
        // app's market: page, and a developer page.
        assertTrue(select(activity, 2).getDataString().startsWith("http://www.privacypolicycenter.com/"));
        Intent share = select(activity, 3);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.garrato.newringtones.download"));
        assertEquals("market://details?id=com.garrato.newringtones.download", select(activity, 4).getDataString());
        assertTrue(select(activity, 5).getDataString().contains("/store/apps/developer?id="));
    }

    @Test
    public void backClosesTheDrawerThenAsksForARatingThenToExit() {
        FirstActivity activity = startApp();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // isDrawerOpen turns true only after settle() has played the slide; the close started by
        // the first back press needs the same settling.
        activity.openDrawer();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // From Favorite List, back returns to Home without a dialog, which the unchanged count of
        // shown dialogs proves.
        select(activity, 1);
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.onBackPressed();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof HomeFragment);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // On Home with the drawer closed, back shows the rate dialog; Rate Us dismisses it, opens
        // the market page and stores IS_CLICK_RATE_REMAINING as true.
        activity.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btnRateUs).performClick();
        assertFalse(rate.isShowing());
        assertEquals("market://details?id=com.garrato.newringtones.download",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AppGlobal.getBooleanPreferences(activity, AppGlobal.IS_CLICK_RATE_REMAINING));

        // After the rating, the next back press shows the Exit App! alert, and its positive button
        // finishes the activity once the looper idles.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit App!", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterInTheRateDialogFinishes() {
        FirstActivity activity = startApp();
        // On a fresh start the first back press goes straight to the rate dialog, and Later
        // finishes without the looper being idled.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLater).performClick();
        assertTrue(activity.isFinishing());
    }
}
