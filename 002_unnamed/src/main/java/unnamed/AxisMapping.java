/*
 * Keeps AxisPrecedence slots, which callers read by index or by AxisIndex ordinal and reorder by
 * swapping.
 */
package unnamed;

import java.util.Arrays;

public class AxisMapping {

    protected AxisPrecedence[] slots = Material2.defaults();

    public AxisPrecedence[] getSlots() {
        return slots;
    }

    public AxisPrecedence getSlot(int i) {
        return slots[i];
    }

    public AxisPrecedence getSlot(AxisIndex i) {
        return slots[i.ordinal()];
    }

    public int swapSlot(AxisIndex axis, AxisPrecedence val) {
        return swapSlotAt(axis.ordinal(), val);
    }

    /**
     * val must already be present. It takes slot hint, the old occupant moves to val's former
     * index, and that index is returned; [A,B,C] with hint 0 and val C gives [C,B,A] and 2.
     */
    public int swapSlotAt(int hint, AxisPrecedence val) {
        int pos = Arrays.asList(slots).indexOf(val);
        AxisPrecedence prev = slots[hint];
        slots[hint] = val;
        slots[pos] = prev;
        return pos;
    }
}
