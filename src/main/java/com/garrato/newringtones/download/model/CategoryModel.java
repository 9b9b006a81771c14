package com.garrato.newringtones.download.model;

import java.io.Serializable;

/**
 * One category of the server's list: its name, image URL and zip URL.
 */
public class CategoryModel implements Serializable {

    public String catName, catImage, downloadUrl;

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCatImage() {
        return catImage;
    }

    public void setCatImage(String catImage) {
        this.catImage = catImage;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
