/*
 * Tests the popup menu behind each ringtone row's more icon. Without write-settings permission,
 * tapping the icon asks for that permission instead. With it, menu entries set a system sound, set
 * a contact's ringtone or show a details dialog. MediaProvider and ContactsProvider are registered
 * under the real authorities, so the menu's writes land in memory where the test can read them.
 * menu() opens the popup from the row, choose() clicks an entry and idles, and pickContact()
 * answers the contact picker that the contact entry starts.
 */
package com.garrato.newringtones.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.activity.FirstActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The ringtone menu, from a category and from Favorite List.
 */
public class RingtoneMenuTest extends AppTest {

    /**
     * The device's media store, as far as the menu uses it: rows are kept in memory.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows in insertion order; a row's id is its 1-based position.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The first insert gives a size of 1, so the returned uri ends in /1, which the
            // settings assertions expect.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes every row whose DATA equals the first selection argument and reports 1 if
            // any went, 0 otherwise.
            return rows.removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(args[0])) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as MP3 audio.
            return "audio/mpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The device's contacts, holding the one contact the picker returns.
     */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Last uri and values passed to update, so the test can see which contact got which custom
         * ringtone; each update replaces them.
         */
        ContentValues updated;
        Uri updatedUri;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds one row with exactly the requested columns: _ID takes the uri's last path
            // segment (7 for .../contacts/7), columns starting with display_name get "Ann", and
            // every other column gets "1".
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(ContactsContract.Contacts._ID) ? uri.getLastPathSegment()
                        : projection[i].startsWith("display_name") ? "Ann" : "1";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updatedUri = uri;
            updated = values;
            // Always reports one row updated.
            return 1;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private FirstActivity activity;

    /**
     * The more icon opens the popup; the latest shadowed ListPopupWindow is the one just shown.
     */
    private ListPopupWindow menu(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.ivMore).performClick();
        return ShadowListPopupWindow.getLatestListPopupWindow();
    }

    private void choose(RecyclerView list, int position, int item) {
        menu(list, position).performItemClick(item);
        idle();
    }

    /**
     * Checks that the menu asked for a contact with ACTION_PICK and request code 111, then returns
     * contact 7 as the result so the activity's result handler runs.
     */
    private void pickContact() {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(111, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    @Test
    public void withoutWriteSettingsTheMenuAsksForIt() {
        // Setting the WRITE_SETTINGS app op to errored makes the app appear to lack that
        // permission, so the more icon shows the Need Permission alert instead of the menu.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity = startApp();
        download(activity, 0);
        row(open(activity, 0), 0).findViewById(R.id.ivMore).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Permission", shadowOf(dialog).getTitle().toString());
        // The positive button opens the write-settings screen for this package through
        // startActivityForResult.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.garrato.newringtones.download", settings.intent.getDataString());
    }

    @Test
    public void menuSetsTheDefaultsAContactRingtoneAndShowsDetails() {
        // Registered under the MediaStore and ContactsContract authorities, these providers
        // receive the content resolver's calls for those uris.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        activity = startApp();
        download(activity, 0);
        RecyclerView ringtones = open(activity, 0);
        String birthday = downloadedPath("Birthday", "happy_birthday.mp3");

        // Both arrays are indexed by menu entry; entry 1, the contact entry, has no system setting
        // and is tested separately.
        String[] settings = {Settings.System.RINGTONE, null, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] snackbars = {"Ringtone set successfully.", null, "SMS/Notification ringtone set successfully.", "Alarm tone set successfully."};
        for (int item : new int[]{0, 2, 3}) {
            choose(ringtones, 0, item);
            // After each of entries 0, 2 and 3 there is exactly one row for the birthday file, so
            // a repeat set replaces the earlier row rather than adding one; that is also why every
            // setting ends in /audio/media/1.
            assertEquals(1, media.rows.size());
            assertEquals(birthday, media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(media.rows.get(0).getAsBoolean(new String[]{MediaStore.Audio.Media.IS_RINGTONE, null,
                    MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM}[item]));
            assertTrue(Settings.System.getString(activity.getContentResolver(), settings[item]).endsWith("/audio/media/1"));
            assertEquals(snackbars[item], text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        }

        // Entry 1 opens the contact picker; the chosen contact's CUSTOM_RINGTONE receives the file
        // path.
        choose(ringtones, 0, 1);
        pickContact();
        assertEquals("content://com.android.contacts/contacts/7", contacts.updatedUri.toString());
        assertEquals(birthday, contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));

        // Entry 4 on row 1 opens the details dialog for party horn; the licence text carries a
        // URLSpan over the range checked.
        choose(ringtones, 1, 4);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("party horn", text(details.getWindow().getDecorView(), R.id.tvRingName));
        TextView licence = details.findViewById(R.id.tvRingLicence);
        assertEquals("CC0 1.0", licence.getText().toString());
        assertEquals("https://creativecommons.org/publicdomain/zero/1.0/",
                ((Spanned) licence.getText()).getSpans(0, 7, URLSpan.class)[0].getURL());
        details.findViewById(R.id.ivClose).performClick();
        assertFalse(details.isShowing());

        // the same menu from Favorite List
        row(ringtones, 1).findViewById(R.id.chkFavorite).performClick();
        shadowOf((ListView) activity.findViewById(R.id.lvMenu)).performItemClick(1);
        idle();
        RecyclerView favorites = activity.findViewById(R.id.rvFavList);
        choose(favorites, 0, 3);
        // The newest media row belongs to party horn.
        assertEquals(downloadedPath("Birthday", "party_horn.mp3"), media.rows.get(media.rows.size() - 1).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Alarm tone set successfully.", text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        choose(favorites, 0, 1);
        pickContact();
        assertEquals(downloadedPath("Birthday", "party_horn.mp3"), contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
    }
}
