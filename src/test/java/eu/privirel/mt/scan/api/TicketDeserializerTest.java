/*
 * Checks TicketDeserializer, registered with Gson for Seat: which fields must be valid numbers,
 * which fall back to 0 or null, and how flag values map to booleans.
 */
package eu.privirel.mt.scan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.privirel.mt.scan.model.Seat;

import org.junit.Test;

public class TicketDeserializerTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Seat.class, new TicketDeserializer()).create();

    /**
     * The caller's fields go first and must end with a comma. The fixed tail sets wasSold to the
     * string "1", wasScan to the number 1 and tickets_with_places to "true", which the test
     * expects to read as true, true and false.
     */
    private Seat seat(String fields) {
        return gson.fromJson("{" + fields + "\"wasSold\":\"1\",\"wasScan\":1,\"tickets_with_places\":\"true\","
                + "\"id_discount\":\"2\",\"id_loc1\":\"1\",\"id_loc2\":\"1\",\"id_side\":\"2\"}", Seat.class);
    }

    @Test
    public void strictIdsThrowLenientNumbersFallBackAndOnlyOneIsTrue() {
        Seat strict = seat("\"id_global_theater\":\"1\",\"id_plan\":10,\"barcode\":\"1000001\",\"number\":\"6\",\"id_gate_group\":\"2\",");
        assertEquals(1, strict.getIdGlobalTheater());
        assertEquals(10, strict.getIdPlan());
        assertEquals("1000001", strict.getBarcode());
        assertEquals(6, strict.getNumber());
        assertEquals(2, strict.getIdGateFinal());
        assertTrue(strict.isWasSold());
        assertTrue(strict.isWasScan());
        assertFalse(strict.isTicketsWithPlaces());

        Seat lenient = seat("\"id_global_theater\":1,\"id_plan\":10,\"barcode\":null,\"number\":\"6a\",");
        assertNull(lenient.getBarcode());
        assertEquals(0, lenient.getNumber());
        assertEquals(0, lenient.getIdGateFinal());

        // A missing id_global_theater throws, and an id_plan of "x" throws NumberFormatException,
        // whereas a bad number field only falls back to 0.
        assertThrows(RuntimeException.class, () -> seat("\"id_plan\":10,\"barcode\":null,"));
        assertThrows(NumberFormatException.class, () -> seat("\"id_global_theater\":1,\"id_plan\":\"x\",\"barcode\":null,"));
    }
}
