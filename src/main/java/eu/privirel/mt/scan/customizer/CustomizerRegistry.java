/*
 * Picks the device's scanner customizer once, at class load. One instance of each customizer is
 * built, only the active ones are kept, and the one with the highest weight wins.
 */
package eu.privirel.mt.scan.customizer;

import com.google.common.collect.ClassToInstanceMap;
import com.google.common.collect.ImmutableClassToInstanceMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hub do zarządzania i rejestrowania customizerów.
 */
public class CustomizerRegistry {

    private static final ClassToInstanceMap<? extends ScannerCustomizer> customizers = ImmutableClassToInstanceMap.<ScannerCustomizer>builder()
            .put(GenericCustomizer.class, new GenericCustomizer())
            .put(Tc20Customizer.class, new Tc20Customizer())
            .put(Tc21Customizer.class, new Tc21Customizer())
            .put(Tc25Customizer.class, new Tc25Customizer())
            .put(MotorolaCustomizer.class, new MotorolaCustomizer())
            .build();

    private static final ScannerCustomizer active;

    static {
        final List<ScannerCustomizer> sort = new ArrayList<>();
        for (ScannerCustomizer s : customizers.values()){
            if (s.isActive())
                sort.add(s);
        }
        // Sorts by descending weight: on a TC21 device, Tc21Customizer (500) and GenericCustomizer
        // (50) are active and Tc21Customizer comes first, while on other models only
        // GenericCustomizer remains.
        Collections.sort(sort, new Comparator<ScannerCustomizer>() {
            @Override
            public int compare(ScannerCustomizer o1, ScannerCustomizer o2) {
                return o2.getWeight() - o1.getWeight();
            }
        });
        // GenericCustomizer is always active, so the list is never empty here.
        active = sort.get(0);
    }

    public static ScannerCustomizer getActiveCustomizer(){
        return active;
    }

}
