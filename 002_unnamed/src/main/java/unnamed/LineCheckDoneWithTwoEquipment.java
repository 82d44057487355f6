/*
 * A finding of category LINECHECK_STATE_DONE_WITH_TWO_EQUIPMENT that records a source name, a line
 * number and three equipment strings. It decides suppression by comparing the first equipment with
 * a fixed reference string. Each construction also bumps the shared counter held in Category, but
 * only when Counter2.getMode() is 0.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class LineCheckDoneWithTwoEquipment implements Finding {
    private Category state = Category.LINECHECK_STATE_DONE_WITH_TWO_EQUIPMENT;
    private String name;
    private int number;
    private int index = -1;
    /**
     * Null or empty constructor arguments leave these at "", so isSuppressed can call equals and
     * isEmpty without null checks.
     */
    private String firstEquipment = "";
    private String secondEquipment = "";
    private String thirdEquipment = "";

    private static final String referenceValue = decode("");

    // XOR-decodes an embedded string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0: key = 117; break;
                case 1: key = 13; break;
                case 2: key = 67; break;
                case 3: key = 81; break;
                case 4: key = 94; break;
                case 5: key = 60; break;
                default: key = 28; break;
            }
            chars[i] = (char) (chars[i] ^ (117 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public LineCheckDoneWithTwoEquipment(String name, int number, String firstEquipment, String secondEquipment, String thirdEquipment) {
        // The counter is read first and written back as counter plus one, so each instance adds
        // one when the mode is 0 and nothing otherwise.
        int counter = Category.getCounter();
        this.name = name;
        this.number = number;
        if (Strings.isNotEmpty(firstEquipment)) {
            this.firstEquipment = firstEquipment;
        }
        if (Strings.isNotEmpty(secondEquipment)) {
            this.secondEquipment = secondEquipment;
        }
        if (Strings.isNotEmpty(thirdEquipment)) {
            this.thirdEquipment = thirdEquipment;
        }
        if (Counter2.getMode() == 0) {
            counter++;
            Category.setCounter(counter);
        }
    }

    @Override
    public Category getCategory() {
        return state;
    }

    @Override
    public boolean isSuppressed() {
        // false only when the first equipment is the reference value and the other two are both set
        boolean withBoth = firstEquipment.equals(referenceValue) ? Strings.isNotEmpty(secondEquipment) && Strings.isNotEmpty(thirdEquipment) : false;
        // An empty first equipment is always suppressed. For example, first equal to the
        // reference, second "A" and third "B" makes withBoth true and returns false, while an
        // empty third returns true.
        return Strings.isEmpty(firstEquipment) ? true : !withBoth;
    }

    @Override
    public Map<String, EventListener> getProperties() {
        // A new empty map is built on each call, so a caller's changes never reach later calls.
        return new HashMap<>();
    }

    @Override
    public String getSource() {
        return name;
    }

    @Override
    public int getLine() {
        return number;
    }
}
