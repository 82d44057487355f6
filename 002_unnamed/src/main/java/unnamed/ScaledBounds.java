/*
 * A dynamic size spec worth four fifths of its reference's value. The result is computed once and
 * cached, and while that computation runs the spec reports itself unresolvable.
 */
package unnamed;

import sizing.SizeSpec;

final class ScaledBounds extends SizeSpec {

    private boolean measuring;
    private int cachedValue;

    public ScaledBounds() {
        super();
        this.setDynamic(true);
    }

    @Override
    protected boolean isResolvable() {
        return !this.measuring;
    }

    // Four fifths of the referenced value, computed once.
    @Override
    public int getValue() {

        int result;
        // The multiplication comes first, in int: a reference of 7 gives 28 / 5 = 5. A result of 0
        // or less is not kept as a cache and is recomputed on each call, and a null reference
        // returns the cached value, 0 at first.
        if (cachedValue <= 0 && reference != null) {
            try {
                measuring = true;
                result =  reference.getValue() * 4 / 5;
                cachedValue = result;
            } finally {
                // The finally block clears measuring even if the reference throws, so isResolvable
                // recovers.
                measuring = false;
            }

        } else {
            result = cachedValue;
        }

        return result;
    }

    @Override
    public int getStep() {
        return 1;
    }

    @Override
    protected int getOffset() {
        return 0;
    }
}
