/* Plain stand-in of the host platform (not the real one): a url is a relative path, or a full URL with a path= parameter. */
package kd.bos.fileservice.extension;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileServiceExtFactory {

    private static final FileServiceExt ATTACH = url -> {
        if (url == null || url.isEmpty()) {
            return url;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return url;
        }
        for (String param : url.substring(query + 1).split("&")) {
            if (param.startsWith("path=")) {
                try {
                    return URLDecoder.decode(param.substring(5), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return url;
    };

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH;
    }
}
