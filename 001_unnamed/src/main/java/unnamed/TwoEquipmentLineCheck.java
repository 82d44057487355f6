/*
 * Reports a done-with-two-equipment line entry for a named item and code, keeping an equipment
 * value and two further strings stored as lat and lon. Null or empty inputs leave the empty
 * defaults in place. isHidden returns false only when the equipment is non-empty, equals the class
 * constant LOG_FORMAT, and both lat and lon are non-empty. Every other combination hides the
 * entry.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class TwoEquipmentLineCheck implements ReportEntry {
    private Category status;
    private String name;
    private int code;

    private int index;
    private String equipment = "";
    private String lat = "";
    private String lon = "";

    public TwoEquipmentLineCheck(String secondary, int fifth, String equipment, String zone, String name) {
        this.status = Category.LINECHECK_STATE_DONE_WITH_TWO_EQUIPMENT;
        this.index = -1;
        // The parameters map by position: secondary becomes the name, fifth the code, zone lat and
        // name lon.
        this.name = secondary;
        this.code = fifth;
        if (Strings.isNotEmpty(equipment)) {
            this.equipment = equipment;
        }
        if (Strings.isNotEmpty(zone)) {
            this.lat = zone;
        }
        if (Strings.isNotEmpty(name)) {
            this.lon = name;
        }
    }

    @Override
    public Category getGroup() {
        return this.status;
    }

    @Override
    public boolean isHidden() {
        boolean filled = this.equipment.equals(LOG_FORMAT);
        if (filled) {
            filled = Strings.isNotEmpty(this.lat) && Strings.isNotEmpty(this.lon);
        }

        // Example: if the equipment equals the constant, lat is "1" and lon is empty, filled ends
        // false and isHidden returns true.
        return !Strings.isEmpty(this.equipment) && filled ? false : true;
    }

    @Override
    public Map<String, EventListener> getListeners() {
        return new HashMap<String, EventListener>();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getNumber() {
        return this.code;
    }

    private static final String LOG_FORMAT;
    static {
        // XOR-decodes the constant, each char with a key chosen by its position
        char[] data = "".toCharArray();
        int key = 51;
        int i = 0;
        do {
            data[i] = (char) (data[i] ^ (key ^ ((i % 7) == 0 ? 70 : (i % 7) == 1 ? 5 : (i % 7) == 2 ? 126 : (i % 7) == 3 ? 91 : (i % 7) == 4 ? 59 : (i % 7) == 5 ? 121 : 99)));
            i += 1;
        } while (i < data.length);

        LOG_FORMAT = new String(data).intern();
    }
}
