package com.branoro.air.ui.event;

/**
 * EventBus event: the current device got a new name.
 */
public class UpdateDeviceNameEvent {

    /**
     * Set once; nothing checks for a null or empty name.
     */
    private final String name;

    public UpdateDeviceNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
