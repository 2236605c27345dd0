/*
 * Keeps an OkHttp client's cookies in memory. Both methods synchronize on the jar, so loads and
 * saves from concurrent calls don't interleave. A save replaces stored cookies that have the same
 * name, domain and path. A load removes expired cookies as a side effect and returns the rest that
 * match the request URL.
 */
package eu.privirel.mt.scan.api2;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Simple cookie jar implementation which stores cookies in memory.
 */
public class MemoryCookieJar implements CookieJar {
    private static final Logger log = LoggerFactory.getLogger(MemoryCookieJar.class);
    /**
     * Insertion-ordered, so matches come back in the order the cookies were stored; a replaced
     * cookie moves to the end.
     */
    private final Set<Cookie> cookies = new LinkedHashSet<>();

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matches = new ArrayList<>();
        for (Iterator<Cookie> iter = cookies.iterator(); iter.hasNext(); ) {
            Cookie cookie = iter.next();

            // Expiration check
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                // Expired cookies are purged only here, during a load, so the set can hold them
                // until the next request.
                iter.remove();
                continue;
            }

            // URL match
            if (cookie.matches(url)) {
                matches.add(cookie);
            }
        }

        if(log.isDebugEnabled()) {
            log.debug("Matched cookies : {}", matches);
        }

        return matches;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        if(log.isDebugEnabled()) {
            log.debug("Adding cookies for url {} : {}", url, list);
        }

        // A cookie of this response replaces the stored one with the same name, domain and path;
        // all other stored cookies stay.
        for (Cookie cookie : list) {
            for (Iterator<Cookie> iter = cookies.iterator(); iter.hasNext(); ) {
                Cookie stored = iter.next();
                // Cookie.equals compares every attribute, so the set alone would keep an old
                // cookie beside its replacement; e.g. a new "sid" for path "/" removes a stored
                // "sid" with path "/" on the same domain, but one with path "/x" stays.
                if (stored.name().equals(cookie.name()) && stored.domain().equals(cookie.domain())
                        && stored.path().equals(cookie.path())) {
                    iter.remove();
                }
            }
            cookies.add(cookie);
        }
    }
}
