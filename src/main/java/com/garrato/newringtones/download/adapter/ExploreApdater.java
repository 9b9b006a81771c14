/*
 * Binds a RecyclerView of ringtone categories, each row showing a name, a 100x100 thumbnail and a
 * download button. A category counts as downloaded when a folder in AppGlobal.fDir has its name,
 * with spaces turned into underscores, and holds at least one entry. Downloaded rows hide the
 * button. Rows not yet downloaded show it, and tapping it passes the position to
 * HomeFragment.downloadCategory. Tapping a downloaded row loads that category's ringtones from the
 * hashmap stored in AppGlobal preferences, calling HomeFragment.getRingtones first when the key is
 * missing, and then opens a RingtoneFragment with them.
 */
package com.garrato.newringtones.download.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.extras.AppGlobal;
import com.garrato.newringtones.download.fragment.HomeFragment;
import com.garrato.newringtones.download.fragment.RingtoneFragment;
import com.garrato.newringtones.download.model.CategoryModel;
import com.garrato.newringtones.download.model.RingtoneModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ExploreApdater extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity act;
    private ArrayList<CategoryModel> arrCategories;
    private View.OnClickListener onClick;
    private ExploreHolder holder;
    private HomeFragment homeFragment;

    public ExploreApdater(Activity act, HomeFragment homeFragment, ArrayList<CategoryModel> arrCategories, View.OnClickListener onClick) {
        this.act = act;
        this.arrCategories = arrCategories;
        this.onClick = onClick;
        this.homeFragment = homeFragment;

    }

    @Override
    public int getItemCount() {
        return arrCategories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ExploreHolder exploreHolder = (ExploreHolder) holder;

        // The separator line is hidden only on the last row and shown on all others. With 5
        // categories, only position 4 hides it. Both states are set because holders are recycled.
        if(position == arrCategories.size()-1){
            exploreHolder.line.setVisibility(View.GONE);
        }else {
            exploreHolder.line.setVisibility(View.VISIBLE);
        }

        if(arrCategories!=null && arrCategories.size()>0){
            exploreHolder.catName.setText(arrCategories.get(position).getCatName());
        }

        // Glide scales the category image to 100x100 and lets its automatic disk cache decide what
        // to keep.
        Glide.with(act).load(arrCategories.get(position).getCatImage()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(100, 100)).into(exploreHolder.catImage);



        // The download state is read from disk on every bind, so a rebind after a download
        // finishes hides the button.
        if(checkDownloadOrNot(position)){
            exploreHolder.downloadButton.setVisibility(View.GONE);
            exploreHolder.mainLayout.setClickable(true);
        }else {
            exploreHolder.downloadButton.setVisibility(View.VISIBLE);
            exploreHolder.mainLayout.setClickable(false);
            exploreHolder.downloadButton.setImageDrawable(act.getResources().getDrawable(R.drawable.download));
            exploreHolder.downloadButton.setClickable(true);
        }

        exploreHolder.downloadButton.setTag(position);
        exploreHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden at once when tapped. The row's state is worked out again
                // from the folder on the next bind.
                homeFragment.downloadCategory(position);
                exploreHolder.downloadButton.setVisibility(View.GONE);

            }
        });

        exploreHolder.mainLayout.setTag(position);
        exploreHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set at bind time. The download check runs again
                // here because the folder may have been filled since the row was bound.
                int pos = (int) v.getTag();
                boolean isDownload = checkDownloadOrNot(pos);
                if(isDownload){
                    // The same underscored name serves as the folder name and the hashmap key. For
                    // example, "Love Songs" becomes "Love_Songs". It is also stored in
                    // AppGlobal.modifiedCatName.
                    String newCatName = arrCategories.get(pos).getCatName().replace(" ", "_");
                    AppGlobal.modifiedCatName = newCatName;
                    // A fragment is opened only while AppGlobal.clickCount is 0, and the tap
                    // raises it, so later taps do nothing here.
                    if (AppGlobal.clickCount == 0){
                        AppGlobal.clickCount++;
                        HashMap<String, ArrayList<RingtoneModel>> hashMapCategory_ringtone = AppGlobal.getHMPreferences(act, AppGlobal.RINGTONE_HASHMAP_DATA);
                        // When the stored map already has this category, it is read again.
                        // Otherwise a progress message is shown, getRingtones is called with the
                        // "adapter" tag, and the map is read after that call.
                        if(hashMapCategory_ringtone != null && hashMapCategory_ringtone.size()>0 && hashMapCategory_ringtone.get(newCatName)!=null){
                            hashMapCategory_ringtone = AppGlobal.getHMPreferences(act, AppGlobal.RINGTONE_HASHMAP_DATA);
                        }else {
                            AppGlobal.showProgress(act, "Loading audios...");
                            HomeFragment.getRingtones(act, newCatName, "adapter");
                            hashMapCategory_ringtone = AppGlobal.getHMPreferences(act, AppGlobal.RINGTONE_HASHMAP_DATA);
                        }
                        ArrayList<RingtoneModel> ringArray = hashMapCategory_ringtone.get(newCatName);

                        // The list and category name travel in the Bundle. The fragment is added
                        // over contentFrame and put on the back stack, so Back returns to this
                        // list.
                        RingtoneFragment fragment = new RingtoneFragment(act);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ringList", ringArray);
                        bundle.putString("catName", newCatName);
                        fragment.setArguments(bundle);
                        act.getFragmentManager().beginTransaction().add(R.id.contentFrame, fragment, null).addToBackStack(null).commit();
                    }
                }else {
                    // Rows whose category folder is missing or empty only show a toast.
                    Toast.makeText(act, "Please Download category first.", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.layout_explore, viewGroup, false);
        holder = new ExploreHolder(view);
        return holder;
    }

    public class ExploreHolder extends RecyclerView.ViewHolder{
        TextView catName;
        ImageView catImage;
        ImageView downloadButton, downloadLoader;
        LinearLayout mainLayout;
        View line;

        public ExploreHolder(@NonNull View itemView) {
            super(itemView);

            downloadButton = itemView.findViewById(R.id.ivDownload);
            catImage = itemView.findViewById(R.id.ivCatImage);
            downloadLoader = itemView.findViewById(R.id.ivDownloadLoader);
            catName = itemView.findViewById(R.id.tvCatName);
            line = itemView.findViewById(R.id.viewLine);
            mainLayout = itemView.findViewById(R.id.llExploreMain);
        }
    }

    /**
     * Scans every entry in AppGlobal.fDir for one whose name equals the underscored category name.
     * The result is true only if that entry lists at least one file. For "Love Songs", it is true
     * only when fDir/Love_Songs exists and holds something. It stays false when fDir is empty or
     * cannot be listed.
     */
    private boolean checkDownloadOrNot(int position){
        boolean isDownload = false;

        // File.listFiles returns null when the path is not a readable directory, so that case is
        // checked before looping.
        File[] listFile = AppGlobal.fDir.listFiles();
        if(listFile != null && listFile.length>0){
            isDownload = false;
            for (File file : listFile) {
                String newCatName = arrCategories.get(position).getCatName().replace(" ", "_");
                Log.e("TAG", "File name : "+file.getName() +"\nNewCatName : "+ newCatName);
                if(file.getName().equals(newCatName)){
                    File[] allRingFile = file.listFiles();
                    // The result is set only on a name match, so later non-matching entries in the
                    // loop cannot reset it.
                    isDownload = allRingFile != null && allRingFile.length>0;
                }
            }
        }
        return isDownload;
    }
}
