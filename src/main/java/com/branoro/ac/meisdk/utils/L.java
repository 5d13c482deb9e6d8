/*
 * Makes the shared logger from com.branoro.util available in this package under the name L.
 */
package com.branoro.ac.meisdk.utils;

public class L extends com.branoro.util.L {
}
