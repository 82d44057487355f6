/*
 * Accepts only the STANDARD and FOREIGN modes; null and every other mode are rejected.
 */
package app.graphics;


class StandardOrForeignFilter implements RecordFilter {

    @Override
    public boolean accepts(FilterMode flags) {
        return flags == FilterMode.STANDARD || flags == FilterMode.FOREIGN;
    }
}
