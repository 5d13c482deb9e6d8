package com.branoro.air.ui.component.image;

/**
 * An uploaded image as the upload answer names it (fastjson target).
 */
public class ImageBean {

    private String url;

    public String getUrl() {
        return url;
    }

    /**
     * fastjson fills the private url through this public setter.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
