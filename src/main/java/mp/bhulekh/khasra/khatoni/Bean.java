/*
 * An empty public class with no fields, constructors or methods.
 */
package mp.bhulekh.khasra.khatoni;

public class Bean {
}
