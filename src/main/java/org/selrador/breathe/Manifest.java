/*
 * Holds the C2DM message permission name as a string constant.
 */
package org.selrador.breathe;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.selrador.breathe.permission.C2D_MESSAGE";
    }
}
