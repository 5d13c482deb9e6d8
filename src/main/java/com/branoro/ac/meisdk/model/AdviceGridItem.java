/*
 * Holds one advice grid entry: a type string, an int state, an icon resource id, a text color and
 * a list of advice strings. The constructor sets all of them and setters can change them. The type
 * is meant to be one of the string constants below, but nothing checks it.
 */
package com.branoro.ac.meisdk.model;

import java.util.List;

/**
 * 建议数据
 */
public class AdviceGridItem {

    /**
     * adviceType的类型定义
     */
    public static final String WEATHER   = "weather";
    public static final String WIKI      = "wiki";
    public static final String POEMS     = "poems";
    public static final String JOKE      = "joke";
    public static final String ALARM_CLOCK = "alarm_clock";
    public static final String DEVICE_CONTROL = "device_control";
    public static final String PHONE_MSG = "phone_msg";
    public static final String OTHERS      = "others";
    public static final String MUSIC      = "music";
    public static final String AFTER_SALES = "after_sales";


    /**
     * adviceType共10种类型
     * 1.天气 weather
     * 2.百科 wiki
     * 3.诗歌 poems
     * 4.故事 joke
     * 5.闹铃 alarm_clock
     * 6.设备控制 device_control
     * 7.电话或信息 phone_msg
     * 8.其他 others
     * 9.音乐 music
     * 10.售后 after_sales
     */
    private String mAdviceType;

    private int mStrState;

    /**
     * Drawable resource id, passed to the constructor as drawableId.
     */
    private int mResIdIcon;

    private int mTextColor;
    /**
     * Kept by reference: the constructor and the setter store the caller's list itself, so later
     * changes to that list show up here.
     */
    private List<String> mAdviceList;


    /**
     * Arguments map in order to type, state, icon, color and list. None is checked, so a null type
     * or list is stored as given.
     */
    public AdviceGridItem( String adviceType,int mStrState,int drawableId, int textColor,List<String> adviceList ){
        mAdviceType=adviceType;
        this.mStrState =  mStrState;
        mResIdIcon = drawableId;
        mTextColor = textColor;
        mAdviceList= adviceList;
    }

    public int getStrState() {
        return mStrState;
    }

    public int getResIdIcon() {
        return mResIdIcon;
    }

    public void setStrState(int mStrState) {
        this.mStrState = mStrState;
    }

    public void setResIdIcon(int mResIdIcon) {
        this.mResIdIcon = mResIdIcon;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public List<String> getAdviceList() {
        return mAdviceList;
    }

    public void setAdviceList(List<String> mAdviceList) {
        this.mAdviceList = mAdviceList;
    }

    public String getAdviceType() {
        return mAdviceType;
    }

    public void setAdviceType(String adviceType) {
        this.mAdviceType = adviceType;
    }
}
