/*
 * Declares an empty type with no fields or behaviour.
 */
package com.branoro.air.ui.activity.geo;

public class LbsExecuteEvent {
}
