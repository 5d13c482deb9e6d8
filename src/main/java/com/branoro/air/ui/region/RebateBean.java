/*
 * Holds the single yes/no flag that the rebate check result is mapped into.
 */
package com.branoro.air.ui.region;

public class RebateBean {
    private boolean rebate;

    public boolean isRebate() {
        return rebate;
    }

    public void setRebate(boolean rebate) {
        this.rebate = rebate;
    }
}
