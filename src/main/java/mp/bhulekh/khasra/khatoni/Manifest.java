/*
 * Declares one permission name as a string constant inside a nested permission class.
 */
package mp.bhulekh.khasra.khatoni;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mp.bhulekh.khasra.khatoni.permission.C2D_MESSAGE";
    }
}
