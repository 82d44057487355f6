/*
 * Accepts any filter mode value and rejects only null.
 */
package app.graphics;

class NotNullPointFilter implements RecordFilter {

    @Override
    public boolean accepts(FilterMode flags) {
        return flags != null;
    }
}
