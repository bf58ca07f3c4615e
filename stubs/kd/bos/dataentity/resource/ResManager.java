/* Plain stand-in of the host platform (not the real one): multi-language texts return the given text, formatted. */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String desc, String resId, String sysType, Object... params) {
        if (desc == null || params == null || params.length == 0) {
            return desc;
        }
        return desc.contains("{0}") ? MessageFormat.format(desc, params) : String.format(desc, params);
    }
}
