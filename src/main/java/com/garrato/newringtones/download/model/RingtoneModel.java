/*
 * A serializable record of one ringtone's path, category, media metadata and licence details,
 * filled in field by field through setters. Of all its fields, only ringDisplayName takes part in
 * equals and hashCode.
 */
package com.garrato.newringtones.download.model;

import java.io.Serializable;

/**
 * One ringtone file of a category, with its media metadata and the details from the category's
 * ringtones.json. Two models are equal when their display names are, so a model built from the
 * display name alone finds the stored one.
 */
public class RingtoneModel implements Serializable {

    /**
     * These fields are public and also have getters. They stay 0 until set; a file with no
     * duration metadata keeps 0.
     */
    public long duration, albumId;
    private String catName, path, title, fileName, albumName, artistName, ringDisplayName,
            ringAuthor, ringAuthorUrl, ringLicenceName, ringLicenceUrl;

    public RingtoneModel() {
    }

    /**
     * Enough to act as a lookup key, for example in contains or indexOf.
     */
    public RingtoneModel(String ringDisplayName) {
        this.ringDisplayName = ringDisplayName;
    }

    /**
     * This leaves ringDisplayName null, so such a model equals no model, not even itself.
     */
    public RingtoneModel(String title, String catName) {
        this.title = title;
        this.catName = catName;
    }

    @Override
    public boolean equals(Object o) {
        // A null name on this side makes the result false, and a null on the other side makes
        // String.equals return false. Path, category and title are ignored, so the same name in
        // two categories counts as one ringtone.
        return o instanceof RingtoneModel && ringDisplayName != null
                && ringDisplayName.equals(((RingtoneModel) o).ringDisplayName);
    }

    @Override
    public int hashCode() {
        // A null name gives 0, and equal names give equal hashes, as HashMap and HashSet need.
        return ringDisplayName == null ? 0 : ringDisplayName.hashCode();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getRingDisplayName() {
        return ringDisplayName;
    }

    public void setRingDisplayName(String ringDisplayName) {
        this.ringDisplayName = ringDisplayName;
    }

    public void setRingAuthor(String ringAuthor) {
        this.ringAuthor = ringAuthor;
    }

    public void setRingAuthorUrl(String ringAuthorUrl) {
        this.ringAuthorUrl = ringAuthorUrl;
    }

    public String getRingLicenceName() {
        return ringLicenceName;
    }

    public void setRingLicenceName(String ringLicenceName) {
        this.ringLicenceName = ringLicenceName;
    }

    public String getRingLicenceUrl() {
        return ringLicenceUrl;
    }

    public void setRingLicenceUrl(String ringLicenceUrl) {
        this.ringLicenceUrl = ringLicenceUrl;
    }
}
