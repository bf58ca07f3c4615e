/* Plain stand-in of the host platform (not the real one): files live under system property hlcm.file.root (default tmpdir/hlcm-files). */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileServiceFactory {

    public static final String ROOT_PROPERTY = "hlcm.file.root";

    private static final FileService ATTACHMENT = new FileService() {
        public InputStream getInputStream(String path) {
            try {
                return Files.newInputStream(resolve(path));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public String store(String path, byte[] data) {
            try {
                Path file = resolve(path);
                Files.createDirectories(file.getParent());
                Files.write(file, data);
                return path;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }

    /** Stand-in helper: the local root folder of stored files. */
    private static Path getRoot() {
        return Paths.get(System.getProperty(ROOT_PROPERTY, System.getProperty("java.io.tmpdir") + "/hlcm-files"));
    }

    /** Stand-in helper: the local file of a stored path such as "/hlcm/2026/x.pdf". */
    public static Path resolve(String path) {
        String relative = path == null ? "" : path.replaceFirst("^/+", "");
        return getRoot().resolve(relative);
    }
}
