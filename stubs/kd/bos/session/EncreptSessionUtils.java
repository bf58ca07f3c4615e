/* Plain stand-in of the host platform (not the real one): "encrypts" a text as URL-safe Base64 of its UTF-8 bytes. */
package kd.bos.session;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class EncreptSessionUtils {

    public static String encryptSession(String value) {
        return value == null ? null : Base64.encodeBase64URLSafeString(value.getBytes(StandardCharsets.UTF_8));
    }
}
