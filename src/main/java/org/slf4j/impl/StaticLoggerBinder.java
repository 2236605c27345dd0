package org.slf4j.impl;

import org.slf4j.ILoggerFactory;

/**
 * The binding of {@link ILoggerFactory} implementation to use at runtime.
 * <p/>
 * It uses Android specific logging framework ({@link android.util.Log}) to log messages.
 */
public class StaticLoggerBinder {

    /**
     * Created eagerly, and the constructor is private, so this is the only instance. It holds the
     * single AndroidLoggerFactory for the process.
     */
    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    public static String REQUESTED_API_VERSION = "1.6.99";


    /**
     * Retrieve the singleton instance of {@link StaticLoggerBinder}
     */
    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    private static final String loggerFactoryClassStr = AndroidLoggerFactory.class.getName();

    private final ILoggerFactory loggerFactory = new AndroidLoggerFactory();

    private StaticLoggerBinder() {
    }

    /**
     * @return the instance of the {@link ILoggerFactory} factory class.
     */
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    /**
     * @return the class name of the {@link ILoggerFactory} factory; the same on every call.
     */
    public String getLoggerFactoryClassStr() {
        return loggerFactoryClassStr;
    }

}
