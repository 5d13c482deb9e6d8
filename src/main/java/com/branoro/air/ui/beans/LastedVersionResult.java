/*
 * Fields of a latest-version reply. forceUpdate is numeric, while versionCode is kept as text.
 */
package com.branoro.air.ui.beans;

public class LastedVersionResult {

    public String fileUrl;
    public String createTime;
    public int forceUpdate;
    public String type;
    public String product;
    public String url;
    public String description;
    public String versionCode;
    public String version;
}
