/* Plain stand-in of the host platform (not the real one): the file service, files under a local root folder. */
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {

    /** Opens a stored file; an unchecked exception when it is missing. */
    InputStream getInputStream(String path);

    /** Stand-in helper: stores the bytes under the path and returns the path. */
    String store(String path, byte[] data);
}
