/*
 * Shows one category's ringtones, received as the "ringList" and "catName" arguments, and starts
 * playback through SongService when a row is tapped. initView fills the static arrRingtones and
 * builds the adapter only when the list is non-empty. startSongPlayService follows the same
 * running-service rules as in FavoriteFragment but plays from this fragment's list. It extends the
 * platform android.app.Fragment, and its CODE_WRITE_SETTINGS_PERMISSION is the request code
 * FavoriteFragment checks in onActivityResult.
 */
package com.garrato.newringtones.download.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.adapter.RingtoneAdapter;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.media_controls.service.SongService;
import com.garrato.newringtones.download.media_controls.util.PlayerConstants;
import com.garrato.newringtones.download.media_controls.util.UtilFunctions;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.util.ArrayList;
import java.util.HashMap;

public class RingtoneFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code 111, which FavoriteFragment.onActivityResult compares against.
     */
    public static final int CODE_WRITE_SETTINGS_PERMISSION = 111;
    /**
     * catName with underscores turned into spaces, for example "Love_Songs" becomes "Love Songs".
     */
    private static String newCatName;
    public static RingtoneAdapter adapter;
    public Activity act;
    private HashMap<String, ArrayList<RingtoneModel>> hmRingtones;
    public static ArrayList<RingtoneModel> arrRingtones;
    public static ArrayList<RingtoneModel> arr;
    private LinearLayout llListMain;
    private LinearLayout llErrorMsg;
    private static String catName;

    private RecyclerView rvRings;

    public RingtoneFragment() {

    }

    @SuppressLint("ValidFragment")
    public RingtoneFragment(Activity act) {
        this.act = act;
    }

    /*
     * Hands the ringtone list to SongService and starts it in the foreground.
     * */
    public void callService() {

        // The list is handed to SongService before the ACTION_START intent is sent.
        SongService.setArray(act, arrRingtones);
        //get an instance of SongService class
        Intent serviceIntent = new Intent(act, SongService.class);
        serviceIntent.setAction(SongService.ACTION_START);
        act.startService(serviceIntent);

    }


    public void initView(View view) {
        // Starts empty; if the arguments lack "ringList", getSerializable returns null, and the
        // check below shows the error message.
        arrRingtones = new ArrayList<>();
        FirstActivity.tvTitle.setText("Ringtone List");

        Bundle bundle = getArguments();
        if (bundle != null) {
            arrRingtones = (ArrayList<RingtoneModel>) bundle.getSerializable("ringList");
            catName = bundle.getString("catName");
        }

        // catName is static, so without arguments it keeps the previous instance's value; if it
        // was never set, replace throws NullPointerException.
        newCatName = catName.replace("_", " ");

        //initialize object of text view & list view
        llListMain = view.findViewById(R.id.llListMain);

        rvRings = view.findViewById(R.id.rvRings);
        llErrorMsg = view.findViewById(R.id.llErrorMsg);

        //initialize layout manager, & move it to the recycler view
        LinearLayoutManager llm = new LinearLayoutManager(act);
        rvRings.setLayoutManager(llm);

        AppGlobal.loadFavorites(act);

        // For an empty or null list no new adapter is made, and the static adapter keeps its
        // earlier instance.
        if (arrRingtones != null && arrRingtones.size() > 0) {
            llErrorMsg.setVisibility(View.GONE);
            rvRings.setVisibility(View.VISIBLE);
            //initilize and pass values to custom ringtone list adapter class
            adapter = new RingtoneAdapter(act, arrRingtones, catName, this);

            //attach adapter to the recycler view
            rvRings.setAdapter(adapter);
        } else {
            llErrorMsg.setVisibility(View.VISIBLE);
            rvRings.setVisibility(View.GONE);
        }

        // The click counter is reset every time this view is built.
        AppGlobal.clickCount = 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        act = getActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMain:
                int position = (Integer) view.getTag();
                startSongPlayService(position);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ringtone, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a back icon here, and HomeFragment.onResume restores the drawer icon.
        FirstActivity.toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    /**
     * Same rules as FavoriteFragment: a running service with a matching current name gets a
     * handler message, a different name restarts it with arrRingtones, an empty name does neither,
     * and a stopped service is started.
     */
    public void startSongPlayService(int position) {
        AppGlobal.isPaused = false;
        PlayerConstants.SONG_PAUSED = false;
        PlayerConstants.SONG_NUMBER = position;

        boolean serviceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), act);
        Log.e("TAG", "Service Running => " + serviceRunning);
        if (serviceRunning) {

            if (AppGlobal.currentlyPlayingRingtoneName == null || AppGlobal.currentlyPlayingRingtoneName.equals("")) {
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
