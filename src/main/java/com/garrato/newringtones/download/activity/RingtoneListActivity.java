/*
 * Shows one category's ringtones in a list and keeps a "now playing" bar in step with a background
 * SongService. The ringtone list and category name arrive as intent extras in init, which binds
 * the views, the seek bar and the list adapter. A row tap goes to startSongPlayService, which
 * either signals the running service or hands it the list and starts it. The play, pause, next,
 * previous and stop buttons drive the player through Controls. Static view fields and static
 * methods let changeUI, updateUI and changeButton be called without an instance, but only after
 * init has assigned those views.
 */
package com.garrato.newringtones.download.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.adapter.RingtoneAdapter;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.media_controls.Controls;
import com.garrato.newringtones.download.media_controls.service.SongService;
import com.garrato.newringtones.download.media_controls.util.PlayerConstants;
import com.garrato.newringtones.download.media_controls.util.UtilFunctions;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.util.ArrayList;
import java.util.HashMap;

public class RingtoneListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so the static updateUI can build the caption; title keeps its last value when the
     * current song has no display name.
     */
    private static String artistName, albumName;
    private static String title, catName, newCatName;
    private RecyclerView rvRings;
    public static RingtoneAdapter adapter;
    private LinearLayout llErrorMsg, llListMain;
    /**
     * List from the "ringList" extra, shared with the adapter and handed to SongService by
     * callService; arr holds the list last read back from preferences.
     */
    public static ArrayList<RingtoneModel> arrRingtones;
    public static ArrayList<RingtoneModel> arr;
    /**
     * Request code checked in onActivityResult, where the returned data is treated as a picked
     * contact.
     */
    public static final int CODE_WRITE_SETTINGS_PERMISSION = 111;
    private HashMap<String, ArrayList<RingtoneModel>> hmRingtones;


    private Toolbar toolbar;
    private TextView tvTitle;
    private ImageView ivBack, ivRefresh;


    public static LinearLayout linearLayoutPlayingSong;
    static TextView nowPlayingText;
    TextView bufferDurationText;
    static ImageView albumArtView;
    TextView durationText;
    static ImageView playButton;
    static ImageView pauseButton;
    ImageView stopButton;
    static ImageView nextButton;
    static ImageView previousButton;
    SeekBar songProgressBar;

    /**
     * Shows exactly one of pause and play: play while PlayerConstants.SONG_PAUSED is set, pause
     * otherwise.
     */
    public static void changeButton() {

        if (PlayerConstants.SONG_PAUSED) {

            RingtoneListActivity.pauseButton.setVisibility(View.GONE);
            RingtoneListActivity.playButton.setVisibility(View.VISIBLE);

        } else {

            RingtoneListActivity.pauseButton.setVisibility(View.VISIBLE);
            RingtoneListActivity.playButton.setVisibility(View.GONE);

        }
    }

    // Update UI
    public static void changeUI(Context context) {
        updateUI(context);
        changeButton();
    }

    /**
     * Rebuilds the bar from the persisted playing list at index PlayerConstants.SONG_NUMBER, not
     * from arrRingtones. Any failure, such as an index past the list end, is caught and printed,
     * and the bar is left as it was.
     */
    public static void updateUI(Context context) {

        try {

            arr = AppGlobal.getArrayPreferences(context, AppGlobal.PLAYING_ARRAY);

            if ((arr != null) && arr.size() > 0) {

                RingtoneModel song = arr.get(PlayerConstants.SONG_NUMBER);

                if (song.getRingDisplayName() != null && !song.getRingDisplayName().equals("")) {
                    title = song.getRingDisplayName();
                }

                // Empty parts add nothing to the caption: display name "Bell", artist "Ann" and no
                // album give "Bell  |  Ann".
                artistName = "";
                if ((song.getArtistName() != null) && !song.getArtistName().equals("")) {
                    artistName = "  |  " + song.getArtistName();
                }

                albumName = "";
                if ((song.getAlbumName() != null) && !song.getAlbumName().equals("")) {
                    albumName = "  |  " + song.getAlbumName();
                }

                nowPlayingText.setText(title + artistName + albumName);

                // Album art is looked up by album id, with the default art used when none is
                // found.
                Bitmap bitmap = UtilFunctions.getAlbumart(context, song.getAlbumId());

                if (bitmap != null) {

                    albumArtView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                } else {

                    bitmap = UtilFunctions.getDefaultAlbumArt(context);
                    albumArtView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    albumArtView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                }

                // The bar is only shown here; an empty or missing playing list leaves its
                // visibility unchanged.
                linearLayoutPlayingSong.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * The list must be set on the service before the start intent is sent so ACTION_START plays
     * from this screen's ringtones.
     */
    public void callService() {
        SongService.setArray(RingtoneListActivity.this, arrRingtones);
        Intent i = new Intent(RingtoneListActivity.this, SongService.class);
        i.setAction(SongService.ACTION_START);
        startService(i);
    }

    public void init() {

        // catName must be present in the intent, since replace on a null would throw before any
        // view is bound.
        arrRingtones = (ArrayList<RingtoneModel>) getIntent().getSerializableExtra("ringList");
        catName = getIntent().getStringExtra("catName");
        // Used only as the toolbar title, e.g. "Love_Songs" becomes "Love Songs"; catName keeps
        // underscores for the adapter.
        newCatName = catName.replace("_"," ");

        // Must run after newCatName is set, since setToolbar writes it into the title.
        setToolbar();

        llListMain = findViewById(R.id.llListMain);
        rvRings = findViewById(R.id.rvRings);
        llErrorMsg = findViewById(R.id.llErrorMsg);

        nowPlayingText = findViewById(R.id.textNowPlaying);
        playButton = findViewById(R.id.btnPlay);
        pauseButton = findViewById(R.id.btnPause);
        linearLayoutPlayingSong = findViewById(R.id.linearLayoutPlayingSong);
        songProgressBar = findViewById(R.id.seekSongProgress);
        stopButton = findViewById(R.id.btnStop);
        bufferDurationText = findViewById(R.id.textBufferDuration);
        durationText = findViewById(R.id.textDuration);
        albumArtView = findViewById(R.id.imageViewAlbumArt);
        nextButton = findViewById(R.id.btnNext);
        previousButton = findViewById(R.id.btnPrevious);

        songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeking only happens while the service runs, because SongService.mp belongs to
                // it.
                if (UtilFunctions.isServiceRunning(SongService.class.getName(), RingtoneListActivity.this)) {

                    int duration = SongService.mp.getDuration();

                    // Turns the bar's progress into a position in milliseconds relative to the
                    // song's full duration before seeking.
                    int currentPosition = UtilFunctions.progressToTimer(seekBar.getProgress(), duration);
                    SongService.mp.seekTo(currentPosition);

                    // Starts SongService.MainTask right away, then repeats it every 100 ms.
                    SongService.timer.scheduleAtFixedRate(new SongService.MainTask(), 0, 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (songProgressBar != null) {
                    songProgressBar.setProgress(progress);
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvRings.setLayoutManager(manager);

        // Favorites are loaded before the adapter is built.
        AppGlobal.loadFavorites(RingtoneListActivity.this);

        if (arrRingtones != null && arrRingtones.size() > 0) {
            llErrorMsg.setVisibility(View.GONE);
            rvRings.setVisibility(View.VISIBLE);
            adapter = new RingtoneAdapter(this, arrRingtones, catName,RingtoneListActivity.this);
            rvRings.setAdapter(adapter);
        } else {
            // No list: an adapter of an earlier screen must not be refreshed from this one.
            adapter = null;
            llErrorMsg.setVisibility(View.VISIBLE);
            rvRings.setVisibility(View.GONE);
        }

        // The activity handles every player-bar click in onClick.
        linearLayoutPlayingSong.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        // Resets the shared click counter each time this screen is set up.
        AppGlobal.clickCount = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CODE_WRITE_SETTINGS_PERMISSION && resultCode == RESULT_OK) {
            try {
                Uri contactData = data.getData();
                // raw contact id taken from the picked contact's URI
                String id = contactData.getLastPathSegment();
                String[] PROJECTION = new String[]{
                        ContactsContract.RawContacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER};

                // Reads the picked contact's _ID, which becomes the path segment of the Contacts
                // URI updated below.
                Cursor c = getContentResolver().query(contactData, PROJECTION, null, null, null);
                String contactId = "", contactName = "";
                // An empty cursor or null data throws here and is caught below, so no snackbar is
                // shown.
                c.moveToFirst();
                int idColumn = c.getColumnIndexOrThrow(ContactsContract.RawContacts._ID);
                int nameColumn = c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY);
                contactId = c.getString(idColumn);
                contactName = c.getString(nameColumn);
                Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                c.close();
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                // The ringtone path comes from AppGlobal.ringFile, which must already point at the
                // chosen file.
                values.put(ContactsContract.RawContacts.CUSTOM_RINGTONE, AppGlobal.ringFile.getAbsolutePath());
                getContentResolver().update(contact, values, null, null);

                AppGlobal.showSnackbar(RingtoneListActivity.this,"Contact Ringtone set successfully.");


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Row taps carry the row position as the view tag; the early return skips the adapter
            // refresh below, since startSongPlayService refreshes the bar itself.
            case R.id.llMain:
                Integer song_number = (Integer) v.getTag();
                startSongPlayService(song_number);
                return;

            // Each control also records AppGlobal.isPaused, which the list rows read when the
            // adapter is refreshed below.
            case R.id.btnPlay:
                Controls.playControl(getApplicationContext());
                AppGlobal.isPaused = false;
                break;

            case R.id.btnNext:
                Controls.nextControl(getApplicationContext());
                AppGlobal.isPaused = false;
                break;

            case R.id.btnPrevious:
                Controls.previousControl(getApplicationContext());
                AppGlobal.isPaused = false;
                break;

            case R.id.btnPause:
                Controls.pauseControl(getApplicationContext());
                AppGlobal.isPaused = true;
                break;

            case R.id.btnStop:

                // Stopping the service also hides the bar, since no song remains to show.
                stopService(new Intent(getApplicationContext(), SongService.class));

                linearLayoutPlayingSong.setVisibility(View.GONE);

                AppGlobal.isPaused = true;
                break;

            // Other views return without touching the adapter.
            default:
                return;
        }

        // The adapter is null when the screen opened with no ringtones, so the check keeps those
        // clicks from refreshing anything.
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, which looks up every view by id.
        setContentView(R.layout.activity_ringtone_list);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen; the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {

            // The bar is shown only while the service runs, so returning after a stop keeps it
            // hidden.
            if (UtilFunctions.isServiceRunning(SongService.class.getName(), RingtoneListActivity.this)) {
                updateUI(RingtoneListActivity.this);

            } else {
                linearLayoutPlayingSong.setVisibility(View.GONE);
            }
            changeButton();

            // Replaced on every resume so progress updates reach this activity's views. msg.obj
            // must be an Integer[3]: elapsed time, total duration and seek-bar progress, in that
            // order.
            PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    Integer[] time = (Integer[]) msg.obj;

                    bufferDurationText.setText(UtilFunctions.getDuration(time[0]));

                    durationText.setText(UtilFunctions.getDuration(time[1]));

                    songProgressBar.setProgress(time[2]);

                    Log.e("TAG", "Current : " + UtilFunctions.getDuration(time[0]) + " ====== duration : " + UtilFunctions.getDuration(time[1]) + " ====== " + songProgressBar.getProgress());
                }
            };

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Refreshes the existing adapter with arrRingtones, so init must have built one with a
     * non-empty list.
     */
    public void setAdapter() {
        if (arrRingtones != null && arrRingtones.size() > 0) {
            llErrorMsg.setVisibility(View.GONE);
            rvRings.setVisibility(View.VISIBLE);
            adapter.setData(arrRingtones);
        } else {
            llErrorMsg.setVisibility(View.VISIBLE);
            rvRings.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the layout's own back icon and uses the action bar's up arrow with ic_back instead;
     * the built-in title is hidden because tvTitle shows the category.
     */
    public void setToolbar() {

        toolbar = findViewById(R.id.toolbar);

        tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(newCatName);

        ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
    }

    /**
     * State flags and the song index are set first so the service and updateUI read the tapped
     * position.
     */
    public void startSongPlayService(int pos) {
        AppGlobal.isPaused = false;
        PlayerConstants.SONG_PAUSED = false;
        PlayerConstants.SONG_NUMBER = pos;

        boolean running = UtilFunctions.isServiceRunning(SongService.class.getName(), RingtoneListActivity.this);

        Log.e("TAG", "Service Running => " + running);

        if (running) {

            // The category is recorded only when none is set yet.
            if (AppGlobal.currentlyPlayingCatName == null || AppGlobal.currentlyPlayingCatName.equalsIgnoreCase("")) {
                AppGlobal.currentlyPlayingCatName = arrRingtones.get(pos).getCatName();
            }

            // Tapping the ringtone that is already current posts an empty message to
            // SONG_CHANGE_HANDLER rather than restarting the service with the list.
            if (arrRingtones.get(pos).getRingDisplayName().equals(AppGlobal.currentlyPlayingRingtoneName)) {
                PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
            } else {
                callService();
            }

        } else {
            callService();
        }

        // The bar and buttons are refreshed whichever branch was taken.
        updateUI(RingtoneListActivity.this);
        changeButton();

    }

}
