/*
 * Reads the plan id and the online flag from the launching intent. It then adds an "all gates"
 * button tagged -1, followed by one button for each gate the plan store returns for that plan and
 * flag. A tap starts BarcodeActivity with the incoming extras plus the tapped button's gate id.
 */
package eu.privirel.mt.scan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.db.AppUtils;
import eu.privirel.mt.scan.model.Gate;

/**
 * Lists the plan's gates, and all gates, as buttons; each opens the scan screen for its gate.
 */
public class GateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate);

        final Intent intent = getIntent();
        // Without this extra the plan id is 0, and the gates are loaded for plan 0.
        final int idPlan = intent.getIntExtra("eu.privirel.maxiticket.scan.plan", 0);
        final boolean online = intent.getBooleanExtra("eu.privirel.maxiticket.scan.online", false);

        // The button's tag is its gate id, -1 for all gates.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent barcodeIntent = new Intent(GateActivity.this, BarcodeActivity.class);
                // Copying the incoming extras forwards the plan id and online flag unchanged. The
                // gate extra is put afterwards, so it wins over any gate extra the incoming intent
                // carried.
                barcodeIntent.putExtras(intent);
                barcodeIntent.putExtra("eu.privirel.maxiticket.scan.gate", (Integer) v.getTag());
                startActivity(barcodeIntent);
            }
        };

        LinearLayout buttons = findViewById(R.id.gate_buttons);
        // The all-gates button is added first, so it always heads the list, and it is the only one
        // created with true.
        buttons.addView(AppUtils.createButton(this, getString(R.string.all_gates), true, -1, listener));
        for (Gate gate : ScanApplication.getPlanStore().loadGatesByPlan(idPlan, online)) {
            buttons.addView(AppUtils.createButton(this, gate.getName(), false, gate.getIdGate(), listener));
        }
    }
}
