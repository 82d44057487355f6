package unnamed;

/**
 * Implementation of a merge sort algorithm for arrays. Works by nature of abstraction and an
 * implemented comparison function.
 *
 */
public abstract class ArrayMergeSorter {

    /**
     * The source array.
     */
    protected Object[] source;
    /**
     * The buffer.
     */
    protected Object[] buffer;

    /**
     * @param s
     * The array to sort.
     */
    public void sort(final Object[] s) {
        int srcLength = 0;
        if (s != null) {
            srcLength = s.length;
            if (srcLength > 1) {
                this.buffer = new Object[srcLength];
                this.source = s;
                this.mergeSort(0, srcLength - 1);
                this.buffer = null;
                this.source = null;
            }
        }
    }

    /**
     * Compares two items for how they should be ordered. This is the basis by which any arbitrary
     * list of items can be ordered.
     *
     * @param aPos
     * The first item's position.
     * @param bPos
     * The second item's position.
     * @return a negative value, if a comes before b; a positive value, if b comes before a; 0 if
     * a and b are already ordered or do not need to be.
     */
    public abstract int compare(int aPos, int bPos);

    protected void mergeSort(final int start, final int end) {
        if (start != end) {
            final int mid = (start + end) / 2;
            this.mergeSort(start, mid);
            this.mergeSort((mid + 1), end);
            this.merge(start, mid, end);
        }
    }

    protected void merge(final int start, final int mid, final int end) {
        int u = start;
        int i = start;
        int j = (mid + 1);
        int l = start;
        while (i <= mid && j <= end) {
            if (this.compare(j, i) < 0) {
                this.buffer[l++] = this.source[j++];
            } else {
                this.buffer[l++] = this.source[i++];
            }
        }
        if (i <= mid) {
            while (i <= mid) {
                this.buffer[l++] = this.source[i++];
            }
        } else {
            while (j <= end) {
                this.buffer[l++] = this.source[j++];
            }
        }
        for (int k = start; k <= end;) {
            this.source[u] = this.buffer[k++];
            u++;
        }
    }

}
