/*
 * Holds the photo file name, read from string resources when Config is first initialized.
 */
package com.branoro.air.ui.config;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;

public class Config {
    /**
     * 拍照文件名称
     */
    public static final String photo_file_name = App.getInstance().getResources().getString(R.string.photo_file_name);
}
