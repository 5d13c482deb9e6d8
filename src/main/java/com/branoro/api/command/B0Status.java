/*
 * Reuses the B1 reply parser and copies its result into this object, so the caller's own instance
 * is updated and returned.
 */
package com.branoro.api.command;

/**
 * b0指令状态信息
 */
public class B0Status extends B1Status {
    public B0Status getB0Status(byte[] result) {
        return toB0Status(getB1Status(result));
    }

    /**
     * Only these fields are copied; buzzer state, wind directions and the four-direction arrays
     * keep this object's previous values.
     */
    private B0Status toB0Status(B1Status status) {
        isNoWindFeelOn = status.isNoWindFeelOn;
        isSoundOn = status.isSoundOn;
        isBlowingPeopleOn = status.isBlowingPeopleOn;
        isAvoidPeopleOn = status.isAvoidPeopleOn;
        isSelfCleanOn = status.isSelfCleanOn;
        isSmartEyeOn = status.isSmartEyeOn;
        isOneKeyNoWindOnMeOn = status.isOneKeyNoWindOnMeOn;
        isCombineBreezeOn = status.isCombineBreezeOn;
        breezeType = status.breezeType;
        indoorHumidity = status.indoorHumidity;
        return this;
    }
}
