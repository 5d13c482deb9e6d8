/*
 * Adds no members to DataCollection and stays abstract.
 */
package com.branoro.air.ui.version4.application;

public abstract class MethodCollection extends DataCollection {
}
