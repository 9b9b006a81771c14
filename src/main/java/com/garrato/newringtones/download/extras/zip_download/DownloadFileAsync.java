/*
 * Streams one URL into a local file on a background thread and reports whole-number percentages to
 * FirstActivity's dialog on the main thread. When it finishes, it hands the file, or null on
 * failure, to a PostDownload callback. onPreExecute registers the task in the static running
 * field. cancelDownload clears that field, and onPostExecute clears it only if it still points to
 * this task. The activity passed in must be a FirstActivity, or the casts throw.
 */
package com.garrato.newringtones.download.extras.zip_download;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.garrato.newringtones.download.activity.FirstActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a category zip to a file while FirstActivity's download dialog counts the percentage,
 * then hands the file (null when nothing came) to PostDownload. The running download is kept in a
 * static field, so cancelDownload on any instance stops it.
 */
public class DownloadFileAsync extends AsyncTask<String, Integer, File> {

    /**
     * Only one download is tracked, so starting a second one replaces this reference, and
     * cancelDownload then stops only the newer one.
     */
    private static DownloadFileAsync running;
    private String location, catName;
    private Activity activity;
    private PostDownload postDownload;

    public DownloadFileAsync() {
    }

    public DownloadFileAsync(String location, Activity activity, int pos, String catName, PostDownload postDownload) {
        this.location = location;
        this.activity = activity;
        this.catName = catName;
        this.postDownload = postDownload;
    }

    /**
     * Stops the download that is running and says whether there was one.
     */
    public boolean cancelDownload() {
        DownloadFileAsync task = running;
        running = null;
        // cancel(true) also interrupts the worker thread. After a cancel, AsyncTask calls
        // onCancelled instead of onPostExecute, so postDownload is not told.
        return task != null && task.cancel(true);
    }

    @Override
    protected void onPreExecute() {
        running = this;
        ((FirstActivity) activity).setDownloadDialog(catName);
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(location);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // A status other than 200 returns null before any FileOutputStream is opened, so no
            // empty file is left behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("TAG", "download failed: HTTP " + connection.getResponseCode());
                return null;
            }
            // getContentLength returns -1 when the server sends no length; then total > 0 fails
            // and every report is 0.
            long total = connection.getContentLength(), done = 0;
            int reported = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; !isCancelled() && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // done is a long, so done * 100 stays exact for large files. Example: done 8192 of
                // total 200000 gives 819200 / 200000 = 4 percent.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // A value is published only when the percentage changes, so a correct length
                // yields at most 101 updates (0 through 100), not one per chunk.
                if (percent != reported) {
                    publishProgress(reported = percent);
                }
            }
            out.close();
            in.close();
            connection.disconnect();
            if (isCancelled()) {
                // A cancel between chunks ends the loop; the partial file is deleted here.
                file.delete();
            }
        } catch (Exception e) {
            Log.e("TAG", "download failed", e);
            // Any failure, including one caused by cancel(true) interrupting a read, deletes
            // whatever was written.
            file.delete();
            return null;
        }
        return file;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        ((FirstActivity) activity).setDownloadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        // A cancel has already cleared running, or a newer task may have replaced it, so only this
        // task's own entry is removed.
        if (running == this) {
            running = null;
        }
        postDownload.downloadDone(activity, file);
    }

    public interface PostDownload {
        void downloadDone(Activity activity, File file);
    }
}
