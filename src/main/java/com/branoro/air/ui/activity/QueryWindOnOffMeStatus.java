/*
 * Holds two public flags telling whether onMe and offMe are open.
 */
package com.branoro.air.ui.activity;

public class QueryWindOnOffMeStatus {
	public boolean onMeOpen;
	public boolean offMeOpen;
}
