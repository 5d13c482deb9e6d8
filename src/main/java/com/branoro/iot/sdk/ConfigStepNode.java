/*
 * Links configuration steps into a singly linked chain where each node carries its step's position
 * and the chain's total count. propagateIndex renumbers the chain from a node onward, and setTotal
 * pushes one total down to every later node; both recurse along next.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartDeviceConfigStep;

public class ConfigStepNode {
    public MSmartDeviceConfigStep step;
    public ConfigStepNode next;
    public int index;
    public int total;

    public ConfigStepNode(MSmartDeviceConfigStep step, int index) {
        this.index = index;
        this.total = this.total;
        this.step = step;
    }

    public int nextIndex(int currentIndex) {
        return propagateIndex(currentIndex);
    }

    /**
     * Example: on a three-node chain, propagateIndex(0) on the head sets the indexes to 1, 2 and 3
     * and returns 3, the last index assigned.
     */
    public int propagateIndex(int currentIndex) {
        int index = currentIndex + 1;
        this.index = index;
        if (next == null) {
            return index;
        }
        return next.propagateIndex(index);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        index = value;
    }

    public MSmartDeviceConfigStep getStep() {
        return step;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
        if (next != null) {
            next.setTotal(total);
        }
    }

    public void handleEvent(DeviceInfo event) {

    }
}
