package com.branoro.ac.oversea.beans;

/**
 * The address of a web page (privacy text, FAQ, device description) the cloud hands out.
 */
public class GDPRURL {
    /**
     * Null until set; the address is kept as the cloud gave it, unchecked.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
