package com.garrato.newringtones.download;

import androidx.recyclerview.widget.RecyclerView;

import com.garrato.newringtones.download.activity.FirstActivity;

import org.junit.Test;

/**
 * The README's start command: launches FirstActivity against the stub server and prints what the
 * first screen shows. Not one of the tests (surefire runs it only when named).
 */
public class Launch extends AppTest {

    @Test
    public void firstScreen() {
        FirstActivity activity = startApp();
        RecyclerView categories = activity.findViewById(R.id.rvExploreCategories);
        StringBuilder screen = new StringBuilder("\n=== " + text(activity.getWindow().getDecorView(), R.id.tvTitle) + " ===\n");
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            boolean downloaded = row(categories, i).findViewById(R.id.ivDownload).getVisibility() != android.view.View.VISIBLE;
            screen.append(text(row(categories, i), R.id.tvCatName)).append(downloaded ? "" : "  [download]").append('\n');
        }
        System.out.println(screen);
    }
}
