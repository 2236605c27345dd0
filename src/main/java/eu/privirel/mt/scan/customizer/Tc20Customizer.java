/*
 * Active only on model TC20, at weight 500; it switches profiles under com.symbol.datawedge.api
 * but triggers under com.symbol.emdk.datawedge.api.
 */
package eu.privirel.mt.scan.customizer;

class Tc20Customizer extends AbstractZebraCustomizer {

    Tc20Customizer() {
        super(500, "Zebra TC20", "TC20",
                "com.symbol.datawedge.api.ACTION_SWITCHTOPROFILE",
                "com.symbol.datawedge.api.EXTRA_PROFILENAME",
                "com.symbol.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER",
                "com.symbol.emdk.datawedge.api.EXTRA_PARAMETER");
    }
}
