/*
 * Extracts the zip's entries in the order the zip lists them into a folder under
 * AppGlobal.STORAGE_ROOT_DIR, and rebuilds each entry's directory path there. An I/O error is
 * logged and ends the unpack, and the files written up to then stay in place.
 */
package com.garrato.newringtones.download.extras.zip_download;

import android.app.Activity;
import android.util.Log;

import com.garrato.newringtones.download.extras.AppGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip into the folder of the given name under external storage, keeping the zip's own
 * folders: a category zip holding "Love_Songs/..." fills "Free Ringtones/Love_Songs/".
 */
public class Decompress {

    private File zipFile, target;

    public Decompress(Activity activity, File zipFile, String dirName) {
        this.zipFile = zipFile;
        this.target = new File(AppGlobal.STORAGE_ROOT_DIR, dirName);
    }

    public void unzip() {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                // Entry names are joined onto the target as relative paths, so
                // "Love_Songs/soft_piano.mp3" lands in target/Love_Songs/soft_piano.mp3.
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created even when the zip holds no directory entries for
                // them.
                file.getParentFile().mkdirs();
                // An existing file with the same name is overwritten.
                try (OutputStream out = new FileOutputStream(file)) {
                    // On a ZipInputStream, read returns -1 at the end of the current entry rather
                    // than the whole zip, so this loop copies one file.
                    for (int n; (n = zin.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("TAG", "unzip failed", e);
        }
    }
}
