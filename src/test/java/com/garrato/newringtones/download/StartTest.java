package com.garrato.newringtones.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.activity.FirstActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void allGrantedListsTheCategories() {
        FirstActivity activity = startApp();
        assertEquals("New Ringtones", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rvExploreCategories);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Love Songs", ((TextView) row(list, 1).findViewById(R.id.tvCatName)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ivDownload).getVisibility());
    }
}
