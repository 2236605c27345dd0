/*
 * Uses the same intent names as Tc20Customizer but matches model TC21; since the model strings
 * differ, at most one such customizer is active.
 */
package eu.privirel.mt.scan.customizer;

class Tc21Customizer extends AbstractZebraCustomizer {


    Tc21Customizer() {
        super(500, "Zebra TC21", "TC21",
                "com.symbol.datawedge.api.ACTION_SWITCHTOPROFILE",
                "com.symbol.datawedge.api.EXTRA_PROFILENAME",
                "com.symbol.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER",
                "com.symbol.emdk.datawedge.api.EXTRA_PARAMETER");
    }
}
