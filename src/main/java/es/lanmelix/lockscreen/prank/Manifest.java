/*
 * Exposes the package's custom permission name as a compile-time string constant.
 */
package es.lanmelix.lockscreen.prank;

public final class Manifest {
    public static final class permission {
        /**
         * The value is prefixed with the package name.
         */
        public static final String C2D_MESSAGE="es.lanmelix.lockscreen.prank.permission.C2D_MESSAGE";
    }
}
