// Test stand-in for the app's scan server, which can't be had here: the state read from data.json.
package scanserver;

import com.google.gson.Gson;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The data file's contents; field names are the JSON keys. The server mutates seats in place. */
final class ScanData {
    int versionCode;
    Map<String, Token> tokens = new LinkedHashMap<>();
    List<Plan> plans = new ArrayList<>();

    static ScanData read(Path file) throws IOException {
        return new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), ScanData.class);
    }

    Token token(String key) {
        return key == null ? null : tokens.get(key);
    }

    Plan plan(int id) {
        return plans.stream().filter(p -> p.id_plan == id).findFirst().orElse(null);
    }

    static final class Token {
        String host;
        String env = "prod";
        List<Integer> plans = new ArrayList<>();
    }

    /** An entry of a plan's gates, discounts, loc1, loc2 or sides list. */
    static final class Named {
        int id;
        String name;
    }

    static final class Plan {
        int id_plan;
        int id_global_theater;
        int day_offset; // days from today: gives the plan's date
        String start;
        String name;
        List<Named> gates = new ArrayList<>();
        List<Named> discounts = new ArrayList<>();
        List<Named> loc1 = new ArrayList<>();
        List<Named> loc2 = new ArrayList<>();
        List<Named> sides = new ArrayList<>();
        List<Seat> seats = new ArrayList<>();

        Seat seat(String barcode) {
            return seats.stream().filter(s -> s.barcode.equals(barcode)).findFirst().orElse(null);
        }

        int scannedCount() {
            return (int) seats.stream().filter(s -> s.scanned).count();
        }

        /** The name of the entry with this id, "" if there is none. */
        static String name(List<Named> list, int id) {
            return list.stream().filter(n -> n.id == id).map(n -> n.name).findFirst().orElse("");
        }
    }

    static final class Seat {
        String barcode;
        boolean sold;
        boolean scanned;
        int gate; // the seat's gate group
        int discount;
        int loc1;
        int loc2;
        int side;
        int number;
        boolean with_places;
        List<History> history = new ArrayList<>();
    }

    /** A history entry, serialized as is. */
    static final class History {
        String barcode;
        int id_gate;
        int id_plan;
        int online;
        String scan_time;
        int scan_type; // 0 scan, 1 unscan

        History(String barcode, int idGate, int idPlan, int online, String scanTime, int scanType) {
            this.barcode = barcode;
            this.id_gate = idGate;
            this.id_plan = idPlan;
            this.online = online;
            this.scan_time = scanTime;
            this.scan_type = scanType;
        }
    }
}
