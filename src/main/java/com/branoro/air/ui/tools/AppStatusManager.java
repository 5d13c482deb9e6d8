package com.branoro.air.ui.tools;

/**
 * Whether the process started normally: -1 until the launcher screen is created (App sets 2 then), so a screen that
 * the system recreates in a new process first is sent back to the launcher.
 */
public class AppStatusManager {

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    /**
     * Lives only in this process's static state, so a process the system recreates starts again at
     * -1.
     */
    public int appStatus = -1;

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
