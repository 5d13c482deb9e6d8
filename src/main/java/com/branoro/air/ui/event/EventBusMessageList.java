/*
 * Integer message codes, 10010 through 10018, that senders and receivers share to tell events
 * apart. Every constant must keep a value different from the others.
 */
package com.branoro.air.ui.event;

public class EventBusMessageList {


    public static final int FINISH_SELECTDEVICEACTIVITY = 10010;

    /**
     * 删除场景成功
     */
    public static final int DELECT_SCENE_SUCCESS = 10011;

    /**
     * 编辑场景成功
     */
    public static final int EDIT_SCENE_SUCCESS = 10012;

    /**
     * 温度单位改变
     */
    public static final int ON_TEMPERATURE_UNIT_CHANGE = 10013;

    /**
     * 定位权限刷新page
     */
    public static final int ON_LOCATION_PERMISSION_CHANGE = 10014;

    /**
     * 退出app
     */
    public static final int EXIT_APP = 10015;

    public static final int ON_DISMISS_PRIVACY_POLICY_DIALOG = 10016;

    public static final int ON_PERMISSION_CHANGE = 10017;


    /**
     * 刷新
     */
    public static final int ON_REFRESH_FUNCTION = 10018;


}
