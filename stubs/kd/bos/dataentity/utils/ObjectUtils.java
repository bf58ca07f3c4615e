/* Plain stand-in of the host platform (not the real one): emptiness check (null, empty text, collection, map, array). */
package kd.bos.dataentity.utils;

public class ObjectUtils {

    public static boolean isEmpty(Object obj) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(obj);
    }
}
