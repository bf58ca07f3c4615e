/* Plain stand-in of the host platform (not the real one): loggers over java.util.logging, "{}" placeholders. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        public void info(String msg) {
            logger.info(msg);
        }

        public void info(String format, Object... args) {
            log(Level.INFO, format, args);
        }

        public void warn(String format, Object... args) {
            log(Level.WARNING, format, args);
        }

        public void error(String msg) {
            logger.severe(msg);
        }

        public void error(String msg, Throwable t) {
            logger.log(Level.SEVERE, msg, t);
        }

        public void error(Throwable t) {
            logger.log(Level.SEVERE, String.valueOf(t), t);
        }

        private void log(Level level, String format, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int i = 0;
            int at;
            while (format != null && args != null && i < args.length && (at = format.indexOf("{}", from)) >= 0) {
                sb.append(format, from, at).append(args[i++]);
                from = at + 2;
            }
            sb.append(format == null ? "null" : format.substring(from));
            Throwable t = args != null && i < args.length && args[args.length - 1] instanceof Throwable
                    ? (Throwable) args[args.length - 1] : null;
            logger.logp(level, logger.getName(), null, sb.toString(), t);
        }
    }
}
