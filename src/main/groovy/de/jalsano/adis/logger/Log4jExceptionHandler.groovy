/*
 * Uncaught-exception handler that logs failures through log4j and adds application and platform
 * details to the log context.
 */
package de.jalsano.adis.logger

import org.apache.log4j.Logger
import org.apache.log4j.MDC

class Log4jExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static Logger logger = Logger.getLogger(Log4jExceptionHandler)

    Log4jExceptionHandler() {
        // Title and version are read from the jar manifest and may be null, hence the guards
        // below.
        String name = this.class.getPackage().getImplementationTitle()
        String version = this.class.getPackage().getImplementationVersion()
        if (name) {
            MDC.put("Name", name)
        }
        if (version) {
            MDC.put("Version", version)
        }
        // MDC holds these values for the current thread only.
        MDC.put("JVM", System.getProperty("java.version"))
        MDC.put("OS", System.getProperty("os.name"))
        MDC.put("OS Version", System.getProperty("os.version"))
        MDC.put("Architecture", System.getProperty("os.arch"))
    }

    @Override
    void uncaughtException(Thread t, Throwable e) {
        logger.error("An uncaught exception occurred: ", e)
    }
}
