/*
 * Drives FirstActivity under Robolectric through start-up: the runtime permission checks and their
 * dialogs, the category list filled by a background fetch, the offline error view with its retry,
 * and the ad dialog shown while the fetch runs. Each test builds the activity itself or through
 * startApp from AppTest. It then runs the queued background task and calls idle before checking
 * the views, because the list, the error view and the dialog only change after that work has run.
 */
package com.garrato.newringtones.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.extras.AdManager1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start and permissions, the category list and its error view, the ad after the fetch.
 */
public class StartTest extends AppTest {

    /**
     * Grant results in the order of PERMISSIONS, whose fourth entry is WRITE_CONTACTS (the request
     * check below reads it at index 3); only that one is denied, matching the three grants made in
     * oneDeniedPermissionAsksForIt.
     */
    private static final int[] ONE_DENIED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

    @Test
    public void startWithAllPermissionsListsTheCategories() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The title is checked before the fetch runs, so it does not depend on the fetched data.
        assertEquals("New Ringtones", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        // With every permission granted, setup queues the category fetch; runNext runs that one
        // task and idle lets its result reach the views.
        background.runNext();
        idle();

        RecyclerView list = activity.findViewById(R.id.rvExploreCategories);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] names = {"Birthday", "Love Songs", "Top Hits"};
        // Rows are expected in this exact order, and each shows its download icon.
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i), R.id.tvCatName));
            assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.ivDownload).getVisibility());
        }
    }

    @Test
    public void oneDeniedPermissionAsksForIt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Only one permission is missing, yet the whole set is requested, and no fetch is queued
        // until the answer arrives.
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[3]);
        assertFalse(background.hasQueuedTasks());
        // This intent is taken off the queue so that the next getNextStartedActivity call returns
        // the settings intent.
        shadowOf(activity).getNextStartedActivity(); // the system's permission request

        // never to be asked again: the dialog offers the app's settings
        activity.onRequestPermissionsResult(100, PERMISSIONS, ONE_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Permission", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button leaves the app for its own details page in the system settings.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // granted there: settings returns canceled, and the screen is built
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The settings screen returns RESULT_CANCELED; the activity checks the permissions again
        // and, now that all are granted, queues the fetch.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(background.hasQueuedTasks());

        // with a rationale: Grant asks again, Cancel finishes
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS, true);
        // The earlier request is kept so that assertNotSame can prove Grant made a fresh request
        // instead of leaving the old one.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(100, PERMISSIONS, ONE_DENIED);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Grant", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(100, PERMISSIONS, ONE_DENIED);
        // The same denial brings the rationale dialog up again, and its negative button is Cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheErrorViewAndRetryFetchesAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is saved so that the retry step can restore it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the start-up fetch see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FirstActivity activity = startApp();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llErrorMain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llTabMain).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry queues a new fetch; idle runs the click's work first, then runNext performs the
        // fetch.
        activity.findViewById(R.id.btnRetry).performClick();
        idle();
        background.runNext();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.llErrorMain).getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvExploreCategories)).getAdapter().getItemCount());
    }

    @Test
    public void adIsShownAfterTheFetch() {
        startApp();
        Dialog ad = ShadowDialog.getLatestDialog();
        // The "Showing Ad..." dialog is already up when startApp returns, before the fetch has
        // run.
        assertEquals("Showing Ad...", shadowOf((AlertDialog) ad).getMessage().toString());
        assertTrue(ad.isShowing());
        runBackground();
        // Once the fetch finishes, the dialog closes; the interstitial stub's isLoaded always
        // returns false, so no ad is shown afterwards.
        assertFalse(ad.isShowing());
        assertFalse(AdManager1.interstitialAd.isLoaded());
    }
}
