/*
 * Static helpers for the player. They check through ActivityManager whether a service class is
 * running, load an album's art from the media store or fall back to a bundled picture, and convert
 * seek bar percentages and millisecond durations.
 */
package com.garrato.newringtones.download.media_controls.util;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.garrato.newringtones.download.R;
import com.garrato.newringtones.download.extras.AppGlobal;

public class UtilFunctions {

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android O onward, getRunningServices lists only the caller's own services, which is
        // enough to check this app's service. The name must be fully qualified, because that is
        // how ComponentName.getClassName returns it.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The album's art from the media store, or null when it has none.
     */
    public static Bitmap getAlbumart(Context context, long albumId) {
        // The album id is appended to the media store's album art URI as its last segment.
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        // try-with-resources closes the descriptor after decoding. An album with no art makes
        // openFileDescriptor throw, and the catch below turns that into null.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return pfd == null ? null : BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getDefaultAlbumArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ringtone);
    }

    /**
     * The position in ms that a seek bar progress (0 to 100) stands for.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // The product is computed as a long so it cannot overflow int. Example: progress 50 of
        // 5000 ms gives 250000 / 100 = 2500 ms.
        return (int) ((long) progress * totalDuration / 100);
    }

    public static String getDuration(long milliseconds) {
        return AppGlobal.milliSecondsToTimer(milliseconds);
    }
}
