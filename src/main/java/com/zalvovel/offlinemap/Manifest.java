package com.zalvovel.offlinemap;

/**
 * Holds the permission name needed by the push service that onCreate in MainActivity initialises.
 */
public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
