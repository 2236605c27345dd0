/*
 * Turns SLF4J logger names into Android log tags of at most 23 characters and hands out one cached
 * AndroidLoggerAdapter per tag, so names that shorten to the same tag share a logger.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * An implementation of {@link ILoggerFactory} backed by Android-specific logging framework.
 */
class AndroidLoggerFactory implements ILoggerFactory {

    private final ConcurrentMap<String, Logger> loggerMap = new ConcurrentHashMap<String, Logger>();

    private static String getSimpleName(String tag) {
        int tagLength = tag.length();
        int lastPeriod = tag.lastIndexOf('.');

        if (lastPeriod != -1) {
            String simpleName = tag.substring(lastPeriod + 1);
            int nameLength = simpleName.length();
            if (nameLength <= 23) {
                return simpleName;
            }
        }

        // Keeps the last 22 characters behind a star, giving exactly 23 characters.
        return '*' + tag.substring(tagLength - 23 + 1);
    }

    static String loggerNameToTag(String tag) {
        if (tag == null) {
            return "null";
        }

        final int tagLength = tag.length();
        if (tagLength <= 23) {
            return tag;
        }

        // Example: eu.privirel.mt.scan.activity.DownloadActivity becomes e*.p*.m*.s*.a*. (15
        // characters) plus the 16-character class name, 31 in all, so getSimpleName returns
        // DownloadActivity.
        StringBuilder sb = new StringBuilder(26);

        int period = -1;
        int len = 0;
        do {
            int newPeriod = tag.indexOf('.', period + 1);
            if (newPeriod == -1) {
                break;
            }
            sb.append(tag.charAt(period + 1));
            // abbreviate package segments longer than one character
            if (newPeriod - period > 2) {
                sb.append('*');
            }
            sb.append('.');

            period = newPeriod;
            len = sb.length();
            if (len > 23) {
                return getSimpleName(tag);
            }
        } while (len != 0);

        // len stays 0 only when the name has no period at all.
        if (len == 0 || len + tagLength - period - 1 > 23) {
            return getSimpleName(tag);
        }

        sb.append(tag, period + 1, tagLength);
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Logger getLogger(String name) {
        String loggerName = loggerNameToTag(name);

        Logger logger = loggerMap.get(loggerName);
        if (logger == null) {
            Logger newInstance = new AndroidLoggerAdapter(loggerName);
            // putIfAbsent lets concurrent callers for one tag agree on a single instance; a losing
            // thread discards its own adapter and returns the winner.
            logger = loggerMap.putIfAbsent(loggerName, newInstance);
            if (logger == null) {
                logger = newInstance;
            }
        }
        return logger;
    }
}
