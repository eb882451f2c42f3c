/*
 * Holds a single permission name string as a nested constant.
 */
package com.dalvenix.ships.shop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalvenix.ships.permission.C2D_MESSAGE";
    }
}
