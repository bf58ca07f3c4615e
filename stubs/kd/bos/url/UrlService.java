/* Plain stand-in of the host platform (not the real one): attachment URLs on the base address of system property hlcm.base.url. */
package kd.bos.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlService {

    public static final String BASE_URL_PROPERTY = "hlcm.base.url";

    /** Base address of this machine's web host, without a trailing slash. */
    private static String getDomainContextUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/ierp");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** Preview URL of a stored file; the raw path is URL-encoded here. */
    public static String getAttachmentPreviewUrl(String path) {
        return getDomainContextUrl() + "/attachment/preview.do?path=" + encode(path);
    }

    /** Download URL of a stored file; the path is taken as already URL-encoded (the caller encodes it). */
    public static String getAttachmentFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/download.do?path=" + path;
    }

    private static String encode(String path) {
        try {
            return URLEncoder.encode(path == null ? "" : path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
