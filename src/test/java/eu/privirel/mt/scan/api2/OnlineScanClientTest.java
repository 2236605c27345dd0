package eu.privirel.mt.scan.api2;

import static org.junit.Assert.assertEquals;

import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.TestSupport;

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
        assertEquals(-1, ScanApplication.getSyncManager().getVersionInfo().getVersionCode());
    }
}
