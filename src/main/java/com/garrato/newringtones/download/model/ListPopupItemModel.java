package com.garrato.newringtones.download.model;

/**
 * One entry of a ringtone's menu: its title and icon.
 */
public class ListPopupItemModel {

    public String title;
    public int imageRes;

    public ListPopupItemModel(String title, int imageRes) {
        this.title = title;
        this.imageRes = imageRes;
    }
}
