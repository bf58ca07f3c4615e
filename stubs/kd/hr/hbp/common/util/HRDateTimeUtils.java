/* Plain stand-in of the host platform (not the real one): date parsing and formatting over commons-lang3. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class HRDateTimeUtils {

    /** Parses "yyyy-MM-dd" or "yyyy-MM-dd HH:mm[:ss]"; null for empty text. */
    public static Date parseDate(String str) throws ParseException {
        if (StringUtils.isBlank(str)) {
            return null;
        }
        return DateUtils.parseDateStrictly(str.trim(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd");
    }

    public static Date parseDate(String str, String pattern) throws ParseException {
        return DateUtils.parseDateStrictly(str, pattern);
    }

    public static String formatDate(Date date) {
        return date == null ? null : DateFormatUtils.format(date, "yyyy-MM-dd");
    }

    public static Date getBeforeDay(Date date) {
        return DateUtils.addDays(date, -1);
    }
}
