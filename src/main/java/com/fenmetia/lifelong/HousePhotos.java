/*
 * Plain mutable holder for one product photo's address, database id, title and position. Setters
 * store values as given and getters return them, with no checks or defaults, so every field starts
 * as null.
 */
package com.fenmetia.lifelong;

import android.graphics.Bitmap;

/** One photo of a product: its address, database id, title and place in the reply. */
public class HousePhotos {
    private String imgURL;
    private String dbID;
    private String houseTag;
    private String houseID;
    private String flag;
    private Bitmap housePhoto;

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getDBID() {
        return dbID;
    }

    public void setDBID(String dbID) {
        this.dbID = dbID;
    }

    public String getHouseTag() {
        return houseTag;
    }

    public void setHouseTag(String houseTag) {
        this.houseTag = houseTag;
    }

    public String getHouseID() {
        return houseID;
    }

    public void setHouseID(String houseID) {
        this.houseID = houseID;
    }

    public String getFlag() {
        return flag;
    }

    public Bitmap getHousePhoto() {
        return housePhoto;
    }
}
