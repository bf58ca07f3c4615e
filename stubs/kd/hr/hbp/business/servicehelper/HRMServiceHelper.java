/* Plain stand-in of the host platform (not the real one): calls to other HR applications go to handlers a host registers. */
package kd.hr.hbp.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class HRMServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    /** Stand-in helper: the handler answering app/service/method (both invoke methods). */
    public static void register(String app, String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(key(app, service, method), handler);
    }

    /** Stand-in helper: forgets all handlers. */
    public static void clear() {
        HANDLERS.clear();
    }

    public static Object invokeHRMPService(String app, String service, String method, Object... args) {
        return invoke(app, service, method, args);
    }

    public static Object invokeHRService(String app, String service, String method, Object... args) {
        return invoke(app, service, method, args);
    }

    private static Object invoke(String app, String service, String method, Object[] args) {
        Function<Object[], Object> handler = HANDLERS.get(key(app, service, method));
        return handler == null ? null : handler.apply(args);
    }

    private static String key(String app, String service, String method) {
        return app + "/" + service + "/" + method;
    }
}
