/* Plain stand-in of the host platform (not the real one): the current user and session, set by the host. */
package kd.bos.context;

public class RequestContext {
	private static volatile RequestContext current = new RequestContext(0L, "");
	private final long currUserId;
	private final String globalSessionId;

	private RequestContext(long currUserId, String globalSessionId) {
		this.currUserId = currUserId;
		this.globalSessionId = globalSessionId;
	}

	public static RequestContext get() {
		return current;
	}

	public static void set(long userId, String sessionId) {
		current = new RequestContext(userId, sessionId);
	}

	public long getCurrUserId() {
		return currUserId;
	}

	public String getGlobalSessionId() {
		return globalSessionId;
	}
}
