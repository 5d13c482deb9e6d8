/*
 * Boolean constants in which DEFAULT_FLAG, SECONDARY_FLAG and TERTIARY_FLAG all resolve to
 * TRUE_FLAG and INVERTED_FLAG to FALSE_FLAG.
 */
package com.branoro.iot.sdk;

public final class Flags
{
    public static final Boolean TRUE_FLAG = Boolean.valueOf(true);
    public static final Boolean FALSE_FLAG = Boolean.valueOf(false);

    public static final Boolean DEFAULT_FLAG = TRUE_FLAG;
    public static final Boolean INVERTED_FLAG = FALSE_FLAG;
    public static final Boolean SECONDARY_FLAG = DEFAULT_FLAG;
    public static final Boolean TERTIARY_FLAG = SECONDARY_FLAG;

}
