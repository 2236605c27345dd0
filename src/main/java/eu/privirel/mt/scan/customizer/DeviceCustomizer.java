/*
 * Base class holding the weight that CustomizerRegistry ranks by, plus a name used only in
 * toString.
 */
package eu.privirel.mt.scan.customizer;

/**
 * Klasa bazowa do porównywania i selekcji odpowiednich customizerów
 */
public abstract class DeviceCustomizer implements ScannerCustomizer {

    private final int weight;

    private final String name;

    /**
     * The constructor is package-private, so only classes in this package can subclass it.
     */
    DeviceCustomizer(int weight, String name) {
        this.weight = weight;
        this.name = name;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "DeviceCustomizer{" +
                "weight=" + weight +
                ", name='" + name + '\'' +
                '}';
    }
}
