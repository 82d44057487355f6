/*
 * A finding of category LINECHECK_STATE_DONE_WITHOUT_EQUIPMENT with the same fields as the
 * two-equipment variant but the opposite rule. It is reported only when the first equipment
 * matches a fixed reference string and the other two are empty. Its constructor touches no shared
 * counter.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class LineCheckDoneWithoutEquipment implements Finding {

    private Category state = Category.LINECHECK_STATE_DONE_WITHOUT_EQUIPMENT;
    private String name;
    private int number;

    private int index = -1;
    /**
     * Null or empty arguments leave these at "", so the equals and isEmpty checks in isSuppressed
     * never see null.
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
                case 0: key = 100; break;
                case 1: key = 113; break;
                case 2: key = 41; break;
                case 3: key = 104; break;
                case 4: key = 19; break;
                case 5: key = 103; break;
                default: key = 97; break;
            }
            chars[i] = (char) (chars[i] ^ (118 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public LineCheckDoneWithoutEquipment(String name, int number, String firstEquipment,
                                         String secondEquipment, String thirdEquipment) {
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
    }

    @Override
    public Category getCategory() {
        return state;
    }

    @Override
    public boolean isSuppressed() {
        // false only when the first equipment is the reference value and the other two are empty
        boolean onlyReference = firstEquipment.equals(referenceValue) ? Strings.isEmpty(secondEquipment) && Strings.isEmpty(thirdEquipment) : false;
        // For example, first equal to the reference with second and third empty makes
        // onlyReference true and returns false; any non-empty second or third equipment returns
        // true.
        return Strings.isEmpty(firstEquipment) ? true : !onlyReference;
    }

    @Override
    public Map<String, EventListener> getProperties() {
        // A fresh empty map on each call, so nothing a caller adds is kept.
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
