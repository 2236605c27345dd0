/*
 * Checks the online client against the local ScanServer and on its own: version info, token link
 * validation, and how MemoryCookieJar merges cookies.
 */
package eu.privirel.mt.scan.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.TestSupport;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scanserver.ScanServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineScanClientTest {

    @Test
    public void versionInfoComesFromTheServerAndIsMinusOneWithoutIt() throws Exception {
        ScanServer server = ScanServer.start(ScanServer.defaultDataFile());
        try {
            TestSupport.startApp();
            assertEquals(125, ScanApplication.getSyncManager().getVersionInfo().getVersionCode());
        } finally {
            server.stop();
        }
        // Once the server has stopped, no reply comes and the sync manager reports version code
        // -1.
        assertEquals(-1, ScanApplication.getSyncManager().getVersionInfo().getVersionCode());
    }

    @Test
    public void aLinkWithoutATokenIsNotValid() {
        assertFalse(ScanApplication.getSyncManager().findPlanByCode("https://tickets.boxoffice.example/abc").isValid());
    }

    @Test
    public void cookieJarReplacesOnlyTheCookiesThatAResponseSets() {
        MemoryCookieJar jar = new MemoryCookieJar();
        HttpUrl url = HttpUrl.get("https://tickets.boxoffice.example/scan/");
        jar.saveFromResponse(url, List.of(Cookie.parse(url, "session=s1"), Cookie.parse(url, "lang=pl")));
        jar.saveFromResponse(url, List.of(Cookie.parse(url, "session=s2")));
        // The second response set only session, so lang stays and session takes its new value.
        // OkHttp gives each cookie the default path /scan, the request path up to its last slash.
        assertEquals("[lang=pl; path=/scan, session=s2; path=/scan]", String.valueOf(jar.loadForRequest(url)));
    }
}
