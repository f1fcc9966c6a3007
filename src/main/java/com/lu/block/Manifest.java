/*
 * Declares the package's cloud-to-device messaging permission name as a constant.
 */
package com.lu.block;

public final class Manifest {
    public static final class permission {
        /** For c2dm
         */
        public static final String C2D_MESSAGE="com.lu.block.permission.C2D_MESSAGE";
    }
}
