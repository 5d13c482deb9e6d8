package com.branoro.ac.meisdk.model;

/**
 * One song of a playlist.
 */
public class MusicBean {
    /**
     * The song's address; null until it is set.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
