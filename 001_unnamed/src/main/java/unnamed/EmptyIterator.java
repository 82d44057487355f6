/*
 * Iterates over no SampleTable values: hasNext always reports false, and next returns null without
 * throwing.
 */
package unnamed;

import java.util.Iterator;

class EmptyIterator implements Iterator<SampleTable> {
    final Dataset dataset;

    EmptyIterator(Dataset dataset) {
        this.dataset = dataset;
    }

    @Override
    public SampleTable next() {
        return null;
    }

    @Override
    public boolean hasNext() {
        return false;
    }
}
