/*
 * Hosts the app's main screen, which starts only once four runtime permissions are granted. init
 * then builds the navigation drawer and the now-playing bar, and starts a background fetch of the
 * category list. The fetch task parses the JSON into category models and saves them in AppGlobal
 * and preferences. It then starts a short wait before an interstitial and opens Home through
 * drawerSelection. The player views are static and assigned only in init, so the static helpers
 * updateUI, changeButton and changeUI work only after init has run on some instance.
 */
package com.garrato.newringtones.download.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.adapter.DrawerItemCustomAdapter;
import com.garrato.newringtones.download.extras.AdManager1;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.extras.WebServiceCalling;
import com.garrato.newringtones.download.extras.zip_download.DownloadFileAsync;
import com.garrato.newringtones.download.fragment.FavoriteFragment;
import com.garrato.newringtones.download.fragment.HomeFragment;
import com.garrato.newringtones.download.fragment.RingtoneFragment;
import com.garrato.newringtones.download.media_controls.Controls;
import com.garrato.newringtones.download.media_controls.service.SongService;
import com.garrato.newringtones.download.media_controls.util.PlayerConstants;
import com.garrato.newringtones.download.media_controls.util.UtilFunctions;
import com.garrato.newringtones.download.model.CategoryModel;
import com.garrato.newringtones.download.model.DataModel;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Clicks from the retry button and every player control arrive in onClick, which the activity
 * implements itself.
 */
