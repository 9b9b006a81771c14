/*
 * Shows the user's favorite ringtones as RecyclerView rows. A row is highlighted when its display
 * name matches the name in AppGlobal.currentlyPlayingRingtoneName. Ticking a row's checkbox
 * toggles the favorite in three shared AppGlobal stores: a comma-joined name string, a
 * per-category map from name to flag, and a favorites list. It saves the map and list to
 * preferences, then calls FavoriteFragment.setAdapter. The overflow icon opens a menu that sets
 * the file as phone, notification or alarm tone, picks a contact, or shows details. On API 23+ the
 * menu appears only once write-settings permission is granted. Row taps go to the caller's
 * listener, which can read the position from the row's tag.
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
import com.garrato.newringtones.download.fragment.FavoriteFragment;
import com.garrato.newringtones.download.fragment.RingtoneFragment;
import com.garrato.newringtones.download.media_controls.service.SongService;
import com.garrato.newringtones.download.media_controls.util.PlayerConstants;
import com.garrato.newringtones.download.model.ListPopupItemModel;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

    /**
     * Rows being shown; replaced by setData. getItemCount reads its size with no null check, so it
     * has to be non-null whenever the list asks for a count.
     */
    private ArrayList<RingtoneModel>arrFavData;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Activity act;
    private boolean wasPlaying = false;
    private boolean isPause = false;
    private String from;
    private boolean isClick;
    private View.OnClickListener onClick;
    private ArrayList<RingtoneModel> arrFavRings;
    /**
     * Scratch map shared by onBindViewHolder and addRemoveFromFav. It holds one category's
     * name-to-favorite flags, taken from AppGlobal.hmFav, and is overwritten on every use.
     */
    private HashMap<String, Boolean> hmFavVals;


    /**
     * The onClick listener goes on every row's main layout, with the row position as the view tag.
     */
    public FavoriteAdapter(Activity act, ArrayList<RingtoneModel> arrFavData, View.OnClickListener onClick) {
        this.arrFavRings = new ArrayList<>();
        this.act = act;
        this.arrFavData = arrFavData;
        this.onClick = onClick;

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_plan_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewholder, final int position) {

        // A null or empty list binds nothing, so such a row keeps whatever its previous bind left
        // on it.
        if (arrFavData != null && arrFavData.size() > 0) {
            viewholder.ringTitle.setText(arrFavData.get(position).getRingDisplayName());
            viewholder.totalTime.setText(AppGlobal.formateMilliSeccond(arrFavData.get(position).getDuration()));

            // Styling changes only when SONG_NUMBER is not -1. The two inner branches style
            // identically, so the outcome depends only on name equality. Example: with
            // currentlyPlayingRingtoneName "Bell", the "Bell" row is bold in colorPrimary with its
            // visualizer shown, whatever its position.
            if(PlayerConstants.SONG_NUMBER != -1) {
                if (position == PlayerConstants.SONG_NUMBER) {
                    if (arrFavData.get(position).getRingDisplayName().equals(AppGlobal.currentlyPlayingRingtoneName)) {
                        viewholder.ringTitle.setTextColor(act.getResources().getColor(R.color.colorPrimary));
                        viewholder.ringTitle.setTypeface(null, Typeface.BOLD);
                        viewholder.totalTime.setTextColor(act.getResources().getColor(R.color.colorPrimary));
                        viewholder.totalTime.setTypeface(null, Typeface.BOLD);
                        viewholder.visualizer.setVisibility(View.VISIBLE);

                    } else {
                        viewholder.ringTitle.setTextColor(act.getResources().getColor(R.color.colorBlack));
                        viewholder.ringTitle.setTypeface(null, Typeface.NORMAL);
                        viewholder.totalTime.setTextColor(act.getResources().getColor(R.color.colorBlack_transparentDark));
                        viewholder.totalTime.setTypeface(null, Typeface.NORMAL);
                        viewholder.visualizer.setVisibility(View.GONE);
                    }
                } else {
                    if (arrFavData.get(position).getRingDisplayName().equals(AppGlobal.currentlyPlayingRingtoneName)) {
                        viewholder.ringTitle.setTextColor(act.getResources().getColor(R.color.colorPrimary));
                        viewholder.ringTitle.setTypeface(null, Typeface.BOLD);
                        viewholder.totalTime.setTextColor(act.getResources().getColor(R.color.colorPrimary));
                        viewholder.totalTime.setTypeface(null, Typeface.BOLD);
                        viewholder.visualizer.setVisibility(View.VISIBLE);

                    } else {
                        viewholder.ringTitle.setTextColor(act.getResources().getColor(R.color.colorBlack));
                        viewholder.ringTitle.setTypeface(null, Typeface.NORMAL);
                        viewholder.totalTime.setTextColor(act.getResources().getColor(R.color.colorBlack_transparentDark));
                        viewholder.totalTime.setTypeface(null, Typeface.NORMAL);
                        viewholder.visualizer.setVisibility(View.GONE);
                    }
                }
            }



            // Runs after the highlight, so a paused ringtone keeps bold, colored text but loses
            // its visualizer.
            if (AppGlobal.isPaused){
                viewholder.visualizer.setVisibility(View.GONE);
            }

            // Reloads the whole favorites map from preferences on every bind, so the checkbox
            // reflects saved state. It looks up the category name first, then the display name
            // inside that category.
            AppGlobal.hmFav = AppGlobal.getFavPreferences(act, AppGlobal.RINGTONE_FAV_HASHMAP_DATA);
            hmFavVals = AppGlobal.hmFav.get(arrFavData.get(position).getCatName());

            if (hmFavVals != null && hmFavVals.size() > 0) {
                Boolean isFav = hmFavVals.get(arrFavData.get(position).getRingDisplayName());
                // This only ever checks the box. A missing or false flag leaves the checkbox as it
                // was.
                if (isFav != null && isFav) {
                    Log.e("TAG", "position => " + position + " ------ RingName => " + arrFavData.get(position).getRingDisplayName() + " =====> True -----");
                    viewholder.favoriteCheckBox.setChecked(true);
                }
            }

            // The position is read back from the tag at click time rather than captured from this
            // bind.
            viewholder.moreIcon.setTag(position);
            viewholder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    int pos=(int)v.getTag();
                    // Changing system ringtone settings on API 23+ needs Settings.System.canWrite.
                    // Without it, a dialog sends the user to settings instead of showing the menu.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(act)) {
                            setWriteSettingPermission();
                        }else{
                            showListPopupWindow(v,pos);
                        }
                    }else {
                        showListPopupWindow(v,pos);
                    }
                }
            });

            viewholder.mainLayout.setTag(position);
            viewholder.mainLayout.setOnClickListener(onClick);

            viewholder.favoriteCheckBox.setTag(position);
            // Toggles the favorite, saves the map, then hands the refresh to
            // FavoriteFragment.setAdapter.
            viewholder.favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=(int)v.getTag();
                    addRemoveFromFav(pos, arrFavData.get(pos).getRingDisplayName(), arrFavData.get(pos));
                    // This must follow addRemoveFromFav, which updates AppGlobal.hmFav. Only the
                    // map is saved here, since the favorites list is saved inside
                    // addRemoveFromFav.
                    AppGlobal.setFavPreferences(act, AppGlobal.RINGTONE_FAV_HASHMAP_DATA,
                            AppGlobal.hmFav);
                    FavoriteFragment.setAdapter(act);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return arrFavData.size();
    }

    /**
     * Looks up the row's views once per holder, so binding can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView ringTitle;
        TextView totalTime;
        ImageView playIcon;
        ImageView pauseIcon;
        ImageView moreIcon;
        CheckBox favoriteCheckBox;
        MusicVisualizer visualizer;
        LinearLayout mainLayout;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ringTitle = itemView.findViewById(R.id.tvRingTitle);
            totalTime = itemView.findViewById(R.id.tvRingTotalTime);
            pauseIcon=itemView.findViewById(R.id.ivPause);
            playIcon=itemView.findViewById(R.id.ivPlay);
            moreIcon=itemView.findViewById(R.id.ivMore);
            favoriteCheckBox=itemView.findViewById(R.id.chkFavorite);
            visualizer=itemView.findViewById(R.id.visualizer);
            mainLayout=itemView.findViewById(R.id.llMain);
        }
    }


    /**
     * Chooses add or remove by whether ringName is a whole entry of favoriteNames. Removing sets
     * the name's flag to false but keeps the key, and removes it from arrFavoriteRings by equality
     * with a RingtoneModel built from the display name alone. Removing also stops playback when
     * this row is the one playing. Adding sets the flag to true and appends the model. pos is used
     * only for stopPlayer.
     */
    @SuppressLint("UseSparseArrays")
    private void addRemoveFromFav(int pos, String ringName, RingtoneModel ringtoneModel) {
        hmFavVals = AppGlobal.hmFav.get(ringtoneModel.getCatName());
        if (hmFavVals == null) hmFavVals = new HashMap<>();
        // AppGlobal.favoriteNames keeps favorite names joined by commas, and each branch removes one
        // name without leaving a stray comma. For example, from "a,b,c", removing "a" gives "b,c",
        // removing "c" gives "a,b", and removing "b" turns ",b," into "," to give "a,c". A lone
        // "a" becomes "".
        if (AppGlobal.favoriteNames != null && !AppGlobal.favoriteNames.equals("")) {
            // Wrapping both sides in commas matches whole entries only. With "ab,c", the name "b"
            // is not found, because ",ab,c," has no ",b,".
            if (("," + AppGlobal.favoriteNames + ",").contains("," + ringName + ",")) {
                // No comma means the string holds exactly one name.
                if (AppGlobal.favoriteNames.contains(",")) {
                    if (AppGlobal.favoriteNames.startsWith(ringName + ",")) {
                        AppGlobal.favoriteNames = AppGlobal.favoriteNames.substring(ringName.length() + 1);
                    } else if (AppGlobal.favoriteNames.endsWith("," + ringName)) {
                        AppGlobal.favoriteNames = AppGlobal.favoriteNames.substring(0, AppGlobal.favoriteNames.length() - ringName.length() - 1);
                    } else {
                        AppGlobal.favoriteNames = AppGlobal.favoriteNames.replace("," + ringName + ",", ",");
                    }
                    hmFavVals.put(ringName, false);
                    AppGlobal.hmFav.put(ringtoneModel.getCatName(), hmFavVals);
                    AppGlobal.arrFavoriteRings.remove(new RingtoneModel(ringtoneModel.getRingDisplayName()));
                } else {
                    // The sole entry equals ringName here, since the whole-entry test passed, so
                    // the string becomes "".
                    AppGlobal.favoriteNames = AppGlobal.favoriteNames.replace(ringName, "");
                    hmFavVals.put(ringName, false);
                    AppGlobal.hmFav.put(ringtoneModel.getCatName(), hmFavVals);
                    AppGlobal.arrFavoriteRings.remove(new RingtoneModel(ringtoneModel.getRingDisplayName()));
                }
                // Removing a favorite that is currently playing stops it through SongService.
                stopPlayer(pos);
            } else {
                // The string is non-empty here, so a separator is needed: "a" plus "b" gives
                // "a,b".
                AppGlobal.favoriteNames = AppGlobal.favoriteNames + "," + ringName;
                hmFavVals.put(ringName, true);
                AppGlobal.hmFav.put(ringtoneModel.getCatName(), hmFavVals);
                AppGlobal.arrFavoriteRings.add(ringtoneModel);
            }
        } else {
            // Null is treated as empty, so the first entry gets no leading comma: "" plus "Bell"
            // gives "Bell".
            if (AppGlobal.favoriteNames == null) {
                AppGlobal.favoriteNames = "";
            }
            AppGlobal.favoriteNames = AppGlobal.favoriteNames + ringName;
            hmFavVals.put(ringName, true);
            AppGlobal.hmFav.put(ringtoneModel.getCatName(), hmFavVals);
            AppGlobal.arrFavoriteRings.add(ringtoneModel);
        }

        // Saves the favorites list. The map is saved by the checkbox listener after this returns.
        AppGlobal.setArrayPreferences(act, AppGlobal.RINGTONE_FAV_ARRAY_DATA,
                AppGlobal.arrFavoriteRings);

        Log.e("TAG", "Image path str => " + AppGlobal.favoriteNames);
    }

    /**
     * Anchors the popup at the tapped icon, with a fixed width and a list adapter over the menu
     * entries.
     */
    private ListPopupWindow createListPopupWindow(View anchor, int width, List<ListPopupItemModel> data) {
        ListPopupWindow popupWindow = new ListPopupWindow(act);
        ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(data);
        popupWindow.setAnchorView(anchor);
        popupWindow.setWidth(width);
        popupWindow.setAdapter(adapter);
        return popupWindow;

    }

    /**
     * The positive button opens the system write-settings screen for this package. The result
     * returns to the activity under RingtoneFragment.CODE_WRITE_SETTINGS_PERMISSION.
     */
    private void setWriteSettingPermission() {
        AlertDialog.Builder builder=new AlertDialog.Builder(act);
        builder.setTitle("Need Permission");
        builder.setMessage("You must have to allow the app to change settings for set ringtones, press 'Allow' to redirect to "+act.getString(R.string.app_name)+" settings.");
        builder.setPositiveButton("Allow from settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + act.getPackageName()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                act.startActivityForResult(intent, RingtoneFragment.CODE_WRITE_SETTINGS_PERMISSION);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The switch below picks its action by index, so cases 0 to 4 follow the order of these
     * entries. Inserting an entry shifts every later case.
     */
    private void showListPopupWindow(View anchor,final int position) {
        List<ListPopupItemModel> data = new ArrayList<>();
        data.add(new ListPopupItemModel("Set as Ringtone",R.drawable.ringtone));
        data.add(new ListPopupItemModel("Set as Contact Ringtone",R.drawable.contact));
        data.add(new ListPopupItemModel("SMS/Notification",R.drawable.notification));
        data.add(new ListPopupItemModel("Alarm Tone",R.drawable.alarm));
        data.add(new ListPopupItemModel("Details",R.drawable.detail));
        // The _200sdp dimension is converted to pixels and rounded for setWidth.
        final int itemWidth = Math.round(act.getResources().getDimension(R.dimen._200sdp));
        final ListPopupWindow popupWindow = createListPopupWindow(anchor, itemWidth, data);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int i, long id) {

                // The file is also stored in AppGlobal.ringFile, and the delete queries below read
                // its path from there.
                File f = AppGlobal.ringFile = new File(arrFavData.get(position).getPath());

                // Columns shared by cases 0, 2 and 3. Each case then adds its own three type flags
                // before inserting.
                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, arrFavData.get(position).getRingDisplayName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.ARTIST, "");
                values.put(MediaStore.Audio.Media.DURATION, arrFavData.get(position).getDuration());
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                switch(i){
                    case 0:
                        //Set as Ringtone
                        try {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            Uri ringUri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());

                            // On API 24+, removes any MediaStore row with the same file path
                            // first, so the insert creates one fresh row carrying the new flags.
                            if (Build.VERSION.SDK_INT >= 24) {
                                act.getContentResolver().delete(
                                        ringUri,
                                        MediaStore.MediaColumns.DATA + "=?",
                                        new String[]{AppGlobal.ringFile.getAbsolutePath()}
                                );
                            }
                            // The inserted row's Uri becomes the system default ringtone. Any
                            // exception skips the success snackbar and is only printed.
                            Uri newUri = act.getContentResolver().insert(ringUri, values);
                            RingtoneManager.setActualDefaultRingtoneUri(act, RingtoneManager.TYPE_RINGTONE, newUri);
                            AppGlobal.showSnackbar(act, "Ringtone set successfully.");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Opens the contact picker. The activity handles the result under
                        // CONTACT_CHOOSER_ACTIVITY_CODE, so no ringtone is assigned here.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("vnd.android.cursor.dir/contact");
                        act.startActivityForResult(intent, AppGlobal.CONTACT_CHOOSER_ACTIVITY_CODE);
                        break;
                    case 2:
                        try {
                            // Same steps as case 0, with only the notification flag set and
                            // TYPE_NOTIFICATION as the target.
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            Uri ringUri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());

                            if (Build.VERSION.SDK_INT >= 24) {
                                act.getContentResolver().delete(
                                        ringUri,
                                        MediaStore.MediaColumns.DATA + "=?",
                                        new String[]{AppGlobal.ringFile.getAbsolutePath()}
                                );
                            }
                            Uri newUri = act.getContentResolver().insert(ringUri, values);
                            RingtoneManager.setActualDefaultRingtoneUri(act, RingtoneManager.TYPE_NOTIFICATION, newUri);
                            AppGlobal.showSnackbar(act, "SMS/Notification ringtone set successfully.");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            // Same steps as case 0, with only the alarm flag set and TYPE_ALARM as
                            // the target.
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, true);
                            Uri ringUri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());

                            if (Build.VERSION.SDK_INT >= 24) {
                                act.getContentResolver().delete(
                                        ringUri,
                                        MediaStore.MediaColumns.DATA + "=?",
                                        new String[]{AppGlobal.ringFile.getAbsolutePath()}
                                );
                            }
                            Uri newUri = act.getContentResolver().insert(ringUri, values);
                            RingtoneManager.setActualDefaultRingtoneUri(act, RingtoneManager.TYPE_ALARM, newUri);
                            AppGlobal.showSnackbar(act, "Alarm tone set successfully.");
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        AppGlobal.setDetailDialog(act, arrFavData.get(position));
                        break;
                }
                // Closes the popup after any choice, including a failed one.
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    /**
     * Replaces the list reference, then rebinds every row, since no finer change notification is
     * sent.
     */
    public void setData(ArrayList<RingtoneModel> arrFavData) {
        this.arrFavData=arrFavData;
        notifyDataSetChanged();
    }
    /**
     * The name comparison ignores case, so "bell" matches "Bell". On a match it sends
     * ACTION_DELETE to SongService and clears the playing name, so later binds no longer highlight
     * that row.
     */
    public void stopPlayer(int position){
        if(arrFavData.get(position).getRingDisplayName().equalsIgnoreCase(AppGlobal.currentlyPlayingRingtoneName)){
            Intent intent = new Intent(act, SongService.class);
            intent.setAction(SongService.ACTION_DELETE);
            act.startService(intent);
            AppGlobal.currentlyPlayingRingtoneName = "";
        }
    }
}
