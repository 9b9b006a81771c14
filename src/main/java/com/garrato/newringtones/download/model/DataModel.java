package com.garrato.newringtones.download.model;

/**
 * One drawer entry: its title and icon.
 */
public class DataModel {

    public String name;
    public int icon;

    public DataModel(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
