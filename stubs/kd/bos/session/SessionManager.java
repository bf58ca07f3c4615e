/* Plain stand-in of the host platform (not the real one): the CSRF token is the SHA-256 hex of the session id. */
package kd.bos.session;

import org.apache.commons.codec.digest.DigestUtils;

public class SessionManager {

    public static String getCSRFTokenValue(String sessionId) {
        return DigestUtils.sha256Hex(sessionId == null ? "" : sessionId);
    }
}
