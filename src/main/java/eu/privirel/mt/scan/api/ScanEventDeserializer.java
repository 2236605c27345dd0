/*
 * Gson adapter that reads one JSON object and builds a SeatHistoryOnline through its builder.
 */
package eu.privirel.mt.scan.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.privirel.mt.scan.model.SeatHistoryOnline;

import java.lang.reflect.Type;

public class ScanEventDeserializer extends JsonHelper implements JsonDeserializer<SeatHistoryOnline> {

    @Override
    public SeatHistoryOnline deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        JsonObject obj = jsonElement.getAsJsonObject();
        SeatHistoryOnline.SeatHistoryOnlineBuilder builder = SeatHistoryOnline.builder();
        // barcode and scan_time are read directly, so a missing key or a JSON null for either
        // aborts the whole object.
        builder.barcode(obj.get("barcode").getAsString());
        // Numeric fields go through parseInt, which turns missing or non-numeric values into 0:
        // "7" or 7 gives 7, and "x" gives 0.
        builder.idGate(parseInt(obj.get("id_gate")));
        builder.idPlan(parseInt(obj.get("id_plan")));
        builder.online(parseInt(obj.get("online")));
        builder.scanTime(obj.get("scan_time").getAsString());
        builder.scanType(parseInt(obj.get("scan_type")));
        return builder.build();
    }
}
