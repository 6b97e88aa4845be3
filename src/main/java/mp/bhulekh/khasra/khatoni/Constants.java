/*
 * Shared mutable static strings that hold the code chosen at each form level, each starting at
 * "0".
 */
package mp.bhulekh.khasra.khatoni;

public class Constants {
    public static String selected_district_code = "0";
    public static  String selected_Tahsil_code = "0";
    public static String selected_village_code = "0";
    public static String selected_Ri_code = "0";
    public static String selected_Halka_code = "0";
}