public class FirstActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the system permission prompt; onRequestPermissionsResult reacts only to
     * this value.
     */
    private static final int PERMISSION_REQUEST = 100;
    /**
     * Request code for the app-details settings screen; onActivityResult rechecks all permissions
     * when that screen returns.
     */
    private static final int PERMISSION_REQUEST_FROM_SYSTEM = 101;
    /**
     * Public static so fragments and other classes can reach the toolbar and its title; setToolbar
     * reassigns them on each onCreate.
     */
    public static Toolbar toolbar;
    public static TextView tvTitle;
    public static LinearLayout linearLayoutPlayingSong;
    /**
     * Playing list read back from preferences by updateUI and indexed there by
     * PlayerConstants.SONG_NUMBER.
     */
    public static ArrayList<RingtoneModel> arr;
    public static ArrayList<RingtoneModel> arrRingtones;
    /**
     * Now-playing views read by the static updateUI and changeButton; they are null until init
     * assigns them.
     */
    static TextView nowPlayingText;
    static ImageView playButton, pauseButton, previousButton, nextButton, albumArtView;
    /**
     * Kept between updateUI calls: the title is replaced only when the new song has a non-empty
     * display name, so an empty name keeps the previous title.
     */
    private static String title, artistName, albumName;
    /**
     * One handle shared by the rate dialog and the download dialog; each overwrites it, so a
     * dismiss through it reaches whichever was created last.
     */
    private static Dialog currentDialog;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults by index 0 to 3 in this
     * same order.
     */
    String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS};
    private ListView lvMenu;
    String[] menuTitles;
    ImageView stopButton;
    SeekBar progressSeekBar;
    TextView bufferDurationText, durationText;
    private AlertDialog.Builder alertDownload;
    private ActionBarDrawerToggle actionbarToggle;
    private DrawerLayout drawer;
    private Fragment fragment;
    private boolean drawerState = false;
    private LinearLayout llErrorMain, llTabMain;
    private Button btnRetry;
    /**
     * Web client made in init and used by the fetch task's background request.
     */
    private WebServiceCalling wsc;
    private ArrayList<String> arrCatName;
    private ArrayList<CategoryModel> arrCategory;
    /**
     * Category name mapped to its download URL, in the order the server listed them.
     */
    private LinkedHashMap<String, String> hmCatData;
    private LoadMainJSONAsyncTask loadMainJSONAsyncTask;
    private File fDir;
    private DrawerItemCustomAdapter mAdapter;
    private ArrayList<DataModel> menudata;
    /**
     * Paired by index with R.array.menuarray in init, so that array may hold no more than these
     * six titles, and drawerSelection cases follow the same order.
     */
    int[] menuIcons = new int[]{
            R.drawable.menu_home,
            R.drawable.menu_favourite,
            R.drawable.menu_privacy_policy,
            R.drawable.menu_share,
            R.drawable.menu_rate_us,
            R.drawable.menu_more_app
    };
    private ImageView ivBack, ivRefresh;
    private Button btnCancel;
    private ProgressBar pbProgress;
    private TextView tvProgress;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    /**
     * Sets the shared cancel flag only for the duration of the cancel call, then clears it. The
     * zip under HomeFragment.downloadLoc is deleted whatever the outcome, while the entry in
     * AppGlobal.fDir is removed only when the cancel reports success. Example: for fileName "Pop"
     * it deletes downloadLoc + "Pop.zip" and, on success, fDir/Pop.
     */
    public static void cancelDownload(final String fileName) {
        AppGlobal.isCancel = true;
        boolean success = new DownloadFileAsync().cancelDownload();
        new File(HomeFragment.downloadLoc + fileName + ".zip").delete();
        if (success) {
            File file = new File(AppGlobal.fDir + File.separator + fileName);
            if (file.exists())
                file.delete();
        }
        AppGlobal.isCancel = false;

        // Redraws the home list so its rows reflect the cancelled download.
        HomeFragment.adapter.notifyDataSetChanged();
    }

    /**
     * Shows exactly one of play or pause from PlayerConstants.SONG_PAUSED: when paused, play is
     * visible so the user can resume.
     */
    public static void changeButton() {
        if (PlayerConstants.SONG_PAUSED) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the text and art first, then the button state, so both match the same song.
     */
    public static void changeUI(Context context) {
        updateUI(context);
        changeButton();
    }

    /**
     * Reads the saved playing list and shows the song at PlayerConstants.SONG_NUMBER. Artist and
     * album are each appended with a separator only when non-empty. For example, title "Bells",
     * artist "X" and no album give "Bells  |  X". Any exception, such as an index past the list
     * end, is caught and printed, and the rest of the update is skipped.
     */
    public static void updateUI(Context context) {
        try {
            arr = AppGlobal.getArrayPreferences(context, AppGlobal.PLAYING_ARRAY);

            // With a missing or empty list, nothing is touched and the bar keeps its current
            // visibility.
            if (arr != null && arr.size() > 0) {
                RingtoneModel songData = arr.get(PlayerConstants.SONG_NUMBER);

                if (songData.getRingDisplayName() != null && !songData.getRingDisplayName().equals(""))
                    title = songData.getRingDisplayName();

                artistName = songData.getArtistName() != null && !songData.getArtistName().equals("") ?
                        "  |  " + songData.getArtistName() : "";

                albumName = songData.getAlbumName() != null && !songData.getAlbumName().equals("") ?
                        "  |  " + songData.getAlbumName() : "";

                nowPlayingText.setText(title + artistName + albumName);

                Bitmap albumArt = UtilFunctions.getAlbumart(context, songData.getAlbumId());
                // Set the Albumart, if available
                if (albumArt != null)
                    albumArtView.setBackgroundDrawable(new BitmapDrawable(albumArt));
                else {
                    albumArtView.setBackgroundDrawable(new BitmapDrawable(UtilFunctions.getDefaultAlbumArt(context)));
                    albumArtView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                }
                // The bar becomes visible only after a song's details have been written into it.
                linearLayoutPlayingSong.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The toolbar is set up first because init, reached through checkForPermissions, builds the
     * drawer toggle and the navigation listener on the static toolbar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        new AdManager1(getApplicationContext());
        setToolbar();
        checkForPermissions();
    }

    /**
     * True only when all four permissions are granted; any single one missing sends startup
     * through the request flow instead of init.
     */
    private boolean checkAllPermission() {
        int ext = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int wrt = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int aud = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int con = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

        return ext == PERMISSION_GRANTED && wrt == PERMISSION_GRANTED && aud == PERMISSION_GRANTED && con == PERMISSION_GRANTED;
    }

    /**
     * Below API 23, permissions are granted at install, so init runs directly. On 23 and up, init
     * runs only once all four are granted, either now or later in onRequestPermissionsResult.
     */
    public void checkForPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!checkAllPermission()) {
                requestPermission();
            } else {
                init();
            }
        } else {
            init();
        }
    }

    /**
     * Asks for all four in one prompt under PERMISSION_REQUEST, so the answer returns to
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSION_REQUEST);
    }

    /**
     * init runs only when all four results are granted. If any is denied, the rationale check
     * picks one of two dialogs. While the system can still prompt for at least one permission,
     * Grant asks again; otherwise Allow opens this app's settings page, whose return is handled in
     * onActivityResult. Cancel in either dialog closes the activity. An empty result array, as
     * after an interrupted request, does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.length > 0) {
                // Indexes follow requiredPermissions: 0 read storage, 1 write storage, 2 record
                // audio, 3 write contacts.
                if (grantResults[0] == PERMISSION_GRANTED && grantResults[1] == PERMISSION_GRANTED &&
                        grantResults[2] == PERMISSION_GRANTED && grantResults[3] == PERMISSION_GRANTED) {
                    init();
                } else {
                    // The rationale flag is true when a permission was denied before without
                    // "don't ask again", so a new system prompt can still appear.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setTitle("Need Permission");
                        alertBuilder.setMessage("App needs both Storage, Record Audio & Contacts accessibility permissions");
                        alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                requestPermission();
                            }
                        });
                        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                        alertBuilder.show();
                    } else {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setTitle("Need Permission");
                        alertBuilder.setMessage("App must have to allow all permissions asking on screen. Press 'Allow' to redirect in " + getString(R.string.app_name) + " settings.");
                        alertBuilder.setPositiveButton("Allow from settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package-scheme Uri carrying this app's package name points the
                                // settings screen at this app's details page.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Started for a result so that returning from settings reaches
                                // onActivityResult with PERMISSION_REQUEST_FROM_SYSTEM.
                                startActivityForResult(intent, PERMISSION_REQUEST_FROM_SYSTEM);
                            }
                        });
                        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                        alertBuilder.show();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The return from the app's settings is handled whatever its result, as settings always
        // returns canceled; other requests only on RESULT_OK. After settings, all four permissions
        // are checked again, and the system dialog is shown again if any is still missing.
        if (resultCode == RESULT_OK || requestCode == PERMISSION_REQUEST_FROM_SYSTEM) {
            if (requestCode == PERMISSION_REQUEST_FROM_SYSTEM) {
                if (!checkAllPermission()) {
                    requestPermission();
                } else {
                    init();
                }
            }

            // Contact picker result, handled only on RESULT_OK. The picked Uri is queried for its
            // _ID, which builds a Contacts Uri, and its CUSTOM_RINGTONE is set to the path of
            // AppGlobal.ringFile. That file must be chosen before the picker starts. Any failure,
            // including null data or an empty cursor, is caught and printed without a message to
            // the user.
            if (requestCode == AppGlobal.CONTACT_CHOOSER_ACTIVITY_CODE) {
                try {
                    Uri contactData = data.getData();
                    // The last path segment of the picked Uri becomes the raw contact id in the
                    // update values.
                    String id = contactData.getLastPathSegment();
                    String[] projections = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER};
                    Cursor c = getContentResolver().query(contactData, projections, null, null, null);
                    c.moveToFirst();
                    String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                    c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    Uri myContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                    c.close();
                    ContentValues cv = new ContentValues();
                    cv.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                    cv.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, AppGlobal.ringFile.getAbsolutePath());
                    getContentResolver().update(myContactUri, cv, null, null);
                    AppGlobal.showSnackbar(FirstActivity.this, "Contact Ringtone set successfully.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Assigns the views shared through static fields, builds the drawer menu and starts the
     * category fetch. It also makes sure the storage folder exists and wires the seek bar and all
     * click listeners. Each call starts a new fetch.
     */
    public void init() {
        //INITIALIZE GLOBAL MEMBERS
        drawer = findViewById(R.id.drawer);
        llTabMain = findViewById(R.id.llTabMain);
        llErrorMain = findViewById(R.id.llErrorMain);
        btnRetry = findViewById(R.id.btnRetry);

        linearLayoutPlayingSong = findViewById(R.id.linearLayoutPlayingSong);
        nowPlayingText = findViewById(R.id.textNowPlaying);
        pauseButton = findViewById(R.id.btnPause);
        playButton = findViewById(R.id.btnPlay);
        progressSeekBar = findViewById(R.id.seekSongProgress);
        stopButton = findViewById(R.id.btnStop);
        bufferDurationText = findViewById(R.id.textBufferDuration);
        durationText = findViewById(R.id.textDuration);
        albumArtView = findViewById(R.id.imageViewAlbumArt);
        nextButton = findViewById(R.id.btnNext);
        previousButton = findViewById(R.id.btnPrevious);
        // Tabs are shown and the error panel hidden until a fetch reports failure through
        // setRetryMsg.
        llErrorMain.setVisibility(View.GONE);
        llTabMain.setVisibility(View.VISIBLE);

        //OPEN/CLOSE BUTTON
        actionbarToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts only the framework fragment manager's back stack: with entries, the top
                // is popped and the drawer icon restored; with none, the drawer opens.
                int count = getFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    getFragmentManager().popBackStack();
                    toolbar.setNavigationIcon(R.drawable.ic_drawer);
                } else
                    openDrawer();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_drawer);

        lvMenu = findViewById(R.id.lvMenu);
        mAdapter = new DrawerItemCustomAdapter(getApplicationContext());
        lvMenu.setAdapter(mAdapter);
        menuTitles = getResources().getStringArray(R.array.menuarray);
        menudata = new ArrayList<>();
        // One DataModel per title, pairing title i with menuIcons[i].
        for (int i = 0; i < menuTitles.length; i++) {
            menudata.add(new DataModel(menuTitles[i], menuIcons[i]));
        }
        mAdapter.AddMydata(menudata);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row position is passed straight through, so drawer rows map to
                // drawerSelection cases by index.
                drawerSelection(position);
            }
        });

        // A new map on each init; the fetch task fills it with category name to download URL.
        hmCatData = new LinkedHashMap<>();

        wsc = new WebServiceCalling(this);
        fetchCategories();//START FETCH DATA

        // Storage folder shared through AppGlobal; mkdirs also creates any missing parent folders.
        AppGlobal.fDir = new File(AppGlobal.STORAGE_ROOT_DIR + File.separator + AppGlobal.DIR_NAME);
        if (!AppGlobal.fDir.exists()) {
            AppGlobal.fDir.mkdirs();
        }

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Acts only while SongService is running. It converts the bar position to a playback
            // position against the player's total duration and seeks there. It then schedules
            // SongService.MainTask on the service timer at once and every 100 ms after.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (UtilFunctions.isServiceRunning(SongService.class.getName(), FirstActivity.this)) {
                    int totalDuration = SongService.mp.getDuration();
                    int currentPosition = UtilFunctions.progressToTimer(seekBar.getProgress(), totalDuration);

                    // forward or backward to certain seconds
                    SongService.mp.seekTo(currentPosition);

                    // update timer progress again
                    SongService.timer.scheduleAtFixedRate(new SongService.MainTask(), 0, 100);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Sets the bar to the value it already reports; during playback the handler installed
            // in onResume is what moves it.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                if (progressSeekBar != null)
                    progressSeekBar.setProgress(progress);
            }
        });

        //LISTENERS
        btnRetry.setOnClickListener(this);
        linearLayoutPlayingSong.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    /**
     * Makes the custom toolbar the action bar with the built-in title hidden, so the app name
     * shows in tvTitle, and uses the drawer icon as the up indicator.
     */
    public void setToolbar() {

        toolbar = findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_drawer));
    }

    /**
     * Opens only when closed, so repeated calls are harmless.
     */
    public void openDrawer() {
        if (!drawer.isDrawerOpen(Gravity.START))
            drawer.openDrawer(Gravity.START);
    }

    /**
     * Closes only when open, so callers can call it whether or not the drawer is showing.
     */
    public void closeDrawer() {
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
    }

    /**
     * Pops at most one entry from the framework fragment manager's back stack, right away rather
     * than queued.
     */
    public void removeTopFragment() {
        int count = getFragmentManager().getBackStackEntryCount();
        if (count > 0)
            getFragmentManager().popBackStackImmediate();
    }

    /**
     * Whenever the activity leaves the foreground, the top framework back-stack entry is dropped,
     * so it is gone on return.
     */
    @Override
    public void onPause() {
        super.onPause();

        removeTopFragment();
    }

    /**
     * Resets the navigation icon and syncs the playing bar with the service: it shows the current
     * song when SongService runs and hides the bar otherwise. It then installs a new progress
     * handler bound to this activity's views, replacing any earlier one. Exceptions, such as null
     * views before init has run, are caught and printed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
            if (UtilFunctions.isServiceRunning(SongService.class.getName(), this)) {
                updateUI(this);
            } else
                linearLayoutPlayingSong.setVisibility(View.GONE);

            changeButton();

            PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj must be an Integer array of current time, total duration and bar
                    // progress, in that order. Example: {a, b, 50} shows a and b formatted by
                    // UtilFunctions.getDuration and puts the bar at 50.
                    Integer[] data = (Integer[]) msg.obj;
                    bufferDurationText.setText(UtilFunctions.getDuration(data[0]));
                    durationText.setText(UtilFunctions.getDuration(data[1]));
                    progressSeekBar.setProgress(data[2]);
                    Log.e("TAG", "Current : " + UtilFunctions.getDuration(data[0]) + " ====== " + "duration : " + UtilFunctions.getDuration(data[1]) + " ====== " + progressSeekBar.getProgress());
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back is handled in order. An open drawer closes first. Otherwise one entry is popped from
     * the framework stack or, failing that, from the support stack. Only when both are empty does
     * the exit flow run. A set rate flag gives a plain yes/no exit dialog; an unset one gives the
     * rate dialog.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }

        // The || short-circuits, so the support stack is popped only when the framework stack had
        // nothing to pop.
        if (getFragmentManager().popBackStackImmediate() || getSupportFragmentManager().popBackStackImmediate()) {
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
            return;
        }

        if (AppGlobal.getBooleanPreferences(FirstActivity.this, AppGlobal.IS_CLICK_RATE_REMAINING)) {
            confirmationDialog();
        } else {
            rateDialog();
        }
    }

    /**
     * YES dismisses and finishes the activity, No only dismisses, and tapping outside also
     * dismisses since the dialog is cancelable.
     */
    public void confirmationDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FirstActivity.this);
        alertBuilder.setTitle("Exit App!");
        alertBuilder.setMessage("Are you sure you want to exit from app?");
        alertBuilder.setCancelable(true);
        alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
        // Button colors are set after show because getButton returns the buttons only once the
        // dialog has been shown.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Rate us saves the flag that later routes back presses to the plain exit dialog, then opens
     * the store page for this package. When no app handles the market scheme, it falls back to the
     * web page. Later closes the activity without setting the flag, so the next exit shows this
     * dialog again.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void rateDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = lInflater.inflate(R.layout.layout_rate_us, null);
        dialog.setView(mView);
        dialog.setCancelable(true);

        CardView cardRateIcon = mView.findViewById(R.id.cvRateIcon);
        Button btnRateUs = mView.findViewById(R.id.btnRateUs);
        Button btnLater = mView.findViewById(R.id.btnLater);
        // API 21 and up get the larger corner radius with overlap prevention; older versions get
        // the smaller radius without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardRateIcon.setPreventCornerOverlap(true);
            cardRateIcon.setRadius(getResources().getDimension(R.dimen._25sdp));
        } else {
            cardRateIcon.setPreventCornerOverlap(false);
            cardRateIcon.setRadius(getResources().getDimension(R.dimen._5sdp));
        }

        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses through the shared currentDialog handle, which is assigned to this
                // dialog just before it is shown.
                currentDialog.dismiss();
                AppGlobal.setBooleanPreferences(FirstActivity.this, AppGlobal.IS_CLICK_RATE_REMAINING, true);
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_DOCUMENT exists from API 21; older versions use NEW_TASK so the store opens
                // outside this task, and NO_HISTORY keeps it off the stack after leaving.
                if (Build.VERSION.SDK_INT >= 21)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                else
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDialog.dismiss();
                finish();
            }
        });

        currentDialog = dialog.create();
        // A transparent window background lets the inflated layout's own shape serve as the
        // dialog's look.
        Objects.requireNonNull(currentDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        currentDialog.show();
    }

    /**
     * Each player button calls the matching Controls action and sets AppGlobal.isPaused: true for
     * stop and pause, false for play, next and previous. It then refreshes the ringtone and
     * favorite lists when their adapters exist, so rows show the new state. Retry restarts the
     * category fetch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStop:
                // Stopping the service ends playback, and the bar is hidden at once rather than at
                // the next onResume.
                stopService(new Intent(this, SongService.class));
                linearLayoutPlayingSong.setVisibility(View.GONE);
                AppGlobal.isPaused = true;
                if (RingtoneFragment.adapter != null)
                    RingtoneFragment.adapter.notifyDataSetChanged();
                if (FavoriteFragment.favAdapter != null)
                    FavoriteFragment.favAdapter.notifyDataSetChanged();
                break;

            case R.id.btnPlay:
                Controls.playControl(getApplicationContext());
                AppGlobal.isPaused = false;
                if (RingtoneFragment.adapter != null)
                    RingtoneFragment.adapter.notifyDataSetChanged();
                if (FavoriteFragment.favAdapter != null)
                    FavoriteFragment.favAdapter.notifyDataSetChanged();
                break;

            case R.id.btnPause:
                Controls.pauseControl(getApplicationContext());
                AppGlobal.isPaused = true;
                if (RingtoneFragment.adapter != null)
                    RingtoneFragment.adapter.notifyDataSetChanged();
                if (FavoriteFragment.favAdapter != null)
                    FavoriteFragment.favAdapter.notifyDataSetChanged();
                break;

            case R.id.btnNext:
                Controls.nextControl(getApplicationContext());
                AppGlobal.isPaused = false;
                if (RingtoneFragment.adapter != null)
                    RingtoneFragment.adapter.notifyDataSetChanged();
                if (FavoriteFragment.favAdapter != null)
                    FavoriteFragment.favAdapter.notifyDataSetChanged();
                break;

            case R.id.btnPrevious:
                Controls.previousControl(getApplicationContext());
                AppGlobal.isPaused = false;
                if (RingtoneFragment.adapter != null)
                    RingtoneFragment.adapter.notifyDataSetChanged();
                if (FavoriteFragment.favAdapter != null)
                    FavoriteFragment.favAdapter.notifyDataSetChanged();
                break;

            case R.id.btnRetry:
                fetchCategories();
                break;
        }
    }


    /**
     * Positions follow the order of R.array.menuarray. Home replaces the screens below it without a
     * back-stack entry. Favorites is added to the back stack, so back removes it, and so does a
     * later choice of either entry. Offline, both entries only close the drawer.
     */
    private void drawerSelection(int position) {
        switch (position) {
            case 0:
                if (AppGlobal.isNetworkConnected(this)) {
                    // Drops the top entry of both the framework and support back stacks before
                    // showing the new screen.
                    removeTopFragment();
                    getSupportFragmentManager().popBackStackImmediate();
                    tvTitle.setText("Home");
                    // HomeFragment receives this activity and replaces the content without a
                    // back-stack entry.
                    fragment = new HomeFragment(FirstActivity.this);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.contentFrame, fragment, null);
                    ft.commit();
                } else
                    closeDrawer();
                closeDrawer();
                break;
            case 1:
                if (AppGlobal.isNetworkConnected(this)) {
                    removeTopFragment();
                    getSupportFragmentManager().popBackStackImmediate();
                    tvTitle.setText("Favorite List");
                    fragment = new FavoriteFragment(FirstActivity.this);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.contentFrame, fragment, null);
                    ft.addToBackStack(null);
                    ft.commit();
                } else
                    closeDrawer();
                closeDrawer();
                break;
            case 2:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.privacypolicycenter.com/view.php?v=YOUR_POLICY_ID&n=Ringtone-App"));
                startActivity(intent);
                closeDrawer();
                break;
            case 3:
                // The shared text is the subject line, a blank line, then the store link for this
                // package.
                String strAppLink = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
                String strSub = "Let me share you the amazing Ringtone Application.";
                Intent shareIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name));
                strAppLink = strSub + "\n\n" + strAppLink;
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, strAppLink);
                startActivity(Intent.createChooser(shareIntent, "Share by"));
                closeDrawer();
                break;
            case 4:
                // Same store-then-web fallback as the rate dialog, but NEW_DOCUMENT is added
                // without a version check.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                closeDrawer();
                break;
            case 5:
                // NEW_TASK opens the developer page in a task of its own.
                Intent moreApp = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(moreApp);
                closeDrawer();
                break;
            default:
                closeDrawer();
                break;
        }
    }

    /**
     * Posted to the UI thread because the fetch task calls this from doInBackground; it swaps the
     * tabs for the error panel with its retry button.
     */
    public void setRetryMsg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llErrorMain.setVisibility(View.VISIBLE);
                llTabMain.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the error panel first so a retry shows the tabs again. It then builds a fresh task,
     * because an AsyncTask instance can execute only once.
     */
    public void fetchCategories() {
        llErrorMain.setVisibility(View.GONE);
        llTabMain.setVisibility(View.VISIBLE);
        loadMainJSONAsyncTask = new LoadMainJSONAsyncTask(this, AppGlobal.MAIN_URL);
        loadMainJSONAsyncTask.execute();
    }

    /**
     * Shows a non-cancelable progress dialog and stores it in currentDialog, where
     * setDownloadProgress and the cancel path dismiss it. Cancel first asks for confirmation. Yes
     * calls cancelDownload with the same fileName and closes the progress dialog; No closes only
     * the question.
     */
    public void setDownloadDialog(final String fileName) {
        alertDownload = new AlertDialog.Builder(FirstActivity.this);
        LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = lInflater.inflate(R.layout.layout_download_progres, null);

        // setDownloadProgress writes to these fields, so it must be called only after this dialog
        // is built.
        pbProgress = mView.findViewById(R.id.pbProgress);
        tvProgress = mView.findViewById(R.id.tvProgress);
        btnCancel = mView.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(FirstActivity.this);
                alert.setMessage("Are you sure you want to cancel downloading?");
                alert.setCancelable(false);
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelDownload(fileName);
                        currentDialog.dismiss();
                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
        alertDownload.setView(mView);
        alertDownload.setCancelable(false);
        currentDialog = alertDownload.create();
        currentDialog.show();
    }

    /**
     * Both branches show p out of 100; at exactly 100 the dialog is also dismissed. Example: 42
     * shows "42/100" and stays open, while 100 shows "100/100" and closes. A value that skips past
     * 100 never closes it.
     */
    public void setDownloadProgress(int p) {
        if (p != 100) {
            pbProgress.setProgress(p);
            tvProgress.setText(p + "/100");
        } else {
            pbProgress.setProgress(p);
            tvProgress.setText(p + "/100");
            currentDialog.dismiss();
        }
    }


    /**
     * Fetches the main JSON on a background thread and builds the category data on the UI thread,
     * with a progress indicator shown before and hidden after.
     */
    public class LoadMainJSONAsyncTask extends AsyncTask {

        /**
         * strMainRes starts empty, so an offline or failed fetch returns an empty string and
         * onPostExecute skips parsing.
         */
        private String mainUrl, strMainRes = "";
        private Activity act;

        private LoadMainJSONAsyncTask(Activity act, String url) {
            this.act = act;
            this.mainUrl = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            AppGlobal.showProgress(act, "Please wait...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Offline or throwing requests switch to the error panel, and the result stays
                // empty.
                if (AppGlobal.isNetworkConnected(act)) {
                    strMainRes = wsc.getGETResponse(mainUrl);
                } else {
                    setRetryMsg();
                }

            } catch (Exception e) {
                Log.e("TAG", "error fetching data", e);
                setRetryMsg();
            }

            return strMainRes;
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            Log.e("TAG", result);
            try {
                // Expects an object with a "category" array whose items each hold catName,
                // catImage and downloadUrl strings. A missing key throws and is caught below,
                // keeping the items added before it. hmCatData is not cleared, so a repeat fetch
                // overwrites entries by name and keeps the rest.
                if (result != null && !result.equals("")) {

                    arrCatName = new ArrayList<>();
                    AppGlobal.arrCategory = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("category");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject categoryObject = jsonArray.getJSONObject(i);
                        CategoryModel categoryModel = new CategoryModel();
                        categoryModel.setCatName(categoryObject.getString("catName"));
                        categoryModel.setCatImage(categoryObject.getString("catImage"));
                        categoryModel.setDownloadUrl(categoryObject.getString("downloadUrl"));

                        arrCatName.add(categoryObject.getString("catName"));
                        AppGlobal.arrCategory.add(categoryModel);
                        hmCatData.put(categoryObject.getString("catName"), categoryObject.getString("downloadUrl"));
                    }
                    // The full list is saved under ARRAY_CATEGORY, then the ad task starts and
                    // Home opens.
                    AppGlobal.setCatArrayPreferences(act, AppGlobal.ARRAY_CATEGORY, AppGlobal.arrCategory);
                    new LoadingAds().execute();
                    // Home opens through drawerSelection, so it appears only if the network check
                    // there passes.
                    drawerSelection(0);
                }
                // The indicator is hidden after a successful parse, an empty result, or a parse
                // failure.
                AppGlobal.hideProgress();
            } catch (Exception e) {
                Log.e("TAG", e.getMessage());
                e.printStackTrace();
                AppGlobal.hideProgress();
            }
        }
    }

    /**
     * Shows a progress dialog, waits about two seconds on a background thread, then closes it and
     * shows an interstitial through AdManager1 with the value 1.
     */
    public class LoadingAds extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is constructed, so the task must be created on the UI thread while
         * this activity is alive.
         */
        ProgressDialog progressDialog = new ProgressDialog(FirstActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Showing Ad...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            //wait
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            AdManager1.interstitialShow(FirstActivity.this, 1);
        }
    }

    /**
     * Pages come from two parallel lists filled by addFragment; index i of the fragments pairs
     * with index i of the titles, and the count is the number of fragments added.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private ArrayList<String> arrTabTitle;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adding both together keeps the two lists the same length, which getPageTitle relies on.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
