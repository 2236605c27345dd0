package eu.privirel.mt.scan.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.customizer.ScanConstants;

/**
 * Prosta abstrakcyjna klasa bazowa do aktywności androidowych pozwalająca na uniknięcie powtórzenia
 * kodu i batdziej przejrzyste zarządzanie uprawnieniami,
 */
public abstract class PermissionActivity extends AppCompatActivity {

    /**
     * Below API 23 permissions are granted at install time, so this returns true without checking.
     * Otherwise it stops at the first permission not granted.
     */
    protected boolean hasAllPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for (String permission : ScanConstants.requiredPermissions) {
                int permissionState = checkSelfPermission(permission);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Does nothing below API 23, where there is no runtime permission request.
     */
    protected void requestAllPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldShowRation = false;
            // Stops at the first permission that needs a rationale, so the warning toast is shown
            // at most once per call.
            for (String permission : ScanConstants.requiredPermissions) {
                shouldShowRation = shouldShowRequestPermissionRationale(permission);
                if (shouldShowRation) {
                    break;
                }
            }
            if (shouldShowRation) {
                Toast.makeText(this, R.string.missing_permission_wraning, Toast.LENGTH_LONG).show();
            }

            // Always requests the full list, including permissions that are already granted.
            requestPermissions(ScanConstants.requiredPermissions, ScanConstants.MY_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == ScanConstants.MY_PERMISSIONS_REQUEST) {

            // An empty result array is a cancelled request, not a denial: it is not asked again.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // all is fine with permissions, or the request was cancelled

            } else {
                // denied: ask again
                requestAllPermissions();
            }
        }
    }
}
