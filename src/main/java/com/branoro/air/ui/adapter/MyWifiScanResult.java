package com.branoro.air.ui.adapter;

/**
 * Plain holder for one Wi-Fi scan entry, whose fields start as empty strings or 0 rather than
 * null.
 */
public class  MyWifiScanResult {
    public  String SSID = "";
    public  String BSSID = "";
    public  String capabilities = "";
    public  int level = 0;
    public int frequency = 0;
    public String PSD = "";
}
