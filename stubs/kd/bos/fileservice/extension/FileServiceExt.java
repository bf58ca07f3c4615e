/* Plain stand-in of the host platform (not the real one): maps a stored file URL to its file-service path. */
package kd.bos.fileservice.extension;

public interface FileServiceExt {
    String getRealPath(String url);
}
