/*
 * Binds a list of RingtoneModel rows to a RecyclerView, showing each name, its formatted duration,
 * a favourite checkbox and a more-options menu, and highlights the row that matches the ringtone
 * currently playing. Favourite state lives in AppGlobal: every bind reloads the per-category flag
 * map from preferences, and a checkbox tap toggles the name in three AppGlobal stores before the
 * list and the map are written back. The more icon checks the write-settings permission on Android
 * M and later and sends the user to system settings when it is missing. Otherwise it opens a popup
 * whose items register the file in MediaStore and make it the default ringtone, notification or
 * alarm sound, start a contact picker, or show details. Row taps go to the listener supplied by
 * the caller, and stopPlayer asks SongService to stop when the given row is the one playing.
 */
package com.garrato.newringtones.download.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.extras.MusicVisualizer;
import com.garrato.newringtones.download.fragment.RingtoneFragment;
import com.garrato.newringtones.download.media_controls.service.SongService;
import com.garrato.newringtones.download.media_controls.util.PlayerConstants;
import com.garrato.newringtones.download.model.ListPopupItemModel;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder> {
    /**
     * Rows shown by the adapter. setData replaces it, and getItemCount reads it without a null
     * check.
     */
    private ArrayList<RingtoneModel> arrCommonData;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Activity act;
    private String catName;
    private View.OnClickListener onClick;
    private boolean isClick;
    private static Handler handler = new Handler();
    private boolean wasPlaying = false;
    private boolean isPause = false;
    /**
     * Flag map (display name to favourite) for the category of the row bound most recently;
     * onBindViewHolder assigns it and addRemoveFromFav writes into it.
     */
    private HashMap<String, Boolean> hmFavVals;
    private ArrayList<RingtoneModel> arrFavRings = new ArrayList<>();
    private String from;

    public RingtoneAdapter(Activity act, ArrayList<RingtoneModel> arrCommonData, String catName, View.OnClickListener onClick) {
        this.act = act;
        this.arrCommonData = arrCommonData;
        this.catName = catName;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_plan_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // An empty or null list binds nothing, so the holder keeps whatever it showed before.
        if (arrCommonData != null && arrCommonData.size() > 0) {
            holder.ringTitle.setText(arrCommonData.get(position).getRingDisplayName());
            holder.ringTotalTime.setText(AppGlobal.formateMilliSeccond(arrCommonData.get(position).getDuration()));

            // A SONG_NUMBER of -1 skips styling altogether, so recycled rows keep their previous
            // colours.
            if (PlayerConstants.SONG_NUMBER != -1) {
                // Both the index and the display name must match, so a row at the playing index in
                // a list that holds different ringtones stays unhighlighted.
                if (position == PlayerConstants.SONG_NUMBER && arrCommonData.get(position).getRingDisplayName().equals(AppGlobal.currentlyPlayingRingtoneName)) {
                    Log.e("TAG", "SAME");
                    holder.ringTitle.setTextColor(act.getResources().getColor(R.color.colorPrimary));
                    holder.ringTitle.setTypeface(null, Typeface.BOLD);
                    holder.ringTotalTime.setTextColor(act.getResources().getColor(R.color.colorPrimary));
                    holder.ringTotalTime.setTypeface(null, Typeface.BOLD);
                    holder.visualizer.setVisibility(View.VISIBLE);
                } else {
                    holder.ringTitle.setTextColor(act.getResources().getColor(R.color.colorBlack));
                    holder.ringTitle.setTypeface(null, Typeface.NORMAL);
                    holder.ringTotalTime.setTextColor(act.getResources().getColor(R.color.colorBlack_transparentDark));
                    holder.ringTotalTime.setTypeface(null, Typeface.NORMAL);
                    holder.visualizer.setVisibility(View.GONE);
                }
            }

            // While playback is paused the visualizer is hidden, even on the highlighted row.
            if (AppGlobal.isPaused) {
                holder.visualizer.setVisibility(View.GONE);
            }

            // Reloaded on every bind so the checkbox reflects what is stored, including toggles
            // made from other screens.
            AppGlobal.hmFav = AppGlobal.getFavPreferences(act, AppGlobal.RINGTONE_FAV_HASHMAP_DATA);

            hmFavVals = AppGlobal.hmFav.get(arrCommonData.get(position).getCatName());

            // When the row's category has no stored map, the checkbox is not set here.
            if (hmFavVals != null && hmFavVals.size() > 0) {
                Boolean isFavorite = hmFavVals.get(arrCommonData.get(position).getRingDisplayName());
                if (isFavorite != null && isFavorite) {
                    Log.e("TAG", "position => " + position + " => True -----");
                    holder.favoriteCheckBox.setChecked(true);
                } else {
                    Log.e("TAG", "position => " + position + " => False");
                    holder.favoriteCheckBox.setChecked(false);
                }
            }

            // The position is stored as a tag and read back in the listener, so the click uses the
            // value from the latest bind rather than a captured one.
            holder.moreIcon.setTag(position);
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();

                    // Settings.System.canWrite exists only from API 23.
                    // setActualDefaultRingtoneUri in the popup needs that permission, so without
                    // it the user is sent to grant it instead of seeing the menu.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean settingsCanWrite = Settings.System.canWrite(act);
                        if (!settingsCanWrite) {
                            setWriteSettingPermission();
                        } else {
                            showListPopupWindow(view, position);
                        }
                    } else {
                        showListPopupWindow(view, position);
                    }
                }
            });

            holder.mainLayout.setTag(position);
            // The caller's listener reads the row index from this tag.
            holder.mainLayout.setOnClickListener(onClick);

            holder.favoriteCheckBox.setTag(position);
            holder.favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    // The toggle runs before the map is saved on the next line, so the saved map
                    // already includes this change.
                    addRemoveFromFav(position, arrCommonData.get(position).getRingDisplayName(), arrCommonData.get(position));
                    AppGlobal.setFavPreferences(act, AppGlobal.RINGTONE_FAV_HASHMAP_DATA, AppGlobal.hmFav);
                }
            });

        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView ringTitle, ringTotalTime;
        ImageView playIcon;
        ImageView pauseIcon;
        ImageView moreIcon;
        LinearLayout mainLayout;
        CheckBox favoriteCheckBox;
        MusicVisualizer visualizer;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ringTitle = itemView.findViewById(R.id.tvRingTitle);
            ringTotalTime = itemView.findViewById(R.id.tvRingTotalTime);
            pauseIcon = itemView.findViewById(R.id.ivPause);
            playIcon = itemView.findViewById(R.id.ivPlay);
            moreIcon = itemView.findViewById(R.id.ivMore);
            favoriteCheckBox = itemView.findViewById(R.id.chkFavorite);
            visualizer = itemView.findViewById(R.id.visualizer);
            mainLayout = itemView.findViewById(R.id.llMain);
        }
    }

    /**
     * Favourites live in three stores that this method keeps in step: AppGlobal.favoriteNames as a
     * comma-separated list of display names, AppGlobal.hmFav as category to (name to flag), and
     * AppGlobal.arrFavoriteRings. A name already in favoriteNames is removed and flagged false;
     * otherwise it is appended and flagged true.
     */
    @SuppressLint("UseSparseArrays")
    private void addRemoveFromFav(int position, String key, RingtoneModel ringtoneModel) {
        // A category whose flags were never saved starts with an empty map.
        if (hmFavVals == null) hmFavVals = new HashMap<>();
        // First favourite: no separator is added. For example, a null list becomes "" and then
        // "bell".
        if (AppGlobal.favoriteNames == null || AppGlobal.favoriteNames.equals("")) {
            AppGlobal.favoriteNames = AppGlobal.favoriteNames == null ? "" : AppGlobal.favoriteNames;
            AppGlobal.favoriteNames = AppGlobal.favoriteNames + key;

            hmFavVals.put(key, true);
            AppGlobal.hmFav.put(ringtoneModel.getCatName(), hmFavVals);
            AppGlobal.arrFavoriteRings.add(ringtoneModel);

        } else {

            // Whole names are compared, so "bell" is not found inside "bells".
            if (("," + AppGlobal.favoriteNames + ",").contains("," + key + ",")) {

                // Trace for "a,b,c": key "a" matches startsWith and substring(2) gives "b,c". Key
                // "c" matches endsWith, and length 5 minus 1 minus 1 keeps 3 characters, giving
                // "a,b". Key "b" is replaced in the middle, giving "a,c".
                if (AppGlobal.favoriteNames.contains(",")) {
                    // several names in the string: remove the name together with its separating comma

                    if (AppGlobal.favoriteNames.startsWith(key + ",")) {
                        AppGlobal.favoriteNames = AppGlobal.favoriteNames.substring(key.length() + 1);
                    } else if (AppGlobal.favoriteNames.endsWith("," + key)) {
                        AppGlobal.favoriteNames = AppGlobal.favoriteNames.substring(0, AppGlobal.favoriteNames.length() - key.length() - 1);
                    } else {
                        // in the middle
                        AppGlobal.favoriteNames = AppGlobal.favoriteNames.replace("," + key + ",", ",");
                    }

                    hmFavVals.put(key, false);
                    AppGlobal.hmFav.put(ringtoneModel.getCatName(), hmFavVals);
                    // The list entry is removed through a model built from the display name alone,
                    // so the removal depends on how RingtoneModel defines equality.
                    AppGlobal.arrFavoriteRings.remove(new RingtoneModel(ringtoneModel.getRingDisplayName()));
                } else {
                    // only single item in the string
                    AppGlobal.favoriteNames = AppGlobal.favoriteNames.replace(key, "");

                    hmFavVals.put(key, false);
                    AppGlobal.hmFav.put(ringtoneModel.getCatName(), hmFavVals);
                    AppGlobal.arrFavoriteRings.remove(new RingtoneModel(ringtoneModel.getRingDisplayName()));
                }

            } else {
                // Appending always adds a separator, because this branch is reached only when
                // favoriteNames is non-empty.
                AppGlobal.favoriteNames = AppGlobal.favoriteNames + "," + key;

                hmFavVals.put(key, true);
                AppGlobal.hmFav.put(ringtoneModel.getCatName(), hmFavVals);
                AppGlobal.arrFavoriteRings.add(ringtoneModel);
            }
        }
        // The favourite list is saved after every toggle, while the category map is saved by the
        // caller.
        AppGlobal.setArrayPreferences(act, AppGlobal.RINGTONE_FAV_ARRAY_DATA, AppGlobal.arrFavoriteRings);
        Log.e("TAG", "Image path str => " + AppGlobal.favoriteNames);
    }

    /**
     * Anchors the popup to the tapped icon and fills it through ListPopupWindowAdapter. The caller
     * still has to set the click listener and call show.
     */
    private ListPopupWindow createListPopupWindow(View anchor, int width, List<ListPopupItemModel> arrListItems) {
        final ListPopupWindow popup = new ListPopupWindow(act);
        ListPopupWindowAdapter listAdapter = new ListPopupWindowAdapter(arrListItems);

        popup.setAnchorView(anchor);
        popup.setWidth(width);
        popup.setAdapter(listAdapter);
        return popup;
    }

    private void showListPopupWindow(View view, final int position) {
        List<ListPopupItemModel> list = new ArrayList<>();
        // The order of these entries fixes the item indexes 0 to 4 that the switch below handles.
        list.add(new ListPopupItemModel("Set as Ringtone", R.drawable.ringtone));
        list.add(new ListPopupItemModel("Set as Contact Ringtone", R.drawable.contact));
        list.add(new ListPopupItemModel("SMS/Notification", R.drawable.notification));
        list.add(new ListPopupItemModel("Alarm Tone", R.drawable.alarm));
        list.add(new ListPopupItemModel("Details", R.drawable.detail));

        // The width comes from a dimension resource and is rounded to whole pixels.
        final ListPopupWindow popup = createListPopupWindow(view, Math.round(act.getResources().getDimension(R.dimen._200sdp)), list);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int item, long id) {
                // Kept in AppGlobal rather than in a local, so the chosen file outlives this
                // click, including the contact picker started in case 1.
                AppGlobal.ringFile = new File(arrCommonData.get(position).getPath());

                // The columns shared by cases 0, 2 and 3; each of those cases then adds its own
                // ringtone, notification and alarm flags.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, AppGlobal.ringFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, arrCommonData.get(position).getRingDisplayName());
                values.put(MediaStore.MediaColumns.SIZE, AppGlobal.ringFile.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.DURATION, arrCommonData.get(position).duration);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                switch (item) {
                    case 0:
                        try {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            // Chooses the internal or external audio table from the file path.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(AppGlobal.ringFile.getAbsolutePath());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // From Android N on, any existing row for the same path is deleted
                                // first, so the insert creates a fresh row that carries the new
                                // flags.
                                act.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{AppGlobal.ringFile.getAbsolutePath()});
                            }

                            // The snackbar appears only if the insert and the default-sound change
                            // succeed; an exception skips it and is only printed.
                            Uri newUri = act.getContentResolver().insert(uri, values);
                            RingtoneManager.setActualDefaultRingtoneUri(
                                    act, RingtoneManager.TYPE_RINGTONE, newUri);
                            AppGlobal.showSnackbar(act, "Ringtone set successfully.");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Opens the system contact list. The result comes back to the activity
                        // under CONTACT_CHOOSER_ACTIVITY_CODE.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("vnd.android.cursor.dir/contact");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        act.startActivityForResult(intent, AppGlobal.CONTACT_CHOOSER_ACTIVITY_CODE);

                        break;
                    case 2:
                        try {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            // Same steps as case 0, with only the notification flag set and
                            // TYPE_NOTIFICATION as the target.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(AppGlobal.ringFile.getAbsolutePath());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                act.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{AppGlobal.ringFile.getAbsolutePath()});
                            }

                            Uri newUri = act.getContentResolver().insert(uri, values);
                            RingtoneManager.setActualDefaultRingtoneUri(
                                    act, RingtoneManager.TYPE_NOTIFICATION, newUri);
                            AppGlobal.showSnackbar(act, "SMS/Notification ringtone set successfully.");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 3:
                        try {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, true);
                            // Same steps as case 0, with only the alarm flag set and TYPE_ALARM as
                            // the target.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(AppGlobal.ringFile.getAbsolutePath());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                act.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{AppGlobal.ringFile.getAbsolutePath()});
                            }

                            Uri newUri = act.getContentResolver().insert(uri, values);
                            RingtoneManager.setActualDefaultRingtoneUri(
                                    act, RingtoneManager.TYPE_ALARM, newUri);
                            AppGlobal.showSnackbar(act, "Alarm tone set successfully.");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 4:
                        AppGlobal.setDetailDialog(act, arrCommonData.get(position));
                        break;
                }
                // Every item, including the contact picker and details, closes the popup.
                popup.dismiss();
            }
        });

        popup.show();
    }

    @Override
    public int getItemCount() {
        return arrCommonData.size();
    }

    public void setData(ArrayList<RingtoneModel> arrCommonData) {
        this.arrCommonData = arrCommonData;
        // Rebinds every visible row, which also refreshes the highlight and favourite state from
        // AppGlobal.
        notifyDataSetChanged();
    }

    /**
     * Explains why the permission is needed. Allow opens the system write-settings screen for this
     * app, and Cancel only closes the dialog.
     */
    public void setWriteSettingPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Need Permission");
        builder.setMessage("You must have to allow the app to change settings for set ringtones, press 'Allow' to redirect to " + act.getString(R.string.app_name) + " settings.");
        builder.setPositiveButton("Allow from settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI makes the settings screen open on this app's own entry.
                intent.setData(Uri.parse("package:" + act.getPackageName()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The result arrives in the activity's onActivityResult under
                // RingtoneFragment.CODE_WRITE_SETTINGS_PERMISSION.
                act.startActivityForResult(intent, RingtoneFragment.CODE_WRITE_SETTINGS_PERMISSION);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Sends ACTION_DELETE to SongService only when the row's name matches the playing ringtone,
     * ignoring case. Any other row leaves playback running. itemPosition must be a valid index
     * into arrCommonData.
     */
    public void stopPlayer(int itemPosition) {
        if (arrCommonData.get(itemPosition).getRingDisplayName().equalsIgnoreCase(AppGlobal.currentlyPlayingRingtoneName)) {
            Intent intent = new Intent(act, SongService.class);
            intent.setAction(SongService.ACTION_DELETE);
            act.startService(intent);
        }
    }
}
