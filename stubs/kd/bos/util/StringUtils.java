/* Plain stand-in of the host platform (not the real one): string checks. */
package kd.bos.util;

public class StringUtils {

    /** True for a non-negative decimal number such as "12" or "12.5". */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+(\\.[0-9]+)?");
    }
}
