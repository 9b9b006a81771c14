/*
 * Shows the saved favourite ringtones in a list and starts playback through SongService when a row
 * is tapped. initView reads the favourites from preferences into the static arrRingtones, builds
 * FavoriteAdapter and switches between the list and an error message; the static setAdapter
 * repeats that refresh through the same static views and adapter. A row click passes its position
 * from the view tag to startSongPlayService, which either signals the running service through
 * PlayerConstants.SONG_CHANGE_HANDLER or hands it the list again. onActivityResult writes the path
 * in AppGlobal.ringFile as a picked contact's custom ringtone.
 */
package com.garrato.newringtones.download.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.adapter.FavoriteAdapter;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.media_controls.service.SongService;
import com.garrato.newringtones.download.media_controls.util.PlayerConstants;
import com.garrato.newringtones.download.media_controls.util.UtilFunctions;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so setAdapter and startSongPlayService use the same list; the position given to
     * startSongPlayService indexes into whatever list was last read here.
     */
    public static ArrayList<RingtoneModel> arrRingtones;
    public static FavoriteAdapter favAdapter;
    /**
     * Static views are set by each initView and read by the static setAdapter, so they always
     * point at the most recently inflated layout.
     */
    private static RecyclerView rvFavList;
    private static LinearLayout llFavErrorMsg;
    public Activity act;
    private String fragName;

    /**
     * The no-argument constructor is the one the system uses to recreate a fragment; act is then
     * filled in by onAttach.
     */
    public FavoriteFragment() {

    }

    /**
     * onAttach later overwrites act with getActivity(), so the value stored here only matters
     * until the fragment is attached.
     */
    @SuppressLint("ValidFragment")
    public FavoriteFragment(Activity act) {
        this.act = act;
    }

    private void initView(View view) {
        rvFavList = view.findViewById(R.id.rvFavList);
        llFavErrorMsg = view.findViewById(R.id.llFavErrorMsg);

        //initialize layout manager, & move it to the recycler view
        LinearLayoutManager llm = new LinearLayoutManager(act);
        rvFavList.setLayoutManager(llm);

        arrRingtones = AppGlobal.getArrayPreferences(act, AppGlobal.RINGTONE_FAV_ARRAY_DATA);
        // The log below prints the size of AppGlobal.arrFavoriteRings, not of the arrRingtones
        // just read.
        AppGlobal.loadFavorites(act);

        System.out.println("====>>>>arrRingtones==>>" + AppGlobal.arrFavoriteRings.size());

        //initilize and pass values to custom ringtone list adapter class
        favAdapter = new FavoriteAdapter(act, arrRingtones, this);

        //attach adapter to the recycler view
        rvFavList.setAdapter(favAdapter);

        // A null or empty list shows the error message and hides the list. The adapter is created
        // even then, so that setAdapter can fill it later.
        if (arrRingtones != null && arrRingtones.size() > 0) {
            llFavErrorMsg.setVisibility(View.GONE);
            rvFavList.setVisibility(View.VISIBLE);
        } else {
            llFavErrorMsg.setVisibility(View.VISIBLE);
            rvFavList.setVisibility(View.GONE);
        }
    }


    /**
     * Refreshes the list from preferences. initView must have run first so the static views and
     * favAdapter are set.
     */
    public static void setAdapter(Activity act) {
        // Each call replaces arrRingtones with a fresh read. When the read is empty, the adapter
        // keeps its old data but the list is hidden.
        arrRingtones = AppGlobal.getArrayPreferences(act, AppGlobal.RINGTONE_FAV_ARRAY_DATA);
        if (arrRingtones != null && arrRingtones.size() > 0) {

            System.out.println("====>>>>arrRingtones==>==>>MMM==>" + arrRingtones.size());

            llFavErrorMsg.setVisibility(View.GONE);
            rvFavList.setVisibility(View.VISIBLE);
            favAdapter.setData(arrRingtones);
        } else {
            llFavErrorMsg.setVisibility(View.VISIBLE);
            rvFavList.setVisibility(View.GONE);
        }
    }

    /*
     * Hands the favourite list to SongService and starts it in the foreground.
     * */
    public void callService() {

        // The list is handed to SongService before the ACTION_START intent is sent.
        SongService.setArray(act, arrRingtones);
        //get an instance of SongService class
        Intent serviceIntent = new Intent(act, SongService.class);
        serviceIntent.setAction(SongService.ACTION_START);
        act.startService(serviceIntent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is RingtoneFragment's constant 111. A null data intent, an empty cursor
        // or a missing column throws inside the try; the catch only prints it, and no snackbar is
        // shown.
        if (requestCode == RingtoneFragment.CODE_WRITE_SETTINGS_PERMISSION &&
                resultCode == Activity.RESULT_OK) {
            try {
                Uri contactUri = data.getData();
                final String contactId = contactUri.getLastPathSegment();
                final String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
                Cursor cursor = act.getContentResolver().query(contactUri, projection, null, null, null);
                cursor.moveToFirst();
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                // The contact's _ID read from the cursor builds the Contacts URI that is updated,
                // while the last path segment of the returned URI goes into raw_contact_id.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                cursor.close();

                ContentValues contentValues = new ContentValues();
                contentValues.put("raw_contact_id", contactId);
                contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, AppGlobal.ringFile.getAbsolutePath());
                act.getContentResolver().update(uri, contentValues, null, null);
                AppGlobal.showSnackbar(act, "Contact Ringtone set successfully.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the activity from the framework so act is set even when the no-argument
        // constructor was used.
        act = getActivity();
        FirstActivity.toolbar.setNavigationIcon(R.drawable.ic_drawer);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMain:
                // The tag must be an Integer; any other tag throws ClassCastException.
                int position = (Integer) view.getTag();
                startSongPlayService(position);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        initView(view);
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebuilds the list whenever the fragment becomes visible after its view exists, so
        // favourites changed elsewhere are shown; before onCreateView getView() is null and
        // nothing happens.
        if (isVisibleToUser && isVisible()) {
            if (getView() != null) {
                initView(getView());
            }
        }
    }

    /**
     * When the service is running and no name is current, the tapped name becomes current. A
     * tapped name equal to the current one sends a handler message, and a different one restarts
     * the service with the list; an empty name does neither. For example, with "Bell" current,
     * tapping "Bell" sends the message and tapping "Chime" calls callService. A null display name
     * throws.
     */
    public void startSongPlayService(int position) {
        AppGlobal.isPaused = false;
        PlayerConstants.SONG_PAUSED = false;
        PlayerConstants.SONG_NUMBER = position;

        boolean serviceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), act);
        Log.e("TAG", "Service Running => " + serviceRunning);
        if (serviceRunning) {

            if (AppGlobal.currentlyPlayingRingtoneName == null || AppGlobal.currentlyPlayingRingtoneName.equalsIgnoreCase("")) {
                AppGlobal.currentlyPlayingRingtoneName = arrRingtones.get(position).getRingDisplayName();
            }

            if (!arrRingtones.get(position).getRingDisplayName().equals("")) {
                if (arrRingtones.get(position).getRingDisplayName().equals(AppGlobal.currentlyPlayingRingtoneName)) {
                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                } else {
                    callService();
                }
            }

        } else {
            callService();
        }

        /* update the views */
        FirstActivity.updateUI(act);
        FirstActivity.changeButton();
    }
}
