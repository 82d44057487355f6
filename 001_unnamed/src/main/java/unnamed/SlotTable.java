/*
 * Keeps a table of ChoiceValue slots indexed by axis ordinals, where placing a value in a slot
 * swaps it with the slot that held it.
 */
package unnamed;

import java.util.Arrays;

public class SlotTable {

    protected ChoiceValue[] slots = ChoiceValue.values();

    /**
     * Returns the live array, so changes made by callers alter the table.
     */
    public ChoiceValue[] getSlots() {
        return slots;
    }

    public ChoiceValue getSlot(int index) {
        return slots[index];
    }

    public ChoiceValue getSlotFor(Axis axis) {
        return slots[axis.ordinal()];
    }

    public int swapSlotFor(Axis axis, ChoiceValue value) {
        return swapSlot(axis.ordinal(), value);
    }

    public int swapSlotFor(CoordinateAxis axis, ChoiceValue value) {
        return swapSlot(axis.ordinal(), value);
    }

    /**
     * Example: with slots [A,B,C], swapSlot(0, C) finds C at 2, yields [C,B,A] and returns 2; the
     * value must already be in the table.
     */
    public int swapSlot(int index, ChoiceValue value) {
        int oldIndex = Arrays.asList(slots).indexOf(value);
        ChoiceValue previous = slots[index];
        slots[index] = value;
        slots[oldIndex] = previous;
        return oldIndex;
    }
}
