/*
 * Drives the category download flow end to end against the stub server that AppTest starts. A tap
 * on a row's download button opens a progress dialog; runBackground then runs the AsyncTask and
 * the unzip. The tests check the dialog count, the unpacked files, the removed zip and the row's
 * download button. Other tests cancel midway, open a downloaded category's ringtone list and back
 * out, and walk error paths: a category not yet downloaded, a zip the server lacks, an mp3 that
 * ringtones.json does not name, and a file with no duration metadata.
 */
package com.garrato.newringtones.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class DownloadTest extends AppTest {

    @Test
    public void downloadUnpacksTheCategoryAndMarksTheRow() {
        FirstActivity activity = startApp();
        RecyclerView categories = activity.findViewById(R.id.rvExploreCategories);
        // Only the click runs here. Background work stays queued in the paused executor, so the
        // dialog still shows its starting count.
        row(categories, 1).findViewById(R.id.ivDownload).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0/100", text(dialog.getWindow().getDecorView(), R.id.tvProgress));
        runBackground();

        // Reaching 100 shows the response carried a content length; without one, every report is
        // 0.
        assertEquals("100/100", text(dialog.getWindow().getDecorView(), R.id.tvProgress));
        assertFalse(dialog.isShowing());
        // An empty file name gives the category folder's path with a trailing separator.
        String[] files = new File(downloadedPath("Love_Songs", "")).list();
        Arrays.sort(files);
        // Sorted first, because File.list returns names in no guaranteed order.
        assertEquals(Arrays.asList("evening_bells.mp3", "ringtones.json", "soft_piano.mp3"), Arrays.asList(files));
        assertFalse(new File(HomeFragment.downloadLoc + "Love_Songs.zip").exists());
        // Only the downloaded row hides its button; row 0 can still be downloaded.
        assertEquals(View.GONE, row(categories, 1).findViewById(R.id.ivDownload).getVisibility());
        assertEquals(View.VISIBLE, row(categories, 0).findViewById(R.id.ivDownload).getVisibility());
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoFiles() {
        FirstActivity activity = startApp();
        row(activity.findViewById(R.id.rvExploreCategories), 2).findViewById(R.id.ivDownload).performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel asks for confirmation before anything stops.
        progress.findViewById(R.id.btnCancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to cancel downloading?", shadowOf(confirm).getMessage().toString());
        // The confirmation comes before runBackground, so the task is cancelled while still queued
        // and writes nothing.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runBackground();

        assertFalse(progress.isShowing());
        // Neither the zip nor the category folder may remain.
        assertFalse(new File(HomeFragment.downloadLoc + "Top_Hits.zip").exists());
        assertFalse(new File(downloadedPath("Top_Hits", "")).exists());
    }

    @Test
    public void openingACategoryListsItsRingtonesSortedWithDurations() {
        FirstActivity activity = startApp();
        // Category 0 must be downloaded first, because opening a category needs its files.
        download(activity, 0);
        RecyclerView ringtones = open(activity, 0);

        assertEquals("Ringtone List", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(2, ringtones.getAdapter().getItemCount());
        assertEquals("happy birthday", text(row(ringtones, 0), R.id.tvRingTitle));
        // 5000 ms of stub duration metadata shows as 00:05.
        assertEquals("00:05", text(row(ringtones, 0), R.id.tvRingTotalTime));
        assertEquals("party horn", text(row(ringtones, 1), R.id.tvRingTitle));

        // Back pops the list fragment and shows the categories again.
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertTrue(activity.findViewById(R.id.rvExploreCategories).isShown());
    }

    @Test
    public void categoryErrorPaths() {
        FirstActivity activity = startApp();
        // not downloaded yet
        open(activity, 1);
        // Opening a category before it is downloaded only shows a toast and pushes no fragment.
        assertEquals("Please Download category first.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        // a zip the server doesn't have
        AppGlobal.arrCategory.get(1).downloadUrl = AppGlobal.arrCategory.get(1).downloadUrl.replace("Love_Songs", "Missing");
        download(activity, 1);
        // The server's error status makes the task hand null to its callback, so nothing is
        // unpacked and the row keeps its download button.
        assertFalse(new File(downloadedPath("Love_Songs", "")).exists());
        RecyclerView categories = activity.findViewById(R.id.rvExploreCategories);
        assertEquals(View.VISIBLE, row(categories, 1).findViewById(R.id.ivDownload).getVisibility());

        // a file that ringtones.json doesn't name is left out
        download(activity, 0);
        String unnamed = downloadedPath("Birthday", "unnamed.mp3");
        // Duration metadata is registered for the new path, so only the missing ringtones.json
        // entry can drop this file.
        new File(downloadedPath("Birthday", "happy_birthday.mp3")).renameTo(new File(unnamed));
        ShadowMediaMetadataRetriever.addMetadata(unnamed, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // Reads the category's folder directly, without going through the UI.
        HomeFragment.getRingtones(activity, "Birthday", "");
        assertEquals(1, HomeFragment.arrRingtones.size());
        assertEquals("party horn", HomeFragment.arrRingtones.get(0).getRingDisplayName());

        // a file without duration metadata is listed without a duration
        new File(downloadedPath("Birthday", "")).renameTo(new File(downloadedPath("Party", "")));
        // The moved folder's paths no longer match the metadata AppTest registered, so the
        // retriever finds no duration.
        HomeFragment.getRingtones(activity, "Party", "");
        // The ringtone is still listed, with duration 0, rather than dropped.
        assertEquals(0, HomeFragment.arrRingtones.get(0).getDuration());
    }
}
