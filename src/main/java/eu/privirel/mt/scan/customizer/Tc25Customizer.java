/*
 * Active only on model TC25, and unlike TC20 and TC21 its trigger uses SOFT_SCAN_TRIGGER in the
 * com.symbol.datawedge.api namespace.
 */
package eu.privirel.mt.scan.customizer;

class Tc25Customizer extends AbstractZebraCustomizer {


    Tc25Customizer() {
        super(500, "Zebra TC25", "TC25",
                "com.symbol.datawedge.api.ACTION_SWITCHTOPROFILE",
                "com.symbol.datawedge.api.EXTRA_PROFILENAME",
                "com.symbol.datawedge.api.SOFT_SCAN_TRIGGER",
                "com.symbol.datawedge.api.EXTRA_PARAMETER");

    }
}
