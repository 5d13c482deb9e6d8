package com.branoro.bean;

import java.io.Serializable;

/**
 * Air data kept in Content; it carries no fields yet.
 */
public class AirBean implements Serializable {
}
