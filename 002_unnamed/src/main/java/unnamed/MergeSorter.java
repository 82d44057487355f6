/*
 * Top-down merge sort of an object array, where subclasses compare elements by their index in the
 * array. sort keeps the array and a scratch buffer of the same length in fields. It recursively
 * splits index ranges, merges each pair of sorted halves into the buffer, and copies the result
 * back. It then clears both fields, so one instance must not run two sorts at once.
 */
package unnamed;

public abstract class MergeSorter {

    /**
     * Receives indexes into the array being sorted, not the elements; a negative result puts key1
     * first.
     */
    public abstract int compare(int key1, int key2);

    public void sort(Object[] src) {
        if (src == null || src.length <= 1) {
            return;
        }
        temp = new Object[src.length];
        source = src;
        mergeSort(0, src.length - 1);
        temp = null;
        source = null;
    }

    protected void mergeSort(int startIndex, int endIndex) {
        if (startIndex == endIndex) {
            return;
        }
        // Example: range 0..4 splits into 0..2 and 3..4; a single-index range ends the recursion.
        int midIndex = (startIndex + endIndex) / 2;
        mergeSort(startIndex, midIndex);
        mergeSort(midIndex + 1, endIndex);
        merge(startIndex, midIndex, endIndex);
    }

    protected void merge(int lowIndex, int midIndex, int highIndex) {
        Counter2[] counters = CollectionUtil.getCounters();
        int lowIndex2 = lowIndex;
        int i = lowIndex;
        int j = midIndex + 1;
        boolean checkBounds = counters == null;
        while (true) {
            if (checkBounds && !(i <= midIndex && j <= highIndex)) {
                break;
            }
            // The right element is taken only when strictly smaller, so equal elements keep their
            // original order.
            if (compare(j, i) < 0) {
                temp[lowIndex2++] = source[j++];
                if (counters == null) {
                    checkBounds = true;
                    continue;
                }
            }
            temp[lowIndex2++] = source[i++];
            checkBounds = true;
        }
        // copy what is left of one half
        boolean copyRight = true;
        boolean checkRight = true;
        if (i <= midIndex) {
            boolean checkLeft = counters == null;
            while (true) {
                if (checkLeft && i > midIndex) {
                    break;
                }
                temp[lowIndex2++] = source[i++];
                checkLeft = true;
            }
            copyRight = counters != null;
            checkRight = false;
        }
        if (copyRight) {
            while (true) {
                if (checkRight && j > highIndex) {
                    break;
                }
                temp[lowIndex2++] = source[j++];
                checkRight = true;
            }
        }
        int i3 = lowIndex;
        boolean checkCopy = counters == null;
        while (true) {
            if (checkCopy && i3 > highIndex) {
                return;
            }
            source[i3] = temp[i3];
            i3++;
            checkCopy = true;
        }
    }

    protected Object[] temp;
    protected Object[] source;

}
