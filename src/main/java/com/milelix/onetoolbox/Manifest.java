/*
 * Holds the FLASHLIGHT permission name as a constant.
 */
package com.milelix.onetoolbox;

public final class Manifest {
    public static final class permission {
public static final java.lang.String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
