/*
 * Shared constants for the permission flow in PermissionActivity, plus a default Gson with no
 * custom adapters and a dialog listener that does nothing.
 */
package eu.privirel.mt.scan.customizer;

import android.Manifest;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Wspólne stałe: wymagane uprawnienia, kod żądania uprawnień, instancja Gson i pusty listener dialogu.
 */
public class ScanConstants {

    /**
     * VIBRATE and INTERNET are normal permissions granted at install, so on API 23 and above the
     * runtime check turns in practice on CAMERA alone.
     */
    public final static String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET
    };

    /**
     * Compared against requestCode in onRequestPermissionsResult.
     */
    public final static int MY_PERMISSIONS_REQUEST = 3;

    public static final Gson gson = new GsonBuilder().create();


    public static final DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // nothing
        }
    };
}
