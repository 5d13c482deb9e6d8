/*
 * Pairs a status code with the path of a chosen image.
 */
package com.branoro.air.ui.beans;

public class ChooseImageBean {

    public int status;
    public String imagePath;
}
