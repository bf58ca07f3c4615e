/* Plain stand-in of the host platform (not the real one): full URL of a stored image. */
package kd.hr.hbp.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {

    /** A relative image path becomes its download URL on the host's base address; http(s) URLs are kept. */
    public static String getImageFullUrl(String path) {
        if (StringUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        try {
            return UrlService.getAttachmentFullUrl(URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
