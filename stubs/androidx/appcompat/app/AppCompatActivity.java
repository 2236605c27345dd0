// Stand-in for androidx.appcompat's AppCompatActivity, not served as a jar here: the app calls
// nothing of its own, so a plain Activity does.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
