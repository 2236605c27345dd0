/*
 * Active only when the device model is exactly MC40N0, at weight 500, and it uses the
 * motorolasolutions intent names for both the profile switch and the trigger.
 */
package eu.privirel.mt.scan.customizer;

public class MotorolaCustomizer extends AbstractZebraCustomizer {

    MotorolaCustomizer() {
        super(500, "MC40N0", "MC40N0",
                "com.motorolasolutions.emdk.datawedge.api.ACTION_SWITCHTOPROFILE",
                "com.motorolasolutions.emdk.datawedge.api.EXTRA_PROFILENAME",
                "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER",
                "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER");
    }
}
