/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package cz.dalnodex.iamdj;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "cz.dalnodex.iamdj.permission.C2D_MESSAGE";
    }
}
