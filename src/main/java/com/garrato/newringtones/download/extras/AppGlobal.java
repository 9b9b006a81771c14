/*
 * Holds static state and helpers that the app's screens share. Ringtone, favourite and category
 * collections live in public static fields and are saved to and restored from one private
 * SharedPreferences file as Gson JSON, under the key constants declared here. Each collection
 * getter returns an empty collection rather than null when nothing usable is stored. It also
 * provides snackbars, a single tracked progress dialog, a ringtone detail dialog,
 * millisecond-to-clock formatting, a connectivity check and saving bitmaps into MediaStore.
 */
package com.garrato.newringtones.download.extras;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.activity.FirstActivity;
import com.garrato.newringtones.download.model.CategoryModel;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class AppGlobal {

    public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 111;
    /**
     * The category list; the system property "ringtones.mainUrl" points it at another server.
     */
    public static final String MAIN_URL = System.getProperty("ringtones.mainUrl", "https://ringtones.example/Free_Ringtone.json?dl=1");
    /**
     * These are keys into the preferences file; the get and set methods below take one of them as
     * their label argument.
     */
    public static final String ARRAY_CATEGORY = "arrayCategory";
    public static final String PLAYING_ARRAY = "playingArray";
    public static final String FAV_ARRAY_OBJ = "favArrayObj";
    public static final String FAV_ARRAY = "favArray";
    public static final String FAV_HASHMAP_DATA = "favHashMapData";
    public static final String RINGTONE_FAV_ARRAY_DATA = "ringtoneFavArrayMapData";
    public static final String RINGTONE_FAV_HASHMAP_DATA = "ringtoneFavHashMapData";
    public static final String RING_ARRAY_DATA = "ringArrayData";
    public static final String RINGTONE_HASHMAP_DATA = "ringtoneHashMapData";
    public static final String IS_CLICK_RATE_REMAINING = "isClickRateRemaining";
    public static final String PLAY_POSITION = "playPosition";
    public static final String DIR_NAME = "Free Ringtones";
    public static String currentlyPlayingRingtoneName;
    public static File ringFile, fDir;
    public static String currentlyPlayingCatName;
    public static ArrayList<CategoryModel> arrCategory;
    public static String PLAY_POSITION_VAL = "";
    public static boolean isPaused;
    public static boolean isDownload = true, isCancel = false;
    public static ArrayList<RingtoneModel> arrFavoriteRings = new ArrayList<>(),
            arrPlayRings = new ArrayList<>();
    /**
     * hmRingtones maps a string key to a ringtone list; getHMPreferences and setHMPreferences
     * persist this shape.
     */
    public static HashMap<String, ArrayList<RingtoneModel>> hmRingtones = new HashMap<>();
    /**
     * Outer and inner maps are both keyed by strings; getFavPreferences and setFavPreferences read
     * and write this shape.
     */
    public static HashMap<String, HashMap<String, Boolean>> hmFav = new HashMap<>();
    /**
     * favoriteNames is the comma-joined list of favourite display names that loadFavorites builds.
     */
    public static String favoriteNames, modifiedCatName;
    /**
     * Reassigned on every preferences call, and each method fetches it again, so nothing relies on
     * an earlier value.
     */
    private static SharedPreferences sp;
    /**
     * Only the most recent dialog from showProgress is tracked, so hideProgress must be called
     * before showing another, or the earlier one can no longer be dismissed here.
     */
    private static ProgressDialog pd;
    private static final String mypreference = "RingtoneAppPreferences";
    public static int clickCount;

    /**
     * Read once, when the class loads.
     */
    public static final String STORAGE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static void showSnackbar(Activity activity, @NonNull String msg) {
        // Snackbars attach to the activity's content root; without that view the message is
        // skipped.
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Like showSnackbar, but with a magenta Try Again action that returns to FirstActivity.
     */
    public static void showSnackbarWithAction(final Activity activity, @NonNull String msg) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
                    .setAction("Try Again", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity, FirstActivity.class);
                            // With NEW_TASK, CLEAR_TOP finishes the activities above an existing
                            // FirstActivity in the task, so Try Again resumes from that screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                        }
                    });
            snackbar.setActionTextColor(Color.MAGENTA);
            View sbView = snackbar.getView();
            // snackbar_text is the message view inside the Material snackbar layout; it is
            // recolored white to stand apart from the magenta action.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Formats a duration as clock text with minutes and seconds padded to two digits, and with
     * hours unpadded and shown only when nonzero. For 3,725,000 ms: hours 1, minutes 2, seconds 5,
     * giving 1:02:05; 65,000 ms gives 01:05.
     */
    public static String formateMilliSeccond(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";

        // Hours are not wrapped, so 90,000,000 ms (25 h) reads 25:00:00.
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The modulo is taken on the long before the cast, so only the sub-hour remainder is
        // narrowed to int.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        if (minutes < 10) {
            minutesString = "0".concat(String.valueOf(minutes));
        } else {
            minutesString = String.valueOf(minutes);
        }
        finalTimerString = finalTimerString + minutesString + ":" + secondsString;

        return finalTimerString;
    }

    /**
     * The dialog is indeterminate and not cancelable, so the user can't dismiss it and only
     * hideProgress closes it.
     */
    public static void showProgress(Activity activity, String msg) {
        pd = new ProgressDialog(activity);
        pd.setMessage(msg);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.show();
    }

    public static void hideProgress() {

        // Does nothing when no dialog was shown or when it is already closed.
        if (pd != null && pd.isShowing()) pd.dismiss();
    }

    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network gives false; a network that is still connecting counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // Both durations are cut to whole seconds before dividing: 45,600 of 180,000 ms gives
        // 45/180 = 25%. A total under one second makes totalSeconds 0. The double ratio is then
        // NaN (returned as 0) when current is also under a second, and infinity (returned as
        // Integer.MAX_VALUE) otherwise.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        Double percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Reads a JSON list of RingtoneModel stored under castLabel. A missing value, an empty value
     * and JSON null all end as a new empty list, so callers never get null. Malformed JSON is not
     * caught and reaches the caller.
     */
    public static ArrayList<RingtoneModel> getArrayPreferences(Context context, String castLabel) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        ArrayList<RingtoneModel> obj = null;
        String json = sp.getString(castLabel, null);
        if (!(json == null || json.equals(""))) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<RingtoneModel>>() {
            }.getType();
            obj = gson.fromJson(json, type);
        }
        if (obj == null) obj = new ArrayList<>();
        return obj;
    }

    /**
     * Reloads the saved favourites into arrFavoriteRings and rebuilds favoriteNames from them: their
     * display names in list order, joined by commas, as addRemoveFromFav keeps it.
     */
    public static void loadFavorites(Context context) {
        arrFavoriteRings = getArrayPreferences(context, RINGTONE_FAV_ARRAY_DATA);
        ArrayList<String> names = new ArrayList<>();
        for (RingtoneModel model : arrFavoriteRings) {
            names.add(model.getRingDisplayName());
        }
        // An empty favourites list gives an empty string.
        favoriteNames = TextUtils.join(",", names);
    }

    /**
     * Same handling as getArrayPreferences, for CategoryModel lists.
     */
    public static ArrayList<CategoryModel> getCatArrayPreferences(Context context, String castLabel) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        ArrayList<CategoryModel> obj = null;
        String json = sp.getString(castLabel, null);
        if (!(json == null || json.equals(""))) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CategoryModel>>() {
            }.getType();
            obj = gson.fromJson(json, type);
        }
        if (obj == null) obj = new ArrayList<>();
        return obj;
    }

    public static HashMap<String, HashMap<String, Boolean>> getFavPreferences(Context context, String val) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // Gson parses the empty-string default to null, which the next check turns into an empty
        // map.
        String json = sp.getString(val, "");
        HashMap<String, HashMap<String, Boolean>> obj =
                new Gson().fromJson(json, new TypeToken<HashMap<String, HashMap<String, Boolean>>>() {
                }.getType());
        if (obj == null) obj = new HashMap<>();
        return obj;
    }

    /**
     * Same handling as getFavPreferences, for ringtone lists keyed by string.
     */
    public static HashMap<String, ArrayList<RingtoneModel>> getHMPreferences(Context context, String val) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        String json = sp.getString(val, "");
        HashMap<String, ArrayList<RingtoneModel>> obj =
                new Gson().fromJson(json, new TypeToken<HashMap<String, ArrayList<RingtoneModel>>>() {
                }.getType());
        if (obj == null) obj = new HashMap<>();
        return obj;
    }

    /**
     * Defaults apply when the key is absent: false here, 0 for ints and an empty string for
     * strings.
     */
    public static boolean getBooleanPreferences(Context context, String val) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        return sp.getBoolean(val, false);
    }

    public static int getIntPreferences(Context context, String val) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        return sp.getInt(val, 0);
    }

    public static String getStringPreferences(Context context, String val) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        return sp.getString(val, "");
    }

    /**
     * Serializes the list to JSON and stores it with apply(), which updates the in-memory
     * preferences at once and writes to disk in the background. If serialization throws, the edit
     * is still applied and this key keeps its old value.
     */
    public static void setArrayPreferences(Context context, String val, ArrayList<RingtoneModel> arrayList) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(arrayList);
            editor.putString(val, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Category counterpart of setArrayPreferences; setFavPreferences and setHMPreferences below
     * follow the same pattern for their map types.
     */
    public static void setCatArrayPreferences(Context context, String val, ArrayList<CategoryModel> arrayList) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(arrayList);
            editor.putString(val, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    public static void setFavPreferences(Context context, String val, HashMap<String, HashMap<String, Boolean>> hmVal) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            String json = new Gson().toJson(hmVal);
            editor.putString(val, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    public static void setHMPreferences(Context context, String val, HashMap<String, ArrayList<RingtoneModel>> hmVal) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            String json = new Gson().toJson(hmVal);
            editor.putString(val, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }


    public static void setBooleanPreferences(Context context, String val, boolean bVal) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(val, bVal);
        editor.apply();
    }

    public static void setIntPreferences(Context context, String val, int iVal) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(val, iVal);
        editor.apply();
    }

    public static void setStringPreferences(Context context, String val, String sVal) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(val, sVal);
        editor.apply();
    }

    /**
     * Shows a details dialog that is not cancelable, so ivClose is the only way to dismiss it.
     */
    public static void setDetailDialog(final Activity activity, RingtoneModel curModel) {
        final Dialog dialogDetail = new Dialog(activity);
        dialogDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDetail.setCancelable(false);
        dialogDetail.setContentView(R.layout.layout_details);
        ImageView ivClose = dialogDetail.findViewById(R.id.ivClose);
        TextView tvRingName = dialogDetail.findViewById(R.id.tvRingName);
        TextView tvRingLicence = dialogDetail.findViewById(R.id.tvRingLicence);
        tvRingName.setText(curModel.getRingDisplayName());
        // The licence name becomes a link to the licence URL; LinkMovementMethod on the next line
        // makes the link respond to taps.
        tvRingLicence.setText(Html.fromHtml("<a href=\"" + curModel.getRingLicenceUrl() + "\">" + curModel.getRingLicenceName() + "</a>"));
        tvRingLicence.setMovementMethod(LinkMovementMethod.getInstance());
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDetail.dismiss();
            }
        });
        dialogDetail.show();
        // Sized after show() so that the window spans the full width while its height follows the
        // content.
        Window window = dialogDetail.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Like formateMilliSeccond, but hours are padded to two digits: 3,725,000 ms gives 01:02:05
     * rather than 1:02:05, and 36,000,000 ms gives 10:00:00.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours < 10 && hours != 0) {
            finalTimerString = "0" + hours + ":";
        } else if (hours >= 10) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        if (minutes < 10) {
            minutesString = "0".concat(String.valueOf(minutes));
        } else {
            minutesString = String.valueOf(minutes);
        }
        finalTimerString = finalTimerString + minutesString + ":" + secondsString;
        // return timer string
        return finalTimerString;
    }

    /**
     * Saves the bitmap into the device's MediaStore images with the title Title and returns the
     * content URI of the new entry as a string, or null when the insert fails.
     */
    public static String getImagePath(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
    }

    /**
     * Performs the same insert as getImagePath and parses the result into a Uri.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        // A refused insert gives no path, and no URI.
        return path == null ? null : Uri.parse(path);
    }
}
