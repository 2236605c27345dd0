/*
 * Checks the permission flow of the launcher's plan list screen. With nothing granted, it requests
 * every required permission in one request; once all are granted, it asks for nothing. It asks
 * again only when a result for its own request code reports a denial.
 */
package eu.privirel.mt.scan.activity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static eu.privirel.mt.scan.customizer.ScanConstants.MY_PERMISSIONS_REQUEST;
import static eu.privirel.mt.scan.customizer.ScanConstants.requiredPermissions;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * A request must cover the whole requiredPermissions array, in order, and use the screen's own
     * request code.
     */
    private static void assertAskedForAll(ShadowActivity.PermissionsRequest request) {
        assertArrayEquals(requiredPermissions, request.requestedPermissions);
        assertEquals(MY_PERMISSIONS_REQUEST, request.requestCode);
    }

    @Test
    public void launcherAsksForMissingPermissionsAndAgainAfterADenial() {
        PlanListActivity missing = Robolectric.buildActivity(PlanListActivity.class).setup().get();
        assertAskedForAll(shadowOf(missing).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requiredPermissions);
        PlanListActivity granted = Robolectric.buildActivity(PlanListActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());

        // Three results must not trigger a new request: a grant, a denial under another request
        // code, and an empty result.
        granted.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST, requiredPermissions, new int[]{PERMISSION_GRANTED});
        granted.onRequestPermissionsResult(99, requiredPermissions, new int[]{PERMISSION_DENIED});
        granted.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST, new String[0], new int[0]); // cancelled
        assertNull(shadowOf(granted).getLastRequestedPermission());

        // A denial under the screen's own code prompts again, and the repeat asks for the full
        // set.
        granted.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST, requiredPermissions, new int[]{PERMISSION_DENIED});
        assertAskedForAll(shadowOf(granted).getLastRequestedPermission());
    }
}
