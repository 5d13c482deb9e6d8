package com.branoro.air.ui.model;

/**
 * A button of the old control page: its icon and title.
 */
public class PictureModel {

    /**
     * No constructor: title starts null and imageId 0 until set.
     */
    public String title;
    public int imageId;
}
