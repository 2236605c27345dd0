package eu.privirel.mt.scan.customizer;

import android.widget.EditText;

/**
 * Klasy implementujące ten interface pozwalają na konfigurowanie
 * sprzętu/urządzenia, w zależności od platformy używającej ekran w którym jest EditText.
 */
public interface ScannerCustomizer {

    /**
     * Pozwala na podpięcie konkretnego Listenera pod konkretny EditText
     * @param editText EditText do którego ma być zwracany wynik
     * @param listener wywołanie wykonywane po zeskanowaniu
     */
    void attach(EditText editText, ScanListener listener);

    /**
     * Zwraca czy dla tej platformy customizator powinien być uzyty w kodzie, czy też nie.
     * @return czy customizator ma zostać wykorzystany
     */
    boolean isActive();

    /**
     * Czy skanowanie odbywa się za pomocą skanera, czy kamery
     * @return true skaner, false-kamera
     */
    boolean usesHardwareScanner();

    /***
     * Zwraca wagę customizera; wybierany jest aktywny customizer o najwyższej wadze
     * @return waga klasy
     */
    int getWeight();


}
