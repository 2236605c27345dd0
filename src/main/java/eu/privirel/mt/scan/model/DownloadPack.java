package eu.privirel.mt.scan.model;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Everything downloaded for one plan.
 */
@Getter
@ToString
@Builder
public class DownloadPack {
    private List<Loc1> loc1s;
    private List<Loc2> loc2s;
    private List<Side> sides;
    private List<Seat> seats;
    private List<Discount> discounts;
    private List<Gate> gates;

    /**
     * The number of records in all six lists.
     */
    public int getItemCount() {
        return loc1s.size() + loc2s.size() + sides.size() + seats.size() + discounts.size() + gates.size();
    }
}
