/*
 * Lists ringtone categories and, on request, downloads a category's zip, unpacks it under
 * AppGlobal.fDir and builds that category's RingtoneModel list from its audio files and its
 * ringtones.json. initView sets downloadLoc and the static adapter that the download callback
 * later notifies, so downloadCategory depends on initView having run. getRingtones fills the
 * static arrRingtones and hmFavVals, sorts by display name and merges both into
 * AppGlobal.hmRingtones and AppGlobal.hmFav, which are written back to preferences. The MediaStore
 * helpers build RingtoneModel objects from audio titles found in a query.
 */
package com.garrato.newringtones.download.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.adapter.ExploreApdater;
import com.garrato.newringtones.download.adapter.RingtoneAdapter;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.extras.zip_download.Decompress;
import com.garrato.newringtones.download.extras.zip_download.DownloadFileAsync;
import com.garrato.newringtones.download.model.CategoryModel;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Static so the static download callback can call notifyItemChanged on it; it is set in
     * initView.
     */
    public static ExploreApdater adapter;
    private static MediaMetadataRetriever metaRetriver;
    private static RingtoneAdapter popularAdapter;
    public static HashMap<String, Boolean> hmFavVals;
    public static ArrayList<RingtoneModel> arrRingtones;
    /**
     * Full zip path for the current download, formed as downloadLoc plus the category name plus
     * ".zip", for example the fDir path, then "/Love_Songs.zip".
     */
    public static String downloadLocation;
    /**
     * The fDir path with a trailing separator, set in initView.
     */
    public static String downloadLoc;
    public HashMap<String, ArrayList<RingtoneModel>> hmRingtones;
    private Activity act;
    private RecyclerView rvExploreCategories;
    private RecyclerView rvPopularRings;
    private LinearLayout llPopularList;
    private LinearLayout llExploreList;
    private LinearLayout llPopularTab;
    private LinearLayout llExploreTab;
    private LinearLayout llPopularErrorMsg;
    private LinearLayout llExploreErrorMsg;
    private ArrayList<CategoryModel> arrCategories;
    private TextView tvPopular;
    private TextView tvExplore;

    public HomeFragment() {

    }

    @SuppressLint("ValidFragment")
    public HomeFragment(Activity act) {
        this.act = act;
    }

    /**
     * Case-sensitive suffix test on the file name: "bell.mp3" passes, while "bell.MP3" and
     * "ringtones.json" are rejected.
     */
    private static boolean checkExtension(File audioFile) {
        return audioFile.getName().endsWith(".3gp") ||
                audioFile.getName().endsWith(".mp4") ||
                audioFile.getName().endsWith(".aac") ||
                audioFile.getName().endsWith(".ts") ||
                audioFile.getName().endsWith(".m4a") ||
                audioFile.getName().endsWith(".flac") ||
                audioFile.getName().endsWith(".mp3") ||
                audioFile.getName().endsWith(".mkv") ||
                audioFile.getName().endsWith(".wav") ||
                audioFile.getName().endsWith(".ogg");
    }

    /**
     * When there is no network, only a toast is shown and no task is started. On completion a
     * non-null zip is unpacked into AppGlobal.DIR_NAME. Only if the zip file still exists
     * afterwards is it deleted, the list rebuilt and the row at pos redrawn.
     */
    private static void downloadAndUnzipContent(final Activity act, String downloadUrl,
                                                final String newCatName, final int pos) {
        if (AppGlobal.isNetworkConnected(act)) {
            /**
             * Init a new download task for the category zip
             */
            downloadLocation = downloadLoc + newCatName + ".zip";

            DownloadFileAsync downloadFileAsync = new DownloadFileAsync(downloadLocation, act,
                    pos, newCatName, new DownloadFileAsync.PostDownload() {
                @Override
                public void downloadDone(final Activity activity, final File zipFile) {
                    /**
                     * Handle zip download completion
                     */

                    Log.e("TAG", "file download completed");
                    // A null file means no file came back. The row is still redrawn.
                    if (zipFile != null) {

                        Decompress decompress = new Decompress(activity, zipFile, AppGlobal.DIR_NAME);
                        decompress.unzip();

                        if (zipFile.exists()) {
                            Log.e("TAG", "file unzip completed " + zipFile);
                            zipFile.delete();
                            // An empty formUnzip means getRingtones leaves the progress indicator
                            // alone.
                            getRingtones(act, newCatName, "");
                            /*
                             * Once downloading & saving files is complete, notify category adapter that mp3 files has been updated for the category
                             * */
                            adapter.notifyItemChanged(pos);
                        }

                    } else {
                        adapter.notifyItemChanged(pos);
                        Log.e("TAG", "file not found...!");
                    }
                }
            });

            /**
             * Start downloading the zip
             */
            downloadFileAsync.execute(downloadUrl);
        } else {
            Toast.makeText(act, "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the entries of the fDir subdirectory whose name equals newCatName exactly. It
     * returns an empty array when fDir cannot be listed, when no such directory exists or when
     * that directory is empty.
     */
    public static File[] getCatNameDir(String newCatName) {
        File[] catNameDir = new File[0];
        File[] catNameFiles = AppGlobal.fDir.listFiles();
        if (catNameFiles != null && catNameFiles.length > 0) {
            for (File file : catNameFiles) {

                Log.e("TAG", "FIle name : " + file.getName() + "\nNewCatName : " + newCatName);
                if (file.getName().equals(newCatName)) {

                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        catNameDir = files;
                    }
                }
            }
        }
        return catNameDir;
    }

    /**
     * Any JSONException or IOException ends the load in the catch below, before anything is
     * written to preferences. In that case arrRingtones and hmFavVals keep only what was added so
     * far. formUnzip equal to "adapter", in any case, makes both paths hide the progress
     * indicator.
     */
    public static void getRingtones(final Activity act, String newCatName, String formUnzip) {
        String ringtonesJson;
        JSONObject obj;
        JSONArray rings;
        try {
            arrRingtones = new ArrayList<>();
            hmFavVals = new HashMap<>();

            File[] catNameDir = getCatNameDir(newCatName);

            // Entries are read in listing order; the sort below fixes the final order.
            for (int i = 0; i < catNameDir.length; i++) {

                File file = catNameDir[i];

                RingtoneModel ringtone = new RingtoneModel();

                /* check if ring name does not starts with "." & ring file extension is valid
                 * */
                if (!file.getName().startsWith(".") && checkExtension(file)) {

                    metaRetriver = new MediaMetadataRetriever();
                    metaRetriver.setDataSource(file.getPath());
                    ringtone.setCatName(newCatName);
                    ringtone.setPath(file.getPath());

                    Log.e("TAG", "Name : " + file.getName() + "\nPath : " + file.getPath());

                    ringtone.setTitle(file.getName());
                    // A file without duration metadata gets duration 0.
                    ringtone.setDuration(Long.parseLong(Objects.toString(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), "0")));
                    ringtone.setAlbumName(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                    ringtone.setArtistName(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                    // The retriever is released after each file; a new one is made for the next.
                    metaRetriver.release();


                    //to load JSON file
                    ringtonesJson = readFromFile(file.getParent() + "/ringtones.json");
                    obj = new JSONObject(ringtonesJson);
                    rings = obj.getJSONArray("ringtones");

                    for (int j = 0; j < rings.length(); j++) {
                        JSONObject ring = rings.getJSONObject(j);

                        // Every entry scanned must hold a name object with an en key, or
                        // JSONException ends the load.
                        ring.getJSONObject("name").get("en");

                        String name = ring.getString("file_name");
                        Log.e("TAG", "FileName => " + name + "---- audioItem => " + file.getName());

                        // Matching is by exact file_name, and the first matching entry wins
                        // because of the break.
                        if (name.equals(file.getName())) {
                            String displayName = null;
                            // The name equals a file name that passed checkExtension, so it
                            // contains a dot and lastIndexOf never returns -1. For example
                            // "Happy_Bell.mp3" becomes "Happy Bell".
                            if (!name.equals("")) {
                                if (name.contains("_")) {
                                    String spacedName = name.replace("_", " ");
                                    displayName = spacedName.substring(0, spacedName.lastIndexOf("."));
                                } else {
                                    displayName = name.substring(0, name.lastIndexOf("."));
                                }
                            }

                            if (displayName != null && !displayName.equals("")) {
                                ringtone.setRingDisplayName(displayName);
                            }

                            ringtone.setFileName(name);
                            ringtone.setRingAuthor(ring.getString("author"));
                            ringtone.setRingAuthorUrl(ring.getString("author_url"));
                            ringtone.setRingLicenceName(ring.getString("licence_name"));
                            ringtone.setRingLicenceUrl(ring.getString("licence_url"));
                            break;
                        }
                    }

                    // Only files that matched an entry in the JSON get a display name, so audio
                    // files missing from ringtones.json are dropped. Two files with the same
                    // display name both stay in the list but share one key in hmFavVals.
                    if (ringtone.getRingDisplayName() != null) {
                        hmFavVals.put(ringtone.getRingDisplayName(), false);
                        arrRingtones.add(ringtone);
                    }

                }
            }

            // Every listed ringtone has a non-null name, so the null branch returns 0 only as a
            // guard. String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
            Collections.sort(arrRingtones, new Comparator<RingtoneModel>() {
                @Override
                public int compare(RingtoneModel lhs, RingtoneModel rhs) {
                    if (lhs == null || rhs == null || lhs.getRingDisplayName() == null ||
                            rhs.getRingDisplayName() == null) {
                        return 0;
                    }

                    Log.v("lhs Distance", lhs.getRingDisplayName());
                    Log.v("rhs Distance", rhs.getRingDisplayName());
                    return lhs.getRingDisplayName().compareTo(rhs.getRingDisplayName());
                }

            });

            // The category's favourite flags are stored as all false, replacing its earlier entry.
            // Both maps are read back from preferences first, so other categories' entries stay
            // when they are written again.
            AppGlobal.hmRingtones = AppGlobal.getHMPreferences(act, AppGlobal.RINGTONE_HASHMAP_DATA);
            AppGlobal.hmFav = AppGlobal.getFavPreferences(act, AppGlobal.RINGTONE_FAV_HASHMAP_DATA);
            AppGlobal.hmRingtones.put(newCatName, arrRingtones);
            AppGlobal.hmFav.put(newCatName, hmFavVals);
            AppGlobal.setHMPreferences(act, AppGlobal.RINGTONE_HASHMAP_DATA, AppGlobal.hmRingtones);
            AppGlobal.setFavPreferences(act, AppGlobal.RINGTONE_FAV_HASHMAP_DATA, AppGlobal.hmFav);
            if (formUnzip.equalsIgnoreCase("adapter")) {
                AppGlobal.hideProgress();
            }
        } catch (JSONException | IOException e) {
            Log.e("TAG", "-------------------");
            e.printStackTrace();
            if (formUnzip.equalsIgnoreCase("adapter")) {
                AppGlobal.hideProgress();
            }
        }
    }

    /**
     * Get a new file list cursor
     *
     * @return the resulting cursor
     */
    private static Cursor makeSongCursor(final Context context, final String selectionStatement) {
        // With a statement the selection becomes "is_music= 1 AND " followed by it; a null or
        // empty statement selects all music rows. Only the TITLE column is fetched.
        String selection = TextUtils.isEmpty(selectionStatement) ?
                "is_music= 1" : "is_music= 1 AND " + selectionStatement;

        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        /* 0 */
                        MediaStore.Audio.Media.TITLE
                }, selection, null, null);
    }

    /**
     * Each row's title becomes a RingtoneModel tagged with newCatName. A null cursor gives an
     * empty list in the loop, but requireNonNull then throws NullPointerException.
     */
    private static ArrayList<RingtoneModel> getSongListForCursor(Cursor cursor, String newCatName) {

        ArrayList<RingtoneModel> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                arrayList.add(new RingtoneModel(songName, newCatName));

            } while (cursor.moveToNext());
        }

        Objects.requireNonNull(cursor).close();
        return arrayList;
    }

    private static ArrayList<RingtoneModel> getSongListFromDirectory(Context context, String mDirectory, String newCatName) {
        // mDirectory is placed inside the quotes as given. Without % wildcards, LIKE matches only
        // paths equal to it, ignoring ASCII case.
        final String songSelectionStatement = MediaStore.Audio.Media.DATA + " LIKE '" + mDirectory + "'";
        Log.e("TAG", mDirectory);
        return getSongListForCursor(makeSongCursor(context, songSelectionStatement), newCatName);
    }

    /**
     * Lines are joined with no separator between them. A missing or unreadable file is logged and
     * gives "".
     */
    private static String readFromFile(String filename) {
        String ret = "";

        try {
            InputStream inputStream = new FileInputStream(new File(filename));

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            inputStream.close();
            ret = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    private void initView(View view) {
        llPopularList = view.findViewById(R.id.llPopularList);
        llExploreList = view.findViewById(R.id.llExploreList);

        rvPopularRings = view.findViewById(R.id.rvPopularRings);
        rvExploreCategories = view.findViewById(R.id.rvExploreCategories);
        llPopularErrorMsg = view.findViewById(R.id.llPopularErrorMsg);
        llExploreErrorMsg = view.findViewById(R.id.llExploreErrorMsg);

        //initialize layout manager, & move it to the recycler view
        LinearLayoutManager llm = new LinearLayoutManager(act);
        rvExploreCategories.setLayoutManager(llm);

        // Must be set before any download, since downloadAndUnzipContent builds its zip path from
        // it.
        downloadLoc = AppGlobal.fDir.toString() + File.separator;
        // Category rows come from preferences; downloadCategory indexes this list and
        // AppGlobal.arrCategory by the same position.
        arrCategories = AppGlobal.getCatArrayPreferences(act, AppGlobal.ARRAY_CATEGORY);

            /*
             * Initiate Explore by category list adapter & move it to recycler view
             * */
        adapter = new ExploreApdater(act, HomeFragment.this, arrCategories, this);
        rvExploreCategories.setAdapter(adapter);
    }

    public void downloadCategory(int position) {
        // "Love Songs" becomes "Love_Songs" and is also stored in AppGlobal.modifiedCatName. The
        // URL comes from AppGlobal.arrCategory at the same position, so it must line up with
        // arrCategories.
        String newCatName = AppGlobal.modifiedCatName = arrCategories.get(position).getCatName().replace(" ", "_");
        downloadAndUnzipContent(act, AppGlobal.arrCategory.get(position).downloadUrl, newCatName, position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        act = getActivity();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // RingtoneFragment sets a back icon in its onResume, so coming back here restores the
        // drawer icon.
        FirstActivity.toolbar.setNavigationIcon(R.drawable.ic_drawer);
    }
}
