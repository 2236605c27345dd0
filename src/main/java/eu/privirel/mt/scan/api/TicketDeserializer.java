/*
 * Gson adapter that builds a Seat from a ticket JSON object and hands the nested history array to
 * the calling Gson context.
 */
package eu.privirel.mt.scan.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import eu.privirel.mt.scan.model.Seat;
import eu.privirel.mt.scan.model.SeatHistoryOnline;

import java.lang.reflect.Type;
import java.util.List;

public class TicketDeserializer extends JsonHelper implements JsonDeserializer<Seat> {

    /**
     * The TypeToken keeps the List element type that erasure would drop, so the context builds
     * SeatHistoryOnline items.
     */
    private static final Type HISTORY_TYPE = new TypeToken<List<SeatHistoryOnline>>() {
    }.getType();

    @Override
    public Seat deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        JsonObject obj = jsonElement.getAsJsonObject();
        List<SeatHistoryOnline> history = context.deserialize(obj.get("history"), HISTORY_TYPE);
        Seat.SeatBuilder builder = Seat.builder();
        // These two ids use Integer.parseInt directly, so a non-numeric value throws here instead
        // of becoming 0.
        builder.withIdGlobalTheater(Integer.parseInt(obj.get("id_global_theater").getAsString()));
        builder.withIdPlan(Integer.parseInt(obj.get("id_plan").getAsString()));
        // A flag is true only when the value reads as "1": both "1" and the number 1 pass, while
        // "0", "true" or "yes" give false.
        builder.withWasSold("1".equals(obj.get("wasSold").getAsString()));
        // An explicit JSON null barcode becomes null, but an absent key is not a JsonNull and
        // fails on getAsString.
        builder.withBarcode(obj.get("barcode") instanceof JsonNull ? null : obj.get("barcode").getAsString());
        builder.withDiscountName(obj.get("id_discount").getAsString());
        builder.withWasScan("1".equals(obj.get("wasScan").getAsString()));
        builder.withIdLoc1(obj.get("id_loc1").getAsString());
        builder.withIdLoc2(obj.get("id_loc2").getAsString());
        builder.withIdSide(obj.get("id_side").getAsString());
        builder.withNumber(parseInt(obj.get("number")));
        builder.withTicketsWithPlaces("1".equals(obj.get("tickets_with_places").getAsString()));
        builder.withIdGateFinal(parseInt(obj.get("id_gate_group")));
        builder.withOnlineHistory(history);
        return builder.build();
    }
}
