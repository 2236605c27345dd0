package eu.privirel.mt.scan.api;

import com.google.gson.JsonElement;

/**
 * Generyczne metody do pomocy przy parsowaniu JsonElement.
 * Niepoprawne wartości liczbowe są zamieniane na 0.
 */
abstract class JsonHelper {

    /**
     * Any failure, including a null element or text like "12a", gives 0. So 0 cannot be told apart
     * from a real zero.
     */
    static int parseInt(JsonElement jsonElement) {
        try {
            return Integer.parseInt(jsonElement.getAsString());
        } catch (Exception e) {
            return 0;
        }
    }
}
